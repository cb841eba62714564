package com.welvatia.pay;

/**
 * 支付结果回调接口
 */
interface AllPayListener {
	/**
	 * 支付开始时的回调
	 */
	public void onPayStarted();

	/**
	 * 支付宝支付完成后的回调
	 * 
	 * @param result
	 *            支付宝的支付返回结果
	 */
	public void onAlipayFinished(String result);

	/**
	 * 支付失败回调
	 * 
	 * @param errorString
	 *            错误详情
	 */
	public void onPayFailed(String errorString);

}

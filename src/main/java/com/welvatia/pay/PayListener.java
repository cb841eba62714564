package com.welvatia.pay;

/**
 * 接入的时候会监听这个接口，监听各种状态
 *
 */
public interface PayListener
{
	/**
	 * 支付过程结束时的回调
	 * @param result 结果
	 */
	void onPayFinished(Result result);

	/**
	 * 支付开始的回调
	 */
	void onPayStart();

	/**
	 * 支付发生错误时回调
	 * @param msg 错误内容
	 */
	void onPayError(String msg);

	/**
	 * 用户取消支付时回调
	 */
	void onPayCancel();
	
	/**
	 * MM初始化完成时回调，value为初始化完成的状态
	 */
	void onMMInitFinish(int value);
	
	static final String MM_PAYCODE = "Paycode";

	static final String MM_TRADEID = "TradeID";
		
}

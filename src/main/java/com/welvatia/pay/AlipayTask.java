/*
 * Wraps one Alipay payment: get() blocks on AliPay.pay(orderInfo) and returns its raw result
 * string.
 */
package com.welvatia.pay;

import com.alipay.android.app.sdk.AliPay;

/**
 * 执行支付宝支付的异步任务
 */
class AlipayTask extends Task<String> {
	private String orderInfo;
	private AliPay alipay;

	public AlipayTask(String orderInfo, AliPay alipay) {
		this.orderInfo = orderInfo;
		this.alipay = alipay;
	}

	@Override
	public String get() throws Exception {
		return alipay.pay(orderInfo);
	}
}

/*
 * Reports a finished Alipay trade to the payment server by posting its encrypted trade number
 * through ConfirmOrderTask.confirm. A reply other than 200 fails the task.
 */
package com.welvatia.pay;

/**
 * 通知支付服务器支付宝交易已完成
 */
class ConfirmTradeTask extends Task<Void>
{
	private static final String confirmUrl = "http://www.pay-server.example:8080/alipay/confirm.jsp";
	private String outTradeNo;

	public ConfirmTradeTask(TaskListener listener)
	{
		super(listener);
	}

	public void setOutTradeNo(String outTradeNo)
	{
		this.outTradeNo = outTradeNo;
	}

	@Override
	public Void get() throws Exception
	{
		ConfirmOrderTask.confirm(confirmUrl, "outTradeNo", outTradeNo);
		return null;
	}
}

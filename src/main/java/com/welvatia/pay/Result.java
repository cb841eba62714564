/*
 * Plain holder for one payment outcome, filled by Pay. On success it holds code 200, the amount
 * and the subject. On failure it holds code 500 and errorMsg, and the amount stays 0.
 */
package com.welvatia.pay;

/**
 * 支付结果，code为200时支付成功，amount单位为分
 */
public class Result
{
	private int code;
	private int amount;
	private String subject;
	private String errorMsg;

	public int getCode()
	{
		return code;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	public int getAmount()
	{
		return amount;
	}

	public void setAmount(int amount)
	{
		this.amount = amount;
	}

	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public String getErrorMsg()
	{
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg)
	{
		this.errorMsg = errorMsg;
	}
}

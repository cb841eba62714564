/*
 * Parses a raw Alipay result string once, in the constructor, into its status, memo and result
 * sections. Field lookups on the result section are then done on demand.
 */
package com.welvatia.pay;

/**
 * 解析支付宝的支付结果：resultStatus={..};memo={..};result={..}，
 * result部分为以&连接的key="value"
 */
class AlipayResult
{
	private String status;
	private String message;
	private String result;

	public AlipayResult(String rawResult)
	{
		status = part(rawResult, "resultStatus");
		message = part(rawResult, "memo");
		result = part(rawResult, "result");
	}

	public String getStatus()
	{
		return status;
	}

	public String getMessage()
	{
		return message;
	}

	public String getOutTradeNo()
	{
		return value("out_trade_no");
	}

	public String getSubject()
	{
		return value("subject");
	}

	public double getTotalFee()
	{
		// Throws NullPointerException when total_fee is absent, because value then returns null.
		return Double.parseDouble(value("total_fee"));
	}

	private static String part(String src, String key)
	{
		String tag = key + "={";
		int start = src.indexOf(tag);
		if (start < 0)
			return null;
		start += tag.length();
		// Ends at the first '}' after the tag; for example, "memo={ok};" yields "ok". If no brace
		// follows, indexOf returns -1 and substring throws.
		return src.substring(start, src.indexOf("}", start));
	}

	private String value(String key)
	{
		if (result == null)
			return null;
		for (String pair : result.split("&"))
		{
			if (pair.startsWith(key + "="))
				return pair.substring(key.length() + 1).replace("\"", "");
		}
		return null;
	}
}

/*
 * Converts money amounts between fen and yuan strings, exactly, with BigDecimal.
 */
package com.welvatia.pay;

import java.math.BigDecimal;

/**
 * 金额单位换算
 */
class PayUtil
{
	/**
	 * 分转元，保留两位小数，如"300"为"3.00"
	 */
	public static String FenToYuan(String fen)
	{
		// setScale(2) does no rounding, so finer input such as "300.5" throws ArithmeticException.
		return new BigDecimal(fen).movePointLeft(2).setScale(2).toPlainString();
	}

	/**
	 * 元转分，取整，如"3.0"为"300"
	 */
	public static String YuanToFen(String yuan)
	{
		// Rounds half-up: "3.005" becomes "301".
		return new BigDecimal(yuan).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}

/*
 * True only for a non-null string of at least one character.
 */
package com.wwcd.util;

public class StringUtil {

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}
}

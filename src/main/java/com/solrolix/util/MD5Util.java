/*
 * Turns a digest byte array into lowercase hex text, and its main prints the MD5 of a fixed test
 * string.
 */
package com.solrolix.util;

import java.security.MessageDigest;

public class MD5Util {

	private MD5Util() {
		
	}
	
	public static String getHexDigest(byte[] digest) {
		if (digest != null) {
			StringBuilder sb = new StringBuilder();
			
			for (byte b : digest) {
				// %02x prints a byte unsigned and zero-padded to two characters, e.g. 10 gives
				// "0a" and -1 gives "ff", so the result is always twice the array length.
				sb.append(String.format("%02x", b));
			}
			
			return sb.toString();
		} else 
		    return null;
	}
	
	public static void main(String[] args) throws Throwable  {
		byte[] digest = MessageDigest.getInstance("MD5").digest("asdasdadsasdasadasda".getBytes("utf-8"));
		
		System.out.println(getHexDigest(digest));
	}
}

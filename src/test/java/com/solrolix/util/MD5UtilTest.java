/*
 * Checks MD5Util's command-line entry by capturing what main prints, and checks getHexDigest on
 * edge bytes and on null.
 */
package com.solrolix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MD5UtilTest {

	@Test
	public void commandPrintsTheDigestAsLowercaseHex() throws Throwable {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true, "utf-8"));
		try {
			MD5Util.main(new String[0]);
		} finally {
			// Restores the real stdout even if main throws, so later tests still print.
			System.setOut(stdout);
		}
		assertEquals("a8aaeb6804ddfa34880a8c75be43f95c", out.toString("utf-8").trim());
	}

	@Test
	public void hexDigestPadsEachByteAndPassesNullThrough() {
		// 0 becomes 00, 15 becomes 0f and -1 becomes ff, so each byte always takes two digits.
		assertEquals("000fff", MD5Util.getHexDigest(new byte[] { 0, 15, -1 }));
		assertNull(MD5Util.getHexDigest(null));
	}
}

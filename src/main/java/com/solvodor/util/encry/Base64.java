/*
 * Wraps Android's Base64 codec: encoding gives one line with no breaks, and decoding uses the
 * default flags.
 */
package com.solvodor.util.encry;

/**
 * Base64编码、解码
 *
 */
public class Base64 {

	/**
	 * 编码(不换行)
	 */
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * 解码，非Base64文本抛出IllegalArgumentException
	 */
	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}

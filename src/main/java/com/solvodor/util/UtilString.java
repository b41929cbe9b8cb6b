/*
 * Null-or-empty checks and a null-to-empty conversion for strings.
 */
package com.solvodor.util;

/**
 * 字符串工具
 */
public class UtilString {

	/**
	 * 是否为null或""
	 */
	public static boolean isNull(String str) {
		// A string of spaces only is not counted as empty.
		return str == null || str.length() == 0;
	}

	public static boolean isNotNull(String str) {
		return !isNull(str);
	}

	/**
	 * null时返回""，否则返回原字符串
	 */
	public static String isNullReturnNoRemark(String str) {
		return str == null ? "" : str;
	}
}

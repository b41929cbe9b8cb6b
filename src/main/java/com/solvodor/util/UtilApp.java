/*
 * Reports whether a file named su exists in any of a fixed list of system directories, stopping at
 * the first one found.
 */
package com.solvodor.util;

import java.io.File;

/**
 * 应用工具
 */
public class UtilApp {

	private static final String[] SU_DIRS = { "/system/bin/", "/system/xbin/", "/sbin/",
			"/system/sbin/", "/vendor/bin/", "/su/bin/" };

	/**
	 * 设备是否已ROOT（存在su文件）
	 */
	public static boolean getRootAhth() {
		for (String dir : SU_DIRS) {
			if (new File(dir + "su").exists()) {
				return true;
			}
		}
		return false;
	}
}

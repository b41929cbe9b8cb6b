/*
 * Logging facade that forwards to android.util.Log only while AppConfig.isDebug is true and drops
 * messages otherwise. The flag is checked on every call.
 */
package com.solvodor.application.utils;

import android.util.Log;

import com.melmebex.common.AppConfig;

/**
 * 日志工具，调试模式(AppConfig.isDebug)下输出到android日志
 */
public class UtilLog {

	private static final String TAG = "UtilLog";

	public static void v(String tag, String msg) {
		if (AppConfig.isDebug) {
			Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (AppConfig.isDebug) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (AppConfig.isDebug) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (AppConfig.isDebug) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (AppConfig.isDebug) {
			Log.e(tag, msg);
		}
	}

	/**
	 * The single-argument error form logs under the fixed tag "UtilLog".
	 */
	public static void e(String msg) {
		e(TAG, msg);
	}
}

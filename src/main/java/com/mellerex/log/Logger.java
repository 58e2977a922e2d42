/*
 * Thin wrapper over android.util.Log: d and debug log at debug level, i and info at info level,
 * and log at verbose level.
 */
package com.mellerex.log;

import android.util.Log;

/**
 * 日志输出，封装android.util.Log
 */
public final class Logger {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void log(String tag, String msg) {
		Log.v(tag, msg);
	}
}

/*
 * Static wrappers over android.util.Log: the alias names all funnel into four levels (verbose,
 * debug, info, error), and logException logs a throwable with its stack trace under a tag,
 * "Logger" when none is given.
 */
package cn.zenrevik.mingxi.util;

import android.util.Log;

/**
 * The app's log calls, over android.util.Log. Each level takes a tag and a message.
 */
public class Logger {
	public static void v(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		Log.v(tag, String.valueOf(msg));
	}

	public static void verbose(String tag, String msg) {
		v(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void trace(String tag, String msg) {
		d(tag, msg);
	}

	public static void log(String tag, String msg) {
		d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void print(String tag, String msg) {
		info(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void logException(Throwable e) {
		logException("Logger", e);
	}

	public static void logException(String tag, Throwable e) {
		Log.e(tag, String.valueOf(e), e);
	}
}

/*
 * Every method builds its line with join and differs only in the Android log level. The
 * error-style names write at error level, warn writes at warning, info, log and logWithTag write
 * at info, and the debug names write at debug. logWithTag also writes under TAG, with its first
 * part joined into the message like any other part.
 */
package com.welmerex.gaea.client.util;

import android.util.Log;

/**
 * Engine log: every call takes a tag and/or message parts (any of them may be null) and writes
 * one line to the Android log under the "gaea" tag.
 */
public class Logger {
	/**
	 * Package-private, so other classes in this package can log under the same tag.
	 */
	static final String TAG = "gaea";

	/**
	 * A space goes between parts only, and a Throwable gives its full stack trace; e.g. {"A",
	 * null, 3} gives "A null 3", and a null array gives an empty line.
	 */
	private static String join(Object[] parts) {
		StringBuilder sb = new StringBuilder();
		if (parts != null) {
			for (Object p : parts) {
				if (sb.length() > 0)
					sb.append(' ');
				if (p instanceof Throwable)
					sb.append(Log.getStackTraceString((Throwable) p));
				else
					sb.append(p);
			}
		}
		return sb.toString();
	}

	public static void error(Object... parts) {
		Log.e(TAG, join(parts));
	}

	public static void e(Object... parts) {
		Log.e(TAG, join(parts));
	}

	public static void logError(Object... parts) {
		Log.e(TAG, join(parts));
	}

	public static void logException(Object... parts) {
		Log.e(TAG, join(parts));
	}

	public static void logThrowable(Object... parts) {
		Log.e(TAG, join(parts));
	}

	public static void warn(Object... parts) {
		Log.w(TAG, join(parts));
	}

	public static void info(Object... parts) {
		Log.i(TAG, join(parts));
	}

	public static void log(Object... parts) {
		Log.i(TAG, join(parts));
	}

	public static void logWithTag(Object... parts) {
		Log.i(TAG, join(parts));
	}

	public static void debug(Object... parts) {
		Log.d(TAG, join(parts));
	}

	public static void logDebug(Object... parts) {
		Log.d(TAG, join(parts));
	}
}

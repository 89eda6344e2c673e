/*
 * Offers the same static method shapes as android.util.Log but sends each call on to FHLog, so
 * FHLog.isOpenLog also silences output from here. Every logging method returns -1, not a byte
 * count.
 */
package com.welmerex.sprite.sdk.utils;

/**
 * this class forwards the log calls to FHLog, if you do not want to print the
 * log to the console, you only need to set FHLog.isOpenLog = false;
 */
public class Log {

	/**
	 * These use the same numbers as the android.util.Log priority constants.
	 */
	public static final int VERBOSE = 2;
	public static final int DEBUG = 3;
	public static final int INFO = 4;
	public static final int WARN = 5;
	public static final int ERROR = 6;
	public static final int ASSERT = 7;
	
	/**
	 * Asks Android directly, so FHLog's on/off switch has no effect on the result.
	 */
	public static boolean isLoggable(String tag, int level){
		return android.util.Log.isLoggable(tag, level);
	}
	
	public static int v(String tag, String msg) {
		FHLog.v(tag,msg);
		return -1;
	}

	/**
	 * Only the tag and message are sent on, so the throwable's stack trace is not logged.
	 */
	public static int v(String tag, String msg, Throwable tr) {
		FHLog.v(tag,msg);
		return -1;
	}

	public static int d(String tag, String msg) {
		FHLog.d(tag,msg);
		return -1;
	}

	public static int d(String tag, String msg, Throwable tr) {
		FHLog.d(tag,msg);
		return -1;
	}

	public static int i(String tag, String msg) {
		FHLog.i(tag,msg);
		return -1;
	}

	public static int i(String tag, String msg, Throwable tr) {
		FHLog.i(tag,msg);
		return -1;
	}

	public static int w(String tag, String msg) {
		FHLog.w(tag,msg);
		return -1;
	}

	public static int w(String tag, Throwable tr) {
		// Only tr's message is logged, so tr must not be null. A null message is printed as "null"
		// by FHLog.w.
		FHLog.w(tag,tr.getMessage());
		return -1;
	}

	public static int w(String tag, String msg, Throwable tr) {
		FHLog.w(tag,msg);
		return -1;
	}

	public static int e(String tag, String msg) {
		FHLog.e(tag,msg);
		return -1;
	}

	public static int e(String tag, String msg, Throwable tr) {
		FHLog.e(tag,msg);
		return -1;
	}
}

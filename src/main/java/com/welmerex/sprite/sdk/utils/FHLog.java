/*
 * Wraps android.util.Log so that all output can be turned off by one shared static switch,
 * isOpenLog, which setLoggable changes and every printing method checks before writing. The
 * one-argument overloads write under the fixed LOGTAG, and the others take the caller's tag. The
 * i, w and d methods pass the message through getLogMe so that a null message is printed as text.
 * isLoggable is the only public method that skips the switch.
 */
package com.welmerex.sprite.sdk.utils;

import java.io.IOException;

/**
 * this class encapsulates the Log class, if you do not want to print the log to
 * the console, you only need to set isOpenLog = false;
 */
public class FHLog {

	/**
	 * These have the same values as android.util.Log.DEBUG and INFO, so they can be passed as the
	 * priority to println or isLoggable.
	 */
	public static final int DEBUG = 3;
	public static final int INFO = 4 ;
	// the logcat tag is must be less than or equal to 23 characters
	public static final String LOGTAG = "Sprite";
	
	/**
	 * The Log class forwards to this class, so its output also depends on this flag. The flag is
	 * read on every call, so a change made through setLoggable applies from the next message on.
	 */
	public static Boolean isOpenLog = Boolean.valueOf(true);/* switch the log */

	public static void setLoggable(boolean loggable){
		isOpenLog = loggable;
	}
	
	/**
	 * Asks Android directly and ignores isOpenLog, so it can return true while all output here is
	 * switched off.
	 */
	public static Boolean isLoggable(String a, int b) {
		return Boolean.valueOf(android.util.Log.isLoggable(a, b));
	}

	public static void println(int priority, String tag, String msg){
		if (isOpenLog.booleanValue())
			android.util.Log.println(priority, tag, msg);
	}
	
	public static void v(String msg) {
		if (isOpenLog.booleanValue())
			android.util.Log.v(LOGTAG, msg);
	}

	public static void v(String tag, String msg) {
		if (isOpenLog.booleanValue())
			android.util.Log.v(tag, msg);
	}

	public static void e(String msg) {
		// Unlike the i, w and d methods, this drops a null message and prints nothing.
		if ((isOpenLog.booleanValue()) && (msg != null)) {
			android.util.Log.e(LOGTAG, msg);
		}
	}

	public static void e(String tag, String msg, Exception ex) {
		if (isOpenLog.booleanValue())
			android.util.Log.e(tag, msg, ex);
	}

	public static void e(String tag, String msg, Throwable ex) {
		if (isOpenLog.booleanValue()) {
			android.util.Log.e(tag, msg, ex);
		}
	}

	public static void e(String msg, Exception ex) {
		if (isOpenLog.booleanValue())
			android.util.Log.e(LOGTAG, msg, ex);
	}

	public static void e(String tag, String msg) {
		if (isOpenLog.booleanValue())
			android.util.Log.e(tag, msg);
	}

	public static void i(String msg) {
		if (isOpenLog.booleanValue())
			android.util.Log.i(LOGTAG, getLogMe(msg));
	}

	public static void i(String tag, String msg) {
		if (isOpenLog.booleanValue())
			android.util.Log.i(tag, getLogMe(msg));
	}
	
	public static void w(String msg) {
		if (isOpenLog.booleanValue())
			android.util.Log.w(LOGTAG, getLogMe(msg));
	}

	public static void w(String tag, String msg) {
		if (isOpenLog.booleanValue())
			android.util.Log.w(tag, getLogMe(msg));
	}

	public static void w(String tag, IOException msg) {
		if (isOpenLog.booleanValue()) {
			android.util.Log.w(tag, msg);
		}
	}

	public static void w(String tag, String msg, RuntimeException e) {
		if (isOpenLog.booleanValue()) {
			android.util.Log.w(tag, getLogMe(msg), e);
		}
	}

	public static void w(String tag, String msg, IllegalAccessException e) {
		if (isOpenLog.booleanValue()) {
			android.util.Log.w(tag, getLogMe(msg), e);
		}
	}

	public static void w(String tag, String msg, Throwable throwable) {
		if (isOpenLog.booleanValue()) {
			android.util.Log.w(tag, getLogMe(msg), throwable);
		}
	}

	public static void d(String msg) {
		if (isOpenLog.booleanValue())
			android.util.Log.d(LOGTAG, getLogMe(msg));
	}

	public static void d(String tag, String msg) {
		if (isOpenLog.booleanValue())
			android.util.Log.d(tag, getLogMe(msg));
	}

	/**
	 * Turns a null message into the text "null" before it reaches android.util.Log.
	 */
	private static String getLogMe(String msg) {
		if (msg == null)
			return "null";
		return msg;
	}

}

/*
 * Wraps android.util.Log with a fixed tag; String.valueOf turns a null message into the text
 * "null" instead of passing null on.
 */
package com.welmerex.pushsdk.utils;

/** The push channel's log: one-argument lines under the tag "PushSDK". */
public class Log {

	private static final String TAG = "PushSDK";

	public static void d(String msg) {
		android.util.Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, String.valueOf(msg));
	}
}

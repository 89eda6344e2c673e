/*
 * Static log calls for the encryption agent, gated by two public switches that are both off by
 * default, so nothing is logged until a caller turns one on.
 */
package com.welmerex.wx.log;

import com.welmerex.mobileark.model.AppConstant;

/**
 * Switches for the encryption agent's own logging: enableConsole prints to the console
 * (android.util.Log), enableLogFile writes to the log folder's "Encrypt" files as well.
 */
public class WxLog {

	public static boolean enableConsole = false;
	public static boolean enableLogFile = false;

	private static WxLogger logger;

	/**
	 * The file logger is made lazily and shared, with its own console output off, so a line is
	 * never printed twice when both switches are on.
	 */
	private static synchronized WxLogger file() {
		if (logger == null) {
			logger = new WxLogger("Encrypt", AppConstant.getLogRootPath() + "/Encrypt", true, false);
		}
		return logger;
	}

	public static void d(String tag, String msg) {
		if (enableConsole) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
		if (enableLogFile) {
			file().d(tag + ": " + msg);
		}
	}

	public static void e(String tag, String msg) {
		if (enableConsole) {
			android.util.Log.e(tag, String.valueOf(msg));
		}
		if (enableLogFile) {
			file().e(tag + ": " + msg);
		}
	}
}

package com.welmerex.im.yuntx;

/**
 * IM connection state shared by the IM login, the contact sync and the message screens.
 */
public class YuntxConstant {

	public static boolean isImConnecting = false;
	public static boolean isNeedShowConnect = false;
	public static boolean isLogedOutByOther = false;
	/** IM logged in; last login failed; network lost. */
	public static boolean isLogSuc = false;
	public static boolean isLoinedFailed = false;
	public static boolean isnetbroken = false;
	/** Failed connections in a row (the failure is shown from the fourth). */
	public static int imFailedNumber = 0;
	/** Offline messages are being loaded (and whether to show it). */
	public static boolean isLoadOffMessage = false;
	public static boolean isNeedShowLoadMessage = false;
}

package com.welmerex.im.yuntx;

/**
 * IM connection state shared by the IM login, the contact sync and the message screens.
 */
public class YuntxConstant {

	public static boolean isImConnecting = false;
	public static boolean isNeedShowConnect = false;
	public static boolean isLogedOutByOther = false;
}

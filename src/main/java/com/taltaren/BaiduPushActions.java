/*
 * Saves the result of a Baidu push bind for later use by the pages.
 */
package com.taltaren;

import android.content.Context;

/**
 * The Baidu push binding of this device, kept for the pages that registered it: a successful bind
 * is saved (preferences "baidupush": appid, userid, channelid, requestid), and messageLog holds
 * the log of tapped notifications.
 */
public class BaiduPushActions {

	/** One line per tapped notification, oldest first; null before the first. */
	public static String messageLog;

	public static void handleBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId) {
		// A nonzero errorCode means the bind failed; returning early keeps the previously saved
		// binding.
		if (errorCode != 0) {
			return;
		}
		// commit writes synchronously, so the values are stored when handleBind returns.
		context.getSharedPreferences("baidupush", Context.MODE_PRIVATE).edit()
				.putString("appid", appid).putString("userid", userId)
				.putString("channelid", channelId).putString("requestid", requestId).commit();
	}
}

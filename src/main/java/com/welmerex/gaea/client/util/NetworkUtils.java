/*
 * Answers one question about ConnectivityManager's active network: whether its type equals the one
 * asked for and, when required, whether it is connected.
 */
package com.welmerex.gaea.client.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network type checks for request headers.
 */
public class NetworkUtils {

	/**
	 * True when the active network has the given ConnectivityManager type (1 = wifi); with
	 * connectedOnly it must also be connected.
	 */
	public static boolean isWifi(Context context, boolean connectedOnly, int type) {
		if (context == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No context, no service, no active network or a different type all give false; e.g.
		// isWifi(ctx, true, 1) on mobile data is false.
		if (info == null || info.getType() != type)
			return false;
		return !connectedOnly || info.isConnected();
	}
}

// Stand-in for the UAA usage statistics SDK (its collector talks to the statistics server named
// in init; not available). It keeps the settings and the events handed to it, and sends nothing.
package com.welmerex.gaea.export.MobileArkuaasdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ExmobiSdkMobileArkUaaSdk {

	/** ip, port, ec, isSsl, sessionTimeOut, appId, appVersion, platform as last given to init */
	public static String[] settings;
	/** events as received: "event|id|label|pageId", "pageStart|json", "pageEnd|json|topic" */
	public static final List<String> events = new ArrayList<String>();

	public static void init(String ip, String port, String ec, int isSsl, int sessionTimeOut, Context context,
			String appId, String appVersion, String platform) {
		settings = new String[] { ip, port, ec, String.valueOf(isSsl), String.valueOf(sessionTimeOut), appId,
				appVersion, platform };
	}

	public static void onEvent(String id, String label, String pageId) {
		events.add("event|" + id + "|" + label + "|" + pageId);
	}

	public static void onPageStart(String json) {
		events.add("pageStart|" + json);
	}

	public static void onPageEnd(String json, String topic) {
		events.add("pageEnd|" + json + "|" + topic);
	}
}

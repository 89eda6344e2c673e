/*
 * A lazily created singleton that answers each lookup by reloading the whole app list through
 * CommonUtils.loadAppList and scanning it for the first matching appId.
 */
package com.welmerex.gaea.client.common;

import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.util.CommonUtils;

import java.util.ArrayList;

/**
 * Looks up the apps installed under the engine's apps folder.
 */
public class AppRegistry {
	private static AppRegistry instance;

	public static AppRegistry getInstance() {
		if (instance == null)
			instance = new AppRegistry();
		return instance;
	}

	/** The installed app with that id, or null. */
	public AppInfo getAppInfo(String appId) {
		ArrayList apps = new ArrayList();
		CommonUtils.loadAppList(apps);
		for (int i = 0; i < apps.size(); i++) {
			AppInfo info = (AppInfo) apps.get(i);
			// A null appId never matches, so it gives null; with duplicate ids, the first one in
			// the list wins.
			if (info.appId.equals(appId))
				return info;
		}
		return null;
	}

	/** Like getAppInfo, but an unknown id gives an empty record rather than null. */
	public AppInfo getApp(String appId) {
		AppInfo info = getAppInfo(appId);
		if (info == null) {
			info = new AppInfo();
			info.appId = appId;
		}
		return info;
	}
}

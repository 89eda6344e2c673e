/*
 * Runs the app's home script as a view-less page, then tells the script's App component how the
 * app was launched. The home script path travels in an FHOpenInfo so that the base page class
 * handles it like any page url. Orientation and the raw require config are kept on this object.
 */
package com.welmerex.sprite.sdk.engine;

import android.app.Activity;

import com.welmerex.sprite.sdk.component.singleton.FHAppComponent;
import com.welmerex.sprite.sdk.unity.FHOpenInfo;
import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.FHLog;

import org.json.JSONObject;

/**
 * The app's home: a page without a view that runs app.json's homeJs. It stays first in the page
 * list while the app runs; its script opens the first page (Window.open) on App's "launch".
 */
public class FHHomeInstance extends FHPageInstance {
	public String orientation;
	private final String requireJson;

	public FHHomeInstance(Activity activity, String homeJsPath, String orientation, String requireJson, String appid) {
		super(activity, homeOpenInfo(homeJsPath), appid);
		this.orientation = orientation;
		this.requireJson = requireJson;
	}

	/**
	 * Static because it has to run inside the super call, before this object exists.
	 */
	private static FHOpenInfo homeOpenInfo(String homeJsPath) {
		FHOpenInfo info = new FHOpenInfo();
		info.url = homeJsPath;
		return info;
	}

	/**
	 * Reads app.json's require aliases, runs the home script, then fires App's "launch" with the
	 * launch type (normal, app, notification, localNotification) and its data.
	 */
	public void startHomePage(String type, JSONObject data) {
		FHApplicationInfo appInfo = FHApplicationInfoManager.getInstance().getApplicationInfoByAppId(activity, mAppID);
		if (appInfo != null) {
			// Aliases are registered before the home script runs, so its require calls can already
			// resolve them. Without app info this step is skipped.
			appInfo.getFHPageManager().getConfig().parseRequireConfigs(requireJson);
		}
		String js = FHFileUtil.readText(openInfo.url, mAppID, activity);
		// With no script, no launch event is fired.
		if (js == null || js.length() == 0) {
			FHLog.e("FHHomeInstance", "home script not found: " + openInfo.url);
			return;
		}
		jsEngine.executeScript(js, FHFileUtil.getFilePath(openInfo.url, mAppID, activity));

		// Fetched after the script ran, as the same App singleton the script reached by name, so
		// handlers the script set receive the launch.
		FHAppComponent app = (FHAppComponent) jsEngine.newSingletonComponent("App");
		if (app == null) {
			return;
		}
		if ("app".equals(type)) {
			app.launchApp(data);
		} else if ("notification".equals(type)) {
			app.launchNotification(data);
		} else if ("localNotification".equals(type)) {
			app.launchLocalNotification(data);
		} else {
			// Any other type, null included, counts as a normal launch.
			app.launchNormal();
		}
	}
}

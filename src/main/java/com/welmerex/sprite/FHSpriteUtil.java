/*
 * Static helpers through which the host app reaches the sprite engine singleton: init starts it
 * with a context, openApp launches an app from its app.json, isRunningApp looks an id up in the
 * application map, and pushMessage forwards a push to the engine.
 */
package com.welmerex.sprite;

import android.app.Activity;
import android.content.Context;

import com.welmerex.sprite.export.FHSpriteEngine;
import com.welmerex.sprite.export.FHSpriteOpenAppCallBack;
import com.welmerex.sprite.sdk.component.FHComponentManager;
import com.welmerex.sprite.sdk.engine.FHApplicationInfo;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;

import org.json.JSONObject;

/**
 * The host app's way into the sprite engine: start it, open an installed sprite app, hand a push
 * message to a running one.
 */
public class FHSpriteUtil {

	public static void init(Context context) {
		FHSpriteEngine.getInstance().init(context);
	}

	/**
	 * The running app with this id, or null when it is not running.
	 */
	public static FHApplicationInfo isRunningApp(Context context, String appId) {
		// A null id gives null without looking at the map.
		return appId == null ? null : FHApplicationInfoManager.getInstance().getAppMap().get(appId);
	}

	/**
	 * Opens the app whose app.json is at appJsonPath; param {type: normal|app|notification|
	 * localNotification, data} is its launch.
	 */
	public static void openApp(Activity activity, String appId, String appJsonPath, JSONObject param,
			FHSpriteOpenAppCallBack callBack) {
		FHSpriteEngine.getInstance().openApp(activity, appId, appJsonPath, param, callBack);
	}

	/**
	 * Gives a push message ({type, data: the message with content.app = appId}) to the running
	 * app's push component, when the build has one.
	 */
	public static void pushMessage(Activity activity, JSONObject param) {
		// The push is dropped when param is null or when no component class is registered as
		// ExMobiPush.
		if (param == null || FHComponentManager.getInstance().getComponentClass("ExMobiPush") == null) {
			return;
		}
		// The engine gets param's data object, or param itself when there is no data object.
		JSONObject message = FHJsonUtil.getJSONObject(param, "data");
		FHSpriteEngine.getInstance().pushMessage(activity, message != null ? message : param);
	}

	public static String getSdkVersion() {
		return FHSpriteEngine.getInstance().getSdkVersion();
	}
}

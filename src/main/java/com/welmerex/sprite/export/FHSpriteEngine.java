/*
 * Gives a host app one process-wide entry point for starting the sprite SDK, opening mini apps or
 * embedded page views, and forwarding push events to running apps. init runs the SDK start-up
 * sequence once per process. openApp and getView build a JSON launch request and pass it, with a
 * callback, to FHSDKEngine.startHomePage. The push methods look up running apps in
 * FHApplicationInfoManager and fire events on each home page's ExMobiPush component in its
 * JavaScript engine. Config set by setConfig and the data part of the last openApp parameter are
 * kept here for later readers.
 */
package com.welmerex.sprite.export;

import android.content.Context;

import com.welmerex.sprite.sdk.FHSDKEngine;
import com.welmerex.sprite.sdk.common.FHSettingsManager;
import com.welmerex.sprite.sdk.engine.FHApplicationInfo;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.javascript.JavaScriptObject;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.sdk.utils.StringUtils;
import com.welmerex.sprite.v8.ParamObject;
import com.welmerex.sprite.v8.V8Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FHSpriteEngine {

	private static FHSpriteEngine spriteInstance = null;

	/**
	 * Lazily creates one shared instance on the first call, with no locking.
	 */
	public static FHSpriteEngine getInstance() {
		if (spriteInstance == null) {
			spriteInstance = new FHSpriteEngine();
		}
		return spriteInstance;
	}

	/**
	 * Static flag set before the start-up calls run, so a second init does nothing, even if the
	 * first one threw partway through.
	 */
	public static boolean initSdk = false;

	/**
	 * sdk初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		if (!initSdk) {
			initSdk = true;
			FHSettingsManager.getInstance(context);
			FHSDKEngine.initSpriteApplication(context.getApplicationContext());
			FHSDKEngine.initSpriteLoad(context, null, null,true);
			V8Context.createFreeContext(context);
		}
	}

	public JSONObject initData = null;

	public JSONObject getInitMPlusData() {
		return initData;
	}

	/**
	 * Stores param as given and ignores the context; getInitMPlusData returns this same object.
	 */
	public void setConfig(Context context, JSONObject param) {
		this.initData = param;
	}

	public void openApp(Context context, String appid, String appJsonPath,
			JSONObject param, FHSpriteOpenAppCallBack callBack) {
		// Builds the launch request from scratch; the data object is copied from param only when
		// param is not null.
		JSONObject jsonObject = FHJsonUtil.string2JsonObject("");
		if (param != null) {
			FHJsonUtil.putJsonObject(jsonObject, "data",
					FHJsonUtil.getJSONObject(param, "data"));
			// mMPlusData is replaced only when param is given, so opening with a null param keeps
			// the data from an earlier openApp for getMPlusData.
			mMPlusData = FHJsonUtil.getJSONObject(param, "data");
		}
		// type defaults to "app" when param has no type.
		FHJsonUtil.putString(jsonObject, "type",
				FHJsonUtil.getString(param, "type", "app"));
		FHJsonUtil.putString(jsonObject, "appid", appid);
		FHJsonUtil.putString(jsonObject, "appJsonPath", appJsonPath);
		// isSDKOpenApp marks the request as coming from openApp, unlike getView, which sets
		// isSDKView.
		FHJsonUtil.putBoolean(jsonObject, "isSDKOpenApp", true);
		FHSDKEngine.startHomePage(context, jsonObject, callBack);
	}

	public void closeApp(String appId) {
		FHApplicationInfoManager.getInstance().closeApp(appId);
	}

	// 首页加载
	public void getView(Context context, String appid, String appJsonPath,
			String pagePath, int x, int y, JSONObject param,
			FHSpriteViewCallBack callBack) {
		JSONObject jsonObject = FHJsonUtil.string2JsonObject("");
		// Unlike openApp, type is left empty, param is stored whole under data, and x and y go out
		// as width and height. For example, getView(ctx, id, path, page, 300, 200, ...) sends
		// width 300 and height 200.
		FHJsonUtil.putString(jsonObject, "type", "");
		FHJsonUtil.putString(jsonObject, "appid", appid);
		FHJsonUtil.putJsonObject(jsonObject, "data", param);
		FHJsonUtil.putString(jsonObject, "appJsonPath", appJsonPath);
		FHJsonUtil.putString(jsonObject, "pagePath", pagePath);
		FHJsonUtil.putBoolean(jsonObject, "isSDKView", true);
		FHJsonUtil.putInt(jsonObject, "width", x);
		FHJsonUtil.putInt(jsonObject, "height", y);
		FHSDKEngine.startHomePage(context, jsonObject, callBack);
	}

	/**
	 * Broadcasts a bind event with args to every registered app whose page manager has a home
	 * instance. Apps without one are skipped, and a null or empty map does nothing.
	 */
	public void pushBind(Context context, JSONObject args) {
		HashMap<String, FHApplicationInfo> appInfo_gray = FHApplicationInfoManager
				.getInstance().getAppMap();
		if (appInfo_gray != null && appInfo_gray.size() > 0) {
			Iterator<Map.Entry<String, FHApplicationInfo>> it = appInfo_gray
					.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, FHApplicationInfo> entry = it.next();
				FHApplicationInfo appInfo = entry.getValue();
				if (appInfo != null) {
					if (appInfo.getFHPageManager().getHomeInstance() != null) {
						// The ExMobiPush component is requested from that app's JavaScript engine
						// through newSingletonComponent, and the event fires on the returned
						// object.
						JavaScriptObject exPush = appInfo.getFHPageManager()
								.getHomeInstance().jsEngine
								.newSingletonComponent("ExMobiPush");
						exPush.fireEvent("bind", new ParamObject(args));
					}
				}
			}
		}
	}

	/**
	 * Same walk over all apps as pushBind, firing unbind instead.
	 */
	public void pushUnBind(Context context, JSONObject args) {
		HashMap<String, FHApplicationInfo> appInfo_gray = FHApplicationInfoManager
				.getInstance().getAppMap();
		if (appInfo_gray != null && appInfo_gray.size() > 0) {
			Iterator<Map.Entry<String, FHApplicationInfo>> it = appInfo_gray
					.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, FHApplicationInfo> entry = it.next();
				FHApplicationInfo appInfo = entry.getValue();
				if (appInfo != null) {
					if (appInfo.getFHPageManager().getHomeInstance() != null) {
						JavaScriptObject exPush = appInfo.getFHPageManager()
								.getHomeInstance().jsEngine
								.newSingletonComponent("ExMobiPush");
						exPush.fireEvent("unbind", new ParamObject(args));
					}
				}
			}
		}
	}

	/**
	 * Targets only the app named by content.app inside args. Null args or an empty app id does
	 * nothing, and the app must have a home instance to receive the message event.
	 */
	public void pushMessage(Context context, JSONObject args) {
		if (args != null) {
			JSONObject content = FHJsonUtil.getJSONObject(args, "content");
			String appId = FHJsonUtil.getString(content, "app");
			if (StringUtils.areNotEmpty(appId)) {
				FHApplicationInfo appInfo = FHApplicationInfoManager
						.getInstance().getApplicationInfoByAppId(context, appId);
				if (appInfo != null && appInfo.getFHPageManager().getHomeInstance() != null) {
					JavaScriptObject exPush = appInfo.getFHPageManager()
							.getHomeInstance().jsEngine
							.newSingletonComponent("ExMobiPush");
					exPush.fireEvent("message", new ParamObject(args));
				}
			}
		}
	}

	/**
	 * Same lookup and checks as pushMessage, firing messageClick instead.
	 */
	public void pushMessageClick(Context context, JSONObject args) {
		if (args != null) {
			JSONObject content = FHJsonUtil.getJSONObject(args, "content");
			String appId = FHJsonUtil.getString(content, "app");
			if (StringUtils.areNotEmpty(appId)) {
				FHApplicationInfo appInfo = FHApplicationInfoManager
						.getInstance().getApplicationInfoByAppId(context, appId);
				if (appInfo != null && appInfo.getFHPageManager().getHomeInstance() != null) {
					JavaScriptObject exPush = appInfo.getFHPageManager()
							.getHomeInstance().jsEngine
							.newSingletonComponent("ExMobiPush");
					exPush.fireEvent("messageClick", new ParamObject(args));
				}
			}
		}
	}

	public String getSdkVersion() {
		return FHSDKEngine.getVersion();
	}

	/**
	 * Set by openApp from param's data object; it stays null until openApp is called with a
	 * non-null param.
	 */
	private JSONObject mMPlusData;

	public JSONObject getMPlusData() {
		return mMPlusData;
	}
}

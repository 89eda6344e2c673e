// Stand-in for the app store (MAM) SDK the gaea MAM facade AppMAMEngine calls by name. The MAM
// server is not available: settings are kept, app info and update
// requests are answered through the facade as failed ({"code":-1}), no app is listed and no
// screen opens.
package com.welmerex.exmobi.app.exmobi;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.export.ExmobiApp.AppMAMEngine;

import java.util.ArrayList;

public class AppExmobiSdkEngine {

	static final String FAILED = "{\"code\":-1,\"msg\":\"MAM service not available\"}";
	private static String settings;

	public static void initMam(Context context) {
	}

	public static void setSettingInfo(Context context, String info) {
		settings = info;
	}

	public static String getSettingInfo() {
		return settings;
	}

	public static void checkAppInfo(String info, Context context) {
		AppMAMEngine.checkAppInfoRsp(FAILED);
	}

	public static void getAppUpdateInfos(Context context) {
		AppMAMEngine.getAppUpDateInfosResponse(FAILED);
	}

	public static ArrayList getAppInfos(Context context) {
		return new ArrayList();
	}

	public static void openApp(String appInfo, Context context) {
	}

	public static void startMamAppUi(String appInfo, Context context) {
	}

	public static void startMamListUi(Context context) {
	}

	public static void startMamSearchUi(Context context) {
	}

	public static void exeCommand(String command, Context context) {
	}

	public static void closeMamNativeActivity(Context context) {
	}

	public static void onActivityResult(Integer requestCode, Integer resultCode, Intent data, Context context) {
	}
}

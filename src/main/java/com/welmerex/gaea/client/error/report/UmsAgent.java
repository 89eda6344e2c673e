/*
 * Entry points for crash and status logging. init installs CrashHandler, saveErrorLog queues a
 * crash report for writing, and sendSavedLogs queues a LogSendTask. reportLogs builds and sends,
 * through ActionManager, either the stored crash file or a fresh device snapshot. One background
 * HandlerThread, started when the class loads, runs every queued save and send in the order
 * posted, so a task posted after a save runs only once that save has finished.
 */
package com.welmerex.gaea.client.error.report;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.welmerex.gaea.client.core.action.ActionManager;
import com.welmerex.gaea.client.core.action.ErrorLogRequest;
import com.welmerex.gaea.client.core.action.NormalLogRequest;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.config.PackageUtil;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.util.AppItem;
import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.FileHelper;
import com.welmerex.gaea.client.util.Logger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonStreamParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;

public class UmsAgent {

	private UmsAgent() {
	}

	private static String appKey = null;
	private static String channel = "";
	private static String deviceId = null;
	private static String userId = null;
	private static String versionName = null;
	private static String platform = null;
	private static UmsAgent instance = new UmsAgent();
	@SuppressWarnings("unused")
	private static boolean enabled = true;
	@SuppressWarnings("unused")
	private static boolean debugMode = true;

	/**
	 * Bound to the UmsAgent looper thread in the static block below; Handler.post queues work
	 * there first in, first out.
	 */
	private static Handler handler;
	static {
		HandlerThread thread = new HandlerThread("UmsAgent");
		thread.start();
		handler = new Handler(thread.getLooper());
	}


	/**
	 * Hands over the application context rather than the one passed in, so the handler keeps a
	 * context that lives as long as the process. Must run before a crash for any report to be
	 * collected.
	 */
	public static void init(Context context){
		CrashHandler handler = CrashHandler.getInstance();
        handler.setContext(context.getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}
	
	/**
	 * The task and its kill flag run later on the UmsAgent thread, not in the caller.
	 */
	public static void sendSavedLogs(Context context , boolean kill){
		LogSendTask task = new LogSendTask(context , kill);
		handler.post(task);
	}
	
	/**
	 * Wraps the report under errorType, giving for example {errorInfo: {...}}. That is the shape
	 * ErrorLogSaver appends to its array, and only that key gets array merging there. The call
	 * returns as soon as the save is posted.
	 */
	public static void saveErrorLog(String errorType, JsonObject errorInfo, Context context , boolean kill) {
		JsonArray errorItems = new JsonArray();
		try {
			errorItems.add(errorInfo);
			if (handler != null) {
				JsonObject request = new JsonObject();
				request.add(errorType, errorInfo);
				handler.post(new ErrorLogSaver(context, request , kill));
			}
		} catch (Exception ex) {
			Logger.log(ex.getMessage());
		}
	}
	
	/**
	 * Builds the same device and client fields as CrashHandler.collectDeviceInfo, without errorlog
	 * and activity, for the appnormallog request. An exception inside the try is logged and the
	 * partly filled object is returned.
	 */
	private static JsonObject collectErrorInfo(Context context){
		TelephonyManager telManager = (TelephonyManager) context
			 .getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifiManager = (WifiManager) context
			 .getSystemService(Context.WIFI_SERVICE);
		WindowManager wm = (WindowManager) context
			 .getSystemService(Context.WINDOW_SERVICE);
		
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		
		JsonObject errorInfo = new JsonObject();
		try {
			Build build = new Build();
			
			errorInfo.addProperty("esn", AppConfig.getInstance().esn);
			errorInfo.addProperty("imsi", telManager.getSubscriberId());
			errorInfo.addProperty("hsetname", Build.MANUFACTURER);
			errorInfo.addProperty("hsetmodel", Build.PRODUCT);
			errorInfo.addProperty("wifimac", wifiManager.getConnectionInfo().getMacAddress());
			errorInfo.addProperty("ostype","android");
			if(AppConfig.getInstance().getDeviceType().equals("pad")){
				errorInfo.addProperty("ispad", 1);
			}else{
				errorInfo.addProperty("ispad", 0);
			}
			errorInfo.addProperty("osversion", DeviceInfo.getOsVersion(context));
			errorInfo.addProperty("networktype", DeviceInfo.getNetworkType(context));
			
			String appId = AppConfig.getInstance().currentAppId;
			// A null appId and the home entry both give empty application fields; another appId
			// missing from AppRegistry keeps its id with empty name and version.
			if (AppConfig.getInstance().currentAppId == null
					|| AppConfig.getInstance().currentAppId.equalsIgnoreCase("home_exmobi@welmerex")) {
				errorInfo.addProperty("applicationid", "");
			    errorInfo.addProperty("applicationname", "");
			    errorInfo.addProperty("applicationversion", "");
			} else {
				AppInfo info = AppRegistry.getInstance().getAppInfo(appId);
				errorInfo.addProperty("applicationid", AppConfig.getInstance().currentAppId);
				if (info != null) {
			        errorInfo.addProperty("applicationname", info.name);
			        errorInfo.addProperty("applicationversion", info.version);
			    } else {
			    	errorInfo.addProperty("applicationname", "");
			    	errorInfo.addProperty("applicationversion", "");
				}
			}
			
			errorInfo.addProperty("clientpackage", PackageUtil.getPackageName(context));
			errorInfo.addProperty("clientid", CommonUtils.getClientId());
			errorInfo.addProperty("clientversion", DeviceInfo.getClientVersion(context));
			String settingStr = FileHelper.readFile(CommonUtils.getStoragePath("sys", "setting.xml"), context);
			if(AppConfig.getSettings() == null){
			    AppConfig.getInstance().loadSettings(context);
			}
			if(settingStr != null){
				errorInfo.addProperty("clientsetting", CommonUtils.encode(settingStr));
			}
			// Unlike CrashHandler, this read has no check on appId.
			String appSettingStr = FileHelper.readFile(CommonUtils.getAppFilePath(appId, "config.xml", context ), context);
			if(appSettingStr != null){
				errorInfo.addProperty("applicationconfig", CommonUtils.encode(appSettingStr));
			}
			errorInfo.addProperty("clientip", AppConfig.getSettings().clientIp);
			errorInfo.addProperty("feature", AppConfig.getInstance().feature);
			errorInfo.addProperty("bcsurl", AppConfig.getSettings().bcsUrl);
			errorInfo.addProperty("bcssslurl", AppConfig.getSettings().bcsSslUrl);
			errorInfo.addProperty("pnsurl", AppConfig.getSettings().pnsUrl);
			errorInfo.addProperty("pnssslurl", AppConfig.getSettings().pnsSslUrl);
			
			errorInfo.addProperty("createtime", DeviceInfo.getCurrentTime());
			errorInfo.addProperty("clientid", CommonUtils.getClientId());
			//剩余内部存储空间
			String availableInternalSize = CommonUtils.getAvailableInternalSize();
			//总内部存储空间
			String totalInternalSize = CommonUtils.getTotalInternalSize();
			//剩余外部存储空间
			String availableExternalSize = CommonUtils.getAvailableExternalSize();
			//总外部存储空间
			String totalExternalSize = CommonUtils.getTotalExternalSize();
			//其他应用列表
			List<AppItem> appList = CommonUtils.getInstalledApps(context);
			StringBuffer ret = new StringBuffer();
			// Joined as in CrashHandler: A, B and C give A;B;C, and an empty list gives an empty
			// string.
			for (int i = 0; i < appList.size(); i++) {
				ret.append(appList.get(i).getName());
	    		if (i != appList.size() - 1) {
	    			ret.append(";");
	    		}
         }
         errorInfo.addProperty("otherapplication", ret.toString());
         errorInfo.addProperty("availableinternalsize", availableInternalSize);
         errorInfo.addProperty("totalinternalsize", totalInternalSize);
         errorInfo.addProperty("availableexternalsize", availableExternalSize);
         errorInfo.addProperty("totalavailablesize", totalExternalSize);
         errorInfo.addProperty("isroot", CommonUtils.isRooted()?1:0);
			
		} catch (Exception ex) {
			Logger.log(ex.getMessage());
		}
		return errorInfo;
	}

	
	/**
	 * When saved is true, the stored emperrorlog_ file is sent as "apperrorlog"; otherwise a fresh
	 * device snapshot is sent as "appnormallog". The file is not deleted here. Returns true when the
	 * server took the saved log.
	 */
	static boolean reportLogs(Context ctx , boolean saved){
		// Only this branch can return the sendRequest result; a missing file or a failed read
		// falls through to false.
		if(saved) {
			String path = CommonUtils.getStoragePath("data", "emperrorlog_");
			File errorFile = new File(path);
			if (errorFile.exists()) {
				try{
					StringBuffer buffer = new StringBuffer();
					FileInputStream fis = new FileInputStream(path);
					byte[] tmp = new byte[4096];
					int count;
					do {
						count = fis.read(tmp);
						if (count != -1) {
							buffer.append(new String(tmp, 0, count));
						}
					} while (count != -1);
					fis.close();
					
					ErrorLogRequest request = new ErrorLogRequest(529 , 80);
					// An empty or null currentAppId falls back to the home id, so the request
					// always names an application.
					if(AppConfig.getInstance().currentAppId != null && AppConfig.getInstance().currentAppId.length() > 0){
						request.appId = AppConfig.getInstance().currentAppId;
					}else{
						request.appId = "home_exmobi@welmerex";
					}
					
					try{
						JsonObject workingObject = new JsonObject();
						JsonStreamParser parser = new JsonStreamParser(
								buffer.toString());
						while (parser.hasNext()) {
							JsonElement element = parser.next();
							JsonObject json = element.getAsJsonObject();
							for (Map.Entry<String, JsonElement> entry : json
									.entrySet()) {
								workingObject.add(entry.getKey(), entry.getValue());
							}
						}
						// A file written by ErrorLogSaver holds one object whose errorInfo is
						// either a single report or an array of them, and that value is sent as it
						// is. A parse failure is swallowed, and the request still goes out without
						// apperrorlog.
						request.params.add("apperrorlog", workingObject.get("errorInfo"));
					}catch(Exception ex){
						
					}
					return ActionManager.getInstance().sendRequest(3, request , ctx);
				}catch(Exception ex){
					Logger.log(ex.getMessage());
				}
			}
		}else{
			// This branch always returns false, whatever sendRequest reports. It sends the
			// snapshot as a JSON string rather than as an object.
			NormalLogRequest request = new NormalLogRequest();
			if(AppConfig.getInstance().currentAppId != null && AppConfig.getInstance().currentAppId.length() > 0){
				request.appId = AppConfig.getInstance().currentAppId;
			}else{
				request.appId = "home_exmobi@welmerex";
			}
			
			try{
				JsonObject errorInfo = collectErrorInfo(ctx);
				request.params.addProperty("appnormallog" , errorInfo.toString());
			}catch(Exception ex){
				
			}
			// A failure in collectErrorInfo's own lookups before its try is swallowed above, so
			// the request is still sent, then without appnormallog.
			ActionManager.getInstance().sendRequest(3, request , ctx);
			
		}
		return false;
	}
}

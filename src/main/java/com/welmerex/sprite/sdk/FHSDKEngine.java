/*
 * Starts the runtime, registers optional components and launches an app's home page. Components
 * are registered by class name, and any whose class is not in the build is skipped. More come from
 * an optional components.json asset. initSpriteLoad classifies how the host Activity was started
 * and schedules a delayed device-info POST. initSDK reloads the app list and runs an optional
 * signature check. startHomePage records the app's launch flags and then runs FileTask. FileTask
 * reads app.json in the background, extracting the bundled archive when needed. It then builds a
 * home page or an embedded view on the main thread. Both share the FHApplicationInfoManager
 * singleton and its static spriteAppId, which FileTask may rewrite.
 */
package com.welmerex.sprite.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.welmerex.sprite.export.FHSpriteEngineCallBack;
import com.welmerex.sprite.export.FHSpriteOpenAppCallBack;
import com.welmerex.sprite.export.FHSpriteUmengMtjEngine;
import com.welmerex.sprite.export.FHSpriteView;
import com.welmerex.sprite.export.FHSpriteViewCallBack;
import com.welmerex.sprite.sdk.animation.FHWindowSoftInputMode;
import com.welmerex.sprite.sdk.common.FHActivityUtil;
import com.welmerex.sprite.sdk.common.FHSettingsManager;
import com.welmerex.sprite.sdk.component.FHComponentManager;
import com.welmerex.sprite.sdk.engine.FHApplicationInfo;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.engine.FHDeviceInfo;
import com.welmerex.sprite.sdk.engine.FHHomeInstance;
import com.welmerex.sprite.sdk.net.FHConnectManager;
import com.welmerex.sprite.sdk.signcheck.FHSignCheck;
import com.welmerex.sprite.sdk.unity.FHOpenInfo;
import com.welmerex.sprite.sdk.utils.FHDeviceUtil;
import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.sdk.utils.FHLog;
import com.welmerex.sprite.sdk.utils.FHZipUtil;
import com.welmerex.sprite.sdk.utils.StringUtils;
import com.welmerex.sprite.v8.V8Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FHSDKEngine {

	// 启动应用时的异常提示文字
	private static final String EXCEPTION_APPS_LACK = "Sprite中无应用，请连接Mbuilder进行应用代码同步";
	private static final String EXCEPTION_APPS_PARSE = "应用解析异常！";
	private static final String EXCEPTION_UNKNOWN = "未知错误！";
	
	/**
	 * Registers components and then returns the launch type: "normal", "notification",
	 * "localNotification" or "app". It returns "" when isSDKView is true or the context is not an
	 * Activity. jo is an output: for "app" launches the Intent's extras are copied into it.
	 */
	public static String initSpriteLoad(final Context context, JSONObject jo, Handler handler, boolean isSDKView) {
		//registerComponent方法，通过反射引入相应的组件
		registerComponent(context);
		//解析第三方组件
		parseThirdPartyComponents(context);
		
		String type = "";
		
		// Component registration above runs on every call. Only launch classification and the
		// device report are skipped for embedded SDK views.
		if(!isSDKView){
			// 判断是正常启动
			if (context instanceof Activity) {
				Intent i = ((Activity)context).getIntent();
				// Launcher starts carry the MAIN action. Any other action, or none, falls through
				// to the checks below, in this order: pushContent, then the "from" extra, then
				// plain extras.
				if(i.getAction() != null && i.getAction().equals("android.intent.action.MAIN")){
					type = "normal";
					 
				} else {
					String pushContent = i.getStringExtra("pushContent");
					if (!StringUtils.isEmpty(pushContent)) {
						type = "notification";
						try {
							// A payload that is not valid JSON is swallowed, so the type stays
							// "notification" either way.
							JSONObject j = new JSONObject(pushContent);
						} catch (JSONException e) {
						}
					} else {
						// getExtras() may return null here, so an empty bundle is used instead.
						Bundle bl= i.getExtras() != null ? i.getExtras() : new Bundle();
						String from = bl.getString("from");
						// The local-notification case is matched by the receiver's fully qualified
						// class name, passed in the "from" extra.
						if ("com.welmerex.sprite.localnotification.FHLocalNotificationClickReceiver".equals(from)) {
							type = "localNotification";
						} else {
							type = "app";
							Set<String> keys = bl.keySet();
							Iterator<String> it = keys.iterator();
							while (it.hasNext()) {
								String key = it.next();
								// Bundle.getString returns null for values that are not Strings.
								// Putting null into an org.json object removes the key instead of
								// storing it, so only String extras reach jo. For example, extras
								// {user:"a", count:3} add only user.
								Object obj = bl.getString(key);
								try {
									jo.put(key, obj);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			} 
			
			FHDeviceInfo info = FHDeviceUtil.getDeviceInfo(context);
			// The Runnable reads device info again when it fires, 30000 ms (30 s) later on the
			// handler's thread. postEDN then sends it asynchronously.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					postEDN(FHDeviceUtil.getDeviceInfo(context));
				}
			}, 30000);
		}
		
		return type;
	}
	
	/**
	 * Maps script tag names to component classes by their fully qualified names.
	 * registerComponentByClassName drops ClassNotFoundException, so only modules packaged into the
	 * build are registered and the rest are skipped without error. Tags with a UI, such as the
	 * chart, map and chat tags, also register a view class name under the same tag.
	 */
	public static void registerComponent(Context context) {
		registerComponentByClassName("ExMobiPush","com.welmerex.sprite.exmobi.push.FHExMobiPushComponent");
		registerComponentByClassName("Barcode", "com.google.zxing.client.android.FHBarcodeComponent");
		registerComponentByClassName("Db", "com.welmerex.sprite.db.FHDbComponent");
		registerComponentByClassName("DbCipher", "com.welmerex.sprite.db_cipher.FHDbCipherComponent");
		registerComponentByClassName("AliPay", "com.welmerex.spritealipay.FHAliPayComponent");
		registerComponentByClassName("WeiXin", "com.welmerex.sprite.client.FHWeiXinComponent");
		registerComponentByClassName("Qq", "com.welmerex.sprite.qq.FHQqComponent");			
		registerComponentByClassName("Mob", "com.welmerex.sprite.mob.FHMobComponent");
		registerComponentByClassName("Bugly", "com.welmerex.bugly.FHBuglyComponent");
		registerComponentByClassName("Share", "com.welmerex.sprite.share.FHShareComponent");
		registerComponentByClassName("BaiduLocation", "com.welmerex.sprite.bdloc.FHBDLocationComponent");
		registerComponentByClassName("MapUtil", "com.welmerex.sprite.bdmap.FHBDMapUtilComponent");
		registerView("baidumap", "com.welmerex.sprite.bdmap.FHUIBDMap");
		registerComponentByClassName("baidumap", "com.welmerex.sprite.bdmap.FHBDMapComponent");
		registerComponentByClassName("WeiBo", "com.welmerex.component.weibo.FHWeiBoComponent");
		registerComponentByClassName("BaiduVoice", "com.welmerex.sprite.bdvoice.FHBaiduVoiceComponent");
		registerComponentByClassName("BaiduTts", "com.welmerex.sprite.baidutts.FHBaiduTtsComponent");
		registerComponentByClassName("SangforVpn","com.welmerex.sprite.sanforvpn.FHSangforVpnComponent");
		registerComponentByClassName("RlyIm","com.welmerex.sprite.ecsdk.component.FHRlyImComponent");
		registerView("rlyimlist", "com.welmerex.sprite.ecsdk.component.ui.ImlistView");
		registerComponentByClassName("rlyimlist", "com.welmerex.sprite.ecsdk.component.FHRlyImListComponent");
		registerView("rlyimchat", "com.welmerex.sprite.ecsdk.component.ui.ImChatView");
		registerComponentByClassName("rlyimchat", "com.welmerex.sprite.ecsdk.component.FHRlyImChatComponent");
		registerView("rlyimgroupchat", "com.welmerex.sprite.ecsdk.component.ui.ImGroupChatView");
		registerComponentByClassName("rlyimgroupchat", "com.welmerex.sprite.ecsdk.component.FHRlyImGroupChatComponent");
		registerView("rlyimnotify", "com.welmerex.sprite.ecsdk.component.ui.ImGroupNoticeView");
		registerComponentByClassName("rlyimnotify", "com.welmerex.sprite.ecsdk.component.FHRlyImNotifyComponent");
		registerView("piechart", "com.welmerex.sprite.chart.FHUIPieChart");
		registerComponentByClassName("piechart", "com.welmerex.sprite.chart.FHPieChartComponent");
		registerView("linechart", "com.welmerex.sprite.chart.FHUILineChart");
		registerComponentByClassName("linechart", "com.welmerex.sprite.chart.FHLineChartComponent");
		registerView("barchart", "com.welmerex.sprite.chart.FHUIBarChart");
		registerComponentByClassName("barchart", "com.welmerex.sprite.chart.FHBarChartComponent");
		registerView("candlechart", "com.welmerex.sprite.chart.FHUICandleChart");
		registerComponentByClassName("candlechart", "com.welmerex.sprite.chart.FHCandleChartComponent");
		registerView("combinedchart", "com.welmerex.sprite.chart.FHUICombinedChart");
		registerComponentByClassName("combinedchart", "com.welmerex.sprite.chart.FHCombinedChartComponent");
		registerComponentByClassName("JPush", "com.welmerex.sprite.jpush.FHJPushComponent");
		registerComponentByClassName("TouchId", "com.welmerex.sprite.touchid.FHTouchIdComponent");
		registerComponentByClassName("GaodeLocation", "com.welmerex.sprite.gdloc.FHGDLocationComponent");
		registerComponentByClassName("gaodemap", "com.welmerex.sprite.gdmap.FHGDMapComponent");
		registerView("gaodemap", "com.welmerex.sprite.gdmap.FHUIGDMap");
		registerComponentByClassName("GaodeMapUtil", "com.welmerex.sprite.gdmap.FHGDMapUtilComponent");
		registerComponentByClassName("LocalNotification","com.welmerex.sprite.localnotification.FHLocalNotificationComponent");
	    registerComponentByClassName("Nfc", "com.welmerex.sprite.nfc.FHNfcComponent");
		registerComponentByClassName("Agenda", "com.welmerex.sprite.agenda.FHAgendaComponent");
		registerView("safetextfield", "com.welmerex.sprite.safetextfield.FHUISafeTextField");
		registerComponentByClassName("safetextfield", "com.welmerex.sprite.safetextfield.FHSafeTextFieldComponent");
		registerComponentByClassName("FhIm","com.welmerex.sprite.client.fhimsdk.component.FHImComponent");
		registerView("fhimlist", "com.welmerex.sprite.client.fhimsdk.component.ui.ImlistView");
		registerComponentByClassName("fhimlist", "com.welmerex.sprite.client.fhimsdk.component.FHImListComponent");
		registerView("fhimchat", "com.welmerex.sprite.client.fhimsdk.component.ui.ImChatView");
		registerComponentByClassName("fhimchat", "com.welmerex.sprite.client.fhimsdk.component.FHImChatComponent");
		registerView("fhimgroupchat", "com.welmerex.sprite.client.fhimsdk.component.ui.ImGroupChatView");
		registerComponentByClassName("fhimgroupchat", "com.welmerex.sprite.client.fhimsdk.component.FHImGroupChatComponent");
		registerComponentByClassName("Mail", "com.welmerex.sprite.mail.FHMailComponent");
		registerComponentByClassName("Mplus", "com.welmerex.sprite.mplus.FHMplusComponent");
		registerView("x5webview", "com.welmerex.sprite.x5.FHUIX5WebView");
		registerComponentByClassName("x5webview", "com.welmerex.sprite.x5.FHX5WebViewComponent");
		registerComponentByClassName("X5Util", "com.welmerex.sprite.x5.FHX5UtilComponent");
		registerComponentByClassName("Bluetooth", "com.welmerex.sprite.bluetooth.FHBluetoothComponent");
		
	    registerComponentByClassName("Gee", "com.welmerex.sprite.gee.FHGeeComponent");
	    
        registerComponentByClassName("UmengMtj", "com.welmerex.sprite.umeng.mtj.FHUmengMtjComponent");

		registerComponentByClassName("MeiQia", "com.welmerex.sprite.meiqia.FHMeiQiaComponent");
		
		registerComponentByClassName("CsgAuth", "com.welmerex.sprite.csgauth.FHCsgAuthComponent");
	}
	
	/**
	 * Reads the optional components.json asset as UTF-8 and joins its lines with no separator.
	 * JSON tolerates this because line breaks can only be whitespace between tokens. A missing
	 * asset or any parse failure is logged and ignored, so startup continues with only the
	 * built-in components.
	 */
	private static void parseThirdPartyComponents(Context context) {
		// 解析第三方组件配置
		StringBuilder thirdComponentsStr = new StringBuilder();
		
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open("components.json"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				thirdComponentsStr.append(line);
			}
			
			parseComponentsFile(thirdComponentsStr.toString());
		} catch(Exception e) {
			FHLog.e(e.getMessage());
		} finally {
			// reader stays null if open() threw, so close is attempted only on a reader that was
			// actually created.
			if (reader != null) {
		       try {
					reader.close();
				} catch (IOException e) {
					FHLog.e(e.getMessage());
				}
		    }
		}
	}
	
	/**
	 * Expects one JSON object with non-empty name, class and jsClass; if any is empty, nothing is
	 * registered. When class equals jsClass the entry is a non-UI component. Otherwise class is
	 * the view and jsClass the component. For example, {name:"foo", class:"x.UIFoo",
	 * jsClass:"x.FooComp"} registers view x.UIFoo and component x.FooComp under tag foo.
	 */
	private static void parseComponentsFile(String content) {
		JSONObject jsonObject = FHJsonUtil.string2JsonObject(content);
		
		String compName = FHJsonUtil.getString(jsonObject, "name");
		String compClassName = FHJsonUtil.getString(jsonObject, "class");
		String jsClassName = FHJsonUtil.getString(jsonObject, "jsClass");
		
		if (TextUtils.isEmpty(compName)) {
			return;
		}
		
		if (TextUtils.isEmpty(compClassName)) {
			return;
		}
		
		if (TextUtils.isEmpty(jsClassName)) {
			return;
		}
		
		boolean isUIComp = true;
		if (compClassName.equals(jsClassName)) {
			isUIComp = false;
		}
		
		if (isUIComp) {
			registerView(compName, compClassName);
			registerComponentByClassName(compName, jsClassName);
		}else {
			registerComponentByClassName(compName, jsClassName);
		}
	}
	
	/**
	 * Builds a JSON body from the device info fields and POSTs it to a fixed HTTPS endpoint with
	 * OkHttp. The call is enqueued, so this returns at once, and the outcome, a status code or an
	 * IOException, is only logged. A new client is built for each call, with 15 s connect and 45 s
	 * read timeouts and the SSL socket factory from FHConnectManager.
	 */
	static void postEDN(FHDeviceInfo info) {
		JSONObject jo = new JSONObject();
        FHJsonUtil.putString(jo, "imei", info.imei);
        FHJsonUtil.putString(jo, "imsi", info.imsi);
        FHJsonUtil.putString(jo, "devicename", info.deviceName);
        FHJsonUtil.putInt(jo, "ostype", info.osType);
        FHJsonUtil.putString(jo, "appversion", info.appVersion);
        FHJsonUtil.putString(jo, "sdkversion", info.sdkVersion);
        FHJsonUtil.putBoolean(jo, "debugmode", info.debugMode);
        FHJsonUtil.putString(jo, "resolution", info.resolution);
        FHJsonUtil.putString(jo, "dpi", info.dpi);
        FHJsonUtil.putString(jo, "osversion", info.osversion);
        FHJsonUtil.putString(jo, "appname", info.appName);
        FHJsonUtil.putString(jo, "appid", info.packageName);
        FHJsonUtil.putInt(jo, "network", info.network);
        // The ip key is left out entirely when the list is null or empty, rather than sent as an
        // empty array.
        if (info.ips != null && info.ips.size() > 0) {
        	JSONArray ja = new JSONArray();
        	Iterator<String> it = info.ips.iterator();
        	while (it.hasNext()) {
        		String ipitem = it.next();
        		ja.put(ipitem);
        	}
        	FHJsonUtil.putObject(jo, "ip", ja);
        }
		String url = "https://stats.example/interface/device";
		
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	    RequestBody body = RequestBody.create(JSON, jo.toString());
		Request request = new Request.Builder()
	      .url(url)
	      .post(body)
	      .build();
		
		OkHttpClient client = new OkHttpClient.Builder()
		.readTimeout(45, TimeUnit.SECONDS)
		.connectTimeout(15, TimeUnit.SECONDS)
		.sslSocketFactory(FHConnectManager.createSSLSocketFactory())
		.build();
		
		// Both callbacks run on OkHttp worker threads, not the main thread, so they must not touch
		// views.
		client.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				String errMessage = e.getMessage();
				FHLog.e(errMessage);
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				int code = response.code();
				FHLog.e("code: " + code);
			}
			
		});
	}
	
	/**
	 * 此方法只在外界调用
 	 * @param spriteAppId 要初始化的应用ID
	 */
	public static void initSDK(Context context,String spriteAppId) {
		// 清空应用列表
		FHApplicationInfoManager.getInstance().clearApp();
		// 初始化应用列表
		FHApplicationInfoManager.getInstance().initAppManager(context);
		
		// The app is resolved and its resource directory prepared only when the requested id
		// matches the manager's static spriteAppId. Other ids only get the freshly reloaded app
		// list.
		if (StringUtils.areNotEmpty(spriteAppId)) {
			if (spriteAppId.equals(FHApplicationInfoManager.spriteAppId)) {
				FHApplicationInfoManager.getInstance().getApplicationInfoByAppId(context, spriteAppId);
				
				String resPath = FHFileUtil.getResPath(context, spriteAppId);
				File file = new File(resPath);
				if (!file.exists()) {
					// mkdirs also creates any missing parent directories of the resource path.
					file.mkdirs();
				}
			}
		}
		
		// 签名校验
		FHSettingsManager.getInstance(context);
		// A failed signature check only shows the configured message in a long toast;
		// initialization carries on either way.
		if (FHSettingsManager.getInstance(context).isSignCheckEnabled()) {
			// 签名校验文案
			String signcheck = FHSettingsManager.getInstance(context).getSignCheckMessage();
			String sha1 = FHSettingsManager.getInstance(context).getSha1();
			
			FHSignCheck signCheck = new FHSignCheck(context, sha1);
			if (!signCheck.check()) {
				Toast.makeText(context, signcheck, Toast.LENGTH_LONG).show();
			}
			
		}
		
		FHSpriteUmengMtjEngine.init(context);
	}
	
	
	/**
	 * Passes the application context rather than the given one, so these initializers hold no
	 * reference to an Activity.
	 */
	public static void initSpriteApplication(Context context) {
		Context appContext = context.getApplicationContext();
		FHDeviceUtil.init(appContext);
		//初始化V8Context  
		V8Context.init(); 

		// A map library initializer is called by reflection through its static
		// initialize(Context), with null as the receiver. If that library is not packaged, the
		// lookup throws and the error is only logged.
		try {
			Class<?> BDSDKInit = Class.forName("com.baidu.mapapi.SDKInitializer");
			Method initialize = BDSDKInit.getMethod("initialize", Context.class);
			initialize.invoke(null, appContext);
		}
		catch (Exception e) {
			FHLog.e(e.getMessage());
		}
	}
	
	/**
	 * Records launch flags on the app info and then starts FileTask with the same data object. An
	 * unknown appid first gets a new FHApplicationInfo added to the manager, so FileTask's lookup
	 * by id finds it. The root path is derived from appJsonPath when possible; otherwise it is the
	 * app's own root path plus a trailing slash.
	 */
	public static void startHomePage(Context context, JSONObject data, FHSpriteEngineCallBack callBack) {
		String appJsonPath = FHJsonUtil.getString(data, "appJsonPath", "");
		String appid = FHJsonUtil.getString(data, "appid", "");
		
		FHApplicationInfo applicationInfo = FHApplicationInfoManager.getInstance().getApplicationInfoByAppId(context, appid);
		if (applicationInfo == null) {
			applicationInfo = new FHApplicationInfo(context, appid);
			FHApplicationInfoManager.getInstance().addApp(appid, applicationInfo);
		}
	
		applicationInfo.isSDKOpenApp = FHJsonUtil.getBoolean(data, "isSDKOpenApp", false);
		applicationInfo.mIsSDKView = FHJsonUtil.getBoolean(data, "isSDKView", false);
		applicationInfo.mAppJsonPath = FHJsonUtil.getString(data, "appJsonPath", "");
		String appRootPath = FHFileUtil.getAppRootPathFromAppJsonPath(appJsonPath);
		if (StringUtils.isEmpty(appRootPath)) {
			appRootPath = applicationInfo.getRootPath() + "/";
		}
		applicationInfo.setAppRootPath(appRootPath);
		
		new FileTask(context, data, callBack).execute();
	}
	
	
	/**
	 * 获得Sprite版本号
	 */
	public static String getVersion() {
		return "1.3.0";
	}
	
	/**
	 * Only ClassNotFoundException is ignored. Errors such as a failing static initializer in the
	 * loaded class still propagate to the caller.
	 */
	public static void registerComponentByClassName(String tagName, String className) {
		try {
			FHComponentManager.getInstance().registerComponent(tagName, 
					Class.forName(className));
		} catch (ClassNotFoundException e) {
			// 组件未打包时忽略
		}
	}	
	
	/**
	 * Hands the class name string to the component manager without loading the class here.
	 */
	public static void registerView(String tagName, String className) {
		FHComponentManager.getInstance().registerView(tagName, className);
	}
	
	public static void registerView(String tagName, Class<?> clazz) {
		FHComponentManager.getInstance().registerView(tagName, clazz);
	}
	
	/**
	 * Compares dot-separated versions part by part, padding the shorter one with "0", so "1.2"
	 * equals "1.2.0". Numeric parts compare by value: "1.10" vs "1.9" gives 1 at the second part,
	 * where a string compare would give -1. If either part is not an int, including one too large
	 * to parse, both fall back to String.compareTo. That result can be any negative or positive
	 * number, not only -1 or 1.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int k = 0; k < Math.max(pa.length, pb.length); k++) {
			String sa = k < pa.length ? pa[k].trim() : "0";
			String sb = k < pb.length ? pb[k].trim() : "0";
			int c;
			try {
				int ia = Integer.parseInt(sa);
				int ib = Integer.parseInt(sb);
				c = ia < ib ? -1 : (ia == ib ? 0 : 1);
			} catch (NumberFormatException e) {
				c = sa.compareTo(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
	
	/**
	 * 展示异常提示
	 */
	private static void showExceptionToast(final Activity activity, final String exception) {
		// This is called from doInBackground on a worker thread, so the toast is posted to the UI
		// thread, where Toast must be created. A null message shows as an empty toast.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, exception != null ? exception : "",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	// 提供启动结果用接口
	public interface FileTaskCallback {
		/**
		 * 可通过启动结果调用
		 * @param success
		 */
		public void result(boolean success);
	}
	
	/**
	 * Reads the app's app.json off the main thread, first extracting the bundled apps.zip asset
	 * when needed. Then, on the main thread, it builds either the full home page or an embedded
	 * FHSpriteView. The context must be an Activity on the paths that cast it. If it also
	 * implements FileTaskCallback, it receives result(true) or result(false).
	 */
	private static class FileTask extends AsyncTask<Void, Void, String> {
		
		private Context mContext;
		private String type;
		private JSONObject data; 
		private String mAppId;
		private FHSpriteEngineCallBack mCallBack;
		private String mAppJsonPath;
		private boolean isSDKOpenApp;
		
		private boolean mIsSDKView;
		private String mPagePath;
		private int mWidth;
		private int mHeight;
		
		/**
		 * Reads the same keys startHomePage already read. type defaults to "normal" and width and
		 * height to 0. data keeps only the nested "data" object, which is later passed to the home
		 * page.
		 */
		FileTask(Context context, JSONObject data, FHSpriteEngineCallBack callback) {
			
			mContext = context;
			type = FHJsonUtil.getString(data, "type", "normal");
			this.data = FHJsonUtil.getJSONObject(data, "data");
			mAppId = FHJsonUtil.getString(data, "appid");
			mCallBack = callback;
			mAppJsonPath = FHJsonUtil.getString(data, "appJsonPath", "");
			
			mIsSDKView = FHJsonUtil.getBoolean(data, "isSDKView", false);
			isSDKOpenApp = FHJsonUtil.getBoolean(data, "isSDKOpenApp", false);
			mPagePath = FHJsonUtil.getString(data, "pagePath", "");
			mWidth = FHJsonUtil.getInt(data, "width", 0);
			mHeight = FHJsonUtil.getInt(data, "height", 0);
		}
		
		@Override
		protected String doInBackground(Void ...params) {
			FHApplicationInfo applicationInfo = FHApplicationInfoManager.getInstance().getApplicationInfoByAppId(mContext, mAppId);
			
			// The app.json path falls back in this order: the caller's appJsonPath, then the path
			// stored on the app info, then the app's resource path plus /app.json.
			if (StringUtils.isEmpty(mAppJsonPath)) {
				mAppJsonPath =  applicationInfo.mAppJsonPath;
				if (StringUtils.isEmpty(mAppJsonPath)) {
					mAppJsonPath = FHFileUtil.getResPath(mContext, mAppId) + "/app.json";
				}
			}
			
			// The app info's flag can only turn isSDKOpenApp on, never off.
			if (applicationInfo.isSDKOpenApp) {
				isSDKOpenApp = true;
			}
			
			// Only a standalone launch manages bundled app files. SDK views and SDK-opened apps
			// read app.json as it is.
			if (!mIsSDKView && !isSDKOpenApp) {
				String oldversion = FHActivityUtil.getPreference(mContext,"softversion","").toString();
				String version = FHActivityUtil.getSoftwareVersion(mContext);
				
				// The stored version is updated right away, while oldversion keeps the previous
				// value for the upgrade check below. Because the new value is saved before
				// extraction, the next launch sees equal versions and does not extract again.
				if(!oldversion.equalsIgnoreCase(version)){
					//表示更新了app
					FHActivityUtil.savePreference(mContext,"softversion",version);
				}
				
				File file = new File(mAppJsonPath);
				String showMessage = null;
				
				// A missing app.json means the apps were never extracted, so the bundled archive
				// is unpacked into the app's root path.
				if(!file.exists()){
					// Catch order matters: FileNotFoundException, thrown for a missing apps.zip
					// asset, is a subclass of IOException and must be caught first to get its own
					// message.
					try {
						String destDir = applicationInfo.getRootPath();
						InputStream is = mContext.getResources().getAssets().open("apps.zip");
						FHZipUtil.unZip(is, destDir);
					} catch (FileNotFoundException e) {
						// 当连接Mbuilder时,Sprite中无应用的情况
						showMessage = EXCEPTION_APPS_LACK;
						FHLog.e(e.getMessage());
					} catch (IOException e) {
						showMessage = EXCEPTION_APPS_PARSE;
						FHLog.e(e.getMessage());
					} catch (Exception e) {
						showMessage = EXCEPTION_UNKNOWN;
						FHLog.e(e.getMessage());
					}
					// On any failure the toast is posted and null is returned. onPostExecute then
					// reports result(false) and leaves the Activity open.
					if (!TextUtils.isEmpty(showMessage)) {
						showExceptionToast((Activity) mContext, showMessage);
						return null;
					}
				} else if (!StringUtils.isEmpty(oldversion) && !StringUtils.isEmpty(version) && compareVersion(version, oldversion) > 0){
					try {
						String destDir = applicationInfo.getRootPath();
						InputStream is = mContext.getResources().getAssets().open("apps.zip");
						FHZipUtil.unZip(is, destDir);
					} catch (Exception e) {
						FHLog.e(e.getMessage());
					}
				}
			}
			
			// The file contents go to onPostExecute on the main thread, where a null or empty
			// result counts as failure.
			return FHFileUtil.readFile(mAppId, mAppJsonPath);
		}
	
		@Override
		protected void onPostExecute(String result) {
			// On the failure path only the callback is told; the launching Activity is not
			// finished.
			if (TextUtils.isEmpty(result)) {
				if (mContext instanceof FileTaskCallback) {
					((FileTaskCallback) mContext).result(false);
				}
			} else {
				try {
					JSONObject appJO = FHJsonUtil.string2JsonObject(result);
					String pageFile = FHJsonUtil.getString(appJO, "homeJs", "");
					String orientation = FHJsonUtil.getString(appJO, "orientation", "");
					String appid = FHJsonUtil.getString(appJO, "appid", mAppId);
					String require = FHJsonUtil.getString(appJO, "require", "");
				
					// orientation falls back to portrait, and appid above falls back to the launch
					// id when app.json has none.
					if (TextUtils.isEmpty(orientation)) {
						orientation = "portrait";
					}
					
					FHApplicationInfo applicationInfo = FHApplicationInfoManager.getInstance().getApplicationInfoByAppId(mContext, mAppId);
					if (applicationInfo != null) {
						// When app.json declares an id different from the global spriteAppId, the
						// same app info is also registered under the new id. The id is rewritten
						// on the info, this task, the page manager, its config and the global, so
						// later lookups use it.
						if (!FHApplicationInfoManager.spriteAppId.equals(appid)) {
							FHApplicationInfoManager.getInstance().addApp(appid, applicationInfo);
							applicationInfo.mAppId = appid;
							mAppId = appid;
							FHApplicationInfoManager.spriteAppId = appid;
							applicationInfo.getFHPageManager().mAppId = appid;
							applicationInfo.getFHPageManager().getConfig().mAppId = appid;
						}
					}
					// Casts the context to Activity, so a non-Activity context ends in the catch
					// below with result(false).
					FHHomeInstance homePage = new FHHomeInstance((Activity) mContext, pageFile, orientation, require, appid);
					applicationInfo.getFHPageManager().pages.add(homePage);	
					
					// Full launch: the home page is started with the launch type and the nested
					// data. An open-app callback then gets resCode 0 and the possibly rewritten
					// app id.
					if(!mIsSDKView){
						applicationInfo.getFHPageManager().startHomePage(homePage, type, data);
						if (mCallBack != null && mCallBack instanceof FHSpriteOpenAppCallBack) {
							JSONObject jo = FHJsonUtil.string2JsonObject("");
							FHJsonUtil.putInt(jo, "resCode", 0);
							FHJsonUtil.putString(jo, "appId", mAppId);
							((FHSpriteOpenAppCallBack) mCallBack).onComplete(jo);
						}
					} else {
						// Embedded view: a resizeMode of "resize" in app.json, in any case,
						// selects adjustResize. It is checked only when the launch data carried a
						// nested data object.
						FHOpenInfo openInfo = new FHOpenInfo();
						if (data != null) {
							String resizeMode = FHJsonUtil.getString(appJO, "resizeMode");
							if (resizeMode != null && resizeMode.equalsIgnoreCase("resize")) {
								openInfo.softInputMode = FHWindowSoftInputMode.adjustResize;
							}
						}
						// The view opens pagePath and is sized by the width and height taken from
						// the launch data.
						openInfo.url = mPagePath;
						openInfo.isSDKView = true;
						openInfo.mAppid = mAppId;
						
						FHSpriteView rootView = new FHSpriteView((Activity) mContext, openInfo, mWidth, mHeight, mAppId);
						// isSDKView was set to true just above, so "animator" is always fired on
						// the new view's page.
						if(openInfo.isSDKView)
							rootView.pageInstance.fire("animator");
						if (mCallBack != null && mCallBack instanceof FHSpriteViewCallBack) {
							((FHSpriteViewCallBack) mCallBack).onComplete(0, rootView);
						}
					}
					if (mContext instanceof FileTaskCallback) {
						((FileTaskCallback) mContext).result(true);
					}
				} catch(Exception e) {
					// Any exception while building the page, including a context that is not an
					// Activity, shows a generic toast and reports result(false).
					Toast.makeText(mContext, "未知错误！", Toast.LENGTH_SHORT).show();
					FHLog.e(e.getMessage());
					if (mContext instanceof FileTaskCallback) {
						((FileTaskCallback) mContext).result(false);
					}
				}
				
				// Runs after both the success path and the catch path. A standalone launch
				// finishes the launching Activity whether or not building the page succeeded.
				if (!mIsSDKView && !isSDKOpenApp) {
					if (mContext instanceof Activity) {
						((Activity) mContext).finish();
					}
				}
			}
		}
	}
}

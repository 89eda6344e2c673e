/*
 * Catches any exception no thread handles, builds a flat JSON crash report from it, and passes the
 * report on to be saved, after which the process is killed. UmsAgent.init installs the one
 * instance as the default handler and gives it a context through setContext. That must happen
 * before a crash, since every device lookup goes through that context. On a crash,
 * uncaughtException stores the stack text and current activity in fields first. collectDeviceInfo
 * then reads those fields while filling the report, and UmsAgent.saveErrorLog queues the result
 * for ErrorLogSaver.
 */
package com.welmerex.gaea.client.error.report;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.config.PackageUtil;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.util.AppItem;
import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.FileHelper;
import com.welmerex.gaea.client.util.Logger;
import com.google.gson.JsonObject;

import java.util.List;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Set by uncaughtException just before collectDeviceInfo runs, which encodes it into the
     * errorlog property; activityName follows the same order.
     */
    private String errorStack;
    private String activityName;
    private Context context;
    private static CrashHandler instance;

    private CrashHandler() {
    }

    /**
     * Creates the single handler on first use; synchronization keeps two threads from each
     * creating one.
     */
    public synchronized static CrashHandler getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new CrashHandler();
            return instance;
        }
    }
    
    /**
     * The result is the message, a newline and a tab, then the toString of each frame appended
     * back to back. A null message is appended as the text null. Only this throwable's own frames
     * are read, not those of its cause.
     */
    private String getStackTraceText(Throwable e) {
	String stackText = null;
	StackTraceElement[] stack = e.getStackTrace();
	String message = e.getMessage();
	StringBuffer buffer = new StringBuffer();
	buffer.append(message);
	buffer.append("\n\t");
	for (int i = 0; i < stack.length; i++) {
	    buffer.append(stack[i].toString());
	}
	stackText = buffer.toString();
	return stackText;
    }

    /**
     * Any exception inside the try is logged and the object comes back with whatever properties
     * were added before it, so a report can be partial. The three system service lookups sit
     * before the try.
     */
    private JsonObject collectDeviceInfo(Context context) {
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
	    errorInfo.addProperty("wifimac", wifiManager.getConnectionInfo()
		    .getMacAddress());
	    errorInfo.addProperty("ostype", "android");
	    if (AppConfig.getInstance().getDeviceType().equals("pad"))
		errorInfo.addProperty("ispad", 1);
	    else
		errorInfo.addProperty("ispad", 0);
	    errorInfo.addProperty("osversion",
		    DeviceInfo.getOsVersion(context));
	    errorInfo.addProperty("networktype",
		    DeviceInfo.getNetworkType(context));

	    String appId = AppConfig.getInstance().currentAppId;
	    // A null appId and the home entry both give empty application fields. Any other appId
	    // keeps its id, but gets an empty name and version when AppRegistry does not know it.
	    if (appId == null || appId.equalsIgnoreCase("home_exmobi@welmerex")) {
		errorInfo.addProperty("applicationid", "");
		errorInfo.addProperty("applicationname", "");
		errorInfo.addProperty("applicationversion", "");
	    } else {
		AppInfo info = AppRegistry.getInstance().getAppInfo(appId);
		errorInfo.addProperty("applicationid", appId);
		if (info != null) {
		    errorInfo.addProperty("applicationname", info.name);
		    errorInfo.addProperty("applicationversion", info.version);
		} else {
		    errorInfo.addProperty("applicationname", "");
		    errorInfo.addProperty("applicationversion", "");
		}
	    }

	    errorInfo.addProperty("clientpackage",
		    PackageUtil.getPackageName(context));
	    errorInfo.addProperty("clientid", CommonUtils.getClientId());
	    errorInfo.addProperty("clientversion",
		    DeviceInfo.getClientVersion(context));
	    String settingStr = FileHelper.readFile(
		    CommonUtils.getStoragePath("sys", "setting.xml"), context);
	    // Settings are loaded only when absent, so the getSettings reads further down have an
	    // object to read. The raw XML text is sent separately, encoded.
	    if (AppConfig.getSettings() == null) {
		AppConfig.getInstance().loadSettings(context);
	    }
	    if (settingStr != null) {
		errorInfo.addProperty("clientsetting",
			CommonUtils.encode(settingStr));
	    }
	    // Unlike the home check above, this reads the config of any non-empty appId, the home one
	    // included.
	    if (appId != null && appId.length() > 0) {
		String appSettingStr = FileHelper.readFile(CommonUtils.getAppFilePath(appId,
			"config.xml", context), context);
		if (AppConfig.getSettings() == null) {
		    AppConfig.getInstance().loadSettings(context);
		}
		if (appSettingStr != null) {
		    errorInfo.addProperty("applicationconfig",
			    CommonUtils.encode(appSettingStr));
		}
	    }
	    errorInfo.addProperty("clientip", AppConfig.getSettings().clientIp);
	    errorInfo.addProperty("feature", AppConfig.getInstance().feature);
	    errorInfo.addProperty("bcsurl", AppConfig.getSettings().bcsUrl);
	    errorInfo.addProperty("bcssslurl", AppConfig.getSettings().bcsSslUrl);
	    errorInfo.addProperty("pnsurl", AppConfig.getSettings().pnsUrl);
	    errorInfo.addProperty("pnssslurl", AppConfig.getSettings().pnsSslUrl);

	    errorInfo.addProperty("createtime", DeviceInfo.getCurrentTime());
	    errorInfo.addProperty("errorlog",
		    CommonUtils.encode(errorStack));
	    errorInfo.addProperty("activity", activityName);
	    errorInfo.addProperty("clientid",  CommonUtils.getClientId());
	    // 剩余内部存储空间
	    String availableInternalSize = CommonUtils.getAvailableInternalSize();
	    // 总内部存储空间
	    String totalInternalSize = CommonUtils.getTotalInternalSize();
	    // 剩余外部存储空间
	    String availableExternalSize = CommonUtils.getAvailableExternalSize();
	    // 总外部存储空间
	    String totalExternalSize = CommonUtils.getTotalExternalSize();
	    // 其他应用列表
	    List<AppItem> appList = CommonUtils.getInstalledApps(context);
	    // Names are joined by semicolons with none at the end: apps A, B and C give A;B;C, a
	    // single app gives just its name, and an empty list gives an empty string.
	    StringBuffer ret = new StringBuffer();
	    for (int i = 0; i < appList.size(); i++) {
		ret.append(appList.get(i).getName());
		if (i != appList.size() - 1) {
		    ret.append(";");
		}
	    }
	    errorInfo.addProperty("otherapplication", ret.toString());
	    errorInfo.addProperty("availableinternalsize",
		    availableInternalSize);
	    errorInfo.addProperty("totalinternalsize", totalInternalSize);
	    errorInfo
		    .addProperty("availableexternalsize", availableExternalSize);
	    errorInfo.addProperty("totalavailablesize", totalExternalSize);
	    errorInfo.addProperty("isroot", CommonUtils.isRooted() ? 1 : 0);

	} catch (Exception ex) {
	    Logger.log(ex.getMessage());
	}
	return errorInfo;
    }

    public void setContext(Context context) {
	this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
	// A null throwable is recorded as the text error. Both fields must be set here, before
	// collectDeviceInfo reads them.
	errorStack = ex == null ? "error" : getStackTraceText(ex);
	activityName = DeviceInfo.getCurrentActivity(context);
	// the process is killed once the log has been saved
	boolean kill = true;
	// saveErrorLog only posts the write to the UmsAgent thread and returns. Because kill is true,
	// ErrorLogSaver ends the process in its finally block once the write has been tried, whether
	// or not it worked.
	UmsAgent.saveErrorLog("errorInfo", collectDeviceInfo(context), context, kill);
    }
}

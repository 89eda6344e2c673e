/*
 * Bridges the client to an app-management engine class that is loaded by name at run time. Most
 * methods resolve that class with Class.forName, look up a public method by name and exact
 * parameter types, invoke it reflectively, and log any failure instead of throwing. Two
 * request/response pairs keep a script callback in a static field between the outbound call and
 * the matching response method, which wraps the JSON text and passes it to that callback. openApp
 * also records the launch parameters in the shared openParams map before delegating. The remaining
 * methods read local configuration: they build HTTP headers, report the device type, client id and
 * file root, and wipe cached data.
 */
package com.welmerex.gaea.export.ExmobiApp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.data.CacheManager;
import com.welmerex.gaea.client.core.data.Database;
import com.welmerex.gaea.client.config.PackageUtil;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.FileHelper;
import com.welmerex.gaea.client.util.Logger;
import com.welmerex.gaea.client.util.NetworkUtils;
import com.welmerex.gaea.export.mam.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.user.UserInfo;

public class AppMAMEngine {

    public static final String TAG = "AppMAMEngine";

    /**
     * Fully qualified name of the engine class that every reflective lookup here resolves, except
     * startMamAppUi; changing it redirects all of those calls.
     */
    static String packageName = "com.welmerex.exmobi.app.exmobi.AppExmobiSdkEngine";
    /**
     * Script callback waiting for checkAppInfoRsp. It is replaced on each checkAppInfo call and is
     * not cleared after use, so it can receive more than one response.
     */
    static Function checkAppInfoFunction;
    /**
     * Callback waiting for getAppUpDateInfosResponse. It is cleared after one response, so a later
     * response with no new request reaches nobody.
     */
    static Function getAppUpdateInfosFunction;

    /**
     * Launch parameters of the latest openApp call, keyed by app id. openApp replaces the whole
     * map on each call, so it holds at most one app's entry.
     */
    public static HashMap openParams = null;

    /**
     * File name of the cache database that cleanExmobiData searches for and deletes.
     */
    private static String CACHE_DB_NAME = "cacheData.db";


    /**
     * Stores the callback first, then asks the engine to check the given info; the answer arrives
     * later through checkAppInfoRsp. If loading or invoking fails, the error is only logged and
     * the callback stays set.
     */
    public static void checkAppInfo(String info, Function response, Context ctx) {
        checkAppInfoFunction = response;
        try {
            Class cls = Class.forName(packageName);
            Method m = cls.getMethod("checkAppInfo", String.class, Context.class);
            m.setAccessible(true);
            m.invoke(cls, info, ctx);
        } catch (Exception e) {
            Logger.e(TAG, "checkAppInfo fail=== " + e.getMessage());
        }

    }

    public static void checkAppInfoRsp(String response) {
        try {

            Object[] sendInfos = new Object[1];
            // An empty or null response reaches the callback as a null argument rather than as an
            // empty JSON object.
            sendInfos[0] = StringUtils.isEmpty(response) ? null : new NativeJson(response);
            if (checkAppInfoFunction != null) {
                checkAppInfoFunction.call(sendInfos);
            }
        } catch (Exception e) {

            Logger.e(TAG, "checkAppInfoRsp fail=== " + e.getMessage());
        }
    }

    /**
     * Deletes the download, preview, opened, image and upload caches and the apps directory under
     * the root path, clears in-memory and image caches, removes the cache database and then clears
     * app context data. All steps share one try block, so an exception at any step skips every
     * later step without a log entry.
     */
    public static void cleanExmobiData() {
        try {
            FileHelper.deleteDirectory(AppConfig.getRootPath() + "data/downloadcache/app/");
            FileHelper.deleteDirectory(AppConfig.getRootPath() + "data/downloadcache/normal/");
            FileHelper.deleteDirectory(AppConfig.getRootPath() + "data/downloadcache/client/");
            FileHelper.deleteDirectory(AppConfig.getRootPath() + "data/previewcache/excel/");
            FileHelper.deleteDirectory(AppConfig.getRootPath() + "data/previewcache/filebox/");
            FileHelper.deleteDirectory(AppConfig.getRootPath() + "data/previewcache/img/");
            FileHelper.deleteDirectory(AppConfig.getRootPath() + "data/previewcache/text/");
            FileHelper.deleteDirectory(AppConfig.getRootPath() + "data/previewcache/zip/");
            FileHelper.deleteDirectory(AppConfig.getRootPath() + "data/openedcache/");
            FileHelper.deleteDirectory(AppConfig.getRootPath() + "data/imagecache/");
            FileHelper.deleteDirectory(AppConfig.getRootPath() + "data/photoupload/");
            FileHelper.deleteDirectory(AppConfig.getRootPath() + "apps/");

            // Empties the shared cache manager and both the memory and disk caches of the image
            // loader, so images are fetched again on next use.
            CacheManager.getInstance((Database) null).clear();
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();

            // 删除缓存数据库：依次查找应用数据目录、应用文件目录、根目录下的 data/db
            String dbFilePath = "/data/data/" + PackageUtil.packageName + "/"
                    + CACHE_DB_NAME;
            File dataBaseFile = new File(dbFilePath);
            if (!dataBaseFile.exists())
            {
                // Needs a current activity; if there is none, this line throws and the clean-up
                // stops before the root-path fallback.
                dbFilePath = AppContext.getCurrentActivity().getFilesDir().getAbsolutePath()
                        + "/" + CACHE_DB_NAME;
                dataBaseFile = new File(dbFilePath);
            }

            // Only the first existing candidate is deleted. If the app data path exists, any
            // copies in the files directory or in the root data/db are left in place.
            if (!dataBaseFile.exists())
            {
                dbFilePath = AppConfig.getRootPath() + "data/db/"
                        + CACHE_DB_NAME;
                dataBaseFile = new File(dbFilePath);
                if (dataBaseFile.exists()) {
                    dataBaseFile.delete();
                }
            } else {
                dataBaseFile.delete();
            }

            // Skipped when no activity is current.
            if(AppContext.getCurrentActivity()!=null) {
                AppContext.getInstance().clearData(AppContext.getCurrentActivity(), false);
            }
        } catch (Exception e) {

        }
    }

    public static void closeMamNativeActivity(Context activity) {

        try {
            Class cls = Class.forName(packageName);
            Method m = cls.getMethod("closeMamNativeActivity", Context.class);
            m.setAccessible(true);
            m.invoke(cls, activity);
        } catch (Exception e) {
            Logger.e(TAG, "closeMamNativeActivity fail=== " + e.getMessage());
        }
    }

    /**
     * Forwards the command string to the engine unchanged; any value the engine returns is
     * discarded.
     */
    public static void exeCommand(String str, Context activity) {
        try {
            Class cls = Class
                    .forName(packageName);
            Method m = cls.getMethod("exeCommand", String.class, Context.class);
            m.setAccessible(true);
            m.invoke(cls, str, activity);


        } catch (Exception e) {
            Logger.e(TAG, "exeCommand fail=== " + e.getMessage());
        }
    }

    /**
     * Returns the engine's list, or null when the engine returns null or the lookup fails. A
     * result that is not an ArrayList makes the cast throw, and that is caught here as well, also
     * giving null.
     */
    public static ArrayList getAppInfos(Context ctx) {
        ArrayList result;
        try {
            Class cls = Class.forName(packageName);
            Method m = cls.getMethod("getAppInfos", Context.class);
            m.setAccessible(true);
            Object obj = m.invoke(cls, ctx);

            if (obj != null) {
                result = (ArrayList) obj;
                return result;
            }
        } catch (Exception e) {
            Logger.e(TAG, "getAppInfos fail=== " + e.getMessage());
        }
        return null;
    }

    public static void getAppUpDateInfosResponse(String response) {

        try {

            Object[] sendInfos = new Object[1];
            sendInfos[0] = StringUtils.isEmpty(response) ? null : new NativeJson(response);
            if (getAppUpdateInfosFunction != null) {
                getAppUpdateInfosFunction.call(sendInfos);
            }
            // Cleared after delivery, and also when no callback was set. If the callback throws,
            // this line is skipped and the callback stays set.
            getAppUpdateInfosFunction = null;
        } catch (Exception e) {

            Logger.e(TAG, "getAppUpDateInfosResponse fail=== " + e.getMessage());
        }
    }

    /**
     * Works like checkAppInfo: the callback is stored first and gets the answer through
     * getAppUpDateInfosResponse. A second request made before that answer replaces the first
     * callback.
     */
    public static void getAppUpdateInfos(Function requestCallBack, Context mContext) {
        getAppUpdateInfosFunction = requestCallBack;

        try {
            Class cls = Class.forName(packageName);

            Method m = cls.getMethod("getAppUpdateInfos", Context.class);
            m.setAccessible(true);
            m.invoke(cls, mContext);
        } catch (Exception e) {
            Logger.e(TAG, "getAppUpdateInfos fail=== " + e.getMessage());
        }
    }

    public static String getClientId() {
        return CommonUtils.getClientId();
    }

    /**
     * 获取设备类型
     */
    public static String getDeviceType() {
        return AppConfig.getInstance().getDeviceType();
    }

    public static Activity getExmobiActivity() {
        Activity activity = null;
        try {
            // A current context that is not an Activity throws ClassCastException, which is logged
            // and yields null; a null current context also yields null.
            activity = (Activity) AppContext.getCurrentActivity();
        } catch (Exception e) {
            Logger.e(TAG, "getExmobiActivity fail=== " + e.getMessage());
        }
        return activity;
    }

    /**
     * 获取文件根目录（主目录）
     */
    public static String getFileRoot(Context mContext) {
        // String.replace removes every literal occurrence of the package name anywhere in the root
        // path, not only a trailing one.
        String filePath = AppConfig.getRootPath().replace(PackageUtil.getPackageName(mContext), "");
        return filePath;
    }

    /**
     * 设置http 请求头信息
     *
     * @param headerList
     */
    public static void getHttpReqHead(ArrayList headerList) {

        // Appends headers to the caller's list in a fixed order and removes nothing, so calling
        // twice on the same list duplicates every header. Device, user, screen and network values
        // are read fresh on each call.
        headerList.add(new BasicHeader("Connection", "keep-alive"));
        headerList.add(new BasicHeader("Accept-Encoding", "gzip"));
        headerList.add(new BasicHeader("Accept-Language", AppConfig.getInstance().getLanguage(AppContext.getCurrentActivity())));
        headerList.add(new BasicHeader("User-Agent", "GAEA-Client"));

        String imsi = AppConfig.getInstance().imsi;
        String esn = AppConfig.getInstance().esn;
        UserInfo userInfo = AppConfig.getUserInfo();
        headerList.add(new BasicHeader("imsi", imsi));
        headerList.add(new BasicHeader("esn", esn));
        headerList.add(new BasicHeader("msisdn", userInfo.msisdn));
        // The pin header is sent only when the pin is non-empty.
        if (userInfo.pin != null && userInfo.pin.length() > 0) {
            headerList.add(new BasicHeader("pin", userInfo.pin));
        }


        // In demo mode a fixed encoded enterprise value is sent. Otherwise a non-empty user ec
        // goes out twice, as $ec and encec with the same encoded value, and an empty ec becomes a
        // plain empty ec header.
        if (AppConfig.getInstance().isDemo) {
            headerList.add(new BasicHeader("$ec", CommonUtils.encode("fiberhomedemo")));
        } else {
            if (userInfo.ec != null && userInfo.ec.length() > 0) {
                headerList.add(new BasicHeader("$ec", CommonUtils.encode(userInfo.ec)));
                headerList.add(new BasicHeader("encec", CommonUtils.encode(userInfo.ec)));
            } else {
                headerList.add(new BasicHeader("ec", ""));
            }
        }

        // The user name follows the same pattern: $name and encname when set, otherwise an empty
        // name header. Demo mode always sends the empty one.
        if (AppConfig.getInstance().isDemo) {
            headerList.add(new BasicHeader("name", ""));
        } else {
            if (userInfo.name != null && userInfo.name.length() > 0) {
                headerList.add(new BasicHeader("$name", CommonUtils.encode(userInfo.name)));
                headerList.add(new BasicHeader("encname", CommonUtils.encode(userInfo.name)));
            } else {
                headerList.add(new BasicHeader("name", ""));
            }
        }

        headerList.add(new BasicHeader("os", AppConfig.getInstance().os));
        headerList.add(new BasicHeader("osversion", AppConfig.getInstance().getOsVersion()));

        // The platform id is sent in lower case, so any mixed-case configured value becomes a
        // single lower-case form.
        String platformId = AppConfig.getInstance().platformId.toLowerCase();
        headerList.add(new BasicHeader("platformid", platformId));

        String appidentifier = "";
        // Package name of the running application, read from the current activity's application
        // info.
        appidentifier = ((Activity) AppContext.getCurrentActivity())
                .getApplicationInfo().packageName;
        headerList.add(new BasicHeader("appidentifier", appidentifier));

        String clientVersion = CommonUtils
                .encode(AppContext.clientVersion);
        headerList.add(new BasicHeader("clientversion", clientVersion));
        headerList.add(new BasicHeader("customversion",
                AppConfig.customVersion));
        int width = 0;
        int height = 0;
        // Cached screen info takes priority, and width and height are queried only when it is
        // missing. For example, cached 1080x1920 gives screenwidth 1080 and screenheight 1920.
        if (null != AppConfig.getInstance().screenInfo) {
            width = AppConfig.getInstance().screenInfo.width;
            height = AppConfig.getInstance().screenInfo.height;
        } else {
            width = AppConfig.getInstance().getScreenWidth();
            height = AppConfig.getInstance().getScreenHeight();
        }
        headerList.add(new BasicHeader("screenwidth", String.valueOf(width)));
        headerList.add(new BasicHeader("screenheight", String.valueOf(height)));

        headerList.add(new BasicHeader("dpi", AppConfig.getInstance().getDpi()));
        headerList.add(new BasicHeader("devicetype", AppConfig.getInstance().getDeviceType()));

        // Any state that isWifi does not report as Wi-Fi, including no connection, is labelled
        // mobile.
        String nettype = NetworkUtils.isWifi(AppContext.getContext(), true, 1) ? "wifi"
                : "mobile";
        headerList.add(new BasicHeader("network", nettype));

        String clientIp = CommonUtils.getLocalIp();
        headerList.add(new BasicHeader("clientip", clientIp));

    }

    /**
     * 获取mam设置信息
     *
     * @return 设置信息的 json 对象，没有设置信息时返回 null
     */
    public static Object getSettingInfo() {

        // Only a non-empty String result is parsed into JSON. A null result, another type, an
        // empty string or a failed call all return null.
        Object settingInfo = null;
        try {
            Class cls = Class.forName(packageName);

            Method m = cls.getMethod("getSettingInfo");
            m.setAccessible(true);
            settingInfo = m.invoke(cls);
        } catch (Exception e) {

            Logger.e(e.getMessage());
        }
        String settingStr = "";
        if (settingInfo != null && settingInfo instanceof String) {
            settingStr = String.valueOf(settingInfo);
        }
        NativeJson settingJson = null;
        if (settingStr != null && settingStr.length() > 0) {
            settingJson = new NativeJson(settingStr);
        }

        return settingJson;
    }

    /**
     * Initialises the engine with the given context. No other call here checks whether this has
     * run.
     */
    public static void initMam(Context ctx) {
        try {
            Class cls = Class.forName(packageName);
            Method m = cls.getMethod("initMam", Context.class);
            m.setAccessible(true);
            m.invoke(cls, ctx);
        } catch (Exception e) {
            Logger.e(TAG, "initMam fail=== " + e.getMessage());
        }
    }

    public static void onActivityResult(Integer requestCode, Integer resultCode, Intent data) {
        try {
            Class cls = Class
                    .forName(packageName);
            // getMethod matches exact parameter types, so the engine must declare boxed Integer
            // parameters followed by a Context. The current activity is supplied as that Context.
            Method m = cls.getMethod("onActivityResult", Integer.class, Integer.class, Intent.class, Context.class);
            m.setAccessible(true);
            m.invoke(cls, requestCode, resultCode, data, AppContext.getCurrentActivity());
        } catch (Exception e) {
            Logger.e(TAG, "onActivityResult fail=== " + e.getMessage());
        }
    }

    public static void openApp(String appInfo, Context ctx) {
        // The map is recreated on every call, even for empty or unparsable appInfo, so earlier
        // launch parameters are always dropped.
        openParams = new HashMap();
        if (StringUtils.isNotEmpty(appInfo)) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(appInfo);
            } catch (JSONException e1) {
                Logger.e(e1.getMessage());
            }
            if (obj != null) {
                String id = "";
                try {
                    // If the id is missing, it stays empty and no entry is stored below, but the
                    // engine is still called.
                    id = obj.getString("id");
                } catch (JSONException e) {
                    Logger.e(e.getMessage());
                }

                HashMap paramMap = new HashMap();
                try {
                    // Each object in parameters adds all its keys to one flat map, and a later
                    // duplicate key overwrites an earlier one. For example,
                    // [{"k":"1"},{"k":"2","m":"3"}] yields {k=2, m=3}. A missing array is logged
                    // and the id is stored with an empty map; a malformed item stops the loop and
                    // keeps the keys read so far.
                    JSONArray paramArr = obj.getJSONArray("parameters");


                    if (paramArr != null && paramArr.length() > 0) {
                        for (int i = 0; i < paramArr.length(); i++) {
                            JSONObject item = paramArr.getJSONObject(i);
                            Iterator it = item.keys();
                            while (it.hasNext()) {
                                String key = (String) it.next();
                                String value = item.getString(key);
                                paramMap.put(key, value);
                            }
                        }

                    }

                } catch (JSONException e) {
                    Logger.e(e.getMessage());
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
                if (id != null && id.length() > 0) {

                    openParams.put(id, paramMap);
                }
            }
        }

        // The engine receives the raw appInfo string whether or not the parsing above succeeded.
        try {
            Class cls = Class.forName(packageName);
            Method m = cls.getMethod("openApp", String.class, Context.class);
            m.setAccessible(true);
            m.invoke(cls, appInfo, ctx);
        } catch (Exception e) {
            Logger.e(TAG, "openApp fail=== " + e.getMessage());
        }
    }


    /**
     * 保存设置信息
     *
     * @param settingInfo 设置信息
     */
    public static boolean setSettingInfo(String settingInfo, Context ctx) {
        // The engine method takes its arguments in the order (Context, String), the reverse of
        // this wrapper. This method returns true whether or not that call succeeded; failures are
        // only logged.
        try {
            Class cls = Class.forName(packageName);
            Method m = cls.getMethod("setSettingInfo", Context.class, String.class);
            m.setAccessible(true);
            m.invoke(cls, ctx, settingInfo);
        } catch (Exception e) {

            Logger.e(e.getMessage());
        }
        return true;
    }

    public static void startMamAppUi(String appInfo, Context ctx) {
        try {
            // Names the engine class literally instead of reading packageName, so changing that
            // field does not redirect this call.
            Class cls = Class.forName("com.welmerex.exmobi.app.exmobi.AppExmobiSdkEngine");

            Method m = cls.getMethod("startMamAppUi", String.class, Context.class);
            m.setAccessible(true);
            m.invoke(cls, appInfo, ctx);
        } catch (Exception e) {
            Logger.e(TAG, "startMamAppUi fail=== " + e.getMessage());
        }
    }

    /**
     * Opens the engine's list screen; nothing is returned, and failures only reach the log.
     */
    public static void startMamListUi(Context ctx) {
        try {
            Class cls = Class.forName(packageName);

            Method m = cls.getMethod("startMamListUi", Context.class);
            m.setAccessible(true);
            m.invoke(cls, ctx);

        } catch (Exception e) {
            Logger.e(TAG, "startMamListUi fail=== " + e.getMessage());
        }
    }

    /**
     * Opens the engine's search screen, with the same lookup and failure handling as
     * startMamListUi.
     */
    public static void startMamSearchUi(Context ctx) {

        try {
            Class cls = Class.forName(packageName);
            Method m = cls.getMethod("startMamSearchUi", Context.class);
            m.setAccessible(true);
            m.invoke(cls, ctx);


        } catch (Exception e) {
            Logger.e(TAG, "startMamSearchUi fail=== " + e.getMessage());
        }
    }

}

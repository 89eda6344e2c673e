/*
 * Exposes app-level actions to script: launch events, exit and close (with or without a confirm
 * dialog), moving to the background, reload, cross-context event relay, and version queries. The
 * launch type and data are static, so every instance shares them, and reload restarts the app with
 * whatever the last launch* call recorded. Exit, close and reload all look up the app's
 * FHApplicationInfo by app id, finish its FHBaseActivity pages and clear the app from
 * FHApplicationInfoManager. Exit then kills the process, and reload starts the home page again. A
 * screen on/off receiver is shared statically and registered on the application context.
 */
package com.welmerex.sprite.sdk.component.singleton;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welmerex.sprite.export.FHSpriteOpenAppCallBack;
import com.welmerex.sprite.sdk.FHSDKEngine;
import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.common.FHAlert;
import com.welmerex.sprite.sdk.common.FHBaseActivity;
import com.welmerex.sprite.sdk.common.FHCallBackListener;
import com.welmerex.sprite.sdk.engine.FHApplicationInfo;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.engine.FHPageInstance;
import com.welmerex.sprite.sdk.engine.FHPageManager;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.jsservice.FHJsManager;
import com.welmerex.sprite.sdk.jsservice.JsService;
import com.welmerex.sprite.sdk.utils.FHDeviceUtil;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.sprite.v8.ParamObject;
import com.welmerex.sprite.way.locus.ScreenListenerReceiver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FHAppComponent extends FHSingletonComponent {

    private Context mContext;
    /**
     * Type recorded by the last launch* call; null until one runs, and used as reload's default
     * type.
     */
    private static String mLaunchType;
    /**
     * Data from the last launch; launchNormal sets it to null, so a later reload sends no data.
     */
    private static JSONObject mLaunchData;
    static ScreenListenerReceiver screenListenerReceiver;

    public FHAppComponent(FHJScriptInstance scriptInstance) {
        super(scriptInstance);
        mContext = scriptInstance.getActivity();
    }

    @Override
    @JavaScriptMethod(jsFunctionName = "on")
    public void on(String[] inputValues) {
        // The base class registers the listener first; the code below only adds the system
        // receiver that produces screen events.
        super.on(inputValues);
        String eventName = getParamString(inputValues, 0);
        if (eventName.equalsIgnoreCase("screenOn") || eventName.equalsIgnoreCase("screenOff")) {
            // Only the first screen subscription in the process creates the receiver, so its appid
            // and context come from that first instance.
            if (screenListenerReceiver == null) {
                screenListenerReceiver = new ScreenListenerReceiver();
                screenListenerReceiver.appid = scriptInstance.appid;
                screenListenerReceiver.mContext = mContext;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                // Registered on the application context so the receiver does not depend on this
                // activity's lifetime.
                mContext.getApplicationContext().registerReceiver(screenListenerReceiver, intentFilter);
            }
        }
    }

    public void launchNormal() {
        mLaunchType = "normal";
        mLaunchData = null;
        JSONObject json = new JSONObject();
        FHJsonUtil.putString(json, "type", "normal");
        fireEvent("launch", new ParamObject(json));
    }

    /**
     * Each launch method stores its type and data before firing "launch", so a reload triggered
     * from a launch handler already sees the new values.
     */
    public void launchApp(JSONObject info) {
        mLaunchType = "app";
        mLaunchData = info;
        JSONObject json = new JSONObject();
        FHJsonUtil.putString(json, "type", "app");
        FHJsonUtil.putJsonObject(json, "data", info);
        fireEvent("launch", new ParamObject(json));
    }

    public void launchNotification(JSONObject info) {
        mLaunchType = "notification";
        mLaunchData = info;
        JSONObject json = new JSONObject();
        FHJsonUtil.putString(json, "type", "notification");
        FHJsonUtil.putJsonObject(json, "data", info);
        Log.d("------>FHAppComponent", json.toString());
        fireEvent("launch", new ParamObject(json));
    }

    public void launchLocalNotification(JSONObject info) {
        mLaunchType = "localNotification";
        mLaunchData = info;
        JSONObject json = new JSONObject();
        FHJsonUtil.putString(json, "type", "localNotification");
        FHJsonUtil.putJsonObject(json, "data", info);
        fireEvent("launch", new ParamObject(json));
    }

    /**
     * @brief 退出应用
     */
    @JavaScriptMethod(jsFunctionName = "exit")
    public void exit(String[] inputValues) {
        String message = getParamString(inputValues, 0);
        // Button order matters: index 0 is the confirm button checked in the callback.
        String[] str = {"确定", "取消"};
        FHAlert.showConfirm(scriptInstance.getActivity(), null, message, str, new FHCallBackListener() {
            @Override
            public void callBack(Object object) {
                // Only an Integer 0 (the first, confirm button) exits; cancel or any other value
                // does nothing.
                if (object instanceof Integer && ((java.lang.Integer) object).intValue() == 0) {
                    exitApp();
                }
            }
        });
    }

    /**
     * 关闭应用
     */
    @JavaScriptMethod(jsFunctionName = "close")
    public void close(String[] inputValues) {
        String message = getParamString(inputValues, 0);
        String[] str = {"确定", "取消"};
        FHAlert.showConfirm(scriptInstance.getActivity(), null, message, str, new FHCallBackListener() {
            @Override
            public void callBack(Object object) {
                if (object instanceof Integer && ((java.lang.Integer) object).intValue() == 0) {
                    exitSDKApp();
                }
            }
        });
    }


    /**
     * @brief 退出应用
     */
    @JavaScriptMethod(jsFunctionName = "closeNoAsk")
    public void closeNoAsk(String[] inputValues) {
        // Same teardown as close, but without asking the user.
        exitSDKApp();
    }


    /**
     * @brief 退出应用
     */
    @JavaScriptMethod(jsFunctionName = "exitNoAsk")
    public void exitNoAsk(String[] inputValues) {
        exitApp();
    }

    /**
     * @brief 退出应用程序
     */
    private void exitSDKApp() {
        // Finishes the app's pages and clears it, but leaves the process running, unlike exitApp.
        FHApplicationInfo applicationInfo = FHApplicationInfoManager.getInstance()
                .getApplicationInfoByAppId(scriptInstance.getActivity(),
                        scriptInstance.pageInstance.getAppID());
        FHPageManager fhPageManager = applicationInfo.getFHPageManager();
        List<FHPageInstance> list = fhPageManager.pages;
        // Only pages hosted in an FHBaseActivity are finished; other pages are left open.
        for (FHPageInstance fhPageInstance : list) {
            if (fhPageInstance.activity != null
                    && fhPageInstance.activity instanceof FHBaseActivity) {
                fhPageInstance.activity.finish();
            }
        }
        FHApplicationInfoManager.getInstance().clearApp();
    }

    /**
     * @brief 退出应用程序
     */
    private void exitApp() {
        FHApplicationInfo applicationInfo = FHApplicationInfoManager.getInstance()
                .getApplicationInfoByAppId(scriptInstance.getActivity(),
                        scriptInstance.pageInstance.getAppID());
        FHPageManager fhPageManager = applicationInfo.getFHPageManager();
        List<FHPageInstance> list = fhPageManager.pages;
        for (FHPageInstance fhPageInstance : list) {
            if (fhPageInstance.activity != null
                    && fhPageInstance.activity instanceof FHBaseActivity) {
                fhPageInstance.activity.finish();
            }
        }
        FHApplicationInfoManager.getInstance().clearApp();
        // The pid is read on the calling thread before a new thread kills the process and calls
        // System.exit(0), after the pages have been asked to finish.
        final int pid = android.os.Process.myPid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(pid);
                System.exit(0);
            }
        }).start();
    }

    @JavaScriptMethod(jsFunctionName = "background")
    public void background(String[] inputValues) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        scriptInstance.getActivity().startActivity(intent);
    }

    @JavaScriptMethod(jsFunctionName = "reload")
    public void reload(String[] inputValues) {
        JSONObject param = getParamJson(inputValues, 0);
        // Defaults to the last launch type; a "type" key in the first argument overrides it, and a
        // missing key throws JSONException, which is ignored so the default stays.
        String type = mLaunchType;
        if (param != null) {
            try {
                type = param.getString("type");
            } catch (JSONException e) {
            }
        }
        reloadApp(scriptInstance, type);
    }

    public static void reloadApp(FHJScriptInstance scriptInstance, String type) {
        FHApplicationInfo applicationInfo = FHApplicationInfoManager.getInstance()
                .getApplicationInfoByAppId(scriptInstance.getActivity(),
                        scriptInstance.pageInstance.getAppID());
        FHPageManager fhPageManager = applicationInfo.getFHPageManager();
        List<FHPageInstance> list = fhPageManager.pages;
        for (FHPageInstance fhPageInstance : list) {
            // The calling page is left open; it is finished only in the completion callback, and
            // only for an SDK-opened app.
            if (fhPageInstance == scriptInstance.pageInstance) {
                continue;
            }
            if (fhPageInstance.activity != null
                    && fhPageInstance.activity instanceof FHBaseActivity) {
                fhPageInstance.activity.finish();
            }
        }
        FHApplicationInfoManager.getInstance().clearApp();
        JSONObject param = FHJsonUtil.string2JsonObject("");
        FHJsonUtil.putString(param, "type", type);
        FHJsonUtil.putString(param, "appid", scriptInstance.pageInstance.getAppID());
        // Carries the last launch data into the restart; this is null after launchNormal.
        FHJsonUtil.putJsonObject(param, "data", mLaunchData);

        // For SDK-opened apps the app json path and the isSDKOpenApp flag are passed along to
        // startHomePage.
        if (applicationInfo.isSDKOpenApp) {
            FHJsonUtil.putString(param, "appJsonPath", applicationInfo.mAppJsonPath);
            FHJsonUtil.putBoolean(param, "isSDKOpenApp", true);
        }


        FHSpriteOpenAppCallBack openAppCallBack = new FHSpriteOpenAppCallBack() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                //如果上一个app 是调用sdk方式打开的，则关闭当前页面
                if (applicationInfo.isSDKOpenApp) {
                    scriptInstance.getActivity().finish();
                }
            }
        };
        // Starts the home page from the caller's activity; onComplete then closes that activity if
        // the app was opened through the SDK.
        FHSDKEngine.startHomePage(scriptInstance.getActivity(), param, openAppCallBack);

    }

    /**
     * Same as the two-argument reloadApp, but always uses the stored mLaunchType with no override.
     */
    public static void reloadApp(FHJScriptInstance scriptInstance) {
        FHApplicationInfo applicationInfo = FHApplicationInfoManager.getInstance()
                .getApplicationInfoByAppId(scriptInstance.getActivity(),
                        scriptInstance.pageInstance.getAppID());
        FHPageManager fhPageManager = applicationInfo.getFHPageManager();
        List<FHPageInstance> list = fhPageManager.pages;
        for (FHPageInstance fhPageInstance : list) {
            if (fhPageInstance == scriptInstance.pageInstance) {
                continue;
            }
            if (fhPageInstance.activity != null
                    && fhPageInstance.activity instanceof FHBaseActivity) {
                fhPageInstance.activity.finish();
            }
        }
        FHApplicationInfoManager.getInstance().clearApp();
        JSONObject param = FHJsonUtil.string2JsonObject("");
        FHJsonUtil.putString(param, "type", mLaunchType);
        FHJsonUtil.putString(param, "appid", scriptInstance.pageInstance.getAppID());
        FHJsonUtil.putJsonObject(param, "data", mLaunchData);
        if (applicationInfo.isSDKOpenApp) {
            FHJsonUtil.putString(param, "appJsonPath", applicationInfo.mAppJsonPath);
            FHJsonUtil.putBoolean(param, "isSDKOpenApp", true);
        }


        FHSpriteOpenAppCallBack openAppCallBack = new FHSpriteOpenAppCallBack() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                //如果上一个app 是调用sdk方式打开的，则关闭当前页面
                if (applicationInfo.isSDKOpenApp) {
                    scriptInstance.getActivity().finish();
                }
            }
        };
        FHSDKEngine.startHomePage(scriptInstance.getActivity(), param, openAppCallBack);

    }

    @Override
    @JavaScriptMethod(jsFunctionName = "fire")
    public void fire(String[] inputValues) {
        FHApplicationInfo applicationInfo = FHApplicationInfoManager.getInstance()
                .getApplicationInfoByAppId(scriptInstance.getActivity(),
                        scriptInstance.pageInstance.getAppID());

        FHPageManager fhPageManager = applicationInfo.getFHPageManager();
        // From a JsService context the event goes to the JS manager and is broadcast with the
        // "toUi" action. From a page it goes to every page's app component and is broadcast with
        // the "toJs" action.
        if (scriptInstance != null && scriptInstance.context instanceof JsService) {
            FHJsManager.getInstance(null).fireAppEvent(inputValues);
            Intent intent = new Intent("com.welmerex.sprite.action.send.toUi");
            intent.putExtra("action", "fire");
            intent.putExtra("params", inputValues);
            Context context = scriptInstance.context;
            context.sendBroadcast(intent);
        } else {
            List<FHPageInstance> list = fhPageManager.pages;

            for (FHPageInstance fhPageInstance : list) {
                // Every page in the app, the sender included, receives the event name from
                // argument 0 and the parameters parsed from argument 1.
                FHAppComponent component = fhPageInstance.jsEngine.getAppComponent();
                if (component != null) {
                    String eventName = getParamString(inputValues, 0);
                    ParamObject[] paramObject = getParamArray(inputValues, 1);
                    component.fireEvent(eventName, paramObject);
                }
            }
            Intent intent = new Intent("com.welmerex.sprite.action.send.toJs");
            intent.putExtra("action", "fire");
            intent.putExtra("params", inputValues);
            Context context = scriptInstance.context;
            context.sendBroadcast(intent);
        }

    }

    /*
     * 获取当前app应用版本名
     */
    @JavaScriptMethod(jsFunctionName = "getVersion")
    public String getVersion(String[] inputValues) {
        // Reads the app version from device info, not the SDK version.
        return FHDeviceUtil.getDeviceInfo(null).appVersion;
    }

    /*
     * 获取当前SDK版本
     */
    @JavaScriptMethod(jsFunctionName = "getSdkVersion")
    public String getSdkVersion(String[] inputValues) {
        return FHSDKEngine.getVersion();
    }

    /*
     * 获取当前应用包名
     */
    @JavaScriptMethod(jsFunctionName = "getPackageName")
    public String getPackageName(String[] inputValues) {
        return FHDeviceUtil.getPackageName(mContext);
    }

    /*
     * 获取当前应用BundleId, 安卓中永远返回空字符串
     */
    @JavaScriptMethod(jsFunctionName = "getBundleId")
    public String getBundleId(String[] inputValues) {
        // Android has no bundle id, so script always gets an empty string.
        return "";
    }

}

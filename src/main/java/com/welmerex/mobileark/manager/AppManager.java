/*
 * Keeps the app-store state in one process-wide instance: three in-memory lists of AppDataInfo
 * (server catalogue, installed apps, search results), a map of pending install callbacks, and
 * weakly held DataSetObserver listeners that every list-changing method pings through
 * notifyObservers. searchInstalledWidget rebuilds the installed list off the UI thread, restores
 * each app's saved position from a private SharedPreferences file, and then sorts it. installApp
 * and isNeedInstallOrUpdate ask the server through LightHttpClient whether an app may be installed
 * or needs updating, and report back through AppCheckCallback result codes. removeWidget drops an
 * installed app from the list and clears its files, sort index and database rows on a small
 * background pool.
 */
package com.welmerex.mobileark.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.AppBroadcastType;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.app.CheckAppInfoReqEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.mobileark.pad.fragment.app.AppStoreListPadFragment;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.app.AppStoreActivity;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.FileUtils;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * <p>
 * 移动应用广场应用管理器
 * </p>
 */
public class AppManager {

    private final static String TAG = AppManager.class.getSimpleName();
    //广播

    public final static String REFRESH_ACTION = "com.fh.refresh.action";
    /**
     * Action carried by the AppBroadcastType event posted on EventBus once the background MD5 pass
     * of searchInstalledWidget has finished.
     */
    public final static String REFRESH_COMPLEX_ACTION = "com.fh.refresh.complex.action";
    public final static String REFRESH_MODULE_ACTION = "com.fh.refresh.exmobimodule.action";

    //列表类型
    public static final short INSTALLED_WIDGET = 1;
    public static final short SERVICE_WIDGET = 2;
    public static final short RESULT_WIDGET = 3;
    /**
     * Has the same value as RESULT_WIDGET, so passing it to clear, size or get selects the
     * search-result list.
     */
    public static final short UNINSTALLED_WIDGET = 3;

    /**
     * Forms the sort-state preferences file name as "<package name>.app_index_array".
     */
    public static final String APP_INDEX_FILENAME = "app_index_array";

    /**
     * Install callbacks keyed as "appid@apptype"; getCallbacks exposes this map for registration.
     */
    private final HashMap<String, AppInstallCallback> callbacks = new HashMap<>();

    /**
     * The constructor.
     */
    private AppManager() {
    }

    /**
     * @return The instance of the <code>AppManager</code>.
     */
    public final static AppManager getInstance() {
        // The instance is created by the JVM's class initialization of the holder on the first
        // call, which gives lazy, once-only construction without explicit locking.
        return SingletonHolder.INSTANCE;
    }

    public void clear(int Type) {

        // A Type matching no case clears nothing, but observers are still notified below.
        switch (Type) {
            case INSTALLED_WIDGET:
                mInstalledWidgets.clear();
                break;

            case SERVICE_WIDGET:
                mWidgets.clear();
                break;
            case RESULT_WIDGET:
                resultWidgets.clear();
                break;
        }

        notifyObservers();
    }

    /**
     * 增加应用
     *
     * @param item
     */
    public void addApp(AppDataInfo item) {

        // Unlike add, this appends without notifying observers, so a batch of calls can be
        // followed by one notifyObservers.
        mWidgets.add(item);
    }

    /**
     * 增加已安装应用
     *
     * @param item
     */
    public void addInstalledApp(AppDataInfo item) {

        mInstalledWidgets.add(item);
        notifyObservers();
    }

    /**
     * 增加应用
     *
     * @param item
     */
    public void add(AppDataInfo item) {

        mWidgets.add(item);
        notifyObservers();
    }

    /**
     * 从服务获取的应用列表
     *
     * @param apps
     */
    public void addServerList(ArrayList<AppDataInfo> apps) {
        // Appends to the existing catalogue, while reAddServerList replaces it.
        mWidgets.addAll(apps);
        notifyObservers();
    }

    /**
     * 从服务获取的应用列表
     *
     * @param apps
     */
    public void addResultList(ArrayList<AppDataInfo> apps) {
        // Replaces the previous search results; addResultList2 appends to them instead, for
        // loading further pages.
        resultWidgets.clear();
        resultWidgets.addAll(apps);
        notifyObservers();
    }

    /**
     * 从服务获取的应用列表
     *
     * @param apps
     */
    public void addResultList2(ArrayList<AppDataInfo> apps) {
        resultWidgets.addAll(apps);
        notifyObservers();
    }

    /**
     * 重新添加应用列表
     *
     * @param apps
     */
    public void reAddServerList(ArrayList<AppDataInfo> apps) {
        mWidgets.clear();
        mWidgets.addAll(apps);
        notifyObservers();
    }

    /**
     * 删除应用
     *
     * @param item
     */
    public void remove(AppDataInfo item) {

        // Observers are notified even when the item was not in the list.
        if (mWidgets.contains(item)) {
            mWidgets.remove(item);
        }
        notifyObservers();
    }


    /**
     * 根据appid 删除应用
     *
     * @param appid
     * @param apptype
     */
    public void removeAppByAppId(String appid, String apptype) {

        // Looks the app up in the installed list by id and type, so an app that is only in the
        // catalogue is not removed, and nothing is notified on a miss.
        AppDataInfo app = getApp(appid, apptype);
        if (app != null) {
            mInstalledWidgets.remove(app);
            notifyObservers();
        }
    }

    /**
     * @param Type
     * @return 数组中数据的长度
     */
    public int size(int Type) {

        // A Type matching no case gives 0.
        int size = 0;

        switch (Type) {
            case INSTALLED_WIDGET:
                size = mInstalledWidgets.size();
                break;

            case SERVICE_WIDGET:
                size = mWidgets.size();
                break;
            case RESULT_WIDGET:
                size = resultWidgets.size();
                break;
        }


        return size;
    }

    /**
     * 获取应用列表
     *
     * @param Type
     * @param position
     * @return
     */
    public AppDataInfo get(int position, int Type) {

        // Stays null for an unknown Type; a position outside the chosen list throws
        // IndexOutOfBoundsException from ArrayList.get.
        AppDataInfo app = null;

        switch (Type) {
            case INSTALLED_WIDGET:

                app = mInstalledWidgets.get(position);
                break;
            case SERVICE_WIDGET:
                app = mWidgets.get(position);
                break;

            case RESULT_WIDGET:
                app = resultWidgets.get(position);
                break;

        }
        return app;

    }

    /**
     * 获取所有应用列表
     *
     * @return
     */
    public ArrayList<AppDataInfo> getAllWidgets() {
        // The live internal list is returned, so changes a caller makes through it skip
        // notifyObservers.
        return mWidgets;


    }

    public List<AppDataInfo> getInstalledWidgets() {
        return mInstalledWidgets;
    }

    public ArrayList<AppDataInfo> getSearchWidgets() {
        return resultWidgets;
    }


    public HashMap<String, AppInstallCallback> getCallbacks() {
        return callbacks;
    }

    /**
     * Each list backs one list-type constant: mWidgets for SERVICE_WIDGET, mInstalledWidgets for
     * INSTALLED_WIDGET, resultWidgets for RESULT_WIDGET.
     */
    private final ArrayList<AppDataInfo> mWidgets = new ArrayList<>();
    private final ArrayList<AppDataInfo> mInstalledWidgets = new ArrayList<>();
    private final ArrayList<AppDataInfo> resultWidgets = new ArrayList<>();

    /**
     * Filters the installed list: self apps are dropped, and an Android app still marked
     * waitInstall is kept only if AppUtils finds its package on the device. Every other app is
     * kept as it is.
     */
    public ArrayList<AppDataInfo> getCompeleteInstalledApp() {
        ArrayList<AppDataInfo> datas = new ArrayList<>();
        if (mInstalledWidgets != null)
            for (AppDataInfo appInfo : mInstalledWidgets) {
                if (appInfo.isSelfApp()) {
                    continue;
                } else if (appInfo.isAndroid()) {
                    if (appInfo.waitInstall) {
                        boolean isInstalled = AppUtils.appIsInstalled(appInfo.apppackage, Global.getInstance().getContext());
                        if (isInstalled)
                            datas.add(appInfo);
                    } else
                        datas.add(appInfo);
                } else {
                    datas.add(appInfo);
                }
            }
        return datas;
    }

    /**
     * An empty apptype is treated as "3", which falls to the default branch.
     */
    public ArrayList<AppDataInfo> getInstalledAppList(String apptype) {
        if (StringUtils.isEmpty(apptype)) {
            apptype = "3";
        }
        ArrayList<AppDataInfo> results = new ArrayList<>();
        List<AppDataInfo> datas;
        // The cached installed list is used when it is non-empty; otherwise the apps are read
        // again through AppUtils.getAllAppDataInfo(false).
        if (mInstalledWidgets.size() > 0) {
            datas = mInstalledWidgets;
        } else {
            datas = AppUtils.getAllAppDataInfo(false);
        }
        if (datas != null && datas.size() > 0) {
            // "0" keeps installed Android apps, "1" Exmobi or Sprite apps, "2" HTML5 apps, and any
            // other value keeps all non-self apps, with Android ones kept only when installed.
            // Only the default branch skips self apps.
            switch (apptype) {
                case "0":
                    for (AppDataInfo appField : datas) {
                        if (appField.isAndroid()) {   //要显示的应用类型
                            if (appField.isInstalled) {
                                results.add(appField);
                            }
                        }
                    }
                    break;
                case "1":
                    for (AppDataInfo appField : datas) {
                        if (appField.isExmobi() || appField.isSprite()) { //要显示的应用类型
                            results.add(appField);
                        }
                    }
                    break;
                case "2":
                    for (AppDataInfo appField : datas) {
                        if (appField.isHtml5())
                            results.add(appField);
                    }
                    break;
                default:
                    for (AppDataInfo appInfo : datas) {
                        if (appInfo.isSelfApp()) {
                            continue;
                        } else if (appInfo.isAndroid()) {
                            if (appInfo.isInstalled)
                                results.add(appInfo);
                        } else {
                            results.add(appInfo);
                        }
                    }
                    break;
            }
        }
        return results;
    }

    /**
     * 校验权限并安装应用
     *
     * @param appid
     * @param apptype 应用类型
     */
    public final void installApp(String appid, String apptype, final AppCheckCallback callback) {
        // Caller types are mapped before lookup and request: "0" becomes "2" and "2" becomes "4",
        // while other values pass unchanged. For example, installApp("x", "0", cb) searches the
        // installed list and queries the server with type "2".
        switch (apptype) {
            case "0":
                apptype = "2";
                break;

            case "2":
                apptype = "4";
                break;
        }
        final AppDataInfo localAppinfo = getApp(appid, apptype);
        CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
        cReq.appid_ = appid;
        cReq.apptype = apptype;
        // An app not installed locally sends an empty version, so the server answers as for a new
        // install.
        cReq.appVersion = localAppinfo != null ? localAppinfo.version_ : "";
        final CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
        new LightHttpClient().sendHttpMsg(cReq, cRsp, new LightHttpClient.HttpClientListener() {
            @Override
            public void onReceiveRsp(boolean result) {
                if (result) {
                    // A permitted reply leads to onFinish(0); a denied one or a failed request
                    // leads to onFinish(-1).
                    if (cRsp.isPermit()) {
                        // Already installed and current: nothing is downloaded, and only the
                        // success toast is shown.
                        if (localAppinfo != null && cRsp.isNotNeedUpdate()) {
                            try {
                                // The HTTP listener may not run on the UI thread, so the callback
                                // and toast are posted to the current activity. If getting that
                                // activity throws, the exception is printed and neither the
                                // callback nor the toast runs.
                                ActivityManager.getScreenManager().currentActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null)
                                            callback.onFinish(0);
                                        Toast.makeText(ActivityManager.getScreenManager().currentActivity(), R.string.app_installed_success, Toast.LENGTH_LONG).show();
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            // Records an install event whose page name depends on whether the
                            // device is a pad.
                            MobileArkUAAAgent.getInstance(Global.getInstance().getContext())
                                    .onEvent("MP_APP_INSTALL", UAANickNames.MP_APP_INSTALL, ActivityUtil.isPad(Global.getInstance().getContext()) ? AppStoreListPadFragment.class.getSimpleName() : AppStoreActivity.class.getSimpleName());
                            //权限校验通过
                            try {
                                ActivityManager.getScreenManager().currentActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null)
                                            callback.onFinish(0);
                                        // cRsp.convert receives localAppinfo, which is null for an
                                        // app not installed yet.
                                        AppBiz.doDownloadApp(ActivityManager.getScreenManager().currentActivity(), cRsp.convert(localAppinfo), true, false, false, true);
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            ActivityManager.getScreenManager().currentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null)
                                        callback.onFinish(-1);
                                    //权限校验未通过
                                    Toast.makeText(ActivityManager.getScreenManager().currentActivity(), cRsp.getResultmessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                } else {
                    // On a failed request the callback runs directly on the listener's thread, not
                    // through runOnUiThread.
                    if (callback != null)
                        callback.onFinish(-1);
                    //请求服务器失败处理
                }
            }
        });
    }


    /**
     * 校验应用是否需要安装
     *
     * @param appid
     * @param apptype 应用类型
     */
    public final void isNeedInstallOrUpdate(String appid, String apptype, final AppCheckCallback callback) {
        // Uses the same type mapping as installApp, so both look up and query the same type value.
        switch (apptype) {
            case "0":
                apptype = "2";
                break;

            case "2":
                apptype = "4";
                break;
        }
        final AppDataInfo localAppinfo = getApp(appid, apptype);
        // Result codes: 1 means not installed locally, so no request is sent; 0 means permitted
        // and current; 2 means permitted but an update exists; -1 means denied or the request
        // failed.
        if (localAppinfo == null) {
            if (callback != null)
                callback.onFinish(1);
        } else {
            CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
            cReq.appid_ = appid;
            cReq.apptype = apptype;
            cReq.appVersion = localAppinfo.version_;
            final CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
            new LightHttpClient().sendHttpMsg(cReq, cRsp, new LightHttpClient.HttpClientListener() {
                @Override
                public void onReceiveRsp(boolean result) {
                    if (result) {
                        if (cRsp.isPermit()) {
                            if (cRsp.isNotNeedUpdate()) {
                                if (callback != null)
                                    callback.onFinish(0);
                            } else {
                                if (callback != null)
                                    callback.onFinish(2);
                            }
                        } else {
                            if (callback != null)
                                callback.onFinish(-1);
                            //权限校验未通过
                        }
                    } else {
                        if (callback != null)
                            callback.onFinish(-1);
                        //请求服务器失败处理
                    }
                }
            });
        }
    }


    /**
     * Looks up the callback registered under "appid@apptype", fires onSuccess or onFailure once,
     * then removes it so a later report for the same app is ignored. For example, appid "a1" and
     * apptype "2" give the key "a1@2".
     */
    public void doCallbacks(String appid, String apptype, boolean success, String errorMsg) {

        if (callbacks != null && callbacks.size() > 0) {
            String appkey = String.format("%s@%s", appid, apptype);
            AppInstallCallback callback = callbacks.get(appkey);
            if (callback != null) {
                if (success)
                    callback.onSuccess();
                else
                    callback.onFailure(errorMsg);
                callbacks.remove(appkey);
            }
        }
    }

    /**
     * 获取安装应用的分类
     *
     * @return
     */
    public ArrayList<AppDataInfo> getInstalledApp(boolean isUpdate) {
        // With isUpdate true it returns apps that have a newer version plus waitInstall apps whose
        // package is now present; with isUpdate false it returns the remaining apps, which count
        // as installed.
        ArrayList<AppDataInfo> resultList = new ArrayList<>();
        ArrayList<AppDataInfo> list = getCompeleteInstalledApp();
        for (AppDataInfo appDataInfo : list) {
            if (appDataInfo.hasUpdateVersion) { //待升级
                if (isUpdate) {
                    resultList.add(appDataInfo);
                }
            } else if (appDataInfo.waitInstall) {
                boolean isInstalled = AppUtils.appIsInstalled(appDataInfo.apppackage, Global.getInstance().getContext());
                if (isInstalled && isUpdate) {
                    resultList.add(appDataInfo);
                }
            } else if (!isUpdate) {  //已安装
                resultList.add(appDataInfo);
            }
        }
        return resultList;
    }


    /**
     * 应用列表分拣待安装
     *
     * @return
     */
    public ArrayList<Object> getGroupInstalledApp() {
        // Builds one flat list for a sectioned view: [update header, updated apps..., installed
        // header, installed apps...]. Each header string is added only when its group is
        // non-empty, so every element is either a String or an AppDataInfo.
        ArrayList<Object> datas = new ArrayList<>();
        ArrayList<AppDataInfo> installed = new ArrayList<>();
        ArrayList<AppDataInfo> updated = new ArrayList<>();
        ArrayList<AppDataInfo> list = getCompeleteInstalledApp();
        for (AppDataInfo appDataInfo : list) {
            if (appDataInfo.hasUpdateVersion) {      //待升级
                updated.add(appDataInfo);
            } else if (appDataInfo.waitInstall) {
                boolean isInstalled = AppUtils.appIsInstalled(appDataInfo.apppackage, Global.getInstance().getContext());
                if (isInstalled) {
                    updated.add(appDataInfo);
                }
            } else {
                installed.add(appDataInfo);                //已安装
            }
        }
        if (updated.size() > 0) {
            datas.add(Utils.getString(R.string.app_update2));
        }
        datas.addAll(updated);
        if (installed.size() > 0) {
            datas.add(Utils.getString(R.string.app_store_installed));
        }
        datas.addAll(installed);
        return datas;
    }


    /**
     * Unlike getCompeleteInstalledApp, this does not check the device, so every Android app
     * flagged waitInstall is returned, self apps included.
     */
    public ArrayList<AppDataInfo> getWaitInstallApp() {
        ArrayList<AppDataInfo> datas = new ArrayList<>();
        if (mInstalledWidgets != null)
            for (AppDataInfo appInfo : mInstalledWidgets) {
                if (appInfo.isAndroid() && appInfo.waitInstall) {
                    datas.add(appInfo);
                }
            }
        return datas;
    }


    private static class SingletonHolder {
        private static final AppManager INSTANCE = new AppManager();
    }

    /**
     * 添加数据模型监察者
     * 注意 ：AppManager对观察者使用弱引用所以不用担心观察者因为没用释放不掉的问题。GC会对没有实际使用的引用自动回收的。
     *
     * @param observer
     */
    public void addObserver(DataSetObserver observer) {
        // Only a weak reference is held, so observers need not unregister to be collected. Adding
        // the same observer twice creates two entries, and it is then notified twice.
        final WeakReference<DataSetObserver> obs = new WeakReference<DataSetObserver>(observer);
        mObservers.add(obs);
    }
     /**
     * 清除所有观察者
     */
    public void clearAllObserver() {
        if (mObservers != null) {
            mObservers.clear();
        }
    }
    /**
     * Entries whose referent has been collected are pruned only by notifyObservers.
     */
    private final ArrayList<WeakReference<DataSetObserver>> mObservers = new ArrayList<WeakReference<DataSetObserver>>();

    /**
     * 通知观察者数据已发生改变
     */
    public void notifyObservers() {
        final ArrayList<WeakReference<DataSetObserver>> observers = mObservers;
        final int count = observers.size();
        // The loop walks backwards so that removing a cleared entry at index i does not shift the
        // entries still to be visited.
        for (int i = count - 1; i >= 0; i--) {
            final WeakReference<DataSetObserver> weak = observers.get(i);
            final DataSetObserver obs = weak.get();
            if (obs != null) {
                obs.onChanged();
            } else {//对象已经被回收了 都没有人管。我将它在队列中移除得了。
                observers.remove(i);
            }
        }
    }

    /**
     * Used as a monitor only by removelObserver.
     */
    public byte[] lock = new byte[0];

    /**
     * Compares by identity and removes only the first match found from the end. An observer added
     * twice therefore keeps one entry after one call.
     */
    public void removelObserver(DataSetObserver ob) {
        synchronized (lock) {
            final ArrayList<WeakReference<DataSetObserver>> observers = mObservers;
            final int count = observers.size();
            for (int i = count - 1; i >= 0; i--) {
                final WeakReference<DataSetObserver> weak = observers.get(i);
                final DataSetObserver obs = weak.get();
                if (obs == ob) {
                    mObservers.remove(weak);
                    break;
                }
            }
        }
    }

    /*
     * 查询手机中安装的应用
     */
    public void searchInstalledWidget(final boolean cancel) {

        // cancel selects a plain reload; otherwise freshly read apps are merged with the current
        // list before it is replaced.
        new AsyncTask<Void, Void, Boolean>() {
            private List<AppDataInfo> allApps = null;
            private final LinkedList<AppDataInfo> assignedApps = new LinkedList<AppDataInfo>();
            private final LinkedList<AppDataInfo> nativeApps = new LinkedList<AppDataInfo>();

            @Override
            protected Boolean doInBackground(Void... params) {
                // With cancel set, the apps are read on the background thread and the list is
                // rebuilt on the UI thread in onPostExecute.
                if (cancel) {
                    // The fast path returns true, so onPostExecute replaces the list without
                    // merging or computing MD5.
                    assignedApps.addAll(AppUtils.getAllAppDataInfo(true));
                    return true;
                } else {
                    allApps = AppUtils.getAllAppDataInfo(true);
                    if (allApps != null)
                        for (AppDataInfo app : allApps) {
                            if (!app.isSelfApp()) {//自有应用不接管
                                // indexOf matches through AppDataInfo.equals. The old entry's
                                // values are carried over only when the version string is
                                // unchanged, so an upgraded app starts with its new values.
                                final int index = mInstalledWidgets.indexOf(app);
                                if (index != -1) {
                                    final AppDataInfo oldApp = mInstalledWidgets.get(index);
                                    if (app.version_.equals(oldApp.version_)) {//版本一致时，接管原先的值
                                        app.$Extends3(oldApp);
                                    }
                                }
                            }
                            // Self apps skip the merge but are still added to the rebuilt list.
                            assignedApps.add(app);
                            // Only installed Android apps are queued for the later MD5
                            // calculation.
                            if (app.isAndroid() && app.isInstalled) {//只计算已安装的
                                nativeApps.add(app);
                            }
                        }
                    return false;
                }

            }

            @Override
            protected void onPostExecute(Boolean cancel) {
                super.onPostExecute(cancel);
                if (!cancel) {
                    // The shared list is replaced here on the UI thread, and saved positions are
                    // applied and sorted before observers are told.
                    mInstalledWidgets.clear();
                    mInstalledWidgets.ensureCapacity(assignedApps.size());
                    mInstalledWidgets.addAll(assignedApps);
                    initAppsSortState(mInstalledWidgets, Global.getInstance().getContext());
                    notifyObservers();

                    // MD5 runs on the pool after observers have been notified, so the list is
                    // shown first. The EventBus event then carries the shared installed list
                    // itself.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            for (AppDataInfo app : nativeApps) {
                                app.CalculateMD5();
                            }
                            EventBus.getDefault().post(new AppBroadcastType(REFRESH_COMPLEX_ACTION, mInstalledWidgets));
                        }
                    });
                } else {
                    mInstalledWidgets.clear();
                    mInstalledWidgets.addAll(assignedApps);
                    initAppsSortState(mInstalledWidgets, Global.getInstance().getContext());
                    notifyObservers();
                }
            }

        }.execute();
    }

    public void searchInstalledWidget() {
        searchInstalledWidget(false);
    }

    /**
     * Two worker threads named "AppManager #1" and "AppManager #2", each at priority NORM_PRIORITY
     * - 1, run the MD5 and app-removal work.
     */
    private Executor executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(@NonNull Runnable r) {
            final Thread tread = new Thread(r,
                    "AppManager #" + mCount.getAndIncrement());
            tread.setPriority(Thread.NORM_PRIORITY - 1);
            return tread;
        }
    });

    /**
     * Only phones get the built-in entries. For each of the three license modules, a licensed one
     * is appended with type "22", and an unlicensed one has its saved sort index removed.
     */
    public void addSelfApp(List<AppDataInfo> list, Context context) {
        final boolean isPhone;
        if (!ActivityUtil.isPad(context)) {
            isPhone = true;
        } else {
            isPhone = false;
        }

        // 是否显示自己的应用
        if (isPhone) {
            if (MenuUtil.isLicenseModule(context, "quanzi")) {
                list.add(new AppDataInfo(Utils.getString(R.string.quanzi), "com.welmerex.mobileark.content_quanzi", "22", -1, "1.0"));

            } else {// 去掉quanzi的Index
                // The key is the decimal hashCode of "<package id>@22", and it is removed from the
                // sort-state preferences.
                final String sss = "com.welmerex.mobileark.content_quanzi".concat("@22");
                final String ss3 = "" + sss.hashCode();
                delAppSortIndex(context, ss3);
            }

            // license控制通讯录
            if (MenuUtil.isLicenseModule(context, "contact")) {
                list.add(new AppDataInfo(Utils.getString(R.string.contact_search_contact), "com.welmerex.mobileark.content_contact", "22", -1, "1.0"));
            } else {// 去掉通讯录的Index
                final String sss = "com.welmerex.mobileark.content_contact".concat("@22");
                final String ss3 = "" + sss.hashCode();
                delAppSortIndex(context, ss3);
            }

            // 内容 控制授权
            if (MenuUtil.isLicenseModule(context, "content")) {
                list.add(new AppDataInfo(Utils.getString(R.string.doc), "com.welmerex.mobileark.content_mcm", "22", -1, "1.0"));
            } else {// 去掉内容的Index
                final String sss = "com.welmerex.mobileark.content_mcm".concat("@22");
                final String ss3 = "" + sss.hashCode();
                delAppSortIndex(context, ss3);
            }
        }

    }

    /**
     * 获取app的信息
     *
     * @param appId
     * @param apptype
     * @param workfrom
     * @return
     */
    public AppDataInfo getAppDataInfo(String appId, String apptype, int workfrom) {
        AppDataInfo app = null;

        // Only INSTALLED_WIDGET and SERVICE_WIDGET are searched; any other value, including
        // RESULT_WIDGET, gives null.
        switch (workfrom) {
            case INSTALLED_WIDGET:
                app = getAppFromList(mInstalledWidgets, appId, apptype);
                break;
            case SERVICE_WIDGET:
                app = getAppFromList(mWidgets, appId, apptype);
                break;
            default:
                break;
        }


        return app;
    }

    private AppDataInfo getAppFromList(List<AppDataInfo> list, String appId, String apptype) {
        if (list.size() > 0) {
            for (AppDataInfo app : list) {
                // Every element needs a non-null appid_, and apptype must be non-null, or this
                // throws NullPointerException.
                if (app.appid_.equals(appId) && apptype.equals(app.apptype)) {
                    return app;
                }
            }
        }

        return null;
    }

    public void removeWidget(final AppDataInfo app, final Context context) {
        // Only apps with a non-empty id are removed. The matching entry is found through
        // AppDataInfo.equals rather than by id and type as in getApp.
        if (StringUtils.isNotEmpty(app.appid_)) {
            for (AppDataInfo appinfo : mInstalledWidgets) {
                if (appinfo.equals(app)) {
                    // The list is changed during the for-each, so the break after this block is
                    // what prevents a ConcurrentModificationException on the next step.
                    mInstalledWidgets.remove(appinfo);
                    AppUtils.updateAppDownloadedList(context, app);
                    if (StringUtils.isNotEmpty(app.appAbsolutePath)) {
                        // The config.xml inside the app folder is deleted on the calling thread
                        // before any background cleanup starts.
                        File configxml = new File(String.format("%s%s%s", app.appAbsolutePath, AppUtils.separator, "config.xml"));
                        if (configxml.exists()) {
                            configxml.delete();
                        }
                    }
                    // Unloads the script, deletes the module folder and sort index, removes the
                    // icon and app row for Exmobi apps, and then deletes the module rows. This
                    // runs on the pool, so observers are notified before it finishes.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Utils.processUnloadScript(app, context); //注销脚本模块
                            //清除模块目录和排序数据
                            delModuleFolder(app.appid_, app.apptype);
                            delAppSortIndex(context, app);

                            if (app.isExmobi()) {
                                AppUtils.deleteExmobiAppIcon(app);
                                ExmobiDB.getInstance().delete(app.appid_, Global.getInstance().getSettinfo().getEcid()); //删除数据库app信息
                            }
                            ExmobiDB.getInstance().deleteAppModlueByAppId(app.appid_, app.apptype); //删除appmodule数据
                            ExmobiDB.getInstance().deleteModluesByAppId(app.appid_, app.apptype); //删除模块列表数据
                        }
                    });
                    notifyObservers();
                    break;
                }
            }
        }
    }

    public static void delModuleFolder(String appid, String appType) {
        String appDirectory = Utils.getModuleDirectory(null);
        // The module folder is "<module directory><appid>&&<appType>".
        File oriFile = new File(appDirectory + appid + "&&" + appType);

        if (oriFile.exists()) {
            // 先改名再删除
            appDirectory = appDirectory + System.currentTimeMillis();
            File dc = new File(appDirectory);
            oriFile.renameTo(dc);

            FileUtils.deleteFolder(dc);
        }
    }

    public AppDataInfo getAppByAppInfo(AppDataInfo app) {
        if (mInstalledWidgets.size() > 0) {
            for (AppDataInfo appInfo : mInstalledWidgets) {
                // Matches on id and type only, so it returns the stored instance even if the
                // argument is a different object for the same app.
                if (appInfo.appid_.equals(app.appid_) && app.apptype.equals(appInfo.apptype)) {
                    return appInfo;
                }
            }
        }
        return null;
    }

    public AppDataInfo getApp(String appid, String appType) {
        if (mInstalledWidgets.size() > 0) {
            for (AppDataInfo appInfo : mInstalledWidgets) {
                if (appInfo.appid_.equals(appid) && appType.equals(appInfo.apptype)) {
                    return appInfo;
                }
            }
        }
        return null;
    }

    public boolean hasApp(String appid, String appType) {

        if (mInstalledWidgets.size() > 0) {
            for (AppDataInfo appInfo : mInstalledWidgets) {
                if (appInfo.appid_.equals(appid)
                        && appType.equals(appInfo.apptype)) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Receives the result codes listed for installApp and isNeedInstallOrUpdate.
     */
    public interface AppCheckCallback {
        /**
         * 校验完成
         *
         * @param resultCode 校验结果码
         */
        void onFinish(int resultCode);
    }

    public interface AppInstallCallback {
        /**
         * 安装失败
         *
         * @param errorMsg
         */
        void onFailure(String errorMsg);

        /**
         * 安装成功
         */
        void onSuccess();
    }


    /**
     * Stores each app's list position under the string form of its app-key hash. For example, the
     * list [X, Y, Z] writes X→0, Y→1, Z→2; commit writes synchronously, and an empty or null list
     * writes nothing.
     */
    public static final void saveAppsSortState(List<AppDataInfo> sortlist, Context context) {
        if (sortlist != null && sortlist.size() > 0) {
            SharedPreferences appsp = getAppsSortSharedPreferences(context);
            SharedPreferences.Editor editor = appsp.edit();
            for (int pos = 0; pos < sortlist.size(); pos++) {
                AppDataInfo item = sortlist.get(pos);
                editor.putInt("" + item.getAppkeyHashcode(), pos);

            }
            editor.commit();
        }
    }

    /**
     * 清除所有应用排序状态
     *
     * @param context
     */
    public static void clearAppsSortState(Context context) {
        SharedPreferences appsp = getAppsSortSharedPreferences(context);
        appsp.edit().clear().commit();
    }


    /**
     * Removes the same key that saveAppsSortState writes for this app.
     */
    public static void delAppSortIndex(Context context, AppDataInfo app) {
        SharedPreferences appsp = getAppsSortSharedPreferences(context);
        final String appkey = "" + app.getAppkeyHashcode();
        appsp.edit().remove(appkey).commit();
    }


    public static void delAppSortIndex(Context context, String key) {
        SharedPreferences appsp = getAppsSortSharedPreferences(context);
        final String appkey = key;
        appsp.edit().remove(appkey).commit();
    }


    /**
     * Each app gets its saved position, or keeps its current index when none was saved, and the
     * list is then sorted in place by AppDataInfo's natural ordering.
     */
    public static final void initAppsSortState(List<AppDataInfo> sortlist, Context context) {
        if (sortlist != null && sortlist.size() > 0) {
            SharedPreferences appsp = getAppsSortSharedPreferences(context);
            for (AppDataInfo appDataInfo : sortlist) {
                final String appkey = "" + appDataInfo.getAppkeyHashcode();
                int index = appsp.getInt(appkey, appDataInfo.index);
                appDataInfo.index = index;
            }
            //排序
            Collections.sort(sortlist);
        }
    }

    /**
     * Private-mode preferences file shared by every sort-state method, named
     * "<package>.app_index_array".
     */
    private static SharedPreferences getAppsSortSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "." + APP_INDEX_FILENAME, Context.MODE_PRIVATE);
    }


}

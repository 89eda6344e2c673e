/*
 * Android Application subclass. On start it wires up the global context, crash handler and
 * SQLCipher native libraries, and sets the locale from a stored "language" preference. It then
 * sets up the Baidu map SDK, the image loader, the Exmobi database, MAEngineManager and the app
 * download table, and registers lifecycle callbacks. A static list acts as an activity stack, with
 * the last element as the top. Activities are pushed when created and removed when destroyed, and
 * the finish/find helpers work on that list. The lifecycle handler records the name and time of
 * the last paused activity. When that same activity resumes after the configured interval, it
 * opens a fingerprint or hand lock screen. Start/stop and resume/pause counters answer the
 * visibility and foreground checks.
 */
package com.welmerex.mobileark;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.mapapi.SDKInitializer;
import com.welmerex.Logger.ArkSysLogUtil;
import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.gaea.client.base.GmapApiMan;
import com.welmerex.mobileark.biz.app.AppDBUtil;
import com.welmerex.mobileark.biz.app.AppDownloadItem;
import com.welmerex.mobileark.crash.CrashHandler;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.TrustAllSSLSocketFactory;
import com.welmerex.mobileark.ui.activity.BaseMainActivity;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.ui.activity.ReloginActivity;
import com.welmerex.mobileark.ui.activity.WelcomeActivity;
import com.welmerex.mobileark.ui.activity.more.FingerprintCheckActivity;
import com.welmerex.mobileark.ui.activity.more.SettingActivity;
import com.welmerex.mobileark.watchdog.service.LockTask;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mobileark.watchdog.service.WatchDogMySelfActivity;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.util.IMUtil;
import com.gzgas.mobileark.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import net.sqlcipher.database.SQLiteDatabase;

public class MobileArkApplication extends GmapApiMan {

    /**
     * Assigned in onCreate; getInstance returns null before that runs.
     */
    private static MobileArkApplication instance;
    /**
     * Activity stack in creation order. Single calls are synchronized by the wrapper;
     * getTopActivity and getTopActivityName lock the list itself, so their size check and get act
     * as one step.
     */
    private static List<Activity> mActivitys = Collections.synchronizedList(new LinkedList<Activity>());

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so getInstance is non-null for the rest of startup.
        instance = this;

        // 初始化全局上下文
        Global.getInstance().setContext(getApplicationContext());

        ArkSysLogUtil.getInstance().getLogger().d("Application Create");

        CrashHandler crashHandler = CrashHandler.getInstance();// 程序崩溃时触发线程
        crashHandler.init(getApplicationContext());

        // SQLCipher's native libraries must be loaded before any net.sqlcipher database is opened,
        // so this precedes init and the AppDBUtil setup below.
        SQLiteDatabase.loadLibs(this.getApplicationContext());

        // 语言设置
        languageSet();
        SDKInitializer.initialize(this);
        // 初始化图片加载器
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(3 * 1024 * 1024) // 内存缓存大小
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheFileCount(1000) // 磁盘缓存文件数量
                .imageDownloader(new BaseImageDownloader(getApplicationContext()) {
                    @Override
                    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
                        HttpURLConnection conn = super.createConnection(url, extra);
                        if (conn instanceof HttpsURLConnection) {
                            TrustAllSSLSocketFactory.trust((HttpsURLConnection) conn); // 服务端使用自签名证书
                        }
                        return conn;
                    }
                })
                .build();
        // Must run before the ImageLoader is used. The config uses 3 worker threads at priority
        // NORM_PRIORITY - 2 (3), a memory cache of 3 * 1024 * 1024 = 3,145,728 bytes and at most
        // 1000 disk files named by the MD5 of the URL. It keeps one decoded size per image in
        // memory.
        ImageLoader.getInstance().init(config);
		
		IMUtil.initContactTypeOnline();
		
		// Creates the Exmobi database singleton and configures MAEngineManager; see init and
		// intMdm.
		init();

        // 数据库初始化
        AppDBUtil appDBUtil = AppDBUtil.getInstance().getDatabaseInstance();
        // Registers the downloaded-apps table, passing a fresh AppDownloadItem instance.
        appDBUtil.addTable(AppDBUtil.APP_TABLE_NAME,
                new AppDownloadItem());
        // Lifecycle tracking starts here; the activity stack, the lock checks and the visibility
        // counters all depend on these callbacks.
        registerActivityListener();
    }

    @Override
    protected void attachBaseContext(Context base1) {
        super.attachBaseContext(base1);
        // MultiDex.install runs in attachBaseContext so classes in secondary dex files can be
        // loaded before onCreate needs them.
        MultiDex.install(this);
    }

    private void init() {

        ArkSysLogUtil.getInstance().getLogger().d("Exmobi init");

        // The returned instance is discarded; the call is made only for the construction it
        // triggers.
        ExmobiDB.getInstance();
        intMdm();

    }

    private void intMdm() {
        // The static context is assigned before any MAEngineManager.getInstance call. The calls
        // then run in this order: the project name with the app's file root path, then
        // getMobarkEsn, then initContext.
        MAEngineManager.mContext = getApplicationContext();
        MAEngineManager.getInstance().setMdmProjectName(this,
                AppConstant.getFileRootPath(getApplicationContext()));
        MAEngineManager.getInstance().getMobarkEsn(this);
        MAEngineManager.getInstance().initContext(getApplicationContext());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the stored language, so a system configuration change does not leave the
        // locale chosen by the system in place of the stored choice.
        languageSet();
    }

    private void languageSet() {
        // On first run the stored "language" preference is empty. It is seeded from the
        // R.string.language_set resource and kept from then on.
        if (TextUtils.isEmpty(ActivityUtil.getPreference(getApplicationContext(),
                "language", "", false))) {
            String language = getResources().getString(R.string.language_set);
            ActivityUtil
                    .setPreference(getApplicationContext(),
                            "language", language, false);
            ArkSysLogUtil.getInstance().getLogger().d("Language null");
        }

        String language = ActivityUtil.getPreference(getApplicationContext(),
                "language", "", false);
        // Only "en" and "cn" change the locale; any other stored value leaves the configuration as
        // the system set it. Example: a stored "cn" sets Locale.SIMPLIFIED_CHINESE and pushes it
        // into the application Resources.
        if ("en".equals(language)) {
            Resources resources = getResources();
            Configuration confiObj = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            confiObj.locale = Locale.ENGLISH;
            resources.updateConfiguration(confiObj, dm);
            ArkSysLogUtil.getInstance().getLogger().d("Language en");
        } else if ("cn".equals(language)) {
            Resources resources = getResources();
            Configuration confiObj = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            confiObj.locale = Locale.SIMPLIFIED_CHINESE;
            resources.updateConfiguration(confiObj, dm);
            ArkSysLogUtil.getInstance().getLogger().d("Language cn");
        }
    }

    public static MobileArkApplication getInstance() {
        return instance;
    }

    public void pushActivity(final Activity activity) {
        // Appends, so the newest activity becomes the top; adding the same activity twice stores
        // it twice.
        mActivitys.add(activity);

    }

    public void popActivity(final Activity activity) {
        // Removes only the first matching entry.
        mActivitys.remove(activity);
    }

    public static Activity currentActivity() {
        Activity activity = null;
        if (null != mActivitys && !mActivitys.isEmpty()) {
            // Returns the last element, or null when the list is empty.
            activity = mActivitys.get(mActivitys.size() - 1);
        }
        return activity;
    }

    public static void finishCurrentActivity() {
        if (null != mActivitys && !mActivitys.isEmpty()) {
            Activity activity = mActivitys.get(mActivitys.size() - 1);
            // Removes the top entry and finishes it.
            finishActivity(activity);
        }
    }

    public static void finishActivity(Activity activity) {
        if (null != mActivitys && !mActivitys.isEmpty()) {
            // A null activity is ignored; a non-null one is finished even if it was not in the
            // list.
            if (null != activity) {
                mActivitys.remove(activity);
                activity.finish();
            }
        }
    }

    public static void finishActivity(Class<?> cls) {
        if (null != mActivitys && !mActivitys.isEmpty()) {
            // 通过迭代器移除，避免遍历时修改列表
            Iterator<Activity> iterator = mActivitys.iterator();
            while (iterator.hasNext()) {
                Activity activity = iterator.next();
                // Matches the exact class only, so subclasses of cls are kept; every matching
                // instance is removed and finished.
                if (activity.getClass().equals(cls)) {
                    iterator.remove();
                    activity.finish();
                }
            }
        }
    }

    public static Activity findActivity(Class<?> cls) {
        Activity targetActivity = null;
        if (mActivitys != null) {
            // Scans from bottom to top, so the oldest instance of cls is returned, or null if none
            // matches.
            for (Activity activity : mActivitys) {
                if (activity.getClass().equals(cls)) {
                    targetActivity = activity;
                    break;
                }
            }
        }
        return targetActivity;
    }

    /**
     * 返回栈顶activity
     */
    public Activity getTopActivity() {
        synchronized (mActivitys) {
            // size holds the top index; -1 means the stack is empty.
            final int size = mActivitys.size() - 1;
            if (size < 0) {
                return null;
            }
            return mActivitys.get(size);
        }
    }

    /**
     * 返回栈顶activity名字
     */
    public String getTopActivityName() {
        synchronized (mActivitys) {
            final int size = mActivitys.size() - 1;
            if (size < 0) {
                return null;
            }
            // Fully qualified class name of the top activity.
            return mActivitys.get(size).getClass().getName();
        }
    }

    public static void finishAllActivity() {
        if (null != mActivitys) {
            // Every tracked activity is finished and then the list is emptied, so the later
            // destroy callbacks find nothing to pop.
            for (Activity activity : mActivitys) {
                activity.finish();
            }
            mActivitys.clear();
        }
    }

    /**
     * Counters raised by the lifecycle callbacks and compared in isApplicationVisible and
     * isApplicationInForeground; they are never decreased.
     */
    private static int resumed;
    private static int paused;
    private static int started;
    private static int stopped;
    /**
     * Simple class name of the last paused activity. It is empty until the first pause and cleared
     * when that activity is destroyed.
     */
    private static String activityname = "";
    /**
     * elapsedRealtime in milliseconds at the last pause, used to measure how long the user was
     * away.
     */
    private static long lasttime = 0;

    /**
     * Keeps the activity stack and starts the fingerprint or hand lock screen when the user
     * returns after GlobalSet.INTERVAL_PWD seconds.
     */
    public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Every created activity is pushed before the lock checks.
            pushActivity(activity);
            SharedPreferencesHelper sph = SharedPreferencesHelper
                    .getInstance(getApplicationContext());
            // Applies only when the last paused screen was WelcomeActivity and the new one is a
            // BaseMainActivity. The fingerprint lock takes precedence when both preferences are
            // true.
            if(activityname.equalsIgnoreCase(WelcomeActivity.class.getSimpleName())) {
                if (activity instanceof BaseMainActivity) {
                    boolean ishide = sph.getBoolean("isOpenFingerprintLock", false);
                    boolean isopenPwd = sph.getBoolean("isOpenHandLock", false);
                    if(ishide){
                        Intent it = new Intent(activity, FingerprintCheckActivity.class);
                        activity.startActivity(it);
                    } else {
                        if(isopenPwd){
                            Intent intent = new Intent();
                            // Started by class name from the application context, which requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            intent.setClassName(activity, "com.welmerex.mobileark.watchdog.service.WatchDogMySelfActivity");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MobileArkApplication.this.startActivity(intent);
                        }
                    }
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            started++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            ++resumed;
            SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance(getApplicationContext());
            String activityNameResume = activity.getClass().getSimpleName();
            // A lock is considered only when the resumed activity has the same simple name as the
            // last paused one, meaning a return rather than a move to a new screen. The top must
            // also not be one of the listed entry or lock screens.
            if (activityNameResume.equalsIgnoreCase(activityname)
                    && !(MobileArkApplication.this.getTopActivity() instanceof WelcomeActivity)
                    && !(MobileArkApplication.this.getTopActivity() instanceof LoginActivity)
                    && !(MobileArkApplication.this.getTopActivity() instanceof FingerprintCheckActivity)
                    && !(MobileArkApplication.this.getTopActivity() instanceof ReloginActivity)) {
                boolean ishide = sph.getBoolean("isOpenFingerprintLock", false);
                if(ishide && !LockTask.cameraFlag) {
                    // Example: with INTERVAL_PWD of 60, a resume 45,000 ms after the pause shows
                    // no lock, while one at 60,000 ms or more does.
                    if((SystemClock.elapsedRealtime() - lasttime) >= (GlobalSet.INTERVAL_PWD * 1000)){
                        boolean isFromWelcomAct = false;
                        // A SettingActivity whose intent carries isFromWelcomAct set to true
                        // suppresses the lock.
                        if(MobileArkApplication.this.getTopActivity() instanceof SettingActivity) {
                            Bundle params = MobileArkApplication.this.getTopActivity()
                                    .getIntent().getExtras();
                            if (params != null) {
                                isFromWelcomAct = params.getBoolean("isFromWelcomAct", false);
                            }
                        }
                        if(!isFromWelcomAct){
                            Intent it = new Intent(activity, FingerprintCheckActivity.class);
                            activity.startActivity(it);
                        }
                    }
                } else {
                    // Reached when the fingerprint lock is off or LockTask.cameraFlag is set; the
                    // hand lock follows the same interval and SettingActivity rules.
                    boolean isopenPwd = sph.getBoolean("isOpenHandLock", false);
                    if (isopenPwd && !LockTask.cameraFlag) {
                        if ((SystemClock.elapsedRealtime() - lasttime) >= (GlobalSet.INTERVAL_PWD * 1000)) {
                            boolean isFromWelcomAct = false;
                            if(MobileArkApplication.this.getTopActivity() instanceof SettingActivity) {
                                Bundle params = MobileArkApplication.this.getTopActivity()
                                        .getIntent().getExtras();
                                if (params != null) {
                                    isFromWelcomAct = params.getBoolean("isFromWelcomAct", false);
                                }
                            }
                            if(!isFromWelcomAct) {
                                Intent intent = new Intent();
                                intent.setClassName(activity, "com.welmerex.mobileark.watchdog.service.WatchDogMySelfActivity");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                MobileArkApplication.this.startActivity(intent);
                            }
                        }
                    } else {
                        // A set cameraFlag skips the lock for this one resume and is cleared here,
                        // so the next return is checked again.
                        if (LockTask.cameraFlag) {
                            LockTask.cameraFlag = false;
                        }
                    }
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            ++paused;
            // Recorded on every pause, before the checks below, so the next onActivityResumed can
            // compare the name and elapsed time.
            activityname = activity.getClass().getSimpleName();
            lasttime = SystemClock.elapsedRealtime();
            if (!(MobileArkApplication.this.getTopActivity() instanceof WelcomeActivity)
                    && !(MobileArkApplication.this.getTopActivity() instanceof LoginActivity)
                    && !(MobileArkApplication.this.getTopActivity() instanceof FingerprintCheckActivity)
                    && !(MobileArkApplication.this.getTopActivity() instanceof WatchDogMySelfActivity)
                    && !(MobileArkApplication.this.getTopActivity() instanceof ReloginActivity)
            ) {
                boolean isFromWelcomAct = false;
                if (MobileArkApplication.this.getTopActivity() instanceof SettingActivity) {
                    Bundle params = MobileArkApplication.this.getTopActivity()
                            .getIntent().getExtras();
                    if(params!=null){
                        isFromWelcomAct = params.getBoolean("isFromWelcomAct",
                                false);
                    }
                }
                // LockTask.isSso is cleared on pause unless the top is a listed entry or lock
                // screen, or a SettingActivity opened with isFromWelcomAct true.
                if (LockTask.isSso && !isFromWelcomAct) {
                    LockTask.isSso = false;
                }
            }

        }

        @Override
        public void onActivityStopped(Activity activity) {
            ++stopped;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity,
                                                Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clearing activityname stops a later activity with the same simple name from being
            // treated as a return.
            String activityNameDes = activity.getClass().getSimpleName();
            if (activityNameDes.equalsIgnoreCase(activityname)) {
                activityname = "";
            }
            if (mActivitys != null || !mActivitys.isEmpty()) {
                // The contains check skips the pop when finishActivity or finishAllActivity
                // already removed the entry.
                if (mActivitys.contains(activity)) {
                    popActivity(activity);
                }
            }
        }
    }

    private void registerActivityListener() {
        // ActivityLifecycleCallbacks exist from API level 14; below that nothing is tracked and
        // the counters stay at zero.
        if (Build.VERSION.SDK_INT >= 14)
            registerActivityLifecycleCallbacks(new MyLifecycleHandler());
    }

    public static boolean isApplicationVisible() {
        // True while more activities have been started than stopped. For example, 3 started and 2
        // stopped means one is still visible.
        return (started > stopped);

    }

    public boolean isApplicationInForeground() {
        // Same comparison on resumed and paused counts, true while an activity is resumed.
        return resumed > paused;
    }
}

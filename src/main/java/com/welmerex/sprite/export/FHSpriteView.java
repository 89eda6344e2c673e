/*
 * Hosts a scripted page inside an Activity. The constructor configures the window (title, status
 * bar, soft input mode), inflates one of two base layouts and asks the app's page manager to open
 * a page. The page hands its root view back through onViewCreated, which attaches it to the
 * inflated container. Afterwards the Activity's lifecycle, key, configuration and result callbacks
 * are relayed to that page, and foreground changes go to the app component of every page of the
 * app. The constructor calls requestWindowFeature, so it must run before the Activity sets its
 * content view.
 */
package com.welmerex.sprite.export;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welmerex.sprite.sdk.R;
import com.welmerex.sprite.sdk.animation.FHWindowSoftInputMode;
import com.welmerex.sprite.sdk.common.FHSettingsManager;
import com.welmerex.sprite.sdk.common.FHStatusBarType;
import com.welmerex.sprite.sdk.common.FHTargetType;
import com.welmerex.sprite.sdk.common.IFHActivityResultListener;
import com.welmerex.sprite.sdk.common.IFHPageListener;
import com.welmerex.sprite.sdk.component.singleton.FHAppComponent;
import com.welmerex.sprite.sdk.debug.FHDebugService;
import com.welmerex.sprite.sdk.debug.FileManager;
import com.welmerex.sprite.sdk.engine.FHApplicationInfo;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.engine.FHPageInstance;
import com.welmerex.sprite.sdk.engine.FHPageManager;
import com.welmerex.sprite.sdk.unity.FHCloseInfo;
import com.welmerex.sprite.sdk.unity.FHOpenInfo;
import com.welmerex.sprite.sdk.unity.FHSize;
import com.welmerex.sprite.sdk.utils.FHDeviceUtil;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.sdk.utils.FHScreenUtil;
import com.welmerex.sprite.v8.ParamObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class FHSpriteView implements IFHPageListener {
    /**
     * Set by init from the page manager and stays null when opening the page fails, in which case
     * the Activity is finished.
     */
    public FHPageInstance pageInstance;
    /**
     * Open options that drive window setup; replaced by a default FHOpenInfo when the constructor
     * receives null, so later reads of its fields need no null check.
     */
    public FHOpenInfo mOpenInfo;           //自身的openinfo
    static String mOpenInfoId;             //另一个页面传过来的openinfo
    public String mAppID = "";             //appID
    private Activity mContext = null;
    private Boolean isFirst = true;
    /**
     * Set true by initView and onStart and false by onStop only when no process of this package is
     * at foreground importance; onStart uses it to fire "activate" only after such a background
     * transition.
     */
    public boolean isForeground = false; //在前台显示
    
    public View mContentView = null;
    /**
     * Screen size given by the caller; restored as the page layout size on every onResume, and the
     * width is reused for keyboard-driven resizes.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    public String orientation;
    public static final String INSTANCE_OPEN_INFO = "FHOpenInfo";
    /**
     * Becomes true two seconds after init posts its delayed task; until then the layout listener
     * ignores height changes, so layout passes during startup trigger no resize.
     */
    boolean sizeInit = false;

    /**
     * Runs the whole window and page setup immediately, so the Activity must already exist and
     * must not have set its content view yet.
     */
    public FHSpriteView(Activity context, FHOpenInfo fhopenInfo, int screenWidth, int screenHeight, String appid) {
        mContext = context;
        mOpenInfo = fhopenInfo;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mAppID = appid;
        initView();
    }

    public View getNativeView() {
        return mContentView;
    }

    private void initView() {
        isForeground = true;
        if (mOpenInfo == null) {
            mOpenInfo = new FHOpenInfo();
        }
        init(mOpenInfo);
    }

    private void init(FHOpenInfo openInfo) {
        Window window = mContext.getWindow();
        // Window chrome is only changed when the page owns the Activity; an embedded SDK view
        // leaves the host window as it is.
        if (!openInfo.isSDKView) {
            mContext.requestWindowFeature(Window.FEATURE_NO_TITLE);
            switch (openInfo.statusBar) {
                case hide:
                    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    break;
                case transparent:
                    // Clears the translucent flags and lays content out behind the status and
                    // navigation bars; on API 21 and later the status bar itself is painted
                    // transparent.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

                    if (Build.VERSION.SDK_INT >= 21) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(Color.TRANSPARENT);
                    }
                    break;
                default:
                    // A color of 0 means no color was set and keeps the theme's status bar, so a
                    // fully transparent color can only come from the transparent type.
                    if (openInfo.statusBarColor != 0 && Build.VERSION.SDK_INT >= 21) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(openInfo.statusBarColor);
                    }
                    break;

            }
        }

        //Android M 可以改变状态栏字体颜色
        updateStatusBarForegroundColor(openInfo.statusBarForegroundColor, openInfo.statusBar);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The adjustResize layout lets the window resize for the keyboard; the other branch pans
        // and instead watches layout passes to report height changes to the page itself.
        if (openInfo.softInputMode == FHWindowSoftInputMode.adjustResize) {
            mContentView = inflater.inflate(R.layout.fh_activity_adjustresize_fhbase, null);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            mContentView = inflater.inflate(R.layout.fh_activity_fhbase, null);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            FHApplicationInfoManager.globalHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sizeInit = true;
                }
            }, 2000);

            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // initHeight and lastHeight hold the first usable height above 1000 px and the
                // last accepted one; currentHeight is what the posted resize task reads.
                int initHeight = 0;
                int lastHeight = 0;
                int currentHeight = 0;

                @Override
                public void onGlobalLayout() {
                    int usableHeight = computeUsableHeight();

                    // The 1000 px threshold skips early passes in which the visible frame has not
                    // reached full size.
                    if(initHeight == 0 && usableHeight > 1000) {
                        initHeight = usableHeight;
                        lastHeight = usableHeight;
                    }
                    String model = FHDeviceUtil.getPhoneModel();
                    currentHeight =  FHScreenUtil.getDisplayHeight(mContext, mOpenInfo.statusBar);
                    // For models whose string contains that value, the display height is shifted
                    // by the change since the last accepted height, e.g. display 2000, usable
                    // 1900, last 2100 gives 1800.
                    currentHeight = model.contains("SM-G9500") ? currentHeight + usableHeight - lastHeight: currentHeight;

                    // Only small changes count: with lastHeight 2100, usable 1950 (difference 150)
                    // triggers a resize, while usable 1300 (difference 800) is ignored and
                    // lastHeight keeps 2100 for later comparisons.
                    if (sizeInit && lastHeight > 1000 && usableHeight > 0 && lastHeight != usableHeight && Math.abs(lastHeight - usableHeight) < 300) {
                        lastHeight = usableHeight;

                        //触发resize
                        FHApplicationInfoManager.globalHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // currentHeight is read when the task runs, so a later layout pass
                                // can change the height that gets applied.
                                pageInstance.layoutSize = new FHSize(mScreenWidth, currentHeight);
                                pageInstance.refresh();
                            }
                        });
                    }

                }

                private int computeUsableHeight() {
                    Rect r = new Rect();
                    mContentView.getWindowVisibleDisplayFrame(r);
                    // Height of the visible window frame in pixels, which shrinks when the system
                    // covers part of the window.
                    return (r.bottom - r.top);

                }
            });
        }

        // 取得页面管理器
        FHApplicationInfo applicationInfo = FHApplicationInfoManager.getInstance().getApplicationInfoByAppId(mContext, mAppID);
        FHPageManager pageManager = applicationInfo.getFHPageManager();
        // This object is passed as the page listener, which is how the page's view reaches
        // onViewCreated.
        pageInstance = pageManager.openPage(mContext, this, openInfo, mAppID, mScreenWidth, mScreenHeight);

        if (pageInstance == null) {
            // On failure a short toast is shown and the Activity finishes; the orientation and
            // onCreateFinish steps below are skipped.
            Toast.makeText(mContext, "\u52a0\u8f7d\u9875\u9762\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
            mContext.finish();
        } else {

            FHOpenInfo openinfo = pageInstance.openInfo;
            //判断其父page是否关闭，关闭否为self
            if (openinfo != null && openinfo.target == FHTargetType.Self) {
                // With target Self the new page replaces its parent, so the parent is closed once
                // the new page exists.
                pageManager.getParentPage(pageInstance).close();
            }
            // "loaded" is fired after any parent has been closed and before the orientation is
            // requested.
            pageInstance.fire("loaded");

            if (!openInfo.isSDKView) {
                //设置屏幕方向
                FHOpenInfo pageOpenInfo = openInfo;
                // Orientation is resolved from the open info, then from the home page, and finally
                // defaults to "portrait".
                orientation = pageOpenInfo.orientation;
                if (orientation == null) {
                    if (pageManager.getHomeInstance() != null) {
                        orientation = pageManager.getHomeInstance().orientation;
                    }

                    if (orientation == null) {
                        orientation = "portrait";
                    }
                }

                // Portrait and unrecognised values request nothing, leaving the Activity's
                // declared orientation in effect.
                if (!orientation.equals("portrait")) {
                    if (orientation.equals("landscape")) {
                        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (orientation.equals("device")) {
                        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }
            }
            // Set last, after "loaded" was fired and the orientation was requested.
            pageInstance.onCreateFinish = true;
        }
    }

    /**
     * On API 23 and later, style "light" sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
     * setSystemUiVisibility replaces all flags, so skipping the transparent type keeps the layout
     * flags that init set for it.
     */
    private void updateStatusBarForegroundColor(String foregroundStyle, FHStatusBarType statusBar) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = mContext.getWindow().getDecorView();
            if(TextUtils.equals(foregroundStyle, "light") && statusBar != FHStatusBarType.transparent) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }


    @Override
    public void onViewCreated(FHPageInstance pageInstance, View view) {
        ViewGroup baseView;
        if (mOpenInfo.softInputMode == FHWindowSoftInputMode.adjustResize) {
            baseView = (RelativeLayout) mContentView.findViewById(R.id.fh_resizebase);
        } else {
            baseView = (FrameLayout) mContentView.findViewById(R.id.fhbase);
        }
        baseView.addView(view);
    }

    public void onBackPressed() {
        this.pageInstance.onBackEvent();
    }

    /**
     * After a background period every page of the app gets "activate" on its app component, not
     * only this page.
     */
    public void onStart() {
        //app到前台触发activate
        if (!isForeground) {
            FHPageManager pageManager = FHApplicationInfoManager.getInstance().getApplicationInfoByAppId(mContext, this.pageInstance.getAppID()).getFHPageManager();
            Iterator<FHPageInstance> iterator = pageManager.pages.iterator();
            while (iterator.hasNext()) {
                FHPageInstance page = iterator.next();
                FHAppComponent appComponent = page.jsEngine.getAppComponent();
                if (appComponent != null) {
                    appComponent.fireEvent("activate");
                }
            }
        }
        isForeground = true;
    }

    /**
     * Checks the process state instead of trusting the stop: moving to another Activity of the
     * same app keeps the process in the foreground, so "inactivate" is not fired.
     */
    public void onStop() {
        //反向校验App到后台
        if (!isAppOnForeground()) {
            isForeground = false;
            FHPageManager pageManager = FHApplicationInfoManager.getInstance().getApplicationInfoByAppId(mContext, this.pageInstance.getAppID()).getFHPageManager();
            Iterator<FHPageInstance> iterator = pageManager.pages.iterator();
            while (iterator.hasNext()) {
                FHPageInstance page = iterator.next();
                FHAppComponent appComponent = page.jsEngine.getAppComponent();
                if (appComponent != null) {
                    appComponent.fireEvent("inactivate");
                }
            }
        }
    }

    /**
     * True only when a running process whose name equals the package name has
     * IMPORTANCE_FOREGROUND; a null process list gives false, and processes with suffixed names do
     * not count.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) mContext.getApplicationContext()
                .getSystemService(mContext.ACTIVITY_SERVICE);
        String packageName = mContext.getApplicationContext().getPackageName();
        // Returns a list of application processes that are running on the
        // device
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * oncreate事件
     */
    public void onCreate(Bundle savedInstanceState) {
        // A failed page open ends the Activity here too; otherwise the saved state, null on a
        // fresh start, is passed to the page.
        if (pageInstance == null) {
            Toast.makeText(mContext, "\u52a0\u8f7d\u9875\u9762\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
            mContext.finish();
        } else if (savedInstanceState != null) {
            //Activity重建了
            pageInstance.onCreate(savedInstanceState);
        } else {
            //Activity未被重建
            pageInstance.onCreate(savedInstanceState);
        }
    }

    /**
     * onpause事件
     */
    public void onPause() {

        // The script sees "pause" before the page's own onPause runs.
        pageInstance.fire("pause");
        isFirst = false;
        pageInstance.onPause();
    }

    /**
     * onresume事件
     */
    public void onResume() {
        // Each resume resets the layout size to the constructor's screen size, replacing any size
        // set by a keyboard resize or orientation change.
        pageInstance.layoutSize = new FHSize(mScreenWidth, mScreenHeight);

        if (!isFirst) {
        }
        pageInstance.fire("resume");
        pageInstance.onResume();


        //连接sprite远程调试服务器
        if (FHSettingsManager.getInstance(mContext).isDebugModeEnabled()) {
            // A service is started only when no open client exists, so repeated resumes don't
            // start another connection.
            if (!checkDebugService()) {
                connectDebugServer();
            }

            //开启MBuilder实时预览同步时，动画页面加入主线程handler
            FileManager.getInstance().setHandler(mHandler);
        }
    }

    /**
     * 检查sprite远程调试服务
     *
     * @return true存在 false不存在
     */
    private boolean checkDebugService() {
        // Requires the static client to exist and report itself open.
        return FHDebugService.mClient != null && FHDebugService.mClient.isOpen();
    }

    /**
     * 连接sprite远程调试服务器
     */
    private void connectDebugServer() {
        String ip = FHSettingsManager.getInstance(mContext).getDebugIP();
        int port = FHSettingsManager.getInstance(mContext).getDebugHttpPort();
        // Both an IP and a non-zero port must be configured; otherwise nothing is started.
        if (!TextUtils.isEmpty(ip) && port != 0) {
            Intent intent = new Intent(mContext, FHDebugService.class);
            intent.putExtra("ip", ip);
            intent.putExtra("port", port);
            mContext.startService(intent);
        }
    }

    /**
     * Created without a Looper argument, so it uses the looper of the thread that builds this
     * object; messages with what 2 show a toast and all others are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 2: MBuilder文件同步完毕
            if (msg.what == 2) {
                Toast.makeText(mContext, "MBuilder\u540c\u6b65\u6587\u4ef6\u5b8c\u6bd5\uff01", Toast.LENGTH_SHORT).show();
            }

        }
    };

    public void onDestroy() {
        // An SDK view closes its whole app; any page is then destroyed in both cases.
        if (mOpenInfo.isSDKView) {
            FHApplicationInfoManager.getInstance().closeApp(mAppID);
        }
        if (pageInstance != null) {
            pageInstance.destroy();
        }
    }

    /**
     * Two independent result paths: a "close" extra names a temp object whose data is fired as
     * "result", then any listener registered for the request code receives the raw result; both
     * can run.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //关闭页面返回数据
        FHApplicationInfo applicationInfo = FHApplicationInfoManager.getInstance().getApplicationInfoByAppId(mContext, mAppID);
        FHPageManager pageManager = applicationInfo.getFHPageManager();
        if (data != null && data.hasExtra("close")) {
            String closeInfoID = data.getStringExtra("close");
            FHCloseInfo closeInfo = (FHCloseInfo) pageManager.getTempObject(closeInfoID);
            if (closeInfo != null && (closeInfo.data != null)) {
                pageInstance.fire("result", new ParamObject(closeInfo.data));
            }
        }

        //调用Activity返回数据
        HashMap<Integer, IFHActivityResultListener> listenerMap = pageManager.getActivityForResultRequestCodeOutsideMap();
        IFHActivityResultListener listener = listenerMap.get(requestCode);
        if (listener != null) {
            listener.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void onSaveInstanceState(Bundle outstate, String mOpenInfoId) {
        // The page writes its own state into outstate.
        pageInstance.onSaveInstanceState(outstate);
    }

    public void onConfigurationChanged(Configuration newConfig, JSONObject unifiedJson) {
        //取得设备方向尺寸值
        int width = FHJsonUtil.getInt(unifiedJson, "width", 0);
        // Missing keys give 0, and the layout size is set before the orientation test, so it
        // changes even when the orientation is neither portrait nor landscape.
        int height = FHJsonUtil.getInt(unifiedJson, "height", 0);
        pageInstance.layoutSize = new FHSize(width, height);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The page gets the size in dip while layoutSize keeps the JSON values; the page is
            // refreshed before the app component receives the "orientation" event.
            pageInstance.orientationChanged("portrait",
                    FHScreenUtil.px2dip(width, pageInstance.activity), FHScreenUtil.px2dip(height, pageInstance.activity));
            pageInstance.refresh();
            FHAppComponent appComponent = pageInstance.jsEngine.getAppComponent();
            if (appComponent != null) {
                appComponent.fireEvent("orientation", new ParamObject("portrait"));
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pageInstance.orientationChanged("landscape", FHScreenUtil.px2dip(width, pageInstance.activity),
                    FHScreenUtil.px2dip(height, pageInstance.activity));
            pageInstance.refresh();
            FHAppComponent appComponent = pageInstance.jsEngine.getAppComponent();
            if (appComponent != null) {
                appComponent.fireEvent("orientation", new ParamObject("landscape"));
            }
        }
    }

    /**
     * Back is always consumed here so onKeyUp can handle it; menu is consumed only when the app
     * component defines a "menu" function.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ret = true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            FHAppComponent appComponent = pageInstance.jsEngine.getAppComponent();
            if (appComponent != null && appComponent.isHasFunction("menu")) {
                appComponent.fireEvent("menu");
                ret = true;
            }
        }
        return ret;
    }

    /**
     * On back release the script's "back" handler wins, then a web view that handles its own
     * history; otherwise the page is closed and, when one page is left, the app is closed or the
     * process ended.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //发生back事件
            FHAppComponent appComponent = pageInstance.jsEngine.getAppComponent();
            //发生back事件
            if (appComponent != null && appComponent.isHasFunction("back")) {
                appComponent.fireEvent("back");
            } else {
                if (pageInstance.mBackMonitorWebview != null && pageInstance.mBackMonitorWebview.backMonitor()) {
                    /*处理浏览器后退跳转需求*/
                    return true;
                }
                //页面销毁
                FHApplicationInfo applicationInfo = FHApplicationInfoManager.getInstance().getApplicationInfoByAppId(mContext, mAppID);
                FHPageManager pageManager = applicationInfo.getFHPageManager();
                if (!mOpenInfo.isSDKView) {
                    pageManager.closePage(pageInstance, null);
                }
                // The count is read after closePage has run for non-SDK views.
                if (pageManager.pages.size() == 1) {
                    if (applicationInfo.isSDKOpenApp) {
                        FHApplicationInfoManager.getInstance().closeApp(mAppID);
                    } else if (!applicationInfo.mIsSDKView) {
                        // The pid is captured first, then the process is killed from a new thread,
                        // with System.exit following.
                        final int pid = android.os.Process.myPid();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                android.os.Process.killProcess(pid);
                                System.exit(0);
                            }
                        }).start();
                    }
                }
            }

            // Back is reported as handled on every path through this branch.
            ret = true;
        }
        return ret;
    }
}

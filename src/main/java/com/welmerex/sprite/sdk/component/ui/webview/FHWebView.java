/*
 * Wraps the platform WebView so that pages loaded from local files can call into a script engine.
 * The two-argument constructor reads two helper scripts from assets, configures settings, attaches
 * a progress bar and two clients, and registers the "NativePage" and "com" JavaScript objects.
 * Page JavaScript calls those objects off the UI thread. Each call that reads the view's URL first
 * posts to the UI thread, and script execution then moves to a global handler. The chrome client
 * drives the progress bar and fires a "plusready" DOM event when a page reaches 100. The view
 * client injects the helper scripts at page start when the bridge flag is set.
 */
package com.welmerex.sprite.sdk.component.ui.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welmerex.sprite.sdk.R;
import com.welmerex.sprite.sdk.common.IFHWebView;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.engine.FHConfig;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.javascript.JavaScriptObject;
import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.sprite.v8.FHV8Bridge;

import java.lang.reflect.Method;
import java.text.MessageFormat;

@SuppressLint("SetJavaScriptEnabled")
public class FHWebView extends WebView implements IFHWebView {
    /**
     * URLs starting with either of these two schemes are swallowed by shouldOverrideUrlLoading,
     * which returns true and loads nothing.
     */
    private static final String CALLBACK_SCHEME = "re-callback://";
    private static final String STATE_SCHEME = "re-state://";

    private Context mContext;
    private ClientListener mClientListener;

    /**
     * Read by onReceivedSslError: true cancels the load on any SSL error, false proceeds past it.
     */
    private boolean mCheckSSL = true;

    private ProgressBar mProgressBar;
    private boolean mEnableProgress = true;
    /**
     * The default green, which init applies to the freshly inflated bar through setProgressColor.
     */
    private int mProgressColor = Color.parseColor("#00bf12");

    //WebView设置
    private WebSettings mSettings;
    private boolean mCanZoom = false;//是否可以缩放，默认false

    /**
     * When true, onPageStarted injects requireJs and bridgeJs into every page that starts loading;
     * it is set only through enableBridge.
     */
    private boolean mSupportBridge = false;
    /**
     * Gates onBackPressed, so history navigation on the back key happens only after
     * setBackMonitor(true).
     */
    private boolean mBackMonitor = false;

    public FHJScriptInstance mJSEngine;

    /**
     * Both scripts are read from assets once in init and reused for every page start.
     */
    String requireJs;
    String bridgeJs;
    /**
     * Shared between the thread running callBridge and the UI thread. It holds either the bridge
     * result text or the literal "null" marker, and is created lazily and reused for each call.
     */
    private StringBuffer bridgeResultStr; //存放bridge返回结果


    /**
     * Only mContext is set here. Methods that touch mSettings, mProgressBar or mJSEngine rely on
     * the two-argument constructor having run init.
     */
    public FHWebView(Context context) {
        super(context);
        mContext = context;
    }

    public FHWebView(Context context, FHJScriptInstance jsEngine) {
        super(context);
        init(context, jsEngine);
    }

    /**
     * Order matters: the progress bar must exist before setProgressColor reads its drawable, and
     * the clients are attached before the interfaces so page callbacks find them ready.
     */
    private void init(Context context, FHJScriptInstance jsEngine) {
        requireJs = FHFileUtil.getTextFromAssets("requireWebview.txt",
                jsEngine.getActivity());
        bridgeJs = FHFileUtil.getTextFromAssets("bridge.txt",
                jsEngine.getActivity());

        mContext = context;
        mJSEngine = jsEngine;

        mSettings = getSettings();
        mSettings.setDefaultTextEncodingName("UTF-8");
        // File URLs may be loaded, but script in them may not read other file URLs. LOAD_NO_CACHE
        // makes each load fetch content again rather than use the HTTP cache.
        mSettings.setAllowFileAccess(true);
        mSettings.setAllowFileAccessFromFileURLs(false);
        mSettings.setDomStorageEnabled(true);
        mSettings.setUseWideViewPort(true);
        mSettings.setNeedInitialFocus(false);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mSettings.setLoadWithOverviewMode(true);
        mSettings.setJavaScriptEnabled(true);
        mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        createProgressBar();
        setProgressColor(mProgressColor);

        FHWebChromeClient webChromeClient = new FHWebChromeClient();
        setWebChromeClient(webChromeClient);

        FHWebViewClient webViewClient = new FHWebViewClient();
        setWebViewClient(webViewClient);

        // Removes these three names if any were registered, before the view adds its own two
        // objects.
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        removeJavascriptInterface("searchBoxJavaBridge");

        addJavascriptInterface();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    private void createProgressBar() {
        // The bar is inflated with no parent and added as a child of this view, full width and 10
        // pixels high, so it sits over the page content.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mProgressBar = (ProgressBar) inflater.inflate(R.layout.fh_layout_horizontal_progress_bar, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10);
        addView(mProgressBar, params);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void addJavascriptInterface() {
        //添加NativePage
        addJavascriptInterface(new Object() {
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void executeScript(final String script) {
                // JavascriptInterface methods run off the UI thread, and getUrl must be read on
                // the UI thread, hence the post. The call returns to the page at once with no
                // result.
                post(new Runnable() {
                    @Override
                    public void run() {
                        String url = getUrl();
                        if (url == null || !url.startsWith("file://")) {
                            return;
                        }
                        // The script is handed to the global handler so the engine runs it on that
                        // handler's thread, not the UI thread.
                        FHApplicationInfoManager.getInstance().globalHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mJSEngine.executeScript(script, null);
                            }
                        });
                    }
                });
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            public void log(String str) {
                Log.e("SpriteWebviewLog", str);
            }
        }, "NativePage");

        //添加com
        addJavascriptInterface(new Object() {
            @SuppressWarnings("unused")
            @JavascriptInterface
            public String require(String componentName) {
                String require = componentName;
                // Aliases come from the config of the app whose ID the current page instance
                // holds.
                FHConfig config = FHApplicationInfoManager.getInstance().getApplicationInfoByAppId(mJSEngine.getActivity(), mJSEngine.pageInstance.getAppID()).getFHPageManager().getConfig();
                // The JS alias check runs second, so when a name appears in both maps the JS alias
                // value wins. For example, "x" mapped to "a" and to "b.js" returns "b.js".
                if (config.getComponentAliasMap().containsKey(componentName)) {
                    require = config.getComponentAliasMap().get(componentName);
                }
                if (config.getJsAliasMap().containsKey(componentName)) {
                    require = config.getJsAliasMap().get(componentName);
                }
                // A resolved name without ".js" is treated as a component. The singleton is built
                // from the original componentName, not the alias, and its trimmed JS text is
                // returned instead of a path.
                if (!require.endsWith(".js")) {
                    JavaScriptObject jsObj = mJSEngine.newSingletonComponent(componentName);
                    require = jsObj.toJSString();
                    require = require.trim();//过滤首尾的空格
                }
                return require;
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            public String preRequire(String jsFileName) {
                // The file name is resolved against the page's current directory and then read as
                // text for the same app.
                String filePath = FHFileUtil.getFilePathByBaseDir(jsFileName, mJSEngine.pageInstance.mCurrentDirPath, mJSEngine.pageInstance.getAppID(), mJSEngine.getActivity());
                String source = FHFileUtil.readText(filePath, mJSEngine.pageInstance.getAppID(), mJSEngine.getActivity());
                // In MessageFormat, doubled quotes yield one literal quote. So "m.js" gives
                // requireSprite.register('m.js', function(module, exports, requireSprite), and the
                // file source is then wrapped as the body of that module factory.
                String register = MessageFormat.format("requireSprite.register(''" + "{0}" + "'', function(module, exports, requireSprite)", jsFileName);
                String result = register + "{" + source + "});";
                return result;
            }

            @SuppressWarnings({"deprecation"})
            @JavascriptInterface
            public String callBridge(final String url) {
                // The buffer is cleared at the start of each call so a previous result cannot leak
                // into this one.
                if (bridgeResultStr == null) {
                    bridgeResultStr = new StringBuffer();
                }
                //清空内容
                bridgeResultStr.setLength(0);
                // The caller holds the lock while posting, and wait releases it. The UI runnable
                // can only enter its own synchronized block after the wait starts, so its notify
                // cannot fire before the caller is waiting. The wait is capped at 3000 ms.
                synchronized (bridgeResultStr) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (bridgeResultStr) {
                                // Only the app's own (file://) pages reach the bridge.
                                String pageUrl = getUrl();
                                // callWebviewBridge runs synchronously on the UI thread while the
                                // calling thread is blocked in wait.
                                String backVlue = pageUrl != null && pageUrl.startsWith("file://")
                                        ? FHV8Bridge.callWebviewBridge(url, FHWebView.this) : null;//同步执行
                                if (backVlue != null) {
                                    bridgeResultStr.append(backVlue);
                                } else {
                                    bridgeResultStr.append("null");//无返回值时以"null"标记
                                }
                                bridgeResultStr.notify();
                            }
                        }
                    });

                    try {
                        bridgeResultStr.wait(3000); //最多等待3秒
                    } catch (Exception e) {
                    } finally {
                        // Runs while the lock is still held, which notify requires.
                        bridgeResultStr.notify();//确保唤醒
                    }
                }
                // The "null" marker maps back to null, compared case-insensitively, so a bridge
                // result of "NULL" also becomes null. On timeout before the runnable runs, the
                // buffer is still empty and an empty string is returned.
                return (bridgeResultStr.toString().equalsIgnoreCase("null")) ? null : bridgeResultStr.toString();//超时为空或无返回值为空
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            public String newSingletonComponent(String componentName) {
                // Returns the component's JS text as is, without the trimming that require
                // applies.
                JavaScriptObject jsObj = mJSEngine.newSingletonComponent(componentName);
                return jsObj.toJSString();
            }
        }, "com");
    }

    public void setUrl(String url) {
        // The URL is resolved with no base directory. An empty result means nothing is loaded.
        String imagePath = FHFileUtil.getFilePathByBaseDir(url, null, mJSEngine.pageInstance.getAppID(), getContext());
        if (!TextUtils.isEmpty(imagePath)) {
            if (!imagePath.startsWith("http") && !imagePath.startsWith("https")) {
                imagePath = "file://" + imagePath;
            }
            loadUrl(imagePath);
        }
    }

    //是否校验SSL。true校验（出错时取消加载），false放过SSL错误。
    public void enableSSL(boolean isSSL) {
        mCheckSSL = isSSL;
    }

    //是否显示进度条
    public void enableProgressBar(boolean bool) {
        // onProgressChanged also reads this flag and keeps the bar hidden while it is false, even
        // as progress updates arrive.
        mEnableProgress = bool;
        int visibility = View.VISIBLE;
        if (!mEnableProgress) {
            visibility = View.GONE;
        }
        mProgressBar.setVisibility(visibility);
    }

    //设置进度条颜色
    public void setProgressColor(int color) {
        // Builds a new LayerDrawable from tileified copies of each layer. Only the progress and
        // secondaryProgress layers are clipped when they are bitmaps.
        mProgressColor = color;
        Drawable d = mProgressBar.getProgressDrawable();
        // A bar whose progress drawable is missing or not layered keeps its drawable; only the
        // stored colour changes.
        if (d == null || !(d instanceof LayerDrawable)) {
            return;
        }
        LayerDrawable background = (LayerDrawable) d;
        LayerDrawable newBg;
        int number = background.getNumberOfLayers();
        Drawable[] outDrawables = new Drawable[number];
        for (int i = 0; i < number; i++) {
            int id = background.getId(i);
            outDrawables[i] = tileify(background.getDrawable(i), mProgressColor, (id == android.R.id.progress || id == android.R.id.secondaryProgress));
        }
        newBg = new LayerDrawable(outDrawables);
        // The layer ids are copied over so ProgressBar can still find its progress layers by
        // android.R.id.progress and secondaryProgress.
        for (int i = 0; i < number; i++) {
            newBg.setId(i, background.getId(i));
        }
        mProgressBar.setProgressDrawable(newBg);
    }

    /**
     * Handles each drawable type differently. A gradient's fill is set fully transparent and the
     * colour is ignored. Clip and scale drawables get a SRC_OVER filter of the colour. A bitmap
     * becomes a rounded shape with a repeating shader and the same filter, wrapped in a horizontal
     * ClipDrawable from the start edge when clip is set. Any other type is returned unchanged.
     */
    private Drawable tileify(Drawable drawable, int color, boolean clip) {

        if (drawable instanceof GradientDrawable) {
            GradientDrawable d = (GradientDrawable) drawable;
            d.setColor(0x00000000);
            return d;
        } else if (drawable instanceof ClipDrawable) {
            ClipDrawable d = (ClipDrawable) drawable;
            d.setColorFilter(color, PorterDuff.Mode.SRC_OVER);
            return d;
        } else if (drawable instanceof ScaleDrawable) {
            ScaleDrawable s = (ScaleDrawable) drawable;
            s.setColorFilter(color, PorterDuff.Mode.SRC_OVER);
            return s;
        } else if (drawable instanceof BitmapDrawable) {
            final BitmapDrawable bitmap = (BitmapDrawable) drawable;
            final Bitmap tileBitmap = bitmap.getBitmap();

            final ShapeDrawable shapeDrawable = new ShapeDrawable(getDrawableShape());
            final BitmapShader bitmapShader = new BitmapShader(tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            shapeDrawable.getPaint().setShader(bitmapShader);
            shapeDrawable.setColorFilter(color, PorterDuff.Mode.SRC_OVER);

            if (clip) {
                return new ClipDrawable(shapeDrawable, Gravity.START, ClipDrawable.HORIZONTAL);
            } else {
                return shapeDrawable;
            }
        }
        return drawable;
    }

    private Shape getDrawableShape() {
        // Eight values give the x and y radius for each of the four corners, 5 pixels each. Null
        // inset arguments make the shape solid rather than a ring.
        final float[] roundedCorners = new float[]{5, 5, 5, 5, 5, 5, 5, 5};
        return new RoundRectShape(roundedCorners, null, null);
    }

    //webview是否可以放大缩小，是否显示缩放控件
    public void enableZoom(boolean canZoom) {
        // Zoom support, built-in zoom and the on-screen zoom controls are always switched
        // together.
        mCanZoom = canZoom;
        mSettings.setSupportZoom(mCanZoom);
        mSettings.setBuiltInZoomControls(mCanZoom);
        mSettings.setDisplayZoomControls(mCanZoom);
    }

    //按返回键时，如果网页有上一级操作，则调入上一级操作。(设置后，屏蔽页面回退)
    public void setBackMonitor(boolean bool) {
        // The page instance is pointed at this view even when bool is false. The page then routes
        // the back key here through backMonitor.
        mBackMonitor = bool;
        mJSEngine.pageInstance.mBackMonitorWebview = this;
    }

    //响应返回键的操作
    @Override
    public boolean backMonitor() {
        return onBackPressed();
    }

    /**
     * Returns true only when monitoring is on and history exists, consuming the key. Otherwise it
     * returns false so the caller handles the back press itself.
     */
    private boolean onBackPressed() {
        if (mBackMonitor) {
            if (canGoBack()) {
                goBack();
                return true; //消耗事件
            }
        }
        return false;
    }

    //enable add bridge
    public void enableBridge(boolean supportBridge) {
        mSupportBridge = supportBridge;
    }

    ///////////////////
    // COMMON METHOD //
    ///////////////////

    public void setClientListener(ClientListener listener) {
        // A null listener is ignored and the current one is kept, so once set a listener cannot be
        // cleared here.
        if (listener != null) {
            mClientListener = listener;
        }
    }

    //////////////////
    // CUSTOM CLASS //
    //////////////////

    interface ClientListener {
        public void onTitleChanged(String title, String url);

        public void onPageLoadReady();

        public void onPageLoadFailed();
    }

    /**
     * Reports loading progress and title changes for this view.
     */
    private class FHWebChromeClient extends WebChromeClient {
        /**
         * Starts as a placeholder so the first real page URL never matches it.
         */
        private String mLastUrl = "tmpUrl";

        /*
         * 进度条的更新状态
         */
        @Override
        public void onProgressChanged(WebView view, int progress) {
            String url = view.getUrl();
            //同一页面（含锚点跳转）不重复处理
            if (TextUtils.isEmpty(url) || !(url.contains(mLastUrl) && (url.indexOf("#") > 0 || url.equals(mLastUrl)))) {
                if (!TextUtils.isEmpty(url) && progress >= 100) { //进度达到100才触发

                    // Without a listener neither callback nor event fires, and mLastUrl is not
                    // updated, so a later page reaching 100 is not skipped.
                    if (mClientListener != null) {
                        mLastUrl = url;
                        mClientListener.onPageLoadReady();

                        //触发页面plusready事件
                        String scriptString = "var event = document.createEvent('HTMLEvents');"
                                + "var eventStr = 'plusready';"
                                + "event.initEvent(eventStr, false, true);"
                                + "document.dispatchEvent(event);";
                        // The plusready event is dispatched after onPageLoadReady, using the same
                        // executeScript path as the helpers.
                        executeScript(scriptString);
                    }
                }

                // Progress of 100 or more hides the bar; lower values show it again if hidden, so
                // a new navigation brings it back.
                if (mEnableProgress) {
                    if (progress >= 100) {
                        mProgressBar.setVisibility(View.GONE);
                    } else {
                        if (mProgressBar.getVisibility() == GONE) {
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                        mProgressBar.setProgress(progress);
                    }
                } else {
                    mProgressBar.setVisibility(View.GONE);
                }

                super.onProgressChanged(view, progress);
            } else {
                super.onProgressChanged(view, progress);
            }
        }

        /*
         * 标题变化时通知监听者
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            String url = view.getUrl();
            // The listener is told only when both the URL and the title are non-empty.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
                if (mClientListener != null) {
                    mClientListener.onTitleChanged(title, url);
                }
            }
        }
    }

    /**
     * Injects the helpers, applies the SSL policy, reports load errors and decides which
     * navigations stay in this view.
     */
    private class FHWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new document starts without earlier script state, so the helpers are injected
            // again on every page start.
            if (mSupportBridge) {
                //init require and bridge js
                executeScript(requireJs);
                executeScript(bridgeJs);
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Returns the default, so no request is intercepted.
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (!mCheckSSL) {
                handler.proceed();
            } else {
                handler.cancel();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This is the older error callback signature. The listener is told after the default
            // handling.
            super.onReceivedError(view, errorCode, description, failingUrl);

            if (mClientListener != null) {
                mClientListener.onPageLoadFailed();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 屏蔽 icloud相关控件点击动作
            // 屏蔽掉callbackurl字符
            boolean flag = true;
            // The two custom schemes and the fixed marker URL return true with nothing loaded,
            // which drops those navigations.
            if (TextUtils.indexOf(url, CALLBACK_SCHEME) == 0) {
            } else if (TextUtils.indexOf(url, STATE_SCHEME) == 0) {
            } else if (url.equalsIgnoreCase("x-mailcore-msgviewloaded:")) {
            } else {
                if (!TextUtils.isEmpty(url) && url.startsWith("intent://")) {
                    //intent:// 交给默认处理
                    flag = super.shouldOverrideUrlLoading(view, url);
                } else {
                    flag = true;
                    view.loadUrl(url);
                }
            }
            return flag;
        }
    }

    public void clearCache() {
        // Passing true also deletes the cache's disk files, not just in-memory entries.
        clearCache(true);
    }

    /////////////////////////////
    //  IFHWebView Interface  //
    ////////////////////////////


    @Override
    public void executeScript(String script) {
        // Uses evaluateJavascript when the SDK version is at least 18 and reflection finds the
        // public method. Otherwise the script runs as a javascript: URL, which gives no result
        // back.
        int sdk_version = android.os.Build.VERSION.SDK_INT;
        Method method = null;
        try {
            method = getClass().getMethod("evaluateJavascript", String.class, ValueCallback.class);
        } catch (NoSuchMethodException e) {
        }
        if (sdk_version >= 18 && method != null) {
            evaluateJavascript(script, null);
        } else {
            //不支持evaluateJavascript时通过loadUrl执行脚本
            loadUrl("javascript:" + script);
        }
    }

    @Override
    public FHJScriptInstance getScriptInstance() {
        // Is null when the one-argument constructor was used.
        return mJSEngine;
    }

    /**
     * These wrappers expose history navigation directly and, unlike backMonitor, do not depend on
     * mBackMonitor.
     */
    public boolean canBack() {
        return canGoBack();
    }

    public void back() {
        goBack();
    }

    public boolean canForward() {
        return canGoForward();
    }

    public void forward() {
        goForward();
    }
}

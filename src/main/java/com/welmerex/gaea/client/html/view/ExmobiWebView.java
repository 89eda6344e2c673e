/*
 * Wraps an Android WebView as a view in the host's page tree. The constructor reads the start
 * page, callback names and flags from the view's attributes. initView and initWebView then build
 * the WebView, its progress bar, settings, JavaScript interfaces and clients, and queue the start
 * URL on the UI handler. Each paint finds the visible clip of the nearest scrolling ancestor and
 * posts a layout update for the native WebView; when the page is covered, scrolling or animating,
 * it draws the page snapshot instead. Native code reaches the page through evaluateScript and DOM
 * events, and synchronous page calls wait on entries in syncCallbacks that onBridgeReturn fills.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.ClientConfig;
import com.welmerex.gaea.client.common.Graphics;
import com.welmerex.gaea.client.common.PageLifecycle;
import com.welmerex.gaea.client.common.Rectangle;
import com.welmerex.gaea.client.core.engine.HttpJob;
import com.welmerex.gaea.client.core.engine.PaintOptions;
import com.welmerex.gaea.client.core.engine.WebViewEvent;
import com.welmerex.gaea.client.core.engine.WindowManager;
import com.welmerex.gaea.client.core.view.PageContainer;
import com.welmerex.gaea.client.core.view.WindowView;
import com.welmerex.gaea.client.html.HtmlFramePage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.ViewAttributes;
import com.welmerex.gaea.client.html.model.ViewContext;
import com.welmerex.gaea.client.html.js.JSWebviewViewValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.parser.HtmlTextUtil;
import com.welmerex.gaea.client.mam.html5.Html5TitleBar;
import com.welmerex.gaea.client.util.AndroidUtils;
import com.welmerex.gaea.client.util.ColorUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.LogUtil;
import com.welmerex.gaea.client.view.SkinManager;
import com.welmerex.gaea.client.view.SkinStyle;
import com.welmerex.gaea.client.view.WaitingDialog;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class ExmobiWebView extends BaseView implements PageLifecycle {

	/**
	 * Compared in onKeyDown with the incoming gesture type to recognise the back key.
	 */
	private static final int KEYEVENT_BACK = 4;
	/**
	 * Sent by onPlusReady after the bridge scripts are injected, so page listeners for 'plusready'
	 * run only once those scripts are in place.
	 */
	private static final String PLUS_READY = "var e = document.createEvent('HTMLEvents');var evt = 'plusready';e.initEvent(evt, false, true);document.dispatchEvent(e);";
	
	
	public WebView webView;
	public String startUrl;
	public String startPageRaw;
	public boolean isLocalUrl;
	public boolean transparentBackground;
	
	/**
	 * Names of page-engine functions read from attributes; an empty string means none is
	 * configured, and onPlusReady checks for that before calling.
	 */
	String plusReadyFunction;
	String errorJsFunction;
	String titleJsFunction;
	String pageFinishJsFunction;
	
	String userAgentSuffix;
	

	/**
	 * Base URL for inline HTML in loadHtmlContent when baseUrl is empty, so relative references
	 * resolve against the file scheme.
	 */
	final String fileScheme = "file:";

	ProgressBar progressBar;
	private int progressColor; 
	
	WaitingDialog loadingDialog;
	boolean pageLoadNotified;
	
	boolean builtInZoom=false;
	boolean backMonitor=false;
	public boolean pushEnabled=false;
	public boolean showProgressBar=true;
	/**
	 * Set by onHidden and by the covered branch of paint, and cleared by sendWebViewInfo; while
	 * set, paint resends the view info on the next visible pass with no overlay.
	 */
	boolean needsRedraw=false;
	public boolean showErrorPage=false;
	public boolean rejectSslErrors=true;
	public boolean handleTelLinks=true;

	boolean allowPopups;
	private boolean supportMultipleWindows;
	private boolean keepHistory;
	
	/**
	 * Maps a call id to its CallResult. onBridgeReturn looks entries up with an autoboxed long, so
	 * keys must be stored as Long for a match.
	 */
	Hashtable syncCallbacks = new Hashtable();
	Html5TitleBar html5Page = null;
	long lastCallId = -1;
	
	ViewGroup parentView = null;
	View customView = null;
	WebChromeClient.CustomViewCallback customViewCallback = null;
	ExmobiWebChromeClient chromeClient;
	
	String pendingUrl = "";
	View errorView = null;
	boolean errorShown = false;

	String bridgeScript;
	String bridgeClientScript;
	String injectBrowserScript;
	private String htmlContent = "";
	/**
	 * Makes loadHtmlContent run once per view instance.
	 */
	boolean dataLoaded;
	
	public String baseUrl = "";
	private String fullUrl = "";
	/**
	 * Reused on every paint to hold the screen rectangle after clipping to visibleBounds, then
	 * handed to layoutWebView.
	 */
	private Rectangle tempBounds = new Rectangle();
	/**
	 * Filled by updateVisibleBounds; when no scrolling ancestor is found it keeps its previous
	 * value, which starts as a default Rectangle.
	 */
	private Rectangle visibleBounds = new Rectangle();
	private boolean isLocalFile = true;
	public HtmlPage ownerPage = null;
	public static boolean fullscreenActive = false;
	
	/**
	 * initProgressColor runs before loadConfig; both read this view's attributes, and loadConfig
	 * may also register the view as the page's back listener.
	 */
	public ExmobiWebView(ViewContext vc)
	{
		super(vc);
		initProgressColor();
		loadConfig();
	}
	
	private void initProgressColor()
	{
		// Default colour, used as the fallback when the skin style for this skin id, app id and
		// attribute 203 gives a "progress-color" value.
		progressColor = Color.parseColor("#00bf12");
		int collId = SkinManager.getInstance().getSkinId(this);
		String id = getAttributes().getString(203, "");
		SkinStyle cfg = SkinManager.getInstance().getStyle(collId, getPage().appId, id);
		if(cfg != null)
		{
			progressColor = ColorUtil.parseColor(cfg.attributes.getValue("progress-color"), progressColor);
		}
	}
	
	private void loadHtmlContent()
	{
		// The flag is set before any other check, so only the first call can load content; paint
		// calls this right after initWebView.
		if (dataLoaded) return;
		dataLoaded = true;
		
		// The first child's attribute 201 replaces the content read in loadConfig whenever a child
		// exists.
		if (children.size() > 0)
		{
			ViewContext propertyView = children.get(0);
			htmlContent = propertyView.attributes.getString(201, "");
		}
		
		if(htmlContent!=null&&htmlContent.length()>0&&webView!=null){
			
			// Content is loaded only when HtmlTextUtil.getText gives a non-empty result for it.
			if(!HtmlTextUtil.getText(htmlContent).equals(""))
			{
				if (baseUrl != null && baseUrl.length() > 0)
				{
					webView.loadDataWithBaseURL(baseUrl, htmlContent, "text/html", "utf-8", null);
				}
				else 
				{
					webView.loadDataWithBaseURL(fileScheme, htmlContent, "text/html", "utf-8", null);
				}
				webView.invalidate();
			}
		}
	}

	/**
	 * Looks up the page view named "html5title" and caches it in html5Page; callers check
	 * html5Page for null before calling, so the lookup repeats only while nothing is found.
	 */
	final void findHtml5Page()
	{
		
		BaseView rootView = getPage().findView("html5title");
		if (rootView != null)
			html5Page = (Html5TitleBar) rootView;
	}
	
	/**
	 * Each interface object holds this view, and each name becomes a global object the page's
	 * JavaScript can call.
	 */
	private void registerJsInterfaces() {
		webView.addJavascriptInterface(new SignedDataBridge(this), "CSII");
		webView.addJavascriptInterface(new ScriptJsBridge(this), "nativePage");
		webView.addJavascriptInterface(new StorageJsBridge(this), "adapterCache");
		webView.addJavascriptInterface(new SyncCallJsBridge(this), "NativeBridge");
		webView.addJavascriptInterface(new LogJsInterface(this), "Log");
	}
	
	/**
	 * Reports whether the current top page of window 0 hides this view's page. For a frame page,
	 * that is true only when the main, left and right pages are all present and none of them is
	 * ownerPage. For any other page, it is true when the page differs from ownerPage. A missing
	 * window, container or page gives false.
	 */
	private boolean isOtherPageShowing() {
		boolean isHiddenByOtherPage = false;
		WindowView w = (WindowView) WindowManager.getInstance()
				.getWindow(0);
		if (w != null) {
			PageContainer topPage = w.getPageContainer();
			if (topPage != null) {
				HtmlPage section = topPage.getCurrentPage();
				if (section instanceof HtmlFramePage) {
					if (section.mainPage != null
							&& section.mainPage != this.ownerPage) {
						if (section.leftPage != null) {
							if (section.leftPage != this.ownerPage
									&& section.rightPage != null
									&& section.rightPage != this.ownerPage) {
								isHiddenByOtherPage = true;
							}
						}
					}
				} else if (section != null && section != this.ownerPage) {
					isHiddenByOtherPage = true;
				}
			}

		}
		return isHiddenByOtherPage;
	}
	
	// Takes the visible area of the nearest scrolling ancestor, which clips the web view.
	private void updateVisibleBounds()
	{
		// Only the first matching ancestor counts. Type 3 is read as a ScrollContainer; the other
		// listed types are read as ScrollView2 when they are one, and otherwise cast to ScrollBox.
		BaseView v = this.getParentView();
		while (v != null)
		{
			int type = v.getViewType();			
			if (type == 3 || type == 14 
					|| type == 15 || type == 22 
					|| type == 23 || type == 32
					)
			{
				if (type == 3)
				{
					ScrollContainer s = (ScrollContainer) v;
					visibleBounds.set(s.getVisibleRect());
				}
				else if (v instanceof ScrollView2)
				{
					ScrollView2 sv = (ScrollView2) v;
					visibleBounds.set(sv.visibleRect);
				}
				else
				{
					ScrollBox sv = (ScrollBox) v;
					visibleBounds.set(sv.visibleRect);
				}

				break;
			}
			
			v = v.getParentView();
		}
	}
	
	/**
	 * Dismisses and then cancels the dialog, swallowing any exception. Clearing the field lets the
	 * next showLoadingDialog create a fresh dialog.
	 */
	final void dismissLoadingDialog() {
		try {
			if (this.loadingDialog != null) {
				this.loadingDialog.dismiss();
				this.loadingDialog.cancel();
				this.loadingDialog = null;
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Mutates the layer in place and returns the same instance. Gradient layers get colour 0,
	 * making them fully transparent, and clip layers, the filled part of the bar, get
	 * progressColor through an SRC_OVER filter. Any other drawable type is returned untouched.
	 */
	private Drawable tintProgressDrawable(Drawable drawable, boolean coloronly) {
		if (drawable instanceof GradientDrawable)
		{
			((GradientDrawable)drawable).setColor(0x00);
		}
		else if (drawable instanceof ClipDrawable)
		{
			((ClipDrawable)drawable).setColorFilter(progressColor, PorterDuff.Mode.SRC_OVER);
		}
		
		return drawable;
	}
	
	
	/**
	 * The WebView is made visible even when another page covers this one; only the layout update
	 * is skipped in that case, and it is posted to the UI handler rather than applied here.
	 */
	private void layoutWebView(final Rectangle tempBounds)
	{
		if (webView != null && webView.getVisibility() != View.VISIBLE)
			webView.setVisibility(View.VISIBLE);
		
		if (!isOtherPageShowing())
		{
			AndroidUtils.uiHandler.post(new LayoutRectUpdater(this, tempBounds));
		}
	}
	
	/**
	 * Creates at most one dialog at a time; cancelling it passes the download task and URL to
	 * DownloadCancelListener.
	 */
	void showLoadingDialog(final FileDownloadTask sp,
			final String url) {
		if (this.loadingDialog == null) {
			loadingDialog = new WaitingDialog(AppContext.getContext());
			loadingDialog
					.setOnDismissListener(new DialogDismissListener(this));
			loadingDialog
					.setOnCancelListener(new DownloadCancelListener(this, sp, url));
			loadingDialog.show();
		}
	}
	
	
	public void dispatchMenuMonitor()
	{
		String cmd = "var e = document.createEvent('HTMLEvents');var evt = 'menumonitor';e.initEvent(evt, false, true);document.dispatchEvent(e);";
		evaluateScript(cmd);
	}
	
	/**
	 * Injects the scripts, then calls the configured page-engine function, then fires 'plusready',
	 * so both handlers see the bridge. Failures of the callback are ignored, and failures of the
	 * event are logged.
	 */
	void onPlusReady()
	{
		injectScripts();
		
		try {
			JScript interpreter = getPage().jsEngine;
			if (null != interpreter && plusReadyFunction != null && plusReadyFunction.length() > 0) {
				interpreter.callJSFunction(plusReadyFunction);
			}
        } catch (Exception e) {
        }
        
        try {
        	evaluateScript(PLUS_READY);
        } catch(Exception e) {
        	LogUtil.error(e.getMessage());
        }
	}
	
	/**
	 * The title bar's isInjectBridge setting, when that view exists, overrides the page's
	 * injectBridge flag. The browser script is always injected, and the bridge script goes in
	 * before its client script.
	 */
	void injectScripts()
	{
		boolean injectBridgeScript = getPage().injectBridge;
		if (html5Page == null)
			findHtml5Page();
		
		if (html5Page != null)
			injectBridgeScript = html5Page.isInjectBridge();
		
		evaluateScript(injectBrowserScript);
		if (injectBridgeScript)
		{
			evaluateScript(bridgeScript);
			evaluateScript(bridgeClientScript);
		}
	}
	
	/**
	 * Removes an error view that is already showing so it is never added twice. The body is
	 * blanked, and the error layout is added to the WebView's parent with the WebView's own
	 * AbsoluteLayout params, so it covers the same area. The parent must be a ScreenView.
	 */
	protected void showErrorPage()
	{
		if (errorShown)
		{
			hideErrorPage();
		}
		
		if (webView != null)
		{
			webView.loadUrl("javascript:document.body.innerHTML=\"" + "" + "\"");
			ScreenView inner = (ScreenView) webView.getParent();
			createErrorView();
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) webView.getLayoutParams();
			errorView.setVisibility(View.VISIBLE);
			inner.addView(errorView, lp);
			errorShown = true;		
		}
	}
	
	/**
	 * Returns true only when a history step was taken; it also closes any loading dialog and error
	 * page. webView must already exist.
	 */
	public boolean goBackIfPossible() {	
		dismissLoadingDialog();
		boolean back = false;
		if (webView.canGoBack()) {
			webView.goBack();
			hideErrorPage();
			back = true;
		}
		return back;
	}
	
	/**
	 * The error view is kept after removal, so createErrorView reuses it on the next
	 * showErrorPage.
	 */
	public void hideErrorPage() {
		if (errorView != null)
		{
			errorView.setVisibility(View.GONE);
			ScreenView parent = (ScreenView)webView.getParent();
			
			errorShown = false;
			parent.removeView(errorView);
		}
	}
	
	/**
	 * Inflates the error layout only once. The retry button runs a ContentReloader for this view.
	 * Setting a null click listener on the root still makes it clickable in Android, so taps on
	 * the error layout are consumed there.
	 */
	protected void createErrorView()
	{
		if (errorView == null)
		{
			errorView = View.inflate(AppContext.getContext(), AndroidUtils.getResId(AppContext.getContext(), "R.layout.exmobi_mam_html5_activity_error"), null);
			Button retry = (Button) errorView.findViewById(AndroidUtils.getResId(AppContext.getContext(), "R.id.exmobi_mam_html5_fail_refresh_button_error"));
			final ContentReloader reloader = new ContentReloader(this);
			retry.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { reloader.run(); } });
			
			errorView.setOnClickListener(null);
		} 
	}
	
	public void onDestroyPage() {
		dismissLoadingDialog();
		
		String cmd = "var e = document.createEvent('HTMLEvents');var evt = 'ondestroy';e.initEvent(evt, false, true);document.dispatchEvent(e);";
		evaluateScript(cmd);
		LogUtil.info("ExmobiWebView", "ondestory");
	}
	
	/**
	 * Passing true also removes the WebView's disk cache files.
	 */
	public void clearWebCache(){
		webView.clearCache(true);
	}
	
	/**
	 * Nothing is sent before the WebView exists; the same guard applies to dispatchOnStop.
	 */
	public void dispatchOnStart() {
		if (webView != null) {
			String cmd = "var e = document.createEvent('HTMLEvents');var evt = 'onstart';e.initEvent(evt, false, true);document.dispatchEvent(e);";
			evaluateScript(cmd);
			LogUtil.info("ExmobiWebView", "onStart");
		}
	}

	public void dispatchOnStop() {
		if (webView != null) {
			String cmd = "var e = document.createEvent('HTMLEvents');var evt = 'onstop';e.initEvent(evt, false, true);document.dispatchEvent(e);";
			evaluateScript(cmd);
			LogUtil.info("ExmobiWebView", "onStop");
		}
	}
	
	@Override
	public int measureWidth(int whichWidth, Context c) {
		int value = 0;
		int lastMaxWidth = this.maxWidth;
		int lastPreferredWidth = this.preferredWidth;

		switch (whichWidth) {
		case 0: {
			this.maxWidth = AndroidUtils.getScreenWidth();
			BaseView in = this.getParentView();
			if(in instanceof ListPage){
				in = in.getParentView();
			}
			if (in != null && in instanceof ScrollContainer) {
				this.maxWidth -= ((ScrollContainer) in).padding.right
						+ ((ScrollContainer) in).padding.left;
			}
			if (lastMaxWidth != this.maxWidth) {
				this.layoutValid = false;
			}
			value = maxWidth;
		}
			break;
		case 1: {
			this.preferredWidth = this.getContentWidth(false);
			BaseView in = this.getParentView();
			if(in instanceof ListPage){
				in = in.getParentView();
			}
			if (in != null && in instanceof ScrollContainer) {

				this.preferredWidth -= ((ScrollContainer) in).padding.right
						+ ((ScrollContainer) in).padding.left;
			}
			int leftoffset = style.getLeftOffset(0, 0, 0);
			int rightoffset = style.getRightOffset(0, 0, 0);
			this.preferredWidth -= leftoffset;
			this.preferredWidth -= rightoffset;
			if (lastPreferredWidth != this.preferredWidth) {
				this.layoutValid = false;
			}
			value = preferredWidth;
		}
			break;
		}
		return value;
	}

	@Override
	public void setBounds(int left, int top, int width,int height, Context c) {

		super.setBounds(left, top, width, height, c);
	}
	
	/**
	 * Stores the returned string in the waiting CallResult and wakes one thread waiting on it. The
	 * waiter must wait inside synchronized(lock) for notify to reach it. An unknown id is only
	 * logged.
	 */
	public void onBridgeReturn(long callId, String retStr) {
		LogUtil.debug("webviewtest", "HtmlView----jsFunction_bridgeReturnStr callId:" + callId + " retValue:" + retStr);
		
		CallResult lock = (CallResult) syncCallbacks.get(callId);
		if (lock != null) {
			synchronized (lock) {
				
				lock.retValue = retStr;

				lock.notify();
			}
		} else {
			LogUtil.info(
					"webviewtest",
					" HtmlView----jsFunction_bridgeReturnStr can not find sync lock, callid is "
							+ callId);
		}
	}
	
	/**
	 * Calls the named page-engine function with a wrapper for this view, the call id and the seven
	 * parameters in order; nothing happens when the page has no engine.
	 */
	public void callJsOnUiThread(long callId, String methodId, String parameter1,
			String parameter2, String parameter3, String parameter4,
			String parameter5,String parameter6,String parameter7) {
		LogUtil.debug("webviewtest","HtmlView----_call_retStr_uithread " + parameter1 + ","+ parameter2 + "," + parameter3 + "," +
				parameter4 + "," + parameter5 + "," + parameter6 + "," + parameter7 + ", thread is " + Thread.currentThread().getId());
				
		JScript executer = getPage().jsEngine;
		if (executer != null) {
			JSWebviewViewValue p = new JSWebviewViewValue();
			p.setView(this);
			executer.callJSFunction(methodId, new Object[]{p, Long.valueOf(callId), parameter1, parameter2, parameter3, parameter4, parameter5, parameter6, parameter7});
		}
	}
	
	
	/**
	 * Builds the WebView once and wires everything the page needs before the first load. The
	 * progress bar is added inside the WebView as a hidden strip 3 pixels tall, with its layers
	 * tinted in place. Settings turn on JavaScript, DOM storage and file access, but not file
	 * access from file URLs. An IllegalStateException is logged and can leave the view partly set
	 * up.
	 */
	public void initWebView(Context rc) {
		try {
			webView = new ExmobiInnerWebView(this, rc);
			
			if (transparentBackground)
			{
				webView.setBackgroundColor(0);
			}
			
			LayoutInflater inflater = (LayoutInflater) rc.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			progressBar = (ProgressBar)inflater.inflate(AndroidUtils.getResId(rc, "R.layout.exmobi_progressbar_webview"), null);
			Drawable progressDrawable = progressBar.getProgressDrawable();
			if (progressDrawable != null && progressDrawable instanceof LayerDrawable)
			{
				LayerDrawable  drawables = (LayerDrawable) progressDrawable;
				int layerNumber = drawables.getNumberOfLayers();
				Drawable[] drawableList = new Drawable[layerNumber];
				for (int i = 0; i < layerNumber; i++)
				{
					int id = drawables.getId(i);
					Drawable drawableLayer = drawables.getDrawable(i);
					drawableLayer = tintProgressDrawable(drawableLayer, id == android.R.id.progress || id == android.R.id.secondaryProgress);
					drawableList[i] = drawableLayer;
				}
			}
			
			FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 3);
			webView.addView(progressBar, progressParams);
			progressBar.setVisibility(View.GONE);
			
			webView.setId(viewId);
			WebSettings settings = webView.getSettings();
			settings.setDefaultTextEncodingName("UTF-8");
			settings.setJavaScriptEnabled(true);
			settings.setAllowFileAccess(true);
			settings.setDomStorageEnabled(true);
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setSupportZoom(true);
			settings.setUseWideViewPort(true);

			if(supportMultipleWindows){
				settings.setSupportMultipleWindows(true);
			}else{
				settings.setSupportMultipleWindows(false);
			}
			
			if (html5Page == null)
				findHtml5Page();
			
			if(html5Page != null){
				builtInZoom = html5Page.isBuiltInZoom();
			}
			settings.setBuiltInZoomControls(builtInZoom);
			settings.setNeedInitialFocus(false);
			settings.setDefaultTextEncodingName("utf-8");
			settings.setJavaScriptCanOpenWindowsAutomatically(true);

			// The user agent becomes the default string plus a client token with
			// ClientConfig.clientVersion, then " Network/" with the network type, then the
			// configured suffix if there is one.
			String appendUserAgent = settings.getUserAgentString() + " ExMobi/";
			ClientConfig.getInstance();
			appendUserAgent = appendUserAgent + ClientConfig.clientVersion;
			appendUserAgent = appendUserAgent + " Network/" + AndroidUtils.getNetworkType(rc);
			
			if (userAgentSuffix != null && userAgentSuffix.length() > 0)
				appendUserAgent = appendUserAgent + " " + userAgentSuffix;
			
			settings.setUserAgentString(appendUserAgent);
			
			settings.setLoadWithOverviewMode(true);
			
			registerJsInterfaces();

			// The load is posted, not run here, so when this method runs on the UI thread, the
			// clients set below are in place before it starts.
			loadUrlOnUi(startUrl);
						
			webView.setWebViewClient(new ExmobiWebViewClient(this));
			webView.setWebChromeClient(new ExmobiWebChromeClient(this));
			
			// Each setWebChromeClient call replaces the previous one, so the instance kept in
			// chromeClient is the one the WebView uses.
			chromeClient = new ExmobiWebChromeClient(this);
			webView.setWebChromeClient(chromeClient);

			{
			   // Removes JavaScript interfaces that some platform versions add to every WebView by
			   // default.
			   webView.removeJavascriptInterface("accessibility");
			   webView.removeJavascriptInterface("accessibilityTraversal");
			   webView.removeJavascriptInterface("searchBoxJavaBridge");
			}
			
			settings.setSavePassword(false);

			webView.setDownloadListener(new WebDownloadListener(this, rc));
			
		} catch (IllegalStateException e) {
			LogUtil.info("HtmlView", "init web  ");
			LogUtil.error(e.getMessage());
		}
	}
	
	/**
	 * The first paint after invalidation creates the WebView if needed, loads any inline HTML,
	 * sends the view info and registers with window 0. Later paints take the native path when the
	 * page is shown, not hidden, has no overlay and is not scrolling or animating, or when no
	 * snapshot exists. They return early if another non-transparent page is active.
	 */
	@Override
	public void paint(Graphics g, Rectangle screen, Context rc,
			PaintOptions gd) {

		bounds.set(screen);

		if (!layoutValid) {
			if (webView == null) {
				initWebView(rc);
			}
			getPage().getSnapshot(screen);
			loadHtmlContent();
			
			this.sendWebViewInfo();
			WindowView w = (WindowView) WindowManager.getInstance()
					.getWindow(0);
			w.registerView(this);
			this.layoutValid = true;
		}
		
		updateVisibleBounds();
		
		HtmlPage ownerSection = getPage();
		if (!(((WindowView) WindowManager.getInstance().getWindow(0)).getPageContainer().getCurrentPage() instanceof HtmlFramePage)) {
				if(ownerSection.popup){
				}
			}

			if (((!getPage().backgrounded) && (!isHidden()) 
					&& ownerSection.overlayView == null) && !gd.scrolling && !ownerSection.animating || getPage().getSnapshot(screen) == null) {

				HtmlPage activeSection = getPage().pageContainer.getCurrentPage();
				if (activeSection != null && 
						activeSection instanceof HtmlFramePage) {
					activeSection = ((HtmlFramePage) activeSection).getActivePage();
				} 
				
				if (activeSection != null && activeSection != getPage() && !activeSection.transparent) {
					return;
				}

				if (webView.getVisibility() == View.GONE || webView.getVisibility() == View.INVISIBLE)
				{
					this.sendWebViewInfo();
				}
				
				if (needsRedraw && getPage().overlayView == null)
					this.sendWebViewInfo();
				
				if (getPage().getPageView() != null && webView != null) {
					ownerSection.activeWebView = this;
					
					// Only one edge is clipped per paint. For example, a screen rect at y 100 with
					// height 500 and a clip at y 150 with height 400 gives y 150 and height 450. A
					// screen rect at y 200 with height 500 and a clip at y 0 with height 600 keeps
					// y 200 and gives height 400.
					Rectangle clipBounds = new Rectangle(visibleBounds);
					
					// keep the web view inside the visible area of its scrolling ancestor
					if (screen.y < clipBounds.y)
					{
						tempBounds.set(screen);
						tempBounds.height = screen.y + screen.height - clipBounds.y;
						tempBounds.y = clipBounds.y;
					}
					else if (screen.y + screen.height > clipBounds.y + clipBounds.height)
					{
						tempBounds.set(screen);
						tempBounds.height = clipBounds.y + clipBounds.height - screen.y;
					}
					else
					{
						tempBounds.set(screen);
					}
					
					AbsoluteLayout.LayoutParams lp = null;
					if (webView.getLayoutParams() != null)
					{
						lp = (AbsoluteLayout.LayoutParams) webView.getLayoutParams();

					}
					
					// A layout is posted when the params are missing or match the clipped rect but
					// clipping changed the rect, or when the params differ from the clipped rect.
					if (lp == null || tempBounds.sameAs(new Rectangle(lp.x, lp.y, lp.width, lp.height)))
					{
						if (!tempBounds.sameAs(screen))
						{
							layoutWebView(tempBounds);
						}
					}
					else
					{
						layoutWebView(tempBounds);
					}
					
					// Left and right slides force a layout on every paint so the WebView follows
					// the animation.
					if (ownerSection.slideDirection.length() > 0)
					{
						if(ownerSection.slideDirection.equals("right") || ownerSection.slideDirection.equals("left"))
							layoutWebView(tempBounds);
					}

				}else{
					// Without a page view yet, paint is retried after 500 ms.
					AndroidUtils.uiHandler.postDelayed(new RetryPaintTask(this), 500);
				}
			}
			
			else {
				// Covered or moving state: page drawing is turned off and the snapshot is painted
				// in the WebView's place, and needsRedraw makes the next visible paint resend the
				// view info.
				if (ownerSection.overlayView == null) {

					needsRedraw = true;
					getPage().getPageView().setDrawingEnabled(false);

					if(getPage().getSnapshot(screen) != null)
						g.drawImage(getPage().getSnapshot(screen), screen);
				} 
			}
	}
	
	/**
	 * Resolves the progress colour through the style, marks every ListPage ancestor and the owning
	 * page as holding a web view, registers with window 0 and builds the WebView, so paint's own
	 * initWebView call runs only if webView is still null.
	 */
	@Override
	public void initView(BaseView parent, Context rc) {
		super.initView(parent, rc);
		
		
		progressColor = this.style.resolveColor(progressColor, false);
		WindowView w = (WindowView) WindowManager.getInstance()
				.getWindow(0);
		ownerPage = getPage();
		BaseView ancestor = getParentView();
		while(ancestor != null){
			if(ancestor instanceof ListPage){
				((ListPage)ancestor).containsWebView = true;
			}
			ancestor = ancestor.getParentView();
		}
		ownerPage.hasWebView = true;
		w.registerView((BaseView) this);
		initWebView(rc);
		
		if(isFocusable() != false){
			ownerPage.webViewFocusable = true;
		}
		if(keepHistory){
			ownerPage.keepHistory = true;
		}
	}
	
	
	/**
	 * Null or empty URLs are ignored; the load runs later on the UI handler.
	 */
	public void loadUrlOnUi(final String url) {
		if (url != null && url.length() > 0) {
			AndroidUtils.uiHandler.post(new LoadUrlTask(this, url));
		}
	}
	
	
	@Override
	public void setAttribute(String key, Object v, int invalidate) {
	}

	
	@Override
	public boolean onHttpJob(HttpJob httpjob) {
		return true;
	}
	
	/**
	 * Only hiding has an immediate effect; showing just sets the flag, and the WebView returns on
	 * the next paint.
	 */
	@Override
	public void setVisible(boolean va) {
		this.visible = va;
		if (!va) {
			onHidden();
		}
	}

	@Override
	public boolean onKeyDown(int gestureType, Context rc) {

		if (gestureType == KEYEVENT_BACK &&  backMonitor){
			String cmd = "var e = document.createEvent('HTMLEvents');var evt = 'backmonitor';e.initEvent(evt, false, true);document.dispatchEvent(e);";
			evaluateScript(cmd);	
			return true;
		}

		return false;
	}
	
	/**
	 * Here isLocalUrl comes from AndroidUtils.isLocalPath, unlike the substring test in
	 * loadConfig; the PageLoader is posted only when the raw URL is non-empty.
	 */
	public void setStartUrl(String url)
	{
		startUrl = resolveUrl(url);
		isLocalUrl = AndroidUtils.isLocalPath(startUrl);
		
		if(url != null && url.length() > 0)
		{
			AndroidUtils.uiHandler.post(new PageLoader(this));
		}
	}
		
	@Override
	public boolean refresh(boolean dataChanged) {
		if (dataChanged) {
			if (getPage().getPageView() != null && webView != null) {
				webView.reload();
			}
		}
		return true;
	}
	
	@Override
	public int getTagType() {
		return 147;
	}
	
	@Override
	public void release() {
		if (getPage().backListener == this)
		{
			getPage().backListener = null;
		}
		
		bounds = null;
		visibleBounds = null;
		AndroidUtils.getMainHandler().postDelayed(new WebViewDestroyer(this), 100);
	}	
	
	@Override
	public void onHidden() {
		needsRedraw = true;
		if (getPage().getPageView() != null) {
			getPage().getPageView().setDrawingEnabled(false);
		}
	}

	public void executeScript(String script) {
		evaluateScript(script);
	}

	@Override
	public String getViewName() {
		return viewName;
	}
	
	/**
	 * Renders the WebView into the page snapshot canvas when the page is in the foreground and a
	 * canvas exists.
	 */
	public void drawWebView(){
		if(!getPage().backgrounded){
			Canvas canvas = getPage().getSnapshotCanvas((Rectangle) null);
			if(canvas != null){
				webView.draw(getPage().getSnapshotCanvas((Rectangle) null));
			}
		}
	}
	
	public void hideWebView(){
		webView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void dispose() {
	    super.dispose();
	}
	
	/**
	 * Forces the WebView visible, then sends its instance, full URL, local-file flag, view id and
	 * current bounds in a WebViewEvent through AppContext, and clears needsRedraw.
	 */
	public void sendWebViewInfo() {
		if(webView != null && webView.getVisibility() != View.VISIBLE){
			webView.setVisibility(View.VISIBLE);
		}
		WebViewEvent event = new WebViewEvent();
		HtmlView.WebViewInfo info = new HtmlView.WebViewInfo();
		info.webView = webView;
		info.fullUrl = fullUrl;
		info.isLocalFile = isLocalFile;
		info.viewId = this.viewId;
		event.bounds.set(this.bounds);
		event.data = info;
		AppContext.getInstance().dispatchEvent(this, event , getPage());
		needsRedraw = false;
	}
	
	public static ValueCallback uploadMessage = null;
	public static ValueCallback uploadMessageAboveL = null;
	
	/**
	 * Uses evaluateJavascript, with its result discarded, when the SDK level is at least 18 and
	 * reflection finds the method; otherwise it falls back to loading a "javascript:" URL.
	 */
	void evaluateScript(String script) {

        int sdkInt = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
        Method method = null;
        try {
			method = webView.getClass().getMethod(
					"evaluateJavascript", String.class,
					ValueCallback.class);
		} catch (NoSuchMethodException e) {

		}
		
		if (sdkInt >= 18 && method != null) {
			webView
					.evaluateJavascript(script, null);
		} else {
			webView.loadUrl("javascript:" + script);
		}

    }
	
	void loadConfig() {
		bridgeScript =  FileUtil.readAsset("data/sys/bridge", AppContext.getContext());
		bridgeClientScript =  FileUtil.readAsset("data/sys/bridgeclient", AppContext.getContext());
		injectBrowserScript =  FileUtil.readAsset("data/sys/injectBrowser", AppContext.getContext());
		
		ViewAttributes cfg = getAttributes();
		
		
		transparentBackground = cfg.getBoolean(829, false);
		rejectSslErrors = cfg.getBoolean(853, rejectSslErrors);
				
		handleTelLinks = cfg.getBoolean(861, handleTelLinks);
		viewName = cfg.getString(228, "");
		builtInZoom = cfg.getBoolean(734, false);

		styleClass = cfg.getString(200, "");
		startPageRaw = cfg.getString(288, "");
		
		plusReadyFunction = cfg.getString(806, "");
		errorJsFunction = cfg.getString(831, "");
		titleJsFunction = cfg.getString(832, "");
		
		showErrorPage = cfg.getBoolean(848, false);
		pageFinishJsFunction = cfg.getString(869, "");
		userAgentSuffix = cfg.getString(871,  "");
		
		allowPopups = cfg.getBoolean(872, false);
		supportMultipleWindows = cfg.getBoolean(873, false);
		keepHistory = cfg.getBoolean(874, false);
		
		startUrl = resolveUrl(startPageRaw);
		if (startUrl.contains("http") || startUrl.contains("cache@")) {
			isLocalUrl = false;
		} else {
			isLocalUrl = true;
		}
		
		htmlContent = cfg.getString(201, "");
		backMonitor = cfg.getBoolean(800, false);
		pushEnabled = cfg.getBoolean(811, false);
		showProgressBar = cfg.getBoolean(817, true);
		
		if (backMonitor)
			this.getPage().backListener = this;
	}
	
	/**
	 * Strips line breaks and escapes single quotes, then inserts the text verbatim as the call
	 * argument, so it must already be a valid JavaScript expression. For example, {"a":"it's"}
	 * becomes Bridge.bridgeNotify({"a":"it\'s"});.
	 */
	public void bridgeNotify(String notifyParameters) {
		notifyParameters = notifyParameters.replace("\n", "");
		notifyParameters = notifyParameters.replace("\r", "");
		notifyParameters = notifyParameters.replace("'", "\\'");

		LogUtil.debug("webviewtest", "HtmlView----jsFunction_bridgeNotify notifyParameters:" + notifyParameters);
		String javaScript = "Bridge.bridgeNotify(" + notifyParameters + ");";
		LogUtil.debug("webviewtest", " HtmlView----jsFunction_bridgeNotify call js: " + javaScript);
		evaluateScript(javaScript);
	}
	
	/**
	 * Backslashes are escaped first so the escapes added afterwards are not doubled. Nothing is
	 * sent unless pushEnabled is set. For example, the value a"b becomes fhwebviewonpush('a\"b')
	 * inside a single-quoted literal.
	 */
	public void pushToJs(final String value) {
		if (pushEnabled) {
			StringBuffer sb = new StringBuffer();
			String content = value;
			content = content.replace("\\", "\\\\");
			content = content.replace("\"", "\\\"");
			content = content.replace("'", "\\'");
			content = content.replace("\r", "");
			content = content.replace("\n", "");
			sb.append("javascript:");
			sb.append("fhwebviewonpush('") ;
			sb.append(content).append("')");
			evaluateScript(sb.toString());
		}
	}
}

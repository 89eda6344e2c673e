// Stand-in for the gaea engine's application context (the engine core is not available). It keeps
// the current Android context and the popup web view lists, and places a page's web views in the
// page's root layout when they report their bounds; other engine events are dropped.
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.common.Rectangle;
import com.welmerex.gaea.client.core.action.ViewEvent;
import com.welmerex.gaea.client.core.engine.WebViewEvent;
import com.welmerex.gaea.client.graphics.Graphics;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.BaseView;
import com.welmerex.gaea.client.html.view.HtmlView;
import com.welmerex.gaea.client.html.view.ImageCache;

import java.util.ArrayList;
import java.util.List;

public class AppContext {

	public static Context context;
	public static Application application;
	public static String clientVersion = "";
	public static boolean isEngineMode;
	public static ImageCache images = ImageCache.getInstance();

	private static final AppContext INSTANCE = new AppContext();
	private static final ArrayList<WebView> popupWebViews = new ArrayList<WebView>();
	private static final List<View> popupLayouts = new ArrayList<View>();
	private static final AppManager appManager = new AppManager();
	private static final Graphics graphics = new Graphics(null);

	public static class AppManager {
		public void clear(Context context, boolean exit) {
		}
	}

	public static AppContext getInstance() {
		return INSTANCE;
	}

	public static Context getContext() {
		return context;
	}

	public static Context getCurrentContext() {
		return context;
	}

	public static Activity getActivity() {
		return context instanceof Activity ? (Activity) context : null;
	}

	public static Activity getCurrentActivity() {
		return getActivity();
	}

	public static Graphics getGraphics() {
		return graphics;
	}

	public static ArrayList<WebView> getPopupWebViews() {
		return popupWebViews;
	}

	public static ArrayList<WebView> getChildWebViews() {
		return popupWebViews;
	}

	public static List<View> getPopupLayouts() {
		return popupLayouts;
	}

	public static List<View> getChildWebviewHolders() {
		return popupLayouts;
	}

	public static AppManager getAppManager() {
		return appManager;
	}

	public void dispatchEvent(BaseView view, WebViewEvent event, HtmlPage page) {
		if (page == null || !(event.data instanceof HtmlView.WebViewInfo))
			return;
		ViewGroup root = page.getRootLayout();
		WebView web = ((HtmlView.WebViewInfo) event.data).webView;
		if (root == null || web == null)
			return;
		Rectangle r = event.bounds;
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(r.width, r.height, r.x, r.y);
		if (web.getParent() == null)
			root.addView(web, lp);
		else if (web.getParent() == root)
			web.setLayoutParams(lp);
	}

	public void updatePage(HtmlPage page) {
	}

	public void postEvent(ViewEvent event) {
	}

	public void clearData(Activity activity, boolean exit) {
	}
}

// Stand-in for the gaea engine's page: a parsed markup page with its views, script engine, root
// layout and state flags. Storage goes to the page's app through PageStorage (own code).
package com.welmerex.gaea.client.html;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.welmerex.gaea.client.core.view.PageContainer;
import com.welmerex.gaea.client.core.view.PageView;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.BaseView;

import java.util.ArrayList;
import java.util.List;

public class HtmlPage extends HtmlPageWindow {

	public JScript script;
	public JScript scriptHandler;
	public boolean injectBridge;
	public PageContainer pageContainer = new PageContainer();
	public BaseView activeWebView;
	public HtmlPage mainPage;
	public HtmlPage leftPage;
	public HtmlPage rightPage;
	public boolean webViewFocusable;
	public boolean backgrounded;
	public boolean animating;
	public String slideDirection = "";
	public boolean popup;
	public boolean transparent;
	public Object overlayView;
	public String screenOrientation = "";
	public Object backListener;
	public boolean hasWebView;
	public boolean keepHistory;

	private PageView pageView;
	private ViewGroup rootLayout;
	private final List<BaseView> views = new ArrayList<BaseView>();
	private PageStorage storage;

	public void setScript(JScript engine) {
		jsEngine = engine;
		script = engine;
		scriptHandler = engine;
	}

	public void setRootLayout(ViewGroup layout) {
		rootLayout = layout;
		pageView = layout == null ? null : new PageView(layout);
	}

	public ViewGroup getRootLayout() {
		return rootLayout;
	}

	public PageView getPageView() {
		return pageView;
	}

	public void addView(BaseView view) {
		views.add(view);
	}

	public BaseView findView(String id) {
		for (BaseView v : views) {
			if (id != null && (id.equals(v.domId) || id.equals(v.viewName)))
				return v;
		}
		return null;
	}

	public Bitmap getSnapshot(Object bounds) {
		return null;
	}

	public Canvas getSnapshotCanvas(Object bounds) {
		return null;
	}

	private PageStorage storage() {
		if (storage == null)
			storage = new PageStorage(context, appId);
		return storage;
	}

	public String getStorageValue(String key) {
		return storage().get(key);
	}

	public boolean setStorageValue(String key, String value) {
		return storage().set(key, value);
	}

	public boolean removeStorageValue(String key) {
		return storage().remove(key);
	}

	public String getStorageArray(String key) {
		return storage().getArray(key);
	}

	public boolean setStorageArray(String key, String[] values) {
		return storage().setArray(key, values);
	}

	public boolean removeStorageArray(String key) {
		return storage().removeArray(key);
	}
}

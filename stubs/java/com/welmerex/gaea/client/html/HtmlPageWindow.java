// Stand-in for the gaea engine's page window: where a parsed page sits (app, paths, script engine,
// window rectangle). The engine that opens and lays out pages is not available.
package com.welmerex.gaea.client.html;

import android.app.Activity;
import android.content.Context;

import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.request.PageRequest;
import com.welmerex.gaea.client.html.view.HtmlView;

public class HtmlPageWindow {

	public String appId = "";
	public String pageAppId = "";
	public String pagePath = "";
	public String appPath = "";
	public String pageUrl = "";
	public String basePath = "";
	public String charset = "";
	public int windowId;
	public int pageLeft;
	public int pageTop;
	public int pageWidth;
	public int pageHeight;
	public Context context;
	public JScript jsEngine;

	/** The page's configuration as the engine's document gives it: its appId. */
	public HtmlPageWindow getConfig() {
		return this;
	}

	public HtmlPageWindow getWindow() {
		return this;
	}

	public JScript getScript() {
		return jsEngine;
	}

	public Context getContext() {
		return context;
	}

	public void hide(Context context, boolean animate) {
	}

	/** Opening pages needs the engine: nothing opens (false). */
	public boolean openPage(PageRequest request, HtmlView from, boolean animate, Context context) {
		return false;
	}

	public void close(Activity activity, boolean animate) {
	}
}

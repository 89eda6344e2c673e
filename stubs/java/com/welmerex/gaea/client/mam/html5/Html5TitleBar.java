// Stand-in for the gaea engine's html5 title bar element (id "html5title"), which overrides a web
// view's settings and hears its page events; it keeps the defaults.
package com.welmerex.gaea.client.mam.html5;

import android.webkit.WebView;

import com.welmerex.gaea.client.html.model.ViewContext;
import com.welmerex.gaea.client.html.view.BaseView;

public class Html5TitleBar extends BaseView {

	public String title = "";

	public Html5TitleBar(ViewContext context) {
		super(context);
	}

	public boolean isInjectBridge() {
		return true;
	}

	public boolean isBuiltInZoom() {
		return false;
	}

	public boolean isShowProgress() {
		return true;
	}

	public boolean isShowErrorPage() {
		return false;
	}

	public void onPageFinished(WebView view, String url) {
	}

	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	}

	public void onReceivedTitle(WebView view, String title) {
		this.title = title;
	}
}

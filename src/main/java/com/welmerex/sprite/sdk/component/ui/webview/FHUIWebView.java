/*
 * Puts an FHWebView into the element tree: the element's attributes are forwarded to the web view,
 * and the web view's callbacks come back as events fired on the DOM object.
 */
package com.welmerex.sprite.sdk.component.ui.webview;

import android.graphics.Color;

import com.welmerex.sprite.sdk.component.ui.FHUIView;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.utils.FHCssUtil;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.v8.ParamObject;

import org.json.JSONObject;

/**
 * webview: a web page (FHWebView) inside the page. Attributes: url (loaded through setUrl),
 * bridge (the page's script gets requireSprite and Bridge), backMonitor (back goes back in the
 * web page first), ssl ("false" lets SSL errors pass), progressBar ("false" hides the progress
 * bar), progressColor, zoom ("true" allows zooming with zoom controls). Events: titleChanged
 * {title, url}, loaded, failed.
 */
public class FHUIWebView extends FHUIView implements FHWebView.ClientListener {

	public FHWebView webView;

	public FHUIWebView(FHDomObject domObject) {
		super(domObject);
		// The web view is built with the page's activity and script engine, and it becomes the
		// element's system view, so the base class lays it out and shows it.
		webView = new FHWebView(domObject.pageInstance.activity, domObject.pageInstance.jsEngine);
		webView.setClientListener(this);
		sysView = webView;
	}

	@Override
	public void attributeChanged(String attrName, String newValue, boolean init) {
		// The base class handles common attributes first. The checks here compare exactly, so
		// bridge, backMonitor and zoom are on only for "true", while ssl and progressBar stay on
		// for any value other than "false", null included.
		super.attributeChanged(attrName, newValue, init);
		if ("url".equals(attrName)) {
			webView.setUrl(newValue);
		} else if ("bridge".equals(attrName)) {
			webView.enableBridge("true".equals(newValue));
		} else if ("backMonitor".equals(attrName)) {
			webView.setBackMonitor("true".equals(newValue));
		} else if ("ssl".equals(attrName)) {
			webView.enableSSL(!"false".equals(newValue));
		} else if ("progressBar".equals(attrName)) {
			webView.enableProgressBar(!"false".equals(newValue));
		} else if ("progressColor".equals(attrName)) {
			// #00bf12 is passed to the colour parser as the default.
			webView.setProgressColor(FHCssUtil.parseColor(newValue, Color.parseColor("#00bf12")));
		} else if ("zoom".equals(attrName)) {
			webView.enableZoom("true".equals(newValue));
		}
	}

	@Override
	public void onTitleChanged(String title, String url) {
		JSONObject obj = new JSONObject();
		FHJsonUtil.putString(obj, "title", title);
		FHJsonUtil.putString(obj, "url", url);
		// Handlers receive an object with the new title and the page URL.
		domObject.fire("titleChanged", new ParamObject(obj));
	}

	@Override
	public void onPageLoadReady() {
		domObject.fire("loaded");
	}

	@Override
	public void onPageLoadFailed() {
		domObject.fire("failed");
	}
}

/*
 * WebView subclass that only keeps its ExmobiWebView owner, so code holding the Android view can
 * reach the wrapper.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * The Android web view of a webview element.
 */
class ExmobiInnerWebView extends WebView {
	final ExmobiWebView owner;

	ExmobiInnerWebView(ExmobiWebView owner, Context context) {
		super(context);
		this.owner = owner;
	}
}

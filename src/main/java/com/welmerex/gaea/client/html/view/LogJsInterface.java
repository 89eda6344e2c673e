/*
 * Object whose annotated methods the page's script can call. Each one passes a tag and a message
 * to the matching LogUtil level.
 */
package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;

import com.welmerex.gaea.client.util.LogUtil;

/**
 * "Log" in the web page: writes the page's messages to the client log.
 */
class LogJsInterface {
	final ExmobiWebView owner;

	LogJsInterface(ExmobiWebView owner) {
		this.owner = owner;
	}

	@JavascriptInterface
	public void d(String tag, String msg) {
		LogUtil.debug(tag, msg);
	}

	@JavascriptInterface
	public void i(String tag, String msg) {
		LogUtil.info(tag, msg);
	}

	@JavascriptInterface
	public void e(String tag, String msg) {
		LogUtil.error(tag, msg);
	}
}

/*
 * Answers the page's pending JsResult with cancel when the alert dialog is dismissed without a
 * button, such as by Back, so the page is not left without an answer.
 */
package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * A page's alert closed without OK.
 */
class AlertCancelListener implements DialogInterface.OnCancelListener {
	final ExmobiWebChromeClient chromeClient;
	final JsResult result;

	AlertCancelListener(ExmobiWebChromeClient chromeClient, JsResult result) {
		this.chromeClient = chromeClient;
		this.result = result;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		result.cancel();
	}
}

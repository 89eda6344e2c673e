/*
 * Key listener for a page's alert dialog. The chrome client builds it together with the OK and
 * cancel listeners for the same JsResult.
 */
package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.JsResult;

/**
 * Keys on a page's alert: the search key is swallowed, others act as usual.
 */
class AlertKeyListener implements DialogInterface.OnKeyListener {
	final ExmobiWebChromeClient chromeClient;
	final JsResult result;

	AlertKeyListener(ExmobiWebChromeClient chromeClient, JsResult result) {
		this.chromeClient = chromeClient;
		this.result = result;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true marks the search key as handled, so the dialog ignores it. Returning
		// false lets back and all other keys reach the dialog's default handling.
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}

/*
 * Listens for the OK button of a page's JavaScript alert. Confirming the JsResult lets the page's
 * script carry on past its alert() call.
 */
package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * OK of a page's alert.
 */
class AlertConfirmListener implements DialogInterface.OnClickListener {
	final ExmobiWebChromeClient chromeClient;
	final JsResult result;

	AlertConfirmListener(ExmobiWebChromeClient chromeClient, JsResult result) {
		this.chromeClient = chromeClient;
		this.result = result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Each way out of the dialog must finish this JsResult. Otherwise the page's script stays
		// blocked on the alert.
		result.confirm();
	}
}

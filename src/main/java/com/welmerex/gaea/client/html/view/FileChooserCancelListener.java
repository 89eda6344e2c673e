/*
 * Cancel listener for the upload chooser opened by ExmobiWebChromeClient.openFileChooser; it
 * answers whichever static upload callback is pending.
 */
package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;

/**
 * The upload chooser was closed without a choice: the page's file input gets no file.
 */
class FileChooserCancelListener implements DialogInterface.OnCancelListener {
	final ExmobiWebChromeClient chromeClient;

	FileChooserCancelListener(ExmobiWebChromeClient chromeClient) {
		this.chromeClient = chromeClient;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Each callback is answered with null and then cleared, so the page's file input finishes
		// with no file and a later cancel cannot answer it twice.
		if (ExmobiWebView.uploadMessage != null) {
			ExmobiWebView.uploadMessage.onReceiveValue(null);
			ExmobiWebView.uploadMessage = null;
		}
		if (ExmobiWebView.uploadMessageAboveL != null) {
			ExmobiWebView.uploadMessageAboveL.onReceiveValue(null);
			ExmobiWebView.uploadMessageAboveL = null;
		}
	}
}

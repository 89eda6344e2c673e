/*
 * Runnable that loads one url into the owner's web view and does nothing once the web view is
 * gone.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.util.AndroidUtils;

/**
 * Loads a url into the web view on the UI thread; a local path is loaded as a file url.
 */
class LoadUrlTask implements Runnable {
	final ExmobiWebView owner;
	final String url;

	LoadUrlTask(ExmobiWebView owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public void run() {
		if (owner.webView == null)
			return;
		if (AndroidUtils.isLocalPath(url) && !url.startsWith("file:") && url.indexOf("://") < 0)
			owner.webView.loadUrl("file://" + url);
		else
			owner.webView.loadUrl(url);
	}
}

/*
 * Runnable that asks AppContext to update the owner's page again, and skips the call when the
 * owner has no page.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.AppContext;

/**
 * Asks for the page to be painted again when the web view could not be placed yet (no page view).
 */
class RetryPaintTask implements Runnable {
	final ExmobiWebView owner;

	RetryPaintTask(ExmobiWebView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.getPage() != null)
			AppContext.getInstance().updatePage(owner.getPage());
	}
}

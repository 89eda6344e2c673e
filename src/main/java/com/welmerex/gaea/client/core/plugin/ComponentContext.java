/*
 * Links a plug-in component to the host. It returns the activity given at construction. It also
 * runs script text through the script engine of the page shown by the component's view. Scripts
 * are posted to the UI thread, so helper_callJsScript returns before the script runs.
 */
package com.welmerex.gaea.client.core.plugin;

import android.content.Context;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.CommonUtils;

/**
 * The context the engine hands a plug-in component (ComponentFactory.createComponentContext): the
 * page's activity, and scripts run by the page's script engine on the UI thread.
 */
public class ComponentContext {
	private final Component component;
	private final Context activity;

	public ComponentContext(Component component, String appId, Context activity) {
		this.component = component;
		this.activity = activity;
	}

	public Context helper_getAndroidContext() {
		return activity;
	}

	/** Runs the script on the component's page; false when the page has no script engine. */
	public boolean helper_callJsScript(final String script) {
		HtmlPage page = component.view == null ? null : component.view.getPage();
		final JScript js = page == null ? null : page.getScript();
		// A null or empty script also returns false, and nothing is posted.
		if (js == null || script == null || script.length() == 0)
			return false;
		// The script is posted rather than run in place, so the call works from any thread. The
		// script's result is not returned.
		CommonUtils.uiHandler.post(new Runnable() {
			public void run() {
				js.callJSFunction(script);
			}
		});
		// True means the script was posted, not that it ran without error.
		return true;
	}
}

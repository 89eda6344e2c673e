// Stand-in for the gaea engine's web view (a view manager's page view): it gives the page window it
// shows. The engine that renders it is not available.
package com.welmerex.gaea.client.core.view;

import com.welmerex.gaea.client.html.HtmlPageWindow;

public class WebView {

	private final HtmlPageWindow window;

	public WebView(HtmlPageWindow window) {
		this.window = window;
	}

	public HtmlPageWindow getHtmlPageWindow() {
		return window;
	}
}

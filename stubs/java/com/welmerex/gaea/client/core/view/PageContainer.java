// Stand-in for the gaea engine's page stack of a window.
package com.welmerex.gaea.client.core.view;

import com.welmerex.gaea.client.html.HtmlPage;

public class PageContainer {

	private HtmlPage current;

	public HtmlPage getCurrentPage() {
		return current;
	}

	public void setCurrentPage(HtmlPage page) {
		current = page;
	}
}

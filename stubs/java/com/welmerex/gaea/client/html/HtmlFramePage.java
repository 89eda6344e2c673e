// Stand-in for the gaea engine's frame page: a page made of a main, a left and a right page.
package com.welmerex.gaea.client.html;

public class HtmlFramePage extends HtmlPage {

	public HtmlPage getActivePage() {
		return mainPage;
	}
}

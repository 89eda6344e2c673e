// Stand-in for the gaea engine's window of the page view (a stack of pages).
package com.welmerex.gaea.client.html;

public class HtmlWindow {

	public HtmlPage page;
	public String appId = "";
	public String pagePath = "";
	public String appRoot = "";
	public String pageContext = "";

	public HtmlPage getHtmlPage() {
		return page;
	}
}

// Stand-in for the gaea engine's script window object: it ties a page's script objects to their
// page.
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPageWindow;

import org.mozilla.javascript.ScriptableObject;

public class JSWindowValue extends ScriptableObject {

	public HtmlPage page_;
	public HtmlPage page;

	public JSWindowValue(HtmlPage page) {
		this.page_ = page;
		this.page = page;
	}

	public HtmlPageWindow getPageWindow() {
		return page_;
	}
}

// Stand-in for the gaea engine's element context as the dom views receive it.
package com.welmerex.gaea.client.html.dom;

import com.welmerex.gaea.client.html.HtmlPage;

public class ViewContext extends com.welmerex.gaea.client.html.model.ViewContext {

	public ViewContext(HtmlPage page) {
		super(page);
	}
}

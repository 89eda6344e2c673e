// Stand-in for the gaea engine's element context: what the parser hands a view (its page, parent,
// attributes, type and child elements).
package com.welmerex.gaea.client.html.model;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.attr.HtmlAttributes;
import com.welmerex.gaea.client.html.view.BaseView;

import java.util.ArrayList;
import java.util.List;

public class ViewContext {

	public HtmlPage page;
	public BaseView parent;
	public int viewType;
	public HtmlAttributes attributes = new HtmlAttributes();
	public List<ViewContext> children = new ArrayList<ViewContext>();

	public ViewContext(HtmlPage page) {
		this.page = page;
	}
}

// Stand-in for the gaea engine's <div> view: its markup is kept as text (the engine would parse
// it into child views); href and target as set.
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.ViewContext;

public class DivView extends ControlView {

	public String href = "";
	public String target = "";
	private String innerHtml = "";

	public DivView(ViewContext context) {
		super(context);
	}

	/** Adds markup at the start (location 0) or the end (any other location). */
	public boolean appendHtml(String html, int location) {
		innerHtml = location == 0 ? html + innerHtml : innerHtml + html;
		return true;
	}

	public String getInnerHtml() {
		return innerHtml;
	}

	public void setInnerHtml(String html, HtmlPage page) {
		innerHtml = html == null ? "" : html;
	}
}

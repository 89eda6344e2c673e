// Stand-in for the gaea engine's element attribute table as the script objects read and write it
// (by attribute id); the same table the views read as HtmlAttrs.
package com.welmerex.gaea.client.html.attr;

import com.welmerex.gaea.client.html.dom.HtmlAttrs;

public class HtmlAttributes extends HtmlAttrs {

	public String getAttribute(int id, String def) {
		return getString(id, def);
	}

	public void setAttribute(int id, String value) {
		set(id, value);
	}
}

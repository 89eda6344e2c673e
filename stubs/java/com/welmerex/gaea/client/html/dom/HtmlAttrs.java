// Stand-in for the gaea engine's element attributes as the dom views read them.
package com.welmerex.gaea.client.html.dom;

import com.welmerex.gaea.client.html.model.ViewAttributes;

public class HtmlAttrs extends ViewAttributes {

	public int getInt(int id, int def) {
		try {
			return Integer.parseInt(getString(id, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}

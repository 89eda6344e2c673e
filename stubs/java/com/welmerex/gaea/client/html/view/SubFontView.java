// Stand-in for the gaea engine's inner <font> of a font view: an id and its text.
package com.welmerex.gaea.client.html.view;

public class SubFontView {

	public final String id;
	public String text;

	public SubFontView(String id, String text) {
		this.id = id;
		this.text = text;
	}
}

// Stand-in for the gaea engine's <font> view: its text and its inner fonts by id, kept as set.
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.model.ViewContext;

import java.util.ArrayList;
import java.util.List;

public class FontView extends ControlView {

	public final List<SubFontView> subFonts = new ArrayList<SubFontView>();
	private String innerHtml = "";

	public FontView(ViewContext context) {
		super(context);
	}

	public SubFontView findSubFont(String id) {
		for (SubFontView f : subFonts) {
			if (f.id.equals(id))
				return f;
		}
		return null;
	}

	public void setSubFontText(SubFontView font, String text) {
		font.text = text;
	}

	public String getInnerHtml() {
		return innerHtml;
	}

	public void setInnerHtml(String html) {
		innerHtml = html == null ? "" : html;
	}
}

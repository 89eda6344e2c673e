// Stand-in for the common part of the gaea engine's form and text views: id (attribute 228), name
// (attribute 200), css class and disabled state, kept as set. Nothing is laid out or painted.
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.model.ViewContext;

public class ControlView extends BaseView {

	public boolean disabled;
	private String cssClass = "";

	public ControlView(ViewContext context) {
		super(context);
	}

	public String getId() {
		return getAttributes().getAttribute(228, "");
	}

	public String getName() {
		return getAttributes().getAttribute(200, "");
	}

	public String getCssClass() {
		return cssClass;
	}

	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
}

// Stand-in for the gaea engine's base of script control objects: it holds the view and the window
// a control belongs to.
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.BaseView;

import org.mozilla.javascript.ScriptableObject;

public class JSCtrlValue extends ScriptableObject {

	public JSWindowValue window_;
	public Object style;
	protected BaseView view_;

	public void setView(BaseView view) {
		this.view_ = view;
	}

	public BaseView getView() {
		return view_;
	}

	public Object jsGet_style() {
		return style;
	}
}

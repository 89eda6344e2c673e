/*
 * Holds the OptionView behind a script Option, plus the SelectView it was attached to. Text and
 * value are read from the current OptionView, so setOption changes what both getters return.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.OptionView;
import com.welmerex.gaea.client.html.view.SelectView;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script object of one option of an eselect: new Option(text, value), or a wrapper of an option
 * already in the select.
 */
public class JSOptionValue extends ScriptableObject {
	private OptionView option;
	/** the eselect the option belongs to */
	private SelectView select;

	public JSOptionValue() {
		// Starts with an empty option, so the getters work before setOption is ever called.
		option = new OptionView("", "");
	}

	public JSOptionValue(JSWindowValue window, Object[] args) {
		// A missing argument is passed as null. For example, new Option("A") has a null value.
		option = new OptionView(JSUtil.getParamString(args, 0), JSUtil.getParamString(args, 1));
	}

	@Override
	public String getClassName() {
		return "Option";
	}

	public void setOption(OptionView option) {
		this.option = option;
	}

	public OptionView getView() {
		return option;
	}

	public void setEselectView(SelectView select) {
		this.select = select;
	}

	public String jsGet_text() {
		return option.text;
	}

	public String jsGet_value() {
		return option.value;
	}
}

package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script object of one email entry of a contact: its type (the contacts slot) and value.
 */
public class JSVcardEmailInfoValue extends ScriptableObject {
	private String type;
	private String value;

	@Override
	public String getClassName() {
		return "VcardEmailInfo";
	}

	public void jsSet_type(String type) {
		this.type = type;
	}

	public String jsGet_type() {
		return type;
	}

	public void jsSet_value(String value) {
		this.value = value;
	}

	public String jsGet_value() {
		return value;
	}
}

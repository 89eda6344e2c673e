/*
 * Shared base of phone and email entries, whose subclasses supply only getClassName. type holds a
 * slot digit such as "2", not a label.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script object of one typed entry of a contact (a phone, an email): its type (the contacts slot) and value.
 */
public abstract class JSVcardInfoValue extends ScriptableObject {
	private String type;
	private String value;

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

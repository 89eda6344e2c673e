/*
 * Holder filled by GetVcardsTask. Its id, name and isSystem each have a jsGet_/jsSet_ pair, which
 * Rhino exposes as script properties. isSystem is false until it is set.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script object of the contact group a contact belongs to.
 */
public class JSVcardGroupInfoValue extends ScriptableObject {
	private String id;
	private String name;
	private boolean isSystem;

	@Override
	public String getClassName() {
		return "VcardGroupInfo";
	}

	public void jsSet_id(String id) {
		this.id = id;
	}

	public String jsGet_id() {
		return id;
	}

	public void jsSet_name(String name) {
		this.name = name;
	}

	public String jsGet_name() {
		return name;
	}

	public void jsSet_isSystem(boolean isSystem) {
		this.isSystem = isSystem;
	}

	public boolean jsGet_isSystem() {
		return isSystem;
	}
}

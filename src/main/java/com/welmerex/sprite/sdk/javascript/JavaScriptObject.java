/*
 * Wraps a Java object so page scripts can reach it. The constructor registers the object in its
 * script instance's table and keeps the returned id, and toJSString turns that id into script
 * source that looks up the object's proxy.
 */
package com.welmerex.sprite.sdk.javascript;

import com.welmerex.sprite.v8.ParamObject;

/**
 * A Java object that page scripts see as a proxy object. Each one gets an id in its script
 * instance's object table; the script proxy carries that id as "objectId".
 */
public abstract class JavaScriptObject {
	/**
	 * Stays 0 when the object is built with no script instance, so toJSString then gives
	 * "Bridge.getObject(0)".
	 */
	private int objId;

	public JavaScriptObject(FHJScriptInstance scriptInstance) {
		if (scriptInstance != null) {
			objId = scriptInstance.addScriptObj(this);
		}
	}

	public int getObjId() {
		return objId;
	}

	/**
	 * Script source of an expression that gives this object's proxy in the script runtime.
	 */
	public String toJSString() {
		// For id 7 this gives "Bridge.getObject(7)".
		return "Bridge.getObject(" + objId + ")";
	}

	public abstract Object fireEvent(String name, ParamObject... params);
}

/*
 * Wraps a PageStorage for one app so scripts can get, set and remove string values by key.
 * setValue must run before any jsFunction_ call, because storage starts null and every method uses
 * it. release drops it again.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.html.HtmlPageWindow;
import com.welmerex.gaea.client.html.PageStorage;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script object of an app's key/value cache (the same storage as the web views' adapterCache),
 * bound to the app of a page by setValue.
 */
public class JSCacheValue extends ScriptableObject {
	private PageStorage storage;

	@Override
	public String getClassName() {
		return "JSCacheValue";
	}

	public void setValue(HtmlPageWindow page) {
		// Falls back to the application-wide context when the page has none. Each call replaces
		// any earlier storage.
		storage = new PageStorage(page.context != null ? page.context : AppContext.getContext(), page.appId);
	}

	/** getCache(key): the value, or null. */
	public String jsFunction_getCache(Object[] args) {
		return storage.get(JSUtil.getParamString(args, 0));
	}

	/** setCache(key, value). */
	public boolean jsFunction_setCache(Object[] args) {
		// The key and the value both go through getParamString, so a script number 5 is stored as
		// "5".
		return storage.set(JSUtil.getParamString(args, 0), JSUtil.getParamString(args, 1));
	}

	/** remove(key): false when there was no value. */
	public boolean jsFunction_remove(Object[] args) {
		return storage.remove(JSUtil.getParamString(args, 0));
	}

	public void release() {
		storage = null;
	}
}

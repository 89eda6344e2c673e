// Stand-in for the gaea engine's script host (JScript): the engine that runs a page's <script> is
// not available. A page script is a table of named functions; calling one runs it, an unknown
// name does nothing.
package com.welmerex.gaea.client.html.js;

import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Function;

public class JScript {

	private final Map<String, Function> functions = new HashMap<String, Function>();

	public void defineFunction(String name, Function function) {
		functions.put(name, function);
	}

	public Object callJSFunction(String name) {
		return callJSFunction(name, new Object[0]);
	}

	public Object callJSFunction(String name, Object[] args) {
		if (name == null)
			return null;
		Function f = functions.get(name);
		if (f == null && name.indexOf('(') > 0)
			f = functions.get(name.substring(0, name.indexOf('(')).trim());
		return f == null ? null : f.call(args);
	}

	public Object callJSFunction(Function function, Object[] args) {
		return function == null ? null : function.call(args);
	}
}

// Stand-in for the gaea engine's script host (JScript): the engine that runs a page's <script> is
// not available. A page script is a table of named functions; calling one runs it, an unknown
// name does nothing. A call text such as "f('a','b');" runs f with its single-quoted arguments.
package com.welmerex.gaea.client.html.js;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Function;

public class JScript {

	private static final Pattern QUOTED = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'");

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
		if (f == null && name.indexOf('(') > 0) {
			f = functions.get(name.substring(0, name.indexOf('(')).trim());
			if (args.length == 0)
				args = quotedArguments(name.substring(name.indexOf('(')));
		}
		return f == null ? null : f.call(args);
	}

	private static Object[] quotedArguments(String call) {
		List<Object> args = new ArrayList<Object>();
		Matcher m = QUOTED.matcher(call);
		while (m.find())
			args.add(m.group(1).replace("\\n", "\n").replace("\\r", "\r").replaceAll("\\\\(.)", "$1"));
		return args.toArray();
	}

	public Object callJSFunction(Function function, Object[] args) {
		return function == null ? null : function.call(args);
	}
}

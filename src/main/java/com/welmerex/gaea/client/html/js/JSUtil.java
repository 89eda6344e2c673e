/*
 * Static helpers used by jsFunction_ methods to read script arguments by position. All of them go
 * through param, which checks the index, so callers never hit an out-of-range index.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;

/**
 * Reads the arguments a script passed to a jsFunction_ method; a missing argument (past the
 * end, null) or one of the wrong kind reads as null.
 */
public class JSUtil {

	/**
	 * A null array, a negative index and an index past the end all give null.
	 */
	private static Object param(Object[] args, int index) {
		if (args == null || index < 0 || index >= args.length)
			return null;
		return args[index];
	}

	/** Text of the argument; whole numbers without ".0" as script prints them. */
	public static String getParamString(Object[] args, int index) {
		Object value = param(args, index);
		if (value == null)
			return null;
		if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			// Example: 3.0 gives "3", while 3.5 falls through to toString. NaN fails the rint test
			// and Infinity is excluded.
			if (d == Math.rint(d) && !Double.isInfinite(d))
				return String.valueOf((long) d);
		}
		return value.toString();
	}

	/** A number, or text holding one (truncated), as an Integer. */
	public static Integer getParamInteger(Object[] args, int index) {
		Object value = param(args, index);
		// intValue truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value == null)
			return null;
		try {
			// Text "  4.7 " is trimmed, parsed to 4.7 and cast to 4. Text "abc" gives null.
			return (int) Double.parseDouble(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Function getParamFunction(Object[] args, int index) {
		Object value = param(args, index);
		return value instanceof Function ? (Function) value : null;
	}

	public static NativeArray getParamArray(Object[] args, int index) {
		Object value = param(args, index);
		return value instanceof NativeArray ? (NativeArray) value : null;
	}
}

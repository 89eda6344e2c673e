// Stand-in for the gaea engine's modified Rhino Context: only jsonToString, which turns a script
// value into JSON text (JSON objects keep their text, arrays are joined, strings pass through).
package org.mozilla.javascript;

public class Context {

	public static String jsonToString(Object value) {
		if (value == null)
			return null;
		if (value instanceof NativeArray) {
			NativeArray array = (NativeArray) value;
			StringBuilder sb = new StringBuilder("[");
			for (int i = 0; i < array.getLength(); i++) {
				if (i > 0)
					sb.append(',');
				Object item = array.get(i);
				if (item instanceof CharSequence)
					sb.append(new com.google.gson.JsonPrimitive(item.toString()).toString());
				else
					sb.append(jsonToString(item));
			}
			return sb.append(']').toString();
		}
		return value.toString();
	}
}

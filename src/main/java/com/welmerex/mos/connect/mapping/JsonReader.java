/*
 * Serves one reply's fields from a JSONObject: single values come back as text, and list fields
 * come back as new objects of a requested class. Each list item is either passed, re-serialized,
 * to the class's own parseReader or copied into the class's public String fields of the same
 * names.
 */
package com.welmerex.mos.connect.mapping;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reader over a JSON reply object. List items become objects of the asked class: through the
 * class's parseReader(android.util.JsonReader) where it has one, else by setting its public
 * String fields from the item's fields of the same name.
 */
public class JsonReader implements Reader {

	private final JSONObject json;

	public JsonReader(JSONObject json) {
		this.json = json;
	}

	@Override
	public boolean hasReturnField(Object name) {
		return json.has(String.valueOf(name));
	}

	@Override
	public Object getPrimitiveObject(Object name) {
		Object v = json.opt(String.valueOf(name));
		// Nested objects, arrays and JSON null count as having no plain value; numbers and
		// booleans come back as text, so 12 gives "12".
		if (v == null || v == JSONObject.NULL || v instanceof JSONObject || v instanceof JSONArray) {
			return null;
		}
		return v instanceof String ? v : String.valueOf(v);
	}

	@Override
	public List<?> getListObjects(Object listName, Object itemName, Class<?> type) {
		List<Object> list = new ArrayList<Object>();
		Object field = json.opt(String.valueOf(listName));
		// For {"list": {"item": [...]}} with the names "list" and "item", the inner array is used;
		// when the field is already an array, the item name is ignored.
		if (field instanceof JSONObject && itemName != null) {
			field = ((JSONObject) field).opt(String.valueOf(itemName));
		}
		if (!(field instanceof JSONArray)) {
			return list;
		}
		JSONArray array = (JSONArray) field;
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// Items that are not JSON objects are skipped.
			if (item != null) {
				list.add(toObject(item, type));
			}
		}
		return list;
	}

	private static Object toObject(JSONObject item, Class<?> type) {
		try {
			// The class needs a public no-argument constructor; any failure in this mapping is
			// thrown as IllegalArgumentException.
			Object o = type.newInstance();
			Method parse = null;
			try {
				parse = type.getMethod("parseReader", android.util.JsonReader.class);
			} catch (NoSuchMethodException e) {
				// no parser of its own: fields by name
			}
			if (parse != null) {
				android.util.JsonReader r = new android.util.JsonReader(new StringReader(item.toString()));
				parse.invoke(o, r);
				r.close();
				return o;
			}
			for (Field f : type.getFields()) {
				// getFields includes inherited public fields, and a JSON value that is not a
				// string is copied as its text.
				if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers()) && item.has(f.getName())) {
					f.set(o, item.optString(f.getName()));
				}
			}
			return o;
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot map to " + type.getName(), e);
		}
	}
}

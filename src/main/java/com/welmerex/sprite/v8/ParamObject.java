/*
 * Pairs one value with a type tag that is fixed at construction, either inferred from the Java
 * class or given explicitly. encode writes HEADER, one type letter and the value text for the
 * script runtime to decode. Wrapping another ParamObject copies its value and type instead of
 * nesting it, so the result encodes the same way.
 */
package com.welmerex.sprite.v8;

import com.welmerex.sprite.sdk.javascript.JavaScriptObject;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One value passed between Java and the script runtime: a string, number, boolean, JSON
 * object or array, script object, or null. It is sent to the runtime as text (see encode).
 */
public class ParamObject {

	public enum ParamType {
		NULL, STRING, NUMBER, BOOLEAN, JSON, ARRAY, OBJECT, OBJECTS
	}

	/** 14 characters: "SpriteResult:" and a one-letter type; the value text follows. */
	public static final String HEADER = "SpriteResult:";
	/**
	 * The length of HEADER plus the one type letter, which is where the value text starts.
	 */
	public static final int HEADER_LENGTH = 14;

	public final Object value;
	public final ParamType type;

	public ParamObject(Object value) {
		if (value instanceof ParamObject) {
			this.value = ((ParamObject) value).value;
			this.type = ((ParamObject) value).type;
		} else {
			this.value = value;
			this.type = typeOf(value);
		}
	}

	/**
	 * A String with ARRAY or JSON is JSON text; with STRING it is sent as it is.
	 */
	public ParamObject(Object value, ParamType type) {
		this.value = value;
		// A null value is always NULL, whatever type was passed in.
		this.type = value == null ? ParamType.NULL : type;
	}

	private static ParamType typeOf(Object value) {
		if (value == null) {
			return ParamType.NULL;
		} else if (value instanceof String || value instanceof Character) {
			return ParamType.STRING;
		} else if (value instanceof Number) {
			return ParamType.NUMBER;
		} else if (value instanceof Boolean) {
			return ParamType.BOOLEAN;
		} else if (value instanceof JSONObject) {
			return ParamType.JSON;
		} else if (value instanceof JSONArray || value instanceof String[] || value instanceof Collection) {
			return ParamType.ARRAY;
		} else if (value instanceof JavaScriptObject) {
			return ParamType.OBJECT;
		} else if (value instanceof JavaScriptObject[]) {
			return ParamType.OBJECTS;
		}
		// Any other class falls back to STRING, which encode writes through string concatenation,
		// that is, its toString.
		return ParamType.STRING;
	}

	/**
	 * The text form the runtime decodes (Bridge.decode): header, type letter, value.
	 */
	public String encode() {
		switch (type) {
		case NULL:
			return HEADER + "z";
		case NUMBER:
			// The number's own toString is used, so Integer 3 gives "SpriteResult:n3" and Double 3
			// gives "SpriteResult:n3.0".
			return HEADER + "n" + value;
		case BOOLEAN:
			return HEADER + "b" + value;
		case JSON:
		case ARRAY:
			// JSON and ARRAY share the letter j, so the runtime tells objects from arrays by the
			// JSON text itself.
			return HEADER + "j" + jsonText();
		case OBJECT:
			return HEADER + "o" + ((JavaScriptObject) value).getObjId();
		case OBJECTS: {
			JSONArray ids = new JSONArray();
			for (JavaScriptObject obj : (JavaScriptObject[]) value) {
				// Null elements stay as JSON null so positions line up: ids 7 and null encode as
				// "l[7,null]".
				ids.put(obj == null ? JSONObject.NULL : (Object) obj.getObjId());
			}
			return HEADER + "l" + ids;
		}
		default:
			// STRING, and any other value that ends up here, is written as it stands with the
			// letter s.
			return HEADER + "s" + value;
		}
	}

	private String jsonText() {
		if (value instanceof String[]) {
			JSONArray array = new JSONArray();
			for (String s : (String[]) value) {
				array.put(s == null ? JSONObject.NULL : s);
			}
			return array.toString();
		} else if (value instanceof Collection) {
			return new JSONArray((Collection<?>) value).toString();
		}
		// JSONObject and JSONArray give their JSON text here, and a String tagged JSON or ARRAY
		// passes through unchanged.
		return String.valueOf(value);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}

/*
 * Stores and reads typed values in one private SharedPreferences file. put picks the typed setter
 * from the value's runtime class. get must be given a default of that same class so that the
 * matching typed getter is used.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The gaea engine's saved values (preferences "gaea"), each of the type it was put with: Integer,
 * Long, Boolean, Float or String.
 */
public class PreferenceUtil {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("gaea", Context.MODE_PRIVATE);
	}

	/** The saved value, or def when there is none; def's type tells the value's type. */
	public static Object get(Context context, String key, Object def) {
		SharedPreferences p = prefs(context);
		// This check comes first so that a missing key returns def itself, even null, without
		// calling any typed getter.
		if (!p.contains(key)) {
			return def;
		}
		if (def instanceof Integer) {
			return p.getInt(key, (Integer) def);
		} else if (def instanceof Long) {
			return p.getLong(key, (Long) def);
		} else if (def instanceof Boolean) {
			return p.getBoolean(key, (Boolean) def);
		} else if (def instanceof Float) {
			return p.getFloat(key, (Float) def);
		}
		// A String default, any other default type, or null all fall back to reading a string. If
		// the key holds an Integer, reading it with a String default makes the platform throw a
		// ClassCastException.
		return p.getString(key, def == null ? null : def.toString());
	}

	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor e = prefs(context).edit();
		if (value instanceof Integer) {
			e.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			e.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			e.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			e.putFloat(key, (Float) value);
		} else {
			// Types not listed above are stored as their toString text, so they read back only as
			// String.
			e.putString(key, value == null ? null : value.toString());
		}
		// commit writes before it returns, so a get that follows at once sees the new value.
		e.commit();
	}
}

/*
 * Wraps one SharedPreferences file per app id, named from a fixed prefix plus the id. A null id
 * shares the file of the empty id. Arrays are stored under "array:" plus the key, so a value and
 * an array with the same key do not collide. Every write uses commit, so each method returns
 * whether the change reached storage.
 */
package com.welmerex.gaea.client.html;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Key/value storage of one app's pages (the web views' adapterCache): values and string arrays
 * under keys, kept per app across runs. Arrays are kept as JSON text and read back as it.
 */
public class PageStorage {
	private static final String ARRAY_PREFIX = "array:";
	private final SharedPreferences prefs;

	public PageStorage(Context context, String appId) {
		prefs = context.getSharedPreferences("gaea_storage_" + (appId == null ? "" : appId), Context.MODE_PRIVATE);
	}

	public String get(String key) {
		return key == null ? null : prefs.getString(key, null);
	}

	public boolean set(String key, String value) {
		if (key == null)
			return false;
		return prefs.edit().putString(key, value).commit();
	}

	public boolean remove(String key) {
		// An absent key returns false without opening an editor.
		if (key == null || !prefs.contains(key))
			return false;
		return prefs.edit().remove(key).commit();
	}

	public String getArray(String key) {
		// The stored text is returned as it was saved, for example ["a","b"], and is not parsed.
		return key == null ? null : prefs.getString(ARRAY_PREFIX + key, null);
	}

	public boolean setArray(String key, String[] values) {
		if (key == null || values == null)
			return false;
		// Gson turns the array {"a","b"} into the text ["a","b"]. A null key or a null array
		// returns false and writes nothing.
		return prefs.edit().putString(ARRAY_PREFIX + key, new Gson().toJson(values)).commit();
	}

	public boolean removeArray(String key) {
		// Goes through remove, so an array that was never stored also reports false.
		return key != null && remove(ARRAY_PREFIX + key);
	}
}

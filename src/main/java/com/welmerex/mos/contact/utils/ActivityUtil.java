/*
 * Reads and writes string preferences in private SharedPreferences files chosen by getPrefs:
 * either the common file or, once setPreferenceNameSpace has stored a non-empty name, a file for
 * that namespace. Calls with userSpace true made before a namespace is set fall back to the common
 * file.
 */
package com.welmerex.mos.contact.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference store of the contact module. Values go to one shared file; with the flag set they go
 * to the file of the current user namespace (set by setPreferenceNameSpace after contact login).
 */
public class ActivityUtil {

	private static final String PREFS_NAME = "contact_preferences";
	private static String nameSpace = "";

	private static SharedPreferences getPrefs(Context context, boolean userSpace) {
		String name = PREFS_NAME;
		if (userSpace && nameSpace != null && nameSpace.length() > 0) {
			name = PREFS_NAME + "_" + nameSpace;
		}
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static void setPreferenceNameSpace(String space) {
		// Lowercased, so "Alice" and "alice" both map to the file contact_preferences_alice; null
		// is stored as empty, which sends later calls back to the common file.
		nameSpace = space == null ? "" : space.toLowerCase();
	}

	public static String getPreference(Context context, String key, String defValue, boolean userSpace) {
		return getPrefs(context, userSpace).getString(key, defValue);
	}

	public static void setPreference(Context context, String key, String value, boolean userSpace) {
		// commit writes synchronously and blocks until the value is stored.
		getPrefs(context, userSpace).edit().putString(key, value).commit();
	}
}

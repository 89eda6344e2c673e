/*
 * Stores and reads the push channel's string settings in one private preferences file.
 */
package com.welmerex.pushsdk.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** The push channel's saved values (one preferences file "pushsdk"). */
public class Utils {

	private static final String PREFS = "pushsdk";

	public static void savePreference(Context context, String key, String value) {
		// commit writes synchronously before it returns, so the value is saved before the caller
		// goes on.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value)
				.commit();
	}

	public static String getPreference(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	/** The saved value, or def when none is saved. */
	public static Object getPreference(Context context, String key, Object def) {
		// Reading with a null default tells a missing key apart from a saved empty string, unlike
		// the two-argument form, which gives "" for both.
		String v = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
		return v == null ? def : v;
	}

	/** The type of a vendor pass-through payload: its JSON "type", "" when it has none. */
	public static String pasermessagetype(String content) {
		try {
			return new JSONObject(content).optString("type");
		} catch (JSONException e) {
			return "";
		} catch (NullPointerException e) {
			return "";
		}
	}
}

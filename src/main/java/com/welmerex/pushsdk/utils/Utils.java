package com.welmerex.pushsdk.utils;

import android.content.Context;

/** The push channel's saved values (one preferences file "pushsdk"). */
public class Utils {

	private static final String PREFS = "pushsdk";

	public static void savePreference(Context context, String key, String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value)
				.commit();
	}

	public static String getPreference(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}
}

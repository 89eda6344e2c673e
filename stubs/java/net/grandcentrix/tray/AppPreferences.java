package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * Stand-in for Tray's AppPreferences (multi-process preferences library, not served by a public
 * registry): the members the code calls, kept in the app's SharedPreferences file "tray".
 * Values are shared between processes only as far as SharedPreferences shares them.
 */
public class AppPreferences {
	private final SharedPreferences prefs;

	public AppPreferences(Context context) {
		prefs = context.getApplicationContext() != null
				? context.getApplicationContext().getSharedPreferences("tray", Context.MODE_PRIVATE)
				: context.getSharedPreferences("tray", Context.MODE_PRIVATE);
	}

	public boolean put(String key, int value) {
		return prefs.edit().putInt(key, value).commit();
	}

	public int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}
}

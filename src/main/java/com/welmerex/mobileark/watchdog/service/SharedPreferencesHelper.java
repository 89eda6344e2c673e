/*
 * Gives one shared wrapper over the private "watchdog" preferences file, read and written by key.
 */
package com.welmerex.mobileark.watchdog.service;

import android.content.Context;
import android.content.SharedPreferences;

/** The screen lock's settings (lock switches, the gesture password) in one preferences file. */
public class SharedPreferencesHelper {

	private static final String NAME = "watchdog";

	private static SharedPreferencesHelper instance;

	private final SharedPreferences sp;

	private SharedPreferencesHelper(Context context) {
		// Uses the application context, so the singleton does not keep the first caller's
		// activity.
		sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferencesHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SharedPreferencesHelper(context);
		}
		return instance;
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		// commit writes before it returns, so a value put here is already stored when the next
		// step, such as finishing a screen, runs.
		sp.edit().putBoolean(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}

package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Tray library's app-wide preferences (Tray shares values between the app's
 * processes through a content provider; it is not served here). The values are kept in Android's
 * SharedPreferences instead, opened for several processes, and written at once.
 */
public class AppPreferences {

	private static final String NAME = "tray_app_preferences";

	private final Context context;

	public AppPreferences(Context context) {
		this.context = context.getApplicationContext();
	}

	@SuppressWarnings("deprecation")
	private SharedPreferences prefs() {
		// opened again on each use, so a value written by another process is seen
		return context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
	}

	/** Whether the value was written. */
	public boolean put(String key, int value) {
		return prefs().edit().putInt(key, value).commit();
	}

	public int getInt(String key, int defaultValue) {
		return prefs().getInt(key, defaultValue);
	}
}

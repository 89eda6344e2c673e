/*
 * Static helpers whose only state is the view id counter. Resource, size and network lookups use a
 * given Context or the system resources. Orientation changes act on AppContext's current activity
 * and do nothing when there is none.
 */
package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.welmerex.gaea.client.base.AppContext;

/**
 * Android helpers of the engine: resources by "R.kind.name", sizes, the main-thread handler and
 * the screen orientation of the current activity.
 */
public class AndroidUtils {
	/**
	 * Created when the class loads and bound to the main looper, so anything posted to it runs on
	 * the UI thread whatever thread posts it.
	 */
	public static final Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Counter behind nextViewId; the first id handed out is this value plus one.
	 */
	private static int lastViewId = 0x00c00000;

	public static Handler getMainHandler() {
		return uiHandler;
	}

	/** "R.layout.name" -> the id of that resource in the app's package, 0 if there is none. */
	public static int getResId(Context context, String name) {
		if (context == null || name == null)
			return 0;
		// Example: "R.drawable.icon" splits into R, drawable and icon, and getIdentifier then
		// looks up icon of type drawable in the app's package. A name with more or fewer dots
		// returns 0.
		String[] parts = name.split("\\.");
		if (parts.length != 3)
			return 0;
		return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
	}

	public static int dipToPx(int dip) {
		// Uses the system display density and rounds to the nearest pixel: at density 1.5, 17 dp
		// gives (int)(25.5 + 0.5) = 26 px.
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/** A fresh id for a view made in code; the last one handed out is nextViewId() - 1. */
	public static synchronized int nextViewId() {
		// Synchronized, so two threads never receive the same id.
		return ++lastViewId;
	}

	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static boolean isLocalPath(String path) {
		if (path == null || path.length() == 0)
			return false;
		return !(path.startsWith("http:") || path.startsWith("https:") || path.contains("cache@"));
	}

	/** "wifi", "mobile" or "none". */
	public static String getNetworkType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			// No active network, or one that is not connected, gives none. Any exception,
			// including one from a null context, also gives none.
			if (info == null || !info.isConnected())
				return "none";
			// Only TYPE_WIFI is reported as wifi; every other connected type is reported as
			// mobile.
			return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
		} catch (Exception e) {
			return "none";
		}
	}

	/** "landscape" or "portrait"; anything else leaves the sensor free. */
	public static void setScreenOrientation(String orientation) {
		Activity activity = AppContext.getActivity();
		if (activity == null)
			return;
		// A null or unrecognised value unlocks the orientation, just as resetScreenOrientation
		// does.
		if ("landscape".equals(orientation))
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if ("portrait".equals(orientation))
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			resetScreenOrientation();
	}

	public static void resetScreenOrientation() {
		Activity activity = AppContext.getActivity();
		// UNSPECIFIED lets the system choose the orientation again.
		if (activity != null)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}

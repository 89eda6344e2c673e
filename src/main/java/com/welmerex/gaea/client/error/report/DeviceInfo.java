/*
 * Static helpers that gather strings for records: the OS release, the active network, the
 * installed package version, the local clock and the foreground activity. Where a fact is
 * unavailable, most of them return an empty string instead of null or an exception. Callers can
 * then write the values directly into a record without checks.
 */
package com.welmerex.gaea.client.error.report;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.welmerex.gaea.client.base.AppContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device and client facts written into crash and usage records.
 */
public class DeviceInfo {

	/**
	 * context is not read. The release string comes from Build alone.
	 */
	public static String getOsVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	/** "wifi", "mobile", another type name in lower case, or "" without a network. */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and the lack of an active network both lead to the empty string below.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null)
			return "";
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "wifi";
		if (info.getType() == ConnectivityManager.TYPE_MOBILE)
			return "mobile";
		// Any other type returns the platform's type name, lower-cased with Locale.US so the
		// result does not change with the device language.
		return info.getTypeName().toLowerCase(Locale.US);
	}

	public static String getClientVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** Local time as yyyy-MM-dd HH:mm:ss. */
	public static String getCurrentTime() {
		// A new formatter is made on each call, so no SimpleDateFormat, which is not thread-safe,
		// is shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** Class name of the activity in front, or "" when none is known. */
	public static String getCurrentActivity(Context context) {
		Activity activity = AppContext.getCurrentActivity();
		return activity == null ? "" : activity.getClass().getName();
	}
}

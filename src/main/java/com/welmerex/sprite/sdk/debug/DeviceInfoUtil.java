/*
 * Gathers device and app identity strings for the debug client, giving an empty or fixed value
 * where a lookup fails.
 */
package com.welmerex.sprite.sdk.debug;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * What the debug client reports about the device when it connects.
 */
public class DeviceInfoUtil {

	/** the device's Android id */
	public static String getESN(Context context) {
		// A null context or a missing id gives an empty string.
		String id = context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getDeviceName() {
		// For example, manufacturer "X" and model "Y" give "X Y".
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getOSName() {
		return "Android";
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getAppVersion(Context context) {
		try {
			// A failed lookup, or a runtime error such as a null context, returns an empty string.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		} catch (RuntimeException e) {
			return "";
		}
	}
}

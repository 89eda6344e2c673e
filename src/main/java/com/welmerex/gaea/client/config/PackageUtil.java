/*
 * Wraps Context lookups for the host package: its name, its data folder and its user-visible
 * label. getPackageName also stores the name in a static field for code that has no context.
 */
package com.welmerex.gaea.client.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The host package's names and folders as the engine uses them.
 */
public class PackageUtil {
	/** host package name, known after the first getPackageName call */
	public static String packageName = "";
	/** app id of the client itself when it runs without the engine */
	public static String appId = "";

	public static String getPackageName(Context context) {
		// The static field is refreshed on each call, and it stays "" until the first call.
		packageName = context.getPackageName();
		return packageName;
	}

	/** The package's data folder, e.g. /data/data/<package>. */
	public static String getPackageDir(Context context) {
		return context.getApplicationInfo().dataDir;
	}

	public static String getAppName(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		CharSequence label = context.getPackageManager().getApplicationLabel(info);
		// This falls back to "" when the package manager gives no label.
		return label == null ? "" : label.toString();
	}
}

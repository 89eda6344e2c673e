package com.huawei.hms.api;

import android.app.Activity;

/** Stand-in for Huawei Mobile Services (HMS) push, not available here (it needs the HMS app on a Huawei device). There is no HMS app the user could install or update from here, so no error is resolvable. */
public class HuaweiApiAvailability {

	private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

	public static HuaweiApiAvailability getInstance() {
		return INSTANCE;
	}

	public boolean isUserResolvableError(int errorCode) {
		return false;
	}

	/**
	 * Does nothing here, where HMS shows the user a way to install or update HMS.
	 */
	public void resolveError(Activity activity, int errorCode, int requestCode) {
	}
}

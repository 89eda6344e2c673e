/*
 * Lets the login screen return its outcome to the app that started it. Both public methods first
 * read the screen's own intent for the SSO marker and do nothing otherwise. When the marker is
 * there, they build the result Intent on the UI thread.
 */
package com.welmerex.sso_v2.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Single sign-on, version 2: another app starts the login screen with the extra
 * "action_issso" = 1 and waits for the result. The login's end is given back to that app as the
 * activity result (extras "resultcode": 0 success, else failure, and "resultmessage").
 */
public class SSOLoginEvents {

	public static final String EXTRA_ACTION_ISSSO = "action_issso";
	public static final int SSO_V2 = 1;

	private static boolean isSsoRequest(Activity activity) {
		Intent in = activity == null ? null : activity.getIntent();
		// -1 is the default for a missing extra, so screens started without it, or with any other
		// value, are not SSO requests.
		return in != null && in.getIntExtra(EXTRA_ACTION_ISSSO, -1) == SSO_V2;
	}

	/**
	 * For an SSO request: returns the success to the calling app, closes the screen and answers
	 * true (the app's own start after login is skipped). Otherwise false.
	 */
	public static boolean loginSuccess(final Activity activity) {
		if (!isSsoRequest(activity)) {
			return false;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent result = new Intent();
				result.putExtra("resultcode", 0);
				result.putExtra("resultmessage", "");
				// setResult must come before finish for the caller to receive it.
				activity.setResult(Activity.RESULT_OK, result);
				activity.finish();
			}
		});
		return true;
	}

	/** For an SSO request: sets the failure as the result the calling app will get. */
	public static void loginFailed(final Activity activity, final String message) {
		if (!isSsoRequest(activity)) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent result = new Intent();
				result.putExtra("resultcode", -1);
				result.putExtra("resultmessage", message == null ? "" : message);
				// Unlike loginSuccess the screen is not finished, so the caller gets this failure
				// only when the screen later closes, and a later loginSuccess replaces it.
				activity.setResult(Activity.RESULT_CANCELED, result);
			}
		});
	}
}

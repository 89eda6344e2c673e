package com.welmerex.mobileark.pad;

import android.app.Activity;

import com.welmerex.mobileark.ui.activity.PhoneValidateActivity;

/**
 * The phone check of the login flow on a pad (landscape; see PhoneValidateActivity).
 */
public class PhoneValidatePadActivity extends PhoneValidateActivity {

	public static void actionStart(Activity activity, String title, String type) {
		// This entry point takes no phone, so it hands the helper an empty one and launches this
		// pad class.
		activity.startActivity(intent(activity, PhoneValidatePadActivity.class, title, type, ""));
	}
}

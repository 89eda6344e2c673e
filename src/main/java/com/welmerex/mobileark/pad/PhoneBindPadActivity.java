/*
 * The pad subclass of PhoneBindActivity. actionStart builds the intent through the inherited
 * intent helper, naming this class so the pad screen is the one launched.
 */
package com.welmerex.mobileark.pad;

import android.app.Activity;

import com.welmerex.mobileark.ui.activity.PhoneBindActivity;

/**
 * The phone screen of the login flow on a pad (landscape; see PhoneBindActivity).
 */
public class PhoneBindPadActivity extends PhoneBindActivity {

	public static void actionStart(Activity activity, String title, String type, String phone) {
		activity.startActivity(intent(activity, PhoneBindPadActivity.class, title, type, phone));
	}
}

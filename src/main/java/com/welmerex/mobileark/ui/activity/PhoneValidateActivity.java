/*
 * Opens the phone screen under its own class with an empty phone extra. The form, the checks and
 * the reply handling are all inherited, and for double_validate the bound number fills the field.
 */
package com.welmerex.mobileark.ui.activity;

import android.app.Activity;

/**
 * Phone check of the login flow: type "double_validate" when the server asks for an SMS code
 * on a bound phone before the main screen (InitUtil); "phone_modify" from the security settings.
 */
public class PhoneValidateActivity extends PhoneBindActivity {

	public static void actionStart(Activity activity, String title, String type) {
		activity.startActivity(intent(activity, PhoneValidateActivity.class, title, type, ""));
	}
}

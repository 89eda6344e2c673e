package com.welmerex.mobileark.ui.activity.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welmerex.mobileark.ui.activity.SimpleActivity;

/**
 * Offline sign-in (the login screen offers it when the server allowed offline login and a
 * gesture lock is set). While offLine is true, Global lets requests go out without a session.
 */
public class WsActivity extends SimpleActivity {
	/** true while the app runs signed in offline */
	public static boolean offLine = false;

	public static void actionStart(Activity activity) {
		activity.startActivity(new Intent(activity, WsActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Offline sign-in");
	}
}

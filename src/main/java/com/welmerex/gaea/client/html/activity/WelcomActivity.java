/*
 * A trampoline screen with no UI of its own. On create it looks up this package's launch intent,
 * starts it in a new task, and finishes itself.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The gaea client's start screen. The gaea pages run inside this app, so it hands on to the app's
 * own start (its launcher screen, which brings up the running app or logs in) and closes.
 */
public class WelcomActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent start = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// When the package has no launch intent, the activity only closes.
		if (start != null) {
			start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(start);
		}
		// finish runs in both cases, so this screen never stays on the back stack.
		finish();
	}
}

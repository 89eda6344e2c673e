/*
 * A relay activity with no screen of its own: it reads the type_fragment int extra, launches the
 * activity that matches it, and finishes at once.
 */
package com.welmerex.mobileark.pad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welmerex.mobileark.ui.activity.more.SettingActivity;

/**
 * On a pad, the screens reached from the login page go through here; the extra type_fragment
 * (ordinal of TYPE_FRAGMENT_ACTIVITY) says which.
 */
public class CommonFragmentActivity extends FragmentActivity {
	public static final String EXTRA_TYPE_FRAGMENT = "type_fragment";

	public enum TYPE_FRAGMENT_ACTIVITY {
		ACTIVITY_SETTING
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives -1, which matches no ordinal, so the activity just closes.
		// Ordinals start at 0, so reordering the enum changes the numbers callers must send.
		int type = getIntent().getIntExtra(EXTRA_TYPE_FRAGMENT, -1);
		if (type == TYPE_FRAGMENT_ACTIVITY.ACTIVITY_SETTING.ordinal()) {
			Intent it = new Intent(this, SettingActivity.class);
			it.putExtra(SettingActivity.EXTRA_FROM_LOGIN, true);
			startActivity(it);
		}
		// Runs on every path, so this relay never stays behind in the task.
		finish();
	}
}

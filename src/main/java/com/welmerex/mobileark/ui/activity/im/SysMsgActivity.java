package com.welmerex.mobileark.ui.activity.im;

import android.os.Bundle;

import com.welmerex.mobileark.ui.activity.SimpleActivity;

/**
 * List of system (push) messages, opened from a push notification.
 */
public class SysMsgActivity extends SimpleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("System messages");
	}
}

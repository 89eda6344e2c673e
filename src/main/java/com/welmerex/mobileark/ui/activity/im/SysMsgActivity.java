package com.welmerex.mobileark.ui.activity.im;

import android.os.Bundle;
import android.os.Message;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.gzgas.mobileark.R;

/**
 * List of system (push) messages, opened from a push notification.
 */
public class SysMsgActivity extends BaseActivity {

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_simple);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("System messages");
	}

	@Override
	public void initHandler(Message msg) {
	}
}

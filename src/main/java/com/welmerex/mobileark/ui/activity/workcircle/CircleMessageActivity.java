package com.welmerex.mobileark.ui.activity.workcircle;

import android.os.Bundle;
import android.os.Message;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.gzgas.mobileark.R;

/**
 * Work circle messages about the user (replies, likes), opened from a push.
 */
public class CircleMessageActivity extends BaseActivity {

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_simple);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.quanzi);
	}

	@Override
	public void initHandler(Message msg) {
	}

	/** A push brought news while this screen is open: it is built (and loaded) again. */
	public void refresh() {
		recreate();
	}
}

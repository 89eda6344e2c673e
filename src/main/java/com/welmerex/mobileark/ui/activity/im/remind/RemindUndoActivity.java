package com.welmerex.mobileark.ui.activity.im.remind;

import android.os.Bundle;
import android.os.Message;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.gzgas.mobileark.R;

/**
 * List of to-do reminders (extra from: where it was opened from).
 */
public class RemindUndoActivity extends BaseActivity {

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_simple);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("To-do");
	}

	@Override
	public void initHandler(Message msg) {
	}
}

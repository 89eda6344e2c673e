package com.welmerex.mobileark.ui.activity.im.remind;

import android.os.Bundle;

import com.welmerex.mobileark.ui.activity.SimpleActivity;

/**
 * List of to-do reminders (extra from: where it was opened from).
 */
public class RemindUndoActivity extends SimpleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("To-do");
	}
}

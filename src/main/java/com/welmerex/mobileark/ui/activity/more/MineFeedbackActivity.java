package com.welmerex.mobileark.ui.activity.more;

import android.os.Bundle;

import com.welmerex.mobileark.ui.activity.SimpleActivity;

/**
 * The user's feedback and suggestions to the server.
 */
public class MineFeedbackActivity extends SimpleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Feedback");
	}

	/** A push brought news while this screen is open: it is built (and loaded) again. */
	public void refresh() {
		recreate();
	}
}

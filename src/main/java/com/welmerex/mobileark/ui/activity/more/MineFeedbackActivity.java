package com.welmerex.mobileark.ui.activity.more;

import android.os.Bundle;
import android.os.Message;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.gzgas.mobileark.R;

/**
 * The user's feedback and suggestions to the server.
 */
public class MineFeedbackActivity extends BaseActivity {

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_simple);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Feedback");
	}

	@Override
	public void initHandler(Message msg) {
	}

	/** A push brought news while this screen is open: it is built (and loaded) again. */
	public void refresh() {
		recreate();
	}
}

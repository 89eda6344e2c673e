package com.welmerex.mobileark.ui.activity.workcircle;

import android.os.Bundle;

import com.welmerex.mobileark.ui.activity.SimpleActivity;
import com.gzgas.mobileark.R;

/**
 * Work circle messages about the user (replies, likes), opened from a push.
 */
public class CircleMessageActivity extends SimpleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.quanzi);
	}

	/** A push brought news while this screen is open: it is built (and loaded) again. */
	public void refresh() {
		recreate();
	}
}

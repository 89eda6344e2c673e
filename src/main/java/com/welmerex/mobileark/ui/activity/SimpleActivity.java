/*
 * Base for screens that build their views in code. It sets the shared simple layout and an empty
 * handler, so subclasses override only what they use.
 */
package com.welmerex.mobileark.ui.activity;

import android.os.Message;

import com.gzgas.mobileark.R;

/**
 * A screen on the plain layout (mobark_activity_simple) whose handler has nothing to do.
 */
public abstract class SimpleActivity extends BaseActivity {

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_simple);
	}

	@Override
	public void initHandler(Message msg) {
	}
}

package com.welmerex.mobileark.ui.activity.workcircle;

import android.os.Bundle;
import android.os.Message;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.gzgas.mobileark.R;

/**
 * Shares text or images another app sent (Share_ACTION) to the work circle.
 */
public class ShowWorkCirleActivity extends BaseActivity {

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
}

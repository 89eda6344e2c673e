package com.welmerex.mobileark.channel.ui;

import android.os.Bundle;
import android.os.Message;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.gzgas.mobileark.R;

/**
 * Contents of one channel (extra channelcode).
 */
public class ContentListActivity extends BaseActivity {
	/** the channel shown (ChannelMessageManager checks it to refresh this screen) */
	public String channelCode;

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_simple);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Channel");
		channelCode = getIntent().getStringExtra("channelcode");
	}

	@Override
	public void initHandler(Message msg) {
	}
}

package com.welmerex.mobileark.channel.ui;

import android.os.Bundle;

import com.welmerex.mobileark.ui.activity.SimpleActivity;

/**
 * Contents of one channel (extra channelcode).
 */
public class ContentListActivity extends SimpleActivity {
	/** the channel shown (ChannelMessageManager checks it to refresh this screen) */
	public String channelCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Channel");
		channelCode = getIntent().getStringExtra("channelcode");
	}
}

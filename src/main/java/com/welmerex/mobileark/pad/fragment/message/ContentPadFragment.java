package com.welmerex.mobileark.pad.fragment.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The pad's channel content pane. channelCode is the channel it shows (null when none is open),
 * so a new message of that channel needs no alert.
 */
public class ContentPadFragment extends Fragment {

	public static String channelCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		channelCode = getArguments() == null ? null : getArguments().getString("channelcode");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		channelCode = null;
	}
}

package com.welmerex.mobileark.ui.activity.im;

import android.os.Bundle;

import com.welmerex.mobileark.ui.activity.SimpleActivity;
import com.gzgas.mobileark.R;

/**
 * The IM chat screen. A tapped IM notification leaves it open (the chat already shows the new
 * message) instead of going back to the main screen's message tab.
 */
public class MessageChatActivity extends SimpleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.push_has_new_im);
	}
}

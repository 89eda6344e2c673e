package com.welmerex.im.imManger;

import android.content.Context;

import com.welmerex.mobileark.model.Global;

/**
 * Hands stored and received messages to the chat screens. init() binds it to the application at
 * IM start.
 */
public class MessageManger {

	private static MessageManger instance;

	private Context mContext;

	private MessageManger(Context context) {
		this.mContext = context;
	}

	public static synchronized void init() {
		instance = new MessageManger(Global.getInstance().getContext());
	}
}

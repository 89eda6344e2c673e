package com.welmerex.mediaselector;

import android.content.Context;

import com.welmerex.mobileark.model.Global;

/**
 * The user's own (saved) emojis, kept in the shared preferences "self_emoji".
 */
public class SelfEmojiManager {

	static final String PREFS = "self_emoji";

	/** Forgets the saved and recently used emojis (when the device is unbound). */
	public static void clearEmoji() {
		Context context = Global.getInstance().getContext();
		if (context != null) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
		}
	}
}

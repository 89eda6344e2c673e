/*
 * Keeps the push notification manner in the private "pushset" preferences as the enum's ordinal.
 * Reordering the PushNotiManner constants therefore changes what saved values read back as.
 */
package com.welmerex.mobileark.model;

import android.content.Context;

import com.welmerex.mobileark.model.setting.PushNotiManner;
import com.welmerex.mobileark.model.setting.PushSetInfo;

/**
 * 推送设置的读写(SharedPreferences "pushset")。
 */
public class PushSet {

	private static final String PREF_NAME = "pushset";

	public static PushSetInfo getPushSetting(Context context) {
		PushSetInfo info = new PushSetInfo();
		// With nothing saved, ordinal 0 is passed to PushNotiManner.getObj.
		info.setPushManner(PushNotiManner.getObj(context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE).getInt("pushManner", 0)));
		return info;
	}

	public static void setPushSetting(Context context, PushSetInfo info) {
		// A PushSetInfo with no manner is saved as RingAndVibrate, so putInt always gets a valid
		// ordinal.
		PushNotiManner manner = info.getPushManner() == null ? PushNotiManner.RingAndVibrate
				: info.getPushManner();
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
				.putInt("pushManner", manner.ordinal()).commit();
	}
}

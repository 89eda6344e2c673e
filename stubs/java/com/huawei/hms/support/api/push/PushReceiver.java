package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Huawei Mobile Services (HMS) push, not available here (it needs the HMS app on a Huawei device). The base of the app's HMS push receivers. Without HMS nothing sends it a broadcast, so none
 * of its callbacks is ever called; the defaults do nothing.
 */
public class PushReceiver extends BroadcastReceiver {

	/** What happened to a shown push notification. */
	public enum Event {
		NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}

	public void onToken(Context context, String token, Bundle extras) {
	}

	public void onToken(Context context, String token) {
	}

	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		return false;
	}

	public void onPushMsg(Context context, byte[] msg, String token) {
	}

	public void onEvent(Context context, Event event, Bundle extras) {
	}

	public void onPushState(Context context, boolean pushState) {
	}
}

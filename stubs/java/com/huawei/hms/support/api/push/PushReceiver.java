package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Huawei Mobile Services (HMS) push, not available here (it needs the HMS app on a Huawei
 * device). The base of the app's HMS push receivers: a broadcast of one of its actions is handed to
 * the callback of that action (extras: REGISTRATION "device_token", RECEIVE "msg_data" bytes, CLICK
 * the notification's extras such as "pushMsg", PUSH_STATE "push_state"). Without HMS nothing sends
 * them; the default callbacks do nothing.
 */
public class PushReceiver extends BroadcastReceiver {

	/** What happened to a shown push notification. */
	public enum Event {
		NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
	}

	public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
	public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
	public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		if (ACTION_REGISTRATION.equals(action)) {
			onToken(context, intent.getStringExtra("device_token"), extras);
		} else if (ACTION_RECEIVE.equals(action)) {
			onPushMsg(context, intent.getByteArrayExtra("msg_data"), extras);
		} else if (ACTION_CLICK.equals(action)) {
			onEvent(context, Event.NOTIFICATION_OPENED, extras);
		} else if (ACTION_PUSH_STATE.equals(action)) {
			onPushState(context, intent.getBooleanExtra("push_state", false));
		}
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

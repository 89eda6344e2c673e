/*
 * Unwraps a push broadcast into a single PushMessage and dispatches it by its event number. The
 * base class only logs, so subclasses give each event its meaning.
 */
package com.welmerex.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.pushsdk.utils.Log;

import java.io.Serializable;

/**
 * Receives the push channel's broadcast "<package>.com.welmerex.sdk.push.message" and hands each
 * event to the matching method. A vendor bridge puts a PushMessage in the extra "pushmessageinfo";
 * the own TCP channel sends only the line in "messagecontent", which is a pass-through message.
 * Subclasses override the three methods.
 */
public class MessageChannelEventBReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action, including one with another package's prefix, is ignored, so the
		// receiver acts only on this app's push broadcasts.
		if (intent == null || !(context.getPackageName() + PushManager.ACTION_SUFFIX)
				.equals(intent.getAction())) {
			return;
		}
		PushMessage message = null;
		Serializable info = intent.getSerializableExtra("pushmessageinfo");
		// A PushMessage extra takes precedence over "messagecontent"; the instanceof check also
		// rejects a null extra or one of another type.
		if (info instanceof PushMessage) {
			message = (PushMessage) info;
		} else if (intent.hasExtra("messagecontent")) {
			// The TCP line is wrapped as a pass-through with pushtype as its sender, for example
			// "TCP" from PushManager.deliver.
			message = new PushMessage();
			message.setMessageeven(PushMessage.EVENT_PASSTHROUGH);
			message.setFrom(intent.getStringExtra("pushtype"));
			message.setMessageinfo(intent.getStringExtra("messagecontent"));
		}
		// An intent with neither extra carries no message and is dropped.
		if (message == null) {
			return;
		}
		switch (message.getMessageeven()) {
		case PushMessage.EVENT_PASSTHROUGH:
			onReceivePassThroughMessage(context, message);
			break;
		case PushMessage.EVENT_CLICK:
			onNotificationMessageClicked(context, message);
			break;
		case PushMessage.EVENT_ARRIVED:
			onNotificationMessageArrived(context, message);
			break;
		// Unknown events are only logged, for example 0 from a PushMessage whose event was never
		// set.
		default:
			Log.d("push event " + message.getMessageeven() + " not handled");
			break;
		}
	}

	public void onReceivePassThroughMessage(Context context, PushMessage message) {
		Log.d("pass-through from " + message.getFrom() + ": " + message.getMessageinfo());
	}

	public void onNotificationMessageClicked(Context context, PushMessage message) {
		Log.d("click from " + message.getFrom() + ": " + message.getMessageinfo());
	}

	public void onNotificationMessageArrived(Context context, PushMessage message) {
		Log.d("arrived from " + message.getFrom() + ": " + message.getMessageinfo());
	}
}

/*
 * Registers one receiver for screen-on and screen-off broadcasts on the given context and passes
 * each one to the current listener. Calling observerScreenStateUpdate again only swaps the
 * listener. stopScreenStateUpdate unregisters the receiver, and a later call registers it again.
 */
package com.welmerex.mobileark.watchdog.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Tells a listener when the screen goes on or off. */
public class ScreenObserver {

	public interface observerScreenStateUpdateListener {
		void onScreenOn();

		void onScreenOff();
	}

	private final Context context;
	private observerScreenStateUpdateListener listener;
	private BroadcastReceiver receiver;

	public ScreenObserver(Context context) {
		this.context = context;
	}

	public void observerScreenStateUpdate(observerScreenStateUpdateListener l) {
		listener = l;
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					if (listener == null) {
						return;
					}
					if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
						listener.onScreenOn();
					} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
						listener.onScreenOff();
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			// The receiver is registered on the context exactly as it was passed in, so
			// stopScreenStateUpdate must be called while that context is still alive.
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * A second call does nothing more, because the receiver is already null.
	 */
	public void stopScreenStateUpdate() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		listener = null;
	}
}

/*
 * Main-looper handler that turns each message from the refresh animation thread into a repaint of
 * its DragRefreshView. This keeps all drawing on the UI thread while the timing runs elsewhere.
 */
package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Repaints the header on the main thread for each frame the refresh animation sends.
 */
class DragRefreshUiHandler extends Handler {
	final DragRefreshView owner;

	DragRefreshUiHandler(DragRefreshView owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.repaint();
	}
}

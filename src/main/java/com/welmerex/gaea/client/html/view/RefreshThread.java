/*
 * Worker thread that drives the refresh animation. It copies the current loading frame once into
 * the owner's cachedBitmap, then asks for a repaint every FRAME_MS until release() or an interrupt
 * stops it.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.Bitmap;

/**
 * The refresh animation: while the header refreshes it puts the loading image into cachedBitmap
 * and asks for a repaint every 100 ms, until interrupted or released.
 */
class RefreshThread extends Thread {
	private static final long FRAME_MS = 100;
	final DragRefreshView owner;
	/**
	 * Volatile, so a release() from another thread is seen by the loop without locking.
	 */
	private volatile boolean released;

	RefreshThread(DragRefreshView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		while (!released && !isInterrupted()) {
			if (owner.cachedBitmap == null && owner.loadingGif != null && owner.loadingGif.getFrame() != null) {
				Bitmap frame = owner.loadingGif.getFrame();
				// Copied only while cachedBitmap is null. A frame with no config is copied as
				// ARGB_8888.
				owner.cachedBitmap = frame.copy(frame.getConfig() == null ? Bitmap.Config.ARGB_8888 : frame.getConfig(), false);
			}
			owner.sendStepMessage();
			try {
				Thread.sleep(FRAME_MS);
			} catch (InterruptedException e) {
				// An interrupt during sleep clears the thread's interrupt flag, so the loop has to
				// be left here rather than by the while test.
				return;
			}
		}
	}

	void release() {
		released = true;
	}
}

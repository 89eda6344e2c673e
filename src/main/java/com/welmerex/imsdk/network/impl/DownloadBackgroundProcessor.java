package com.welmerex.imsdk.network.impl;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * A background thread for IM file transfers (uploads and downloads); jobs are posted to it.
 */
public class DownloadBackgroundProcessor extends Handler {

	public DownloadBackgroundProcessor(String name) {
		super(start(name));
	}

	private static Looper start(String name) {
		HandlerThread thread = new HandlerThread(name);
		thread.start();
		return thread.getLooper();
	}

	/** The transfer threads; getIdleHandler hands them out in turn. */
	public static class Manager {
		private final DownloadBackgroundProcessor[] threads;
		private int next;

		public Manager(int count) {
			threads = new DownloadBackgroundProcessor[count];
		}

		public synchronized DownloadBackgroundProcessor getIdleHandler() {
			int i = next;
			next = (next + 1) % threads.length;
			if (threads[i] == null) {
				threads[i] = new DownloadBackgroundProcessor("im-transfer-" + i);
			}
			return threads[i];
		}
	}
}

/*
 * Runs a LockTask once a second on the main thread for as long as the service is started, with one
 * task for each life of the service.
 */
package com.welmerex.mobileark.watchdog.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Runs LockTask once a second while started (action FIRST_SERVICE): it is started while the
 * gesture lock is on or the device is managed, and stopped when the screen goes off.
 */
public class LockService extends Service {

	public static final String ACTION = "com.welmerex.mobileark.watchdog.service.FIRST_SERVICE";
	private static final long PERIOD = 1000;

	/** The screen is on. */
	public static boolean screenFlag = true;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private LockTask task;

	private final Runnable loop = new Runnable() {
		@Override
		public void run() {
			task.run();
			handler.postDelayed(this, PERIOD);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeated start finds the task already set and does not post a second loop.
		if (task == null) {
			task = new LockTask(this);
			handler.post(loop);
		}
		// START_STICKY lets the system restart the service after it is killed; the intent is never
		// read, so a null one does no harm.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// The callbacks are removed before the task is cleared, so the loop never runs with a null
		// task.
		handler.removeCallbacks(loop);
		task = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

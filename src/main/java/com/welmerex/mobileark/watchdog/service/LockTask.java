/*
 * Holds the static flags that the screen lock code shares. On each run it refreshes Flag from the
 * saved "isOpenHandLock" setting and screemFlag from whether the app is in the foreground. When
 * dogFlag is set, the lock is on and the app is in front, it opens the gesture screen, unless that
 * screen is already on top.
 */
package com.welmerex.mobileark.watchdog.service;

import android.content.Context;
import android.content.Intent;

import com.welmerex.mobileark.MobileArkApplication;

/**
 * The flags the screen lock parts share, and the check LockService runs every second: it keeps
 * Flag (gesture lock on) and screemFlag (app in front) current and, when the gesture is due again
 * (dogFlag) and the app is in front, shows the gesture lock screen.
 */
public class LockTask implements Runnable {

	/** The app sent the user to the camera: the next return to the app does not lock. */
	public static boolean cameraFlag = false;
	/** The main screen was opened by a single sign-on request. */
	public static boolean isSso = false;
	/** First login on this device: the gesture is to be set. */
	public static boolean isFirstLogin = false;
	/** The lock service was started when the main screen opened. */
	public static boolean flag = false;
	/** The gesture lock is on. */
	public static boolean Flag = false;
	/** The gesture is to be asked again. */
	public static boolean dogFlag = false;
	/** The app was in front at the last check. */
	public static boolean screemFlag = false;
	/** The user left the fingerprint check with the back key. */
	public static boolean verifyFlag = false;

	private final Context context;

	public LockTask(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public void run() {
		Flag = SharedPreferencesHelper.getInstance(context).getBoolean("isOpenHandLock", false);
		MobileArkApplication app = MobileArkApplication.getInstance();
		boolean inFront = app != null && app.isApplicationInForeground();
		screemFlag = inFront;
		// A null app makes inFront false, so getTopActivity is only reached when there is an app.
		if (dogFlag && Flag && inFront
				&& !(app.getTopActivity() instanceof WatchDogMySelfActivity)) {
			// Cleared before the start, so the next tick does not open a second lock screen.
			dogFlag = false;
			Intent it = new Intent(context, WatchDogMySelfActivity.class);
			// Needed because the activity is started from the application context, not from an
			// activity.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		}
	}
}

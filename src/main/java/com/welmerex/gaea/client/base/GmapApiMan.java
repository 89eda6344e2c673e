/*
 * instance is set in onCreate, so getInstance returns null until the Application has been created,
 * and the single Application object afterwards.
 */
package com.welmerex.gaea.client.base;

import android.app.Application;

/**
 * The gaea page engine's Application base: the app's Application (MobileArkApplication) extends
 * it, and the engine reaches the running Application through getInstance().
 */
public class GmapApiMan extends Application {

	private static GmapApiMan instance;

	public static GmapApiMan getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}

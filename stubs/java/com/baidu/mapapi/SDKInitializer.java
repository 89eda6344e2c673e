package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's start-up call (the map SDK and its native libraries are not
 * available here): there is nothing to start.
 */
public class SDKInitializer {

	/**
	 * Empty here; the Baidu SDK's call starts its native map engine.
	 */
	public static void initialize(Context context) {
	}
}

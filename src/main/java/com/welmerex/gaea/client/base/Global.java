/*
 * Static pass-through to AppContext: both getters return whatever AppContext holds at call time,
 * and nothing is cached here.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Context;

/**
 * The IM facade's name for the engine's context holder; hands on to AppContext.
 */
public class Global {

	public static Context getContext() {
		return AppContext.getContext();
	}

	public static Activity getCurrentActivity() {
		return AppContext.getCurrentActivity();
	}
}

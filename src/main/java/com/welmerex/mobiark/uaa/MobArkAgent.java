/*
 * Window setup shared by the screens.
 */
package com.welmerex.mobiark.uaa;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window setup the engine screens share.
 */
public class MobArkAgent {

	/** Draws the screen's window with hardware acceleration. */
	public static void setHardwareAccelerated(Activity activity) {
		// The same flag as value and mask turns on just this bit and leaves the other window flags
		// alone.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}
}

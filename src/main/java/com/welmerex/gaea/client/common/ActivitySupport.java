/*
 * Sets the window's soft input mode for engine screens; the two flags are OR-ed because one field
 * holds both the keyboard state and the resize behaviour.
 */
package com.welmerex.gaea.client.common;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Common setup of the engine's own screens, run before their content is set.
 */
public class ActivitySupport {

	/** The keyboard stays hidden until a field is tapped, and then resizes the screen. */
	public static void prepare(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
}

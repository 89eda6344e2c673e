/*
 * Maps a script curve name to an Android interpolator, creating a new instance on each call.
 */
package com.welmerex.sprite.sdk.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * 动画曲线: linear, easeIn, easeOut, easeInOut (其余为 linear)
 */
public class FHAnimationUtil {

	public static Interpolator getInterpolator(String curve) {
		// Names match case-insensitively in both camel and hyphen forms, and "ease" counts as
		// easeInOut; null or unknown names such as "bounce" fall through to linear.
		if ("easeIn".equalsIgnoreCase(curve) || "ease-in".equalsIgnoreCase(curve)) {
			return new AccelerateInterpolator();
		} else if ("easeOut".equalsIgnoreCase(curve) || "ease-out".equalsIgnoreCase(curve)) {
			return new DecelerateInterpolator();
		} else if ("easeInOut".equalsIgnoreCase(curve) || "ease-in-out".equalsIgnoreCase(curve)
				|| "ease".equalsIgnoreCase(curve)) {
			return new AccelerateDecelerateInterpolator();
		}
		return new LinearInterpolator();
	}
}

/*
 * Base listener so that subclasses need only implement onAnimationEnd; start and repeat events are
 * ignored.
 */
package com.welmerex.sprite.sdk.animation;

import android.view.animation.Animation;

/**
 * AnimationListener whose start and repeat do nothing
 */
public abstract class FHAnimationListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}

/*
 * Makes every pager scroll use its own duration value.
 */
package com.welmerex.sprite.sdk.component.ui.slider;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller with a fixed duration for every page change
 */
public class ViewPagerScroller extends Scroller {
	/**
	 * Milliseconds, as Scroller counts them; setDuration affects only scrolls started after it.
	 */
	private int duration = 600;

	public ViewPagerScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
		super.startScroll(startX, startY, dx, dy, duration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, duration);
	}
}

/*
 * Turns the horizontal pager vertical: each page's horizontal slide is cancelled and replaced by a
 * vertical one, and touch points are remapped so that vertical swipes read as horizontal ones.
 */
package com.welmerex.sprite.sdk.component.ui.slider;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical slider: pages move up and down; touches are handed to the pager with x and y swapped.
 */
public class FHVViewPager extends FHViewPager {

	public FHVViewPager(Context context) {
		super(context);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setPageTransformer(true, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				if (position >= -1 && position <= 1) {
					// Cancels the pager's horizontal offset and moves the page by position times
					// its height instead.
					page.setTranslationX(page.getWidth() * -position);
					page.setTranslationY(position * page.getHeight());
				}
			}
		});
	}

	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		if (width > 0 && height > 0) {
			// Swaps the axes, scaled to the view size: in a 1000x2000 pager, (200, 1500) becomes
			// (750, 400). A view with no size leaves the event as it is.
			ev.setLocation((ev.getY() / height) * width, (ev.getX() / width) * height);
		}
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// setLocation changes the event itself, so it is swapped back before it goes on to the
		// children; a second swap turns (750, 400) back into (200, 1500).
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}
}

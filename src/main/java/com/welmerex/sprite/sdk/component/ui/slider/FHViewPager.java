/*
 * Wraps ViewPager so that paging by finger can be switched off.
 */
package com.welmerex.sprite.sdk.component.ui.slider;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * ViewPager whose paging by finger can be turned off (slider attribute drag)
 */
public class FHViewPager extends ViewPager {
	private boolean draggable = true;

	public FHViewPager(Context context) {
		super(context);
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When not draggable, the pager neither intercepts nor consumes touches, so they stay with
		// the child views and no swipe moves the pages.
		return draggable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return draggable && super.onTouchEvent(ev);
	}
}

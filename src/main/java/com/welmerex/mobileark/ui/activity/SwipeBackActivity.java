/*
 * The swipe layout is created in onCreate but attached only in onPostCreate, after the subclass's
 * onCreate has run and set its content. getSwipeBackLayout and setSwipeBackEnable therefore depend
 * on onCreate having run first.
 */
package com.welmerex.mobileark.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welmerex.mobileark.ui.widget.SwipeBackLayout;

/**
 * Screen that can be closed by dragging it from the left edge (see SwipeBackLayout).
 */
public class SwipeBackActivity extends FragmentActivity {
	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSwipeBackLayout = new SwipeBackLayout(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSwipeBackLayout.attachToActivity(this);
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}

	public void setSwipeBackEnable(boolean enable) {
		mSwipeBackLayout.setEnableGesture(enable);
	}
}

package com.welmerex.sprite.sdk.component.ui.slider;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.7f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View view, float position) {
		if (position < -1 || position > 1) { // [-Infinity,-1) or (1,+Infinity]
			// This page is way off-screen.
			view.setAlpha(MIN_ALPHA);
		} else if (position <= 1) { // [-1,1]
			// Alpha runs from MIN_ALPHA at scale 0.7 up to 1 at the centre. For example, position
			// 0.15 gives scale 0.85 and alpha 0.75.
			float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
			// Fade the page relative to its size.
			view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE)
					/ (1 - MIN_SCALE) * (1 - MIN_ALPHA));
		}
	}
}

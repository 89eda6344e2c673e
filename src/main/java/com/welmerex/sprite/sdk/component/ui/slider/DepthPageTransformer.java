/*
 * Transforms each page by its swipe offset: pages from -1 to 0 slide normally, and pages from 0 to
 * 1 are held in place while they fade and scale.
 */
package com.welmerex.sprite.sdk.component.ui.slider;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page change where the leaving page fades and shrinks in place behind the coming one
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		if (position < -1 || position > 1) {
			page.setAlpha(0);
		} else if (position <= 0) {
			page.setAlpha(1);
			page.setTranslationX(0);
			page.setScaleX(1);
			page.setScaleY(1);
		} else {
			page.setAlpha(1 - position);
			page.setTranslationX(page.getWidth() * -position);
			// Scale runs from 1 at position 0 down to MIN_SCALE at 1; at position 0.5 it is 0.75 +
			// 0.25 * 0.5 = 0.875, with alpha 0.5.
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}

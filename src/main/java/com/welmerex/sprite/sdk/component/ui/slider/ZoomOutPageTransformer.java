package com.welmerex.sprite.sdk.component.ui.slider;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.welmerex.sprite.sdk.utils.Log;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

	public float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	/**
	 * Gap in pixels that derives the minimum scale. The slider overwrites it for the gallery type.
	 */
	public int pageMargin=60;
	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();
		int pageHeight = view.getHeight();

		// Derive the minimum scale from the page margin on first use
		if(MIN_SCALE==0.85f){
			// Computed on the first call only, because 0.85 acts as an "unset" marker. For
			// example, width 1000 and pageMargin 60 give 0.88. A zero width on the first call
			// leaves a non-finite scale.
			MIN_SCALE=(pageWidth-2*pageMargin)*1.0f/pageWidth;
		}
		if (position < -1 || position > 1) { // [-Infinity,-1) or (1,+Infinity]
			// This page is way off-screen.
			view.setAlpha(MIN_ALPHA);
			view.setScaleX(MIN_SCALE);
			view.setScaleY(MIN_SCALE);

		} else if (position <= 1) { // [-1,1]

			// Modify the default slide transition to shrink the page as well
			float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
			if (position < 0) {
				// Scales linearly from 1 at the centre down to MIN_SCALE at either edge, with the
				// same rule on both sides.
				float scaleX=1+(1 - MIN_SCALE) * position;
				Log.d("zoom_transformer","transformPage: scaleX:"+scaleX);
				view.setScaleX(scaleX);
				view.setScaleY(scaleX);
			} else {

				float scaleX=1 - (1 - MIN_SCALE) * position;
				view.setScaleX(scaleX);
				view.setScaleY(scaleX);
			}

			// Fade the page relative to its size.
			view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE)
					/ (1 - MIN_SCALE) * (1 - MIN_ALPHA));

		}
	}
}

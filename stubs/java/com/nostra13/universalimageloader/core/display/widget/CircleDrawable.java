package com.nostra13.universalimageloader.core.display.widget;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Stand-in for a class of the app's own modified copy of Universal Image Loader (the served UIL
 * 1.9.5 has no such class): a bitmap drawn as a circle, inset by a margin, no stroke.
 */
public class CircleDrawable extends CircleBitmapDisplayer.CircleDrawable {

	private final int margin;

	public CircleDrawable(Bitmap bitmap, int margin) {
		super(bitmap, null, 0);
		this.margin = margin;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(new Rect(bounds.left + margin, bounds.top + margin,
				bounds.right - margin, bounds.bottom - margin));
	}
}

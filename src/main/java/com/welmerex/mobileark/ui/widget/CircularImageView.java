/*
 * Keeps at most four usable bitmaps and, when it has any, draws them itself inside a circular
 * clip; with none it draws like a plain ImageView.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Round group avatar: up to four member pictures drawn as tiles inside one circle
 * (one picture fills it, two split it in halves, three or four in quarters).
 */
public class CircularImageView extends ImageView {
	private static final int MAX_TILES = 4;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Path mClip = new Path();
	private final List<Bitmap> mBitmaps = new ArrayList<Bitmap>();

	public CircularImageView(Context context) {
		super(context);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageBitmaps(List<Bitmap> bitmaps) {
		mBitmaps.clear();
		if (bitmaps != null) {
			for (Bitmap b : bitmaps) {
				// Null and recycled bitmaps are skipped, and only the first four usable ones are
				// kept.
				if (b != null && !b.isRecycled() && mBitmaps.size() < MAX_TILES) {
					mBitmaps.add(b);
				}
			}
		}
		invalidate();
	}

	public List<Bitmap> getImageBitmaps() {
		// Returns the live internal list, not a copy.
		return mBitmaps;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmaps.isEmpty()) {
			super.onDraw(canvas);
			return;
		}
		int w = getWidth(), h = getHeight();
		mClip.reset();
		mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClip);
		int n = mBitmaps.size();
		for (int i = 0; i < n; i++) {
			RectF dst;
			if (n == 1) {
				dst = new RectF(0, 0, w, h);
			} else if (n == 2) {
				dst = new RectF(i * w / 2f, 0, (i + 1) * w / 2f, h);
			} else {
				// Three or four tiles use a 2 by 2 grid, with column i % 2 and row i / 2. For
				// three tiles on a 100 by 100 view this gives (0,0,50,50), (50,0,100,50) and
				// (0,50,50,100), leaving the lower right quarter empty.
				dst = new RectF((i % 2) * w / 2f, (i / 2) * h / 2f, (i % 2 + 1) * w / 2f, (i / 2 + 1) * h / 2f);
			}
			Bitmap b = mBitmaps.get(i);
			// Each whole bitmap is scaled into its tile, so its aspect ratio follows the tile
			// rather than the picture.
			canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), dst, mPaint);
		}
		canvas.restore();
	}
}

/*
 * Paints a view background: an optional rounded fill, then a border drawn as either one rounded
 * stroke or four straight side lines. Every setter writes into the per-side or per-corner arrays
 * and calls invalidateSelf, so the next draw picks up the change. draw always fills before it
 * strokes, so the border lies over the fill. Corner radii shape the border only when all four
 * sides share width and colour; otherwise the sides are plain lines and the radii shape only the
 * fill.
 */
package com.welmerex.sprite.sdk.common.border;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Background with a fill colour, a border per side and a radius per corner.
 * Sides: 0 left, 1 top, 2 right, 3 bottom; corners: 0 top-left, 1 top-right, 2 bottom-right,
 * 3 bottom-left; index 8 sets all.
 */
public class BorderDrawable extends Drawable {
	/**
	 * Pass this as the side or corner to write all four slots at once; any other index must be 0
	 * to 3, or the array access throws.
	 */
	public static final int ALL = 8;

	private final float[] borderWidth = new float[4];
	private final int[] borderColor = new int[4];
	private final float[] borderRadius = new float[4];
	/**
	 * One style shared by all sides, compared as an exact string: only "dashed" and "dotted"
	 * change the stroke, and anything else draws solid.
	 */
	private String borderStyle = "solid";
	private int color;
	/**
	 * Drawable alpha, 0 to 255, multiplied into the fill colour's own alpha when drawing.
	 */
	private int alpha = 255;
	/**
	 * Shared by fill and strokes; draw resets its path effect and style each time because those
	 * settings carry over between draws.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public void setColor(int color) {
		this.color = color;
		invalidateSelf();
	}

	public int getColor() {
		return color;
	}

	public void setBorderWidth(int side, float width) {
		set(borderWidth, side, width);
	}

	/**
	 * Reads one slot only; passing ALL (8) throws ArrayIndexOutOfBoundsException.
	 */
	public float getBorderWidth(int side) {
		return borderWidth[side];
	}

	public void setBorderColor(int side, int value) {
		if (side == ALL) {
			for (int i = 0; i < 4; i++) {
				borderColor[i] = value;
			}
		} else {
			borderColor[side] = value;
		}
		invalidateSelf();
	}

	public int getBorderColor(int side) {
		return borderColor[side];
	}

	public void setBorderRadius(int corner, float radius) {
		set(borderRadius, corner, radius);
	}

	public float getBorderRadius(int corner) {
		return borderRadius[corner];
	}

	public void setBorderStyle(int side, String style) {
		borderStyle = style == null ? "solid" : style;
		invalidateSelf();
	}

	private void set(float[] values, int index, float value) {
		if (index == ALL) {
			for (int i = 0; i < 4; i++) {
				values[i] = value;
			}
		} else {
			values[index] = value;
		}
		invalidateSelf();
	}

	private Path roundPath(RectF rect) {
		Path path = new Path();
		// Path.addRoundRect takes an x and a y radius per corner in the order top-left, top-right,
		// bottom-right, bottom-left, so each stored radius is written twice to give circular
		// corners.
		float[] radii = { borderRadius[0], borderRadius[0], borderRadius[1], borderRadius[1], borderRadius[2],
				borderRadius[2], borderRadius[3], borderRadius[3] };
		path.addRoundRect(rect, radii, Path.Direction.CW);
		return path;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		RectF rect = new RectF(bounds);
		// Cleared first so that a dash effect left from the previous draw does not dash the fill.
		paint.setPathEffect(null);
		// A colour of 0, which is fully transparent, skips the fill.
		if (color != 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			// Combines both alphas: drawable alpha 128 with a fill alpha of 255 gives
			// round(128*255/255)=128, and with a fill alpha of 128 gives round(64.25)=64.
			paint.setAlpha(Math.round(alpha * android.graphics.Color.alpha(color) / 255f));
			canvas.drawPath(roundPath(rect), paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		if ("dashed".equals(borderStyle)) {
			// Dash and gap scale with the widest side, e.g. widest width 2 gives 6 on and 6 off.
			paint.setPathEffect(new DashPathEffect(new float[] { 3 * maxWidth(), 3 * maxWidth() }, 0));
		} else if ("dotted".equals(borderStyle)) {
			// Dotted uses the widest width itself, e.g. 2 on and 2 off.
			paint.setPathEffect(new DashPathEffect(new float[] { maxWidth(), maxWidth() }, 0));
		}
		// All four widths and all four colours must match exactly for the single rounded stroke;
		// one differing side switches to straight lines.
		boolean same = borderWidth[0] == borderWidth[1] && borderWidth[1] == borderWidth[2]
				&& borderWidth[2] == borderWidth[3] && borderColor[0] == borderColor[1]
				&& borderColor[1] == borderColor[2] && borderColor[2] == borderColor[3];
		if (same) {
			if (borderWidth[0] > 0) {
				// A stroke is centred on its path, so the rect is inset by half the width to keep
				// the border inside the bounds; e.g. width 4 on 100x50 bounds strokes a 96x46 rect
				// inset by 2.
				float half = borderWidth[0] / 2;
				paint.setStrokeWidth(borderWidth[0]);
				paint.setColor(borderColor[0]);
				canvas.drawPath(roundPath(new RectF(rect.left + half, rect.top + half, rect.right - half,
						rect.bottom - half)), paint);
			}
			// Returning here keeps equal sides from being drawn again as lines; with width 0
			// nothing is stroked at all.
			return;
		}
		// sides of different width or colour: straight lines
		line(canvas, 0, rect.left + borderWidth[0] / 2, rect.top, rect.left + borderWidth[0] / 2, rect.bottom);
		// Like the left line, each side is moved inward by half its own width and runs the full
		// edge, so neighbouring sides overlap at the corners and the radii are not applied.
		line(canvas, 1, rect.left, rect.top + borderWidth[1] / 2, rect.right, rect.top + borderWidth[1] / 2);
		line(canvas, 2, rect.right - borderWidth[2] / 2, rect.top, rect.right - borderWidth[2] / 2, rect.bottom);
		line(canvas, 3, rect.left, rect.bottom - borderWidth[3] / 2, rect.right, rect.bottom - borderWidth[3] / 2);
	}

	private void line(Canvas canvas, int side, float x1, float y1, float x2, float y2) {
		// A side with zero or negative width is left out, e.g. to draw only a bottom rule.
		if (borderWidth[side] <= 0) {
			return;
		}
		paint.setStrokeWidth(borderWidth[side]);
		paint.setColor(borderColor[side]);
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	private float maxWidth() {
		// Starts at 1 so dash lengths never fall below 1 pixel, even when every width is 0.
		float max = 1;
		for (float w : borderWidth) {
			max = Math.max(max, w);
		}
		return max;
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		// The filter is set on the shared paint, so it changes the fill and the border alike.
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the fill, the alpha and the rounded corners can leave
		// pixels see-through.
		return PixelFormat.TRANSLUCENT;
	}
}

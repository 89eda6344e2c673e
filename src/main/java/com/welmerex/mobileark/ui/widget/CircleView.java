/*
 * Paints a filled circle and then draws the view's own text centred over it, in white and on one
 * line.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Round avatar made of text (a person's initials) on a filled circle. setBackgroundColor sets
 * the circle's colour instead of filling the whole rectangle.
 */
public class CircleView extends TextView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleView(Context context) {
		this(context, null);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xff4a90e2);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setSingleLine(true);
	}

	@Override
	public void setBackgroundColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	public int getCircleColor() {
		return mPaint.getColor();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius fits the shorter side: an 80 by 60 view gets radius 30, centred at (40, 30).
		// The circle is drawn before super.onDraw so that the text lands on top.
		float r = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mPaint);
		super.onDraw(canvas);
	}
}

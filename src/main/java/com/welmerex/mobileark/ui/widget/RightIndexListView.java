/*
 * Draws the index labels '#' and A to Z evenly down the view and turns touches into label picks. A
 * press or slide picks the label from the finger's share of the view height and reports it only
 * when it differs from the last pick. Release or cancel forgets the pick, so pressing the same
 * letter again reports it anew.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z index at the right of a contact list: touching or sliding over a letter reports it.
 */
public class RightIndexListView extends View {

	public interface OnRightIndexChangeListener {
		void onRightIndexChanged(String text);
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnRightIndexChangeListener listener;
	private int current = -1;

	public RightIndexListView(Context context) {
		this(context, null);
	}

	public RightIndexListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnRightIndexChangeListener(OnRightIndexChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			// The baseline sits at 80% of each cell. Example: a height of 540 gives cells of 20,
			// so '#' sits at y 16 and 'A' at y 36.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Example: height 540 and y 100 give 100/540*27 = 5, the letter 'E'; touches above or
			// below the view are clamped to '#' or 'Z'.
			int index = getHeight() <= 0 ? 0 : (int) (event.getY() / getHeight() * LETTERS.length);
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			if (index != current) {
				current = index;
				if (listener != null) {
					listener.onRightIndexChanged(LETTERS[index]);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			current = -1;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}

/*
 * Draws a 3 x 3 grid and records which points a single touch passes through, each at most once, in
 * the order they are touched. When the finger is lifted the indices are joined into a digit
 * string, for example "0125", and passed to the listener, and the list is cleared for the next
 * touch. The grid is square and sized by the shorter side, and every coordinate is computed from
 * the current view size.
 */
package com.welmerex.mobileark.watchdog.service;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of points; a finger drawn across them gives the points in order ("0".."8", left to
 * right, top to bottom) when it is lifted.
 */
public class GestureLockView extends View {

	public interface OnGestureListener {
		void onGesture(String points);
	}

	private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<Integer> points = new ArrayList<Integer>();
	private OnGestureListener listener;
	private float fingerX, fingerY;

	public GestureLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dot.setColor(Color.GRAY);
		line.setColor(Color.rgb(0x2a, 0x8c, 0xe8));
		line.setStrokeWidth(8);
	}

	public void setOnGestureListener(OnGestureListener l) {
		listener = l;
	}

	private float cell() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	/**
	 * Gives the centre of column i % 3 and row i / 3: in a 300-pixel square the cell is 100, so
	 * point 5 sits at (250, 150).
	 */
	private float cx(int i) {
		return cell() * (i % 3) + cell() / 2;
	}

	private float cy(int i) {
		return cell() * (i / 3) + cell() / 2;
	}

	/** The point under (x, y), or -1. */
	private int hit(float x, float y) {
		float c = cell();
		// Before layout the size is 0, so no point can be hit.
		if (c <= 0) {
			return -1;
		}
		for (int i = 0; i < 9; i++) {
			float dx = x - cx(i), dy = y - cy(i);
			// A point counts as hit within a third of a cell from its centre (about 33 pixels for
			// a 100 cell), which is wider than the drawn radius of cell/8.
			if (dx * dx + dy * dy <= (c / 3) * (c / 3)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			points.clear();
			// fall through: the first point may be under the finger
		case MotionEvent.ACTION_MOVE:
			fingerX = e.getX();
			fingerY = e.getY();
			int p = hit(fingerX, fingerY);
			// Points already in the list are skipped, so each digit appears at most once and the
			// string length equals the number of points.
			if (p >= 0 && !points.contains(p)) {
				points.add(p);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			StringBuilder sb = new StringBuilder();
			for (int i : points) {
				sb.append(i);
			}
			points.clear();
			invalidate();
			// A touch that crossed no point reports nothing.
			if (listener != null && sb.length() > 0) {
				listener.onGesture(sb.toString());
			}
			return true;
		default:
			return super.onTouchEvent(e);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = cell() / 8;
		for (int i = 0; i < 9; i++) {
			canvas.drawCircle(cx(i), cy(i), r, points.contains(i) ? line : dot);
		}
		for (int i = 1; i < points.size(); i++) {
			canvas.drawLine(cx(points.get(i - 1)), cy(points.get(i - 1)), cx(points.get(i)),
					cy(points.get(i)), line);
		}
		if (!points.isEmpty()) {
			int last = points.get(points.size() - 1);
			canvas.drawLine(cx(last), cy(last), fingerX, fingerY, line);
		}
	}
}

/*
 * Lets the user close an activity by dragging its content away from the left or right edge.
 * attachToActivity moves the decor view's first child into this layout and puts the layout in its
 * place. onInterceptTouchEvent and onTouchEvent then share the press point, the tracked edge and
 * the dragging flag. They slide the content with the finger and, on release, either finish the
 * activity or snap the content back. drawChild paints the scrim over the strip the content has
 * uncovered.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content so that dragging it from the tracked screen edge slides it away and
 * finishes the activity. The uncovered area is painted with the scrim colour.
 */
public class SwipeBackLayout extends FrameLayout {
	/**
	 * These are bit flags, so setEdgeTrackingEnabled(EDGE_LEFT | EDGE_RIGHT) tracks both edges.
	 */
	public static final int EDGE_LEFT = 1;
	public static final int EDGE_RIGHT = 2;

	/** share of the width the content must travel before the activity closes */
	private static final float CLOSE_THRESHOLD = 0.3f;

	private Activity mActivity;
	private View mContentView;
	private int mEdgeFlags = EDGE_LEFT;
	private int mScrimColor = 0x99000000;
	private boolean mEnable = true;
	private final int mEdgeSize;
	private float mDownX;
	private boolean mDragging;
	private int mTrackingEdge;

	public SwipeBackLayout(Context context) {
		super(context);
		// 20 dp in pixels, rounded. It is the width of the touch zone at each edge and, halved,
		// the distance a move must pass before a drag starts.
		mEdgeSize = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setScrimColor(int color) {
		mScrimColor = color;
		invalidate();
	}

	public void setEdgeTrackingEnabled(int edgeFlags) {
		mEdgeFlags = edgeFlags;
	}

	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}

	/** Moves the window's content into this layout. */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		// With no content child nothing is moved and mContentView stays null, which keeps the
		// gesture off.
		if (decorChild == null) {
			return;
		}
		decor.removeView(decorChild);
		addView(decorChild);
		mContentView = decorChild;
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mEnable || mContentView == null) {
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mTrackingEdge = 0;
			// A press counts only inside an enabled edge zone; the left edge wins if both zones
			// overlap on a very narrow view.
			if ((mEdgeFlags & EDGE_LEFT) != 0 && mDownX <= mEdgeSize) {
				mTrackingEdge = EDGE_LEFT;
			} else if ((mEdgeFlags & EDGE_RIGHT) != 0 && mDownX >= getWidth() - mEdgeSize) {
				mTrackingEdge = EDGE_RIGHT;
			}
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: at density 3 the edge is 60 px, so a drag starts once the finger has moved
			// more than 30 px sideways.
			if (mTrackingEdge != 0 && Math.abs(ev.getX() - mDownX) > mEdgeSize / 2) {
				mDragging = true;
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			if (mEnable && mTrackingEdge != 0 && ev.getActionMasked() == MotionEvent.ACTION_MOVE
					&& Math.abs(ev.getX() - mDownX) > mEdgeSize / 2) {
				mDragging = true;
			} else {
				// With a tracked edge the press is consumed even before the drag starts, so the
				// following moves still arrive here when no child took the press.
				return mTrackingEdge != 0 || super.onTouchEvent(ev);
			}
		}
		float dx = ev.getX() - mDownX;
		if (mTrackingEdge == EDGE_LEFT) {
			// Clamped so the content only moves away from the tracked edge: rightwards for the
			// left edge, leftwards for the right.
			dx = Math.max(0, dx);
		} else {
			dx = Math.min(0, dx);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mContentView.setTranslationX(dx);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// Example: a width of 1080 needs more than 324 px of travel to close; anything less
			// snaps the content back to 0.
			if (Math.abs(dx) > getWidth() * CLOSE_THRESHOLD && mActivity != null) {
				mContentView.setTranslationX(mTrackingEdge == EDGE_LEFT ? getWidth() : -getWidth());
				mActivity.finish();
				mActivity.overridePendingTransition(0, 0);
			} else {
				mContentView.setTranslationX(0);
			}
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean ret = super.drawChild(canvas, child, drawingTime);
		if (child == mContentView && mContentView.getTranslationX() != 0 && Color.alpha(mScrimColor) != 0) {
			float x = mContentView.getTranslationX();
			int save = canvas.save();
			if (x > 0) {
				// The scrim covers only the uncovered strip: 0 to x when the content moved right,
				// or the right-hand strip of width -x when it moved left.
				canvas.clipRect(0, 0, x, getHeight());
			} else {
				canvas.clipRect(getWidth() + x, 0, getWidth(), getHeight());
			}
			canvas.drawColor(mScrimColor);
			canvas.restoreToCount(save);
		}
		return ret;
	}
}

/*
 * Turns size changes of this layout into keyboard open and close callbacks for one listener.
 * onSizeChanged drops the changes that cannot come from the keyboard and passes a shrink-or-grow
 * flag with the new size.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports when the soft keyboard opens or closes, seen as its height
 * shrinking or growing while the width stays the same.
 */
public class InputMethodRelativeLayout extends RelativeLayout {

	public interface OnSizeChangedListenner {
		/**
		 * @param isChanged true when the height shrank (keyboard shown), false when it grew back
		 * @param w the new width
		 * @param h the new height
		 */
		void onSizeChange(boolean isChanged, int w, int h);
	}

	/**
	 * Only one listener is held; a later setter call replaces it, and null stops the callbacks.
	 */
	private OnSizeChangedListenner mListener;

	public InputMethodRelativeLayout(Context context) {
		super(context);
	}

	public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InputMethodRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSizeChangedListenner(OnSizeChangedListenner listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout (old size 0) and rotations (width changed) are not keyboard events.
		if (mListener == null || oldw == 0 || oldh == 0 || w != oldw || h == oldh) {
			return;
		}
		// Example: a height going from 1800 to 1100 at the same width gives isChanged true; going
		// from 1100 back to 1800 gives false.
		mListener.onSizeChange(h < oldh, w, h);
	}
}

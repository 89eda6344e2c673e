/*
 * A DefaultItemAnimator with change animations turned off, so notifyItemChanged rebinds the row
 * without animating it.
 */
package com.welmerex.mobileark.ui.widget;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator that redraws a changed row in place, without the cross-fade (no flicker).
 */
public class NoAlphaItemAnimator extends DefaultItemAnimator {

	public NoAlphaItemAnimator() {
		setSupportsChangeAnimations(false);
	}
}

/*
 * Adds a running total of vertical scroll to RecyclerView, which it uses as the list's absolute y
 * offset.
 */
package com.welmerex.sprite.sdk.component.ui.refresh.pull;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView that keeps how far it has been scrolled vertically
 */
public class PullRecyclerView extends RecyclerView {
	private int totalDy;

	public PullRecyclerView(Context context) {
		super(context);
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);
		// The sum of every dy since creation: down is positive, up is negative.
		totalDy += dy;
	}

	public int getTotalDy() {
		return totalDy;
	}
}

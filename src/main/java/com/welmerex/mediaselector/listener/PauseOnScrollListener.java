/*
 * Pauses loading while a grid settles after a fling, and resumes it in any other scroll state.
 */
package com.welmerex.mediaselector.listener;

import android.support.v7.widget.RecyclerView;

import com.welmerex.mediaselector.imageloader.ImageLoader;

/**
 * Pauses picture loading while a grid flings, and resumes it when it stops.
 */
public class PauseOnScrollListener extends RecyclerView.OnScrollListener {

	private final ImageLoader imageLoader;

	public PauseOnScrollListener(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
			// Only SETTLING pauses; both IDLE and DRAGGING resume, so slow dragging still loads
			// pictures.
			imageLoader.pause(recyclerView.getContext());
		} else {
			imageLoader.resume(recyclerView.getContext());
		}
	}
}

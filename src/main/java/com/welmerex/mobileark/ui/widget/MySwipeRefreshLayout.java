/*
 * A SwipeRefreshLayout that adds nothing beyond carrying the LoadingState enum, which
 * LoadingRecyclerView reads to hold back LoadMore while requestState is set.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh around a LoadingRecyclerView; LoadingState says whether a request is running.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

	/** defaultState: nothing loading; requestState: a refresh or next page is being fetched. */
	public enum LoadingState {
		defaultState, requestState
	}

	public MySwipeRefreshLayout(Context context) {
		super(context);
	}

	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

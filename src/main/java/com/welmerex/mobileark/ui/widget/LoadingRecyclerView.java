/*
 * Drives paged loading for a RecyclerView: pulling the attached MySwipeRefreshLayout calls
 * Refresh, and scrolling down until the last adapter row is visible calls LoadMore. Nothing here
 * sets requestState; the caller does so through setLoadingState while a fetch runs, and that
 * suppresses further LoadMore calls. The outcome is then reported through setRequestSuccess or
 * setRequestFail. Both return to defaultState, stop the refresh spinner and set the footer of a
 * BaseLoadingRecylerAdapter.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmerex.mobileark.ui.adapter.workcircle.BaseLoadingRecylerAdapter;

/**
 * A list that refreshes on pull (through its MySwipeRefreshLayout) and asks for the next page
 * when its last row shows; the adapter's footer tells whether more pages may come.
 */
public class LoadingRecyclerView extends RecyclerView {

	/** What the list asks its screen for. */
	public interface RefreshInterface {
		void Refresh();

		void LoadMore();
	}

	private RefreshInterface refreshInterface;
	private MySwipeRefreshLayout refreshLayout;
	/**
	 * Starts in defaultState, so LoadMore can fire before any request has been made.
	 */
	private MySwipeRefreshLayout.LoadingState loadingState = MySwipeRefreshLayout.LoadingState.defaultState;

	public LoadingRecyclerView(Context context) {
		this(context, null);
	}

	public LoadingRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView rv, int dx, int dy) {
				// Only downward scrolls (dy above 0) count, so scrolling up or a zero-distance
				// callback never asks for a page.
				if (dy <= 0 || refreshInterface == null
						|| loadingState == MySwipeRefreshLayout.LoadingState.requestState) {
					return;
				}
				// Every downward scroll while the last row is visible calls LoadMore again; only
				// the requestState check above prevents repeats. Example: with 21 items, the call
				// fires once position 20 is visible.
				if (getLayoutManager() instanceof LinearLayoutManager && getAdapter() != null
						&& ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() >= getAdapter()
								.getItemCount() - 1) {
					refreshInterface.LoadMore();
				}
			}
		});
	}

	/** Image loading pauses while the list flings. */
	public void pauseScrollImageLoading() {
		// Each call adds a further listener. Image loading is paused only while settling after a
		// fling, and resumes on idle or while the finger drags.
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView rv, int newState) {
				if (newState == SCROLL_STATE_SETTLING) {
					ImageLoader.getInstance().pause();
				} else {
					ImageLoader.getInstance().resume();
				}
			}
		});
	}

	/** Pulling the layout asks for a refresh. */
	public void initRefreshAndLoadMore(MySwipeRefreshLayout layout) {
		this.refreshLayout = layout;
		layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (refreshInterface != null) {
					refreshInterface.Refresh();
				}
			}
		});
	}

	public void setRefreshInterface(RefreshInterface refreshInterface) {
		this.refreshInterface = refreshInterface;
	}

	public void setLoadingState(MySwipeRefreshLayout.LoadingState state) {
		this.loadingState = state;
		// Only a return to defaultState stops the spinner; setting requestState leaves the spinner
		// as it is.
		if (state == MySwipeRefreshLayout.LoadingState.defaultState && refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
	}

	/** A page of size items came (limit asked): fewer than limit means it was the last. */
	public void setRequestSuccess(int size, int limit) {
		setLoadingState(MySwipeRefreshLayout.LoadingState.defaultState);
		// Example: with limit 20, a page of 20 sets the footer to more, while a page of 7 passes
		// null because it was the last page.
		if (getAdapter() instanceof BaseLoadingRecylerAdapter) {
			((BaseLoadingRecylerAdapter) getAdapter()).setFootViewState(size < limit ? null
					: BaseLoadingRecylerAdapter.FootViewState.more);
		}
	}

	/** The page request failed: the footer offers to try again. */
	public void setRequestFail(int limit) {
		setLoadingState(MySwipeRefreshLayout.LoadingState.defaultState);
		if (getAdapter() instanceof BaseLoadingRecylerAdapter) {
			((BaseLoadingRecylerAdapter) getAdapter()).setFootViewState(BaseLoadingRecylerAdapter.FootViewState.fail);
		}
	}
}

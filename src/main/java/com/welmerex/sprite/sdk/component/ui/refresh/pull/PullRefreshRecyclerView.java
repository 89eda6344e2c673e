/*
 * PullRefreshView whose content is a PullRecyclerView. One scroll listener drives three things:
 * start, move and stop reports to the scroll state listener, a once-per-arrival near-end callback,
 * and the final alignment after a programmatic move. Callers set moveState and mIndex before
 * scrolling to a position. When scrolling goes idle (or on the next frame for the unanimated
 * case), finishMove scrolls that item so its top sits mSectionHeight below the list's top. The
 * layout manager given to setMlayoutManager is the one finishMove reads visible positions from.
 */
package com.welmerex.sprite.sdk.component.ui.refresh.pull;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.welmerex.sprite.sdk.common.IFHOnBottomListener;
import com.welmerex.sprite.sdk.common.IFHOnScrollStateListener;

/**
 * Pull to refresh around a list (PullRecyclerView). Tells when the list comes near its end
 * (within the bottom distance) and when scrolling starts, moves and stops; after a scroll to a
 * position it puts that item's top just below the section header (setMoveState).
 */
public class PullRefreshRecyclerView extends PullRefreshView {
	/**
	 * Only the two After states make finishMove scroll. None and the Before states end with no
	 * adjustment.
	 */
	public static final int positionNone = 0;
	public static final int positionBeforeViewWithAnimated = 1;
	public static final int positionAfterViewWithAnimated = 2;
	public static final int positionBeforeViewWithoutAnimated = 3;
	public static final int positionAfterViewWithoutAnimated = 4;

	private final PullRecyclerView recyclerView;
	private LinearLayoutManager mlayoutManager;
	private IFHOnBottomListener onBottomListener;
	private int bottomDistance;
	private IFHOnScrollStateListener scrollStateListener;
	private int mSectionHeight;
	private int moveState = positionNone;
	private int mIndex;
	private boolean bottomNotified;

	public PullRefreshRecyclerView(Context context) {
		super(context);
		recyclerView = new PullRecyclerView(context);
		setContentView(recyclerView);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView view, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// The move is finished before scrollStop is reported, so listeners see the
					// final position.
					finishMove();
					if (scrollStateListener != null) {
						scrollStateListener.scrollStop();
					}
				} else if (newState == RecyclerView.SCROLL_STATE_DRAGGING && scrollStateListener != null) {
					scrollStateListener.scrollStart();
				}
			}

			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				if (scrollStateListener != null) {
					int y = recyclerView.getTotalDy();
					// Reported as (x, y, oldX, oldY), with the old y rebuilt from the total minus
					// this step's dy.
					scrollStateListener.scrollChange(0, y, 0, y - dy);
				}
				// Runs even without a scroll listener.
				checkBottom();
			}
		});
	}

	private void checkBottom() {
		if (onBottomListener == null) {
			return;
		}
		// Pixels left below the visible part. For example, range 5000, offset 3800 and extent 1000
		// leave 200, which fires when bottomDistance is 300.
		int left = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollOffset()
				- recyclerView.computeVerticalScrollExtent();
		if (left <= bottomDistance) {
			// Fires once per arrival. Scrolling back out past the distance re-arms it. With no
			// listener set, nothing is tracked.
			if (!bottomNotified) {
				bottomNotified = true;
				onBottomListener.onBottom();
			}
		} else {
			bottomNotified = false;
		}
	}

	private void finishMove() {
		if (moveState == positionAfterViewWithAnimated || moveState == positionAfterViewWithoutAnimated) {
			int first = mlayoutManager == null ? -1 : mlayoutManager.findFirstVisibleItemPosition();
			// The child index counts from the first visible item. For example, mIndex 10 with
			// first 7 gives child 3. An item that is not laid out, or an unknown first position
			// (-1), skips the adjustment.
			int index = mIndex - first;
			if (first >= 0 && index >= 0 && index < recyclerView.getChildCount()) {
				// Scrolling by the child's top minus the section header height leaves the item
				// just under the header. For example, top 250 and height 50 scroll by 200.
				int top = recyclerView.getChildAt(index).getTop() - mSectionHeight;
				if (moveState == positionAfterViewWithAnimated) {
					recyclerView.smoothScrollBy(0, top);
				} else {
					recyclerView.scrollBy(0, top);
				}
			}
		}
		// Always reset, so one finish applies a move at most once.
		moveState = positionNone;
	}

	public PullRecyclerView getRecyclerView() {
		return recyclerView;
	}

	public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
		recyclerView.setLayoutManager(layoutManager);
	}

	public void setMlayoutManager(LinearLayoutManager layoutManager) {
		this.mlayoutManager = layoutManager;
	}

	public void setAdapter(RecyclerView.Adapter<?> adapter) {
		recyclerView.setAdapter(adapter);
	}

	public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
		recyclerView.addItemDecoration(decoration);
	}

	public void removeItemDecoration(RecyclerView.ItemDecoration decoration) {
		recyclerView.removeItemDecoration(decoration);
	}

	public void setOnBottomListener(int distance, IFHOnBottomListener listener) {
		this.bottomDistance = distance;
		this.onBottomListener = listener;
	}

	public void setIfhOnScrollStateListener(IFHOnScrollStateListener listener) {
		this.scrollStateListener = listener;
	}

	public void setmSectionHeight(int sectionHeight) {
		this.mSectionHeight = sectionHeight;
	}

	public void setMoveState(int moveState) {
		this.moveState = moveState;
		if (moveState == positionAfterViewWithoutAnimated) {
			// The unanimated move is finished after the pending layout runs, without waiting for
			// an idle state change.
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					finishMove();
				}
			});
		}
	}

	public void setmIndex(int index) {
		this.mIndex = index;
	}
}

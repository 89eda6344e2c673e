/*
 * Extends ExpandableListView with a pinned group header drawn over the top of the list. The caller
 * supplies the header view and an adapter implementing IphoneTreeHeaderAdapter. On every scroll
 * and layout, configureHeaderView maps the first visible row to its group, asks the adapter for
 * the header state and places the header, which dispatchDraw then draws over the rows. Group
 * clicks, whether on rows or on the pinned header, go to one custom listener and to the adapter's
 * onHeadViewClick. A ContactsLinearAdapter keeps its own collapsed state, so for it the list's own
 * expand and collapse is bypassed.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.welmerex.mobileark.ui.adapter.ContactsLinearAdapter;

/**
 * ExpandableListView that keeps the header of the group at the top pinned over the list (the
 * adapter fills it in), pushes it up when the next group arrives, and reports group clicks to
 * one listener. Tapping the pinned header opens or closes its group.
 */
public class TagExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/** The adapter fills the pinned header and keeps each group's header state. */
	public interface IphoneTreeHeaderAdapter {
		/**
		 * These are the return values of getTreeHeaderState; configureHeaderView treats any value
		 * other than 0 and 2 as visible.
		 */
		int PINNED_HEADER_GONE = 0;
		int PINNED_HEADER_VISIBLE = 1;
		int PINNED_HEADER_PUSHED_UP = 2;

		/** 0 gone, 1 visible, 2 pushed up by the next group (3 is shown like 1) */
		int getTreeHeaderState(int groupPosition, int childPosition);

		void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

		/**
		 * status is 1 when the group is being opened and 0 when it is being closed, as both click
		 * paths compute it.
		 */
		void onHeadViewClick(int groupPosition, int status);

		int getHeadViewClickStatus(int groupPosition);
	}

	public interface OnGroupClickListener {
		void onGroupClick(View v, int groupPosition);
	}

	private static final int MAX_ALPHA = 255;

	private IphoneTreeHeaderAdapter mAdapter;
	private View mHeaderView;
	/**
	 * Set only by configureHeaderView; it gates both drawing the header and the header's touch
	 * handling.
	 */
	private boolean mHeaderVisible;
	private int mHeaderWidth;
	private int mHeaderHeight;
	private OnGroupClickListener mOnMyGroupClickListener;
	/**
	 * The press point is kept so that a release counts as a header tap only if the press was on
	 * the header too.
	 */
	private float mDownX, mDownY;

	public TagExpandableListView(Context context) {
		this(context, null);
	}

	public TagExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list listens to its own scrolling to move the header; another setOnScrollListener
		// call would replace this listener and stop those updates.
		setOnScrollListener(this);
		// Installs the one platform group-click listener; callers register through
		// setOnMyGroupClickListener, which this wrapper calls first.
		super.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if (mOnMyGroupClickListener != null) {
					mOnMyGroupClickListener.onGroupClick(v, groupPosition);
				}
				if (mAdapter != null) {
					// Status is computed before the list toggles the group, so an expanded group
					// is about to close and gets 0.
					mAdapter.onHeadViewClick(groupPosition, isGroupExpanded(groupPosition) ? 0 : 1);
				}
				// an adapter that draws its groups opened or closed itself keeps the list's groups open
				if (mAdapter instanceof ContactsLinearAdapter) {
					((ContactsLinearAdapter) mAdapter).setIsCollapseGroup(groupPosition);
					((ContactsLinearAdapter) mAdapter).notifyDataSetChanged();
					// Returning true marks the click as handled, so the list neither expands nor
					// collapses the group and the adapter's redraw shows the change instead.
					return true;
				}
				// false lets ExpandableListView toggle the group itself.
				return false;
			}
		});
	}

	public void setOnMyGroupClickListener(OnGroupClickListener listener) {
		mOnMyGroupClickListener = listener;
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			// Full-width, content-height AbsListView params, which measureChild reads in
			// onMeasure.
			mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			// With no fading edge, no fade is painted over the pinned header at the top.
			setFadingEdgeLength(0);
		}
		// The header's size is only taken in onMeasure, so a new header needs this layout pass
		// before it can show.
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof IphoneTreeHeaderAdapter ? (IphoneTreeHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// Measured with the list's own specs, so with MATCH_PARENT the header is as wide as
			// the list.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			// Layout resets the header to the top; configureHeaderView then moves it again if the
			// adapter reports the pushed-up state.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/** Fills and places the pinned header for the row at the top of the list. */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null || getExpandableListAdapter() == null
				|| getExpandableListAdapter().getGroupCount() == 0) {
			mHeaderVisible = false;
			return;
		}
		// Converts the flat row index into group and child; childPos is -1 when the row is a group
		// row.
		long packed = getExpandableListPosition(position);
		int groupPos = ExpandableListView.getPackedPositionGroup(packed);
		int childPos = ExpandableListView.getPackedPositionChild(packed);
		// A row that belongs to no group hides the header.
		if (groupPos < 0) {
			mHeaderVisible = false;
			return;
		}
		int state = mAdapter.getTreeHeaderState(groupPos, childPos);
		switch (state) {
		case IphoneTreeHeaderAdapter.PINNED_HEADER_GONE:
			mHeaderVisible = false;
			break;
		case IphoneTreeHeaderAdapter.PINNED_HEADER_PUSHED_UP: {
			View first = getChildAt(0);
			// When there are no child views yet, the header counts as fully shown.
			int bottom = first != null ? first.getBottom() : mHeaderHeight;
			int y;
			int alpha;
			// Example: with a header 60 high and the first row's bottom at 20, y is -40 and alpha
			// is 255*20/60 = 85, so the header slides up and fades as the next group arrives.
			if (bottom < mHeaderHeight) {
				y = bottom - mHeaderHeight;
				alpha = MAX_ALPHA * (mHeaderHeight + y) / mHeaderHeight;
			} else {
				y = 0;
				alpha = MAX_ALPHA;
			}
			mAdapter.configureTreeHeader(mHeaderView, groupPos, childPos, alpha);
			// Layout is called only when the offset actually changed.
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
			}
			mHeaderVisible = true;
			break;
		}
		default:
			// Any other state, including the 3 noted on the interface, shows the header fully
			// opaque at the top.
			mAdapter.configureTreeHeader(mHeaderView, groupPos, childPos, MAX_ALPHA);
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			mHeaderVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			// Drawn after the rows so that it covers them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeaderVisible && mHeaderView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				// Consuming a press inside the header's box keeps the row beneath from reacting,
				// and the rest of the gesture keeps coming here.
				if (mDownX <= mHeaderWidth && mDownY <= mHeaderHeight) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				float x = ev.getX(), y = ev.getY();
				// Press and release must both lie inside the header's box, measured from the
				// list's top left, to count as a tap.
				if (mDownX <= mHeaderWidth && mDownY <= mHeaderHeight && x <= mHeaderWidth && y <= mHeaderHeight
						&& Math.abs(x - mDownX) < mHeaderWidth && Math.abs(y - mDownY) < mHeaderHeight) {
					headerClicked();
					// Returning without calling super means the list never treats this release as
					// a row click.
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/** Opens or closes the group whose header is pinned, and tells the group listener. */
	private void headerClicked() {
		// The pinned header always belongs to the first visible row's group, the same lookup
		// configureHeaderView uses.
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int groupPos = ExpandableListView.getPackedPositionGroup(packed);
		if (groupPos < 0) {
			return;
		}
		if (mOnMyGroupClickListener != null) {
			mOnMyGroupClickListener.onGroupClick(mHeaderView, groupPos);
		}
		// For this adapter the list's group stays open; the adapter gets the status before
		// anything changes and then flips its own collapsed state.
		if (mAdapter instanceof ContactsLinearAdapter) {
			mAdapter.onHeadViewClick(groupPos, isGroupExpanded(groupPos) ? 0 : 1);
			((ContactsLinearAdapter) mAdapter).setIsCollapseGroup(groupPos);
			((ContactsLinearAdapter) mAdapter).notifyDataSetChanged();
			// Brings the clicked group's row to the top after the change.
			setSelectedGroup(groupPos);
			return;
		}
		// Other adapters get the state after the toggle: 0 after closing and 1 after opening.
		if (isGroupExpanded(groupPos)) {
			collapseGroup(groupPos);
			mAdapter.onHeadViewClick(groupPos, 0);
		} else {
			expandGroup(groupPos);
			mAdapter.onHeadViewClick(groupPos, 1);
		}
		setSelectedGroup(groupPos);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The header follows the first visible row on every scroll, and invalidate redraws it even
		// when only the header moved.
		configureHeaderView(firstVisibleItem);
		invalidate();
	}
}

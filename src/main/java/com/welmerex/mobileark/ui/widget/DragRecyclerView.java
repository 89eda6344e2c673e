/*
 * Lets a RecyclerView reorder its items by long-press drag, limited to a window of positions set
 * through setStartAndEndPosition. An ItemTouchHelper attached in the constructor decides which
 * items may move. When the adapter implements DragRecycleViewBaseAdapter, the helper forwards each
 * step to it, and it keeps isDrag in step with the drag's start and end. An adapter without the
 * interface still gets notifyItemMoved, so its rows move on screen but its data is not reordered
 * here.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;

/**
 * A RecyclerView whose items between a start and an end position can be dragged to a new place
 * (long press); the adapter is told each move, which item is lifted and which is let go.
 */
public class DragRecyclerView extends RecyclerView {

	/** What the adapter of a DragRecyclerView does for a drag. */
	public interface DragRecycleViewBaseAdapter {
		/** The item at originalPosition moved to newPosition. */
		void reorderItems(int originalPosition, int newPosition);

		/** The item at hidePosition is being dragged (-1: none). */
		void setHideItem(int hidePosition);

		/** The item at selectedPosition was let go. */
		void onItemSelected(int selectedPosition);
	}

	/**
	 * Both bounds default to 0, so until setStartAndEndPosition is called only the item at
	 * position 0 can be dragged.
	 */
	private int startPosition;
	private int endPosition;
	private boolean isDrag;

	public DragRecyclerView(Context context) {
		this(context, null);
	}

	public DragRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		new ItemTouchHelper(new ItemTouchHelper.Callback() {
			@Override
			public int getMovementFlags(RecyclerView rv, ViewHolder holder) {
				int pos = holder.getAdapterPosition();
				// Items outside the window get no movement flags, so a long press on them starts
				// no drag at all.
				if (pos < startPosition || pos > endPosition) {
					return 0;
				}
				int dirs = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
				// Swipe flags are 0, so onSwiped is never reached and swiping an item does
				// nothing.
				return makeMovementFlags(dirs, 0);
			}

			@Override
			public boolean onMove(RecyclerView rv, ViewHolder from, ViewHolder to) {
				int target = to.getAdapterPosition();
				// Refusing a target outside the window stops the dragged item from crossing into
				// the items that must stay put, and returning false leaves both in place.
				if (target < startPosition || target > endPosition) {
					return false;
				}
				if (getAdapter() instanceof DragRecycleViewBaseAdapter) {
					((DragRecycleViewBaseAdapter) getAdapter()).reorderItems(from.getAdapterPosition(), target);
				}
				// Sent after reorderItems, so the adapter's data already matches the move the
				// RecyclerView animates.
				getAdapter().notifyItemMoved(from.getAdapterPosition(), target);
				return true;
			}

			@Override
			public void onSelectedChanged(ViewHolder holder, int actionState) {
				super.onSelectedChanged(holder, actionState);
				if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && holder != null) {
					isDrag = true;
					if (getAdapter() instanceof DragRecycleViewBaseAdapter) {
						((DragRecycleViewBaseAdapter) getAdapter()).setHideItem(holder.getAdapterPosition());
					}
				}
			}

			@Override
			public void clearView(RecyclerView rv, ViewHolder holder) {
				super.clearView(rv, holder);
				// clearView runs when the drag ends or is cancelled. setHideItem(-1) comes first
				// so the adapter shows every item again, then onItemSelected gets the item's final
				// position.
				isDrag = false;
				if (getAdapter() instanceof DragRecycleViewBaseAdapter) {
					((DragRecycleViewBaseAdapter) getAdapter()).setHideItem(-1);
					((DragRecycleViewBaseAdapter) getAdapter()).onItemSelected(holder.getAdapterPosition());
				}
			}

			@Override
			public void onSwiped(ViewHolder holder, int direction) {
			}
		}).attachToRecyclerView(this);
	}

	/** Only the items from start to end (both included) may be dragged. */
	public void setStartAndEndPosition(int start, int end) {
		this.startPosition = start;
		this.endPosition = end;
	}

	/** Whether an item is being dragged now. */
	public boolean getIsDrag() {
		return isDrag;
	}
}

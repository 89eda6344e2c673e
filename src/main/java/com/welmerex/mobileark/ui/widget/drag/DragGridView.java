/*
 * Turns a GridView into a drag-to-reorder grid. A long press snapshots every visible cell into
 * mCache, keyed by item, lifts the pressed cell's snapshot and sets the static isDrag.
 * onTouchEvent then follows the finger and asks the adapter to reorder whenever the finger passes
 * another cell, while dispatchDraw paints the lifted snapshot under the finger. Release or cancel
 * clears the drag state and the snapshots. dispatchTouchEvent records every press point first,
 * because the long-press callback gets no coordinates of its own.
 */
package com.welmerex.mobileark.ui.widget.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.ui.adapter.app.AppGridAdapter;

/**
 * Grid of work apps whose cells can be rearranged: a long press shows the cell's delete icon and
 * lifts the cell, which then follows the finger; passing over another cell moves it there. The
 * last cell (the add button) stays in place. While a drag runs, the adapter draws cells from the
 * snapshots kept here (getViewCacheBitmap) and the lifted cell's slot as an empty block.
 */
public class DragGridView extends GridView {
	/** true while a cell is being dragged */
	public static boolean isDrag = false;
	/** colour of the empty slot left by the dragged cell */
	public static int DragViewBGColor = 0xffe0e0e0;

	/**
	 * Snapshots are keyed by item (keyOf), not by position, so they still match their items after
	 * cells are reordered mid-drag.
	 */
	private final SparseArray<Bitmap> mCache = new SparseArray<Bitmap>();
	private int mDragPosition = INVALID_POSITION;
	private Bitmap mDragBitmap;
	private float mDragX, mDragY;
	/**
	 * The press point minus the lifted cell's top left, so the snapshot keeps the grip point under
	 * the finger.
	 */
	private float mOffsetX, mOffsetY;

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return startDrag(view, position);
			}
		});
	}

	/** Snapshot of the cell whose item has this key (see keyOf), or null. */
	public Bitmap getViewCacheBitmap(int key) {
		return mCache.get(key);
	}

	private int keyOf(int position) {
		Object item = getAdapter().getItem(position);
		// Any item that is not an AppDataInfo gets the key of AppGridAdapter.ADD_APP_KEY, so all
		// such items share one snapshot.
		return item instanceof AppDataInfo ? ((AppDataInfo) item).getAppkeyHashcode()
				: AppGridAdapter.ADD_APP_KEY.hashCode();
	}

	private DragGridBaseAdapter dragAdapter() {
		ListAdapter a = getAdapter();
		return a instanceof DragGridBaseAdapter ? (DragGridBaseAdapter) a : null;
	}

	private boolean startDrag(View view, int position) {
		DragGridBaseAdapter adapter = dragAdapter();
		// The last position never starts a drag, and returning false leaves the long press
		// unhandled.
		if (adapter == null || position >= getAdapter().getCount() - 1) {
			return false;
		}
		mCache.clear();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Cells not yet laid out are skipped, since createBitmap rejects a zero width or
			// height.
			if (child.getWidth() <= 0 || child.getHeight() <= 0) {
				continue;
			}
			Bitmap b = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
			child.draw(new Canvas(b));
			// Child i shows adapter position firstVisible + i; for example, with the first visible
			// position at 8, child 2 is item 10.
			mCache.put(keyOf(getFirstVisiblePosition() + i), b);
		}
		// Null if the pressed cell had no size; dispatchDraw then draws no floating cell.
		mDragBitmap = mCache.get(keyOf(position));
		// mDragX and mDragY still hold the press point recorded by dispatchTouchEvent.
		mOffsetX = mDragX - view.getLeft();
		mOffsetY = mDragY - view.getTop();
		mDragPosition = position;
		isDrag = true;
		// The delete icon appears on the lifted cell with its animation flag set and no separate
		// notify.
		adapter.setShowItemDelIcon(position, false, true);
		adapter.setHideItem(position);
		return true;
	}

	private void stopDrag() {
		isDrag = false;
		mDragPosition = INVALID_POSITION;
		mDragBitmap = null;
		DragGridBaseAdapter adapter = dragAdapter();
		if (adapter != null) {
			adapter.setHideItem(INVALID_POSITION);
		}
		mCache.clear();
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDragX = ev.getX();
			mDragY = ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isDrag || mDragPosition == INVALID_POSITION) {
			if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				// A release with no drag running checks whether it landed away from the cell
				// showing the delete icon.
				hideDeleteIconOutside((int) ev.getX(), (int) ev.getY());
			}
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mDragX = ev.getX();
			mDragY = ev.getY();
			int over = pointToPosition((int) mDragX, (int) mDragY);
			// The finger never reorders onto the last cell, so that cell keeps the final slot.
			if (over != INVALID_POSITION && over != mDragPosition && over < getAdapter().getCount() - 1) {
				DragGridBaseAdapter adapter = dragAdapter();
				adapter.reorderItems(mDragPosition, over);
				// The dragged item now sits at over, so the hidden slot and the delete icon follow
				// it there.
				mDragPosition = over;
				adapter.setShowItemDelIcon(over, false);
				adapter.setHideItem(over);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			return true;
		default:
			// During a drag every other action is consumed and ignored.
			return true;
		}
	}

	/** A tap away from the cell showing its delete icon hides the icon again. */
	private void hideDeleteIconOutside(int x, int y) {
		DragGridBaseAdapter adapter = dragAdapter();
		if (adapter != null && adapter.getmShowPosition() != INVALID_POSITION
				&& pointToPosition(x, y) != adapter.getmShowPosition()) {
			// INVALID_POSITION hides the icon on every cell, and true asks the adapter to notify.
			adapter.setShowItemDelIcon(INVALID_POSITION, true);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the cells, so the lifted snapshot floats above them with its top left at the
		// finger minus the grip offset.
		if (isDrag && mDragBitmap != null && !mDragBitmap.isRecycled()) {
			canvas.drawBitmap(mDragBitmap, mDragX - mOffsetX, mDragY - mOffsetY, null);
		}
	}
}

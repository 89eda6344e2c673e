/*
 * Binds a list of MediaItems to square cells of a four-column grid, optionally led by an "add"
 * cell. offset() turns adapter positions into list indexes. A tap on a cell or its check box shows
 * the cover at once and passes the intended new state to the listener. The listener is left to
 * record it in item.isSelected or to reverse it.
 */
package com.welmerex.mediaselector.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mediaselector.imageloader.PhotoPicker;
import com.welmerex.mediaselector.util.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of pictures, optionally led by an "add" cell; when items are selectable each cell has a
 * check box and a cover that shows the selection. Item positions given to the listener count the
 * pictures only.
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/** What the first cell is: an "add" cell or none. */
	public enum FIRST_VIEW_TYPE {
		ADD, NONE
	}

	public interface FirstViewClickListener {
		void onFirstViewClick();
	}

	public interface OnItemClickListener {
		void onItemClick(CheckBox toggleButton, int position, boolean isChecked, View coverView);
	}

	/**
	 * View type numbers used by getItemViewType and onCreateViewHolder.
	 */
	private static final int TYPE_ADD = 1;
	private static final int TYPE_ITEM = 0;

	private final Context context;
	private List<MediaItem> items = new ArrayList<MediaItem>();
	private FIRST_VIEW_TYPE firstViewType;
	private boolean itemSelectable = true;
	private FirstViewClickListener firstViewClickListener;
	private OnItemClickListener onItemClickListener;

	/** maxSelect: how many pictures the picker opened from the "add" cell may hand back. */
	public PhotoGridAdapter(Context context, List<MediaItem> items, int maxSelect, FIRST_VIEW_TYPE firstViewType) {
		this.context = context;
		this.firstViewType = firstViewType;
		setData(items);
	}

	public void setData(List<MediaItem> items) {
		this.items = items == null ? new ArrayList<MediaItem>() : items;
	}

	public void setFirstViewType(FIRST_VIEW_TYPE type) {
		this.firstViewType = type;
	}

	public void setItemSelectable(boolean selectable) {
		this.itemSelectable = selectable;
	}

	public void setFirstViewClickListener(FirstViewClickListener listener) {
		this.firstViewClickListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	/** The picture at this position (pictures only). */
	public MediaItem getItem(int position) {
		return items.get(position);
	}

	/**
	 * 1 when an "add" cell leads, so with ADD adapter position 3 is list index 2.
	 */
	private int offset() {
		return firstViewType == FIRST_VIEW_TYPE.ADD ? 1 : 0;
	}

	@Override
	public int getItemCount() {
		return items.size() + offset();
	}

	@Override
	public int getItemViewType(int position) {
		return position < offset() ? TYPE_ADD : TYPE_ITEM;
	}

	private static class Cell extends RecyclerView.ViewHolder {
		final ImageView image;
		final View cover;
		final CheckBox check;

		Cell(FrameLayout v, ImageView image, View cover, CheckBox check) {
			super(v);
			this.image = image;
			this.cover = cover;
			this.check = check;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// A quarter of the grid's width makes the cells square in four columns. Before the grid is
		// measured the width is 0, and the height falls back to WRAP_CONTENT.
		int size = parent.getWidth() > 0 ? parent.getWidth() / 4 : ViewGroup.LayoutParams.WRAP_CONTENT;
		FrameLayout cell = new FrameLayout(context);
		cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
		if (viewType == TYPE_ADD) {
			TextView add = new TextView(context);
			add.setText("+");
			add.setTextSize(32);
			add.setGravity(Gravity.CENTER);
			cell.addView(add, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// The "add" cell needs no fields, so a plain holder is enough.
			return new RecyclerView.ViewHolder(cell) {
			};
		}
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		View cover = new View(context);
		// A translucent black layer over the picture marks it as selected.
		cover.setBackgroundColor(0x66000000);
		cell.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		CheckBox check = new CheckBox(context);
		cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		return new Cell(cell, image, cover, check);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == TYPE_ADD) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (firstViewClickListener != null) {
						firstViewClickListener.onFirstViewClick();
					}
				}
			});
			return;
		}
		final Cell cell = (Cell) holder;
		final MediaItem item = items.get(position - offset());
		// The thumbnail is preferred when there is one, and it is loaded at 200 by 200.
		String path = item.thumbnailPath != null ? item.thumbnailPath : item.mediaPath;
		// Without an installed loader the cell simply stays blank.
		if (path != null && PhotoPicker.getInstance() != null) {
			PhotoPicker.getInstance().getImageLoader().displayImage(context, path, cell.image, 200, 200);
		}
		cell.check.setVisibility(itemSelectable ? View.VISIBLE : View.GONE);
		cell.cover.setVisibility(itemSelectable && item.isSelected ? View.VISIBLE : View.GONE);
		cell.check.setChecked(item.isSelected);
		View.OnClickListener toggle = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!itemSelectable || onItemClickListener == null) {
					return;
				}
				// The new state is computed from the item, not from the box, so the cell and the
				// box give the same answer.
				boolean checked = !item.isSelected;
				cell.cover.setVisibility(checked ? View.VISIBLE : View.GONE);
				// The position is read at tap time, since the cell may have moved since it was
				// bound.
				onItemClickListener.onItemClick(cell.check, holder.getAdapterPosition() - offset(), checked, cell.cover);
			}
		};
		cell.itemView.setOnClickListener(toggle);
		cell.check.setOnClickListener(toggle);
	}
}

/*
 * Appends one footer row after the subclass's rows and routes every other position to the
 * subclass's create and bind methods. Each row below the head rows gets a click handler that
 * reports its position minus the head count. The footer's text follows footViewState, which
 * setFootViewState changes and redraws.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gzgas.mobileark.R;

/**
 * RecyclerView adapter with head rows, the subclass's rows and a footer row that shows the
 * paging state (more coming, failed, no more). Row positions handed to the item click listener
 * do not count the head rows.
 */
public abstract class BaseLoadingRecylerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/** The footer's state: more pages may come, or the last request failed. */
	public enum FootViewState {
		more, fail
	}

	public interface OnItemClickListener {
		void onItemClick(View v, int position);
	}

	/** View type of the footer (the subclasses use 0 and 2..4). */
	public static final int TYPE_FOOT = -1;

	/** null: no more pages */
	private FootViewState footViewState = FootViewState.more;
	private OnItemClickListener onItemClickListener;

	/** Rows of the subclass, head rows included. */
	public abstract int getRealItemCount();

	public int getHeadViewCount() {
		return 0;
	}

	public abstract RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType);

	public abstract void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position);

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	/** The footer's state; null when no more pages come. */
	public FootViewState getFootViewState() {
		return footViewState;
	}

	public void setFootViewState(FootViewState state) {
		this.footViewState = state;
		// The footer is always the last position, so only that row is rebound.
		notifyItemChanged(getItemCount() - 1);
	}

	@Override
	public int getItemCount() {
		// The footer is always counted, so an empty list still shows one row.
		return getRealItemCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Every real row gets type 0. A subclass with more types overrides this and must still
		// return TYPE_FOOT past getRealItemCount.
		return position >= getRealItemCount() ? TYPE_FOOT : 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_FOOT) {
			TextView foot = new TextView(parent.getContext());
			foot.setGravity(Gravity.CENTER);
			foot.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// ViewHolder is abstract, hence the empty anonymous subclass.
			return new RecyclerView.ViewHolder(foot) {
			};
		}
		return onCreateRealViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == TYPE_FOOT) {
			TextView foot = (TextView) holder.itemView;
			foot.setText(footViewState == FootViewState.fail ? R.string.work_circle_load_fail
					: footViewState == null ? R.string.wc_circle_no_more : R.string.wc_circle_loading);
			return;
		}
		if (position >= getHeadViewCount()) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						// The position is read at click time, so a row moved after binding still
						// reports its current index; with 2 head rows, adapter position 5 reports
						// 3.
						onItemClickListener.onItemClick(v, holder.getAdapterPosition() - getHeadViewCount());
					}
				}
			});
		}
		onBindRealViewHolder(holder, position);
	}
}

/*
 * A generic BaseAdapter that keeps its own list of items and builds every row from one layout
 * through ViewHolder, which reuses recycled rows. Subclasses override convert to fill a row from
 * its item.
 */
package com.welmerex.mobileark.pad.adapter.message.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter whose rows all come from one layout: subclasses fill a row in convert.
 */
public class CommonBaseAdapter<T> extends BaseAdapter {

	protected final Context mContext;
	private final int layoutId;
	/**
	 * The adapter's own list: the constructors and setData copy the items in, so later changes to
	 * the caller's collection show only after setData is called again.
	 */
	private final List<T> data = new ArrayList<T>();

	public CommonBaseAdapter(Context context, int layoutId) {
		this.mContext = context;
		this.layoutId = layoutId;
	}

	public CommonBaseAdapter(Context context, int layoutId, List<T> data) {
		this(context, layoutId);
		if (data != null) {
			this.data.addAll(data);
		}
	}

	/** Replaces the items and redraws. */
	public void setData(Collection<T> collection) {
		data.clear();
		if (collection != null) {
			data.addAll(collection);
		}
		notifyDataSetChanged();
	}

	/** The items shown (an ArrayList). */
	public List<T> getData() {
		// Hands out the live list, not a copy; a caller who changes it must call
		// notifyDataSetChanged to redraw.
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow positions and change when setData reorders
		// items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId, position);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	/** Fills a row with its item. */
	public void convert(ViewHolder holder, T item) {
	}
}

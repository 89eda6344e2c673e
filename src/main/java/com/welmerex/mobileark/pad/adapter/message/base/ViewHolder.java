/*
 * Caches one inflated list row. get either inflates a fresh row and stores the holder in the
 * view's tag, or takes the holder back out of a recycled view's tag and updates its position.
 * getView finds each child view once and then serves it from a SparseArray.
 */
package com.welmerex.mobileark.pad.adapter.message.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A list row made from one layout, kept in the row view's tag: its views by id (looked up once)
 * and the position it shows now.
 */
public class ViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;
	private int position;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.position = position;
		// With attachToRoot false the list adds the row itself; the parent is passed only so the
		// layout's params resolve.
		this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	/** The holder of a recycled row, or a new row from the layout. */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		// A recycled view must have been made by this class, since its tag is read back as the
		// holder the constructor set.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.position = position;
		return holder;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			// A missing id is also stored, as null, so the next call for it searches the row
			// again.
			views.put(viewId, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return convertView;
	}

	public int getPosition() {
		return position;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		// Returns this so calls can chain, as ContentPadFragment does for text1 and text2.
		return this;
	}
}

/*
 * Supplies one row per followed person to a list view, reading the adapter's list at each call so
 * its size and contents always match what the screen holds.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.mobileark.net.obj.ConcermedUser;
import com.gzgas.mobileark.R;

import java.util.List;

/**
 * Rows of the special-attention list: each person's name and department. The list is the
 * screen's own, so removals there show after notifyDataSetChanged.
 */
public class SpecialAttentionrAdapter extends BaseAdapter {

	private final Context context;
	private final List<ConcermedUser> users;

	public SpecialAttentionrAdapter(Context context, List<ConcermedUser> users) {
		this.context = context;
		this.users = users;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just row positions, so they shift when entries above are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled row is handed in; a recycled row is rebound below
			// with the new person's texts.
			convertView = LayoutInflater.from(context).inflate(R.layout.mobark_item_special_attention, parent, false);
		}
		ConcermedUser user = users.get(position);
		((TextView) convertView.findViewById(R.id.attention_name)).setText(user.getUsername());
		((TextView) convertView.findViewById(R.id.attention_dep)).setText(user.getDepname());
		return convertView;
	}
}

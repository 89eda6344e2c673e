/*
 * Shows one row per contact from a list the caller supplies. Rows reuse convertView.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gzgas.mobileark.R;
import com.welmerex.mos.contact.model.EnterDetailInfo;

import java.util.ArrayList;

/**
 * The user's frequent contacts: name and department per row.
 */
public class CommonContactAdapter extends BaseAdapter {

	private final Context context;
	private ArrayList<EnterDetailInfo> contacts = new ArrayList<EnterDetailInfo>();

	public CommonContactAdapter(Context context) {
		this.context = context;
	}

	public void setContactData(ArrayList<EnterDetailInfo> list) {
		// The given list is kept as it is, not copied; null becomes an empty list. The caller must
		// call notifyDataSetChanged afterwards.
		contacts = list != null ? list : new ArrayList<EnterDetailInfo>();
	}

	public EnterDetailInfo getPosition(int position) {
		// Returns the contact at a row.
		return contacts.get(position);
	}

	public ArrayList<EnterDetailInfo> getCommonContacts() {
		return contacts;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so it changes when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.mobark_common_contact_item, parent, false);
		EnterDetailInfo info = contacts.get(position);
		((TextView) view.findViewById(R.id.contact_item_name)).setText(info.mName);
		((TextView) view.findViewById(R.id.contact_item_department)).setText(info.mDepartment == null ? "" : info.mDepartment);
		return view;
	}
}

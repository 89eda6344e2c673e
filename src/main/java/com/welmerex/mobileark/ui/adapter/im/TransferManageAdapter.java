/*
 * Holds the group members offered for a hand-over of ownership and, per row index, whether each
 * check box is ticked. setSelectData replaces the members and rebuilds the ticks by matching IM
 * accounts. getView only reads that map, so whatever ticks a row must change isSelected and
 * redraw.
 */
package com.welmerex.mobileark.ui.adapter.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gzgas.mobileark.R;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The members a group's ownership can go to, one checked at most (isSelected by row).
 */
public class TransferManageAdapter extends BaseAdapter {

	/**
	 * Keys are row indexes into members, so the map only fits the list passed to the last
	 * setSelectData.
	 */
	public Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	private final Context context;
	private final String groupId;
	private ArrayList<IMGroupMemberInfo> members = new ArrayList<IMGroupMemberInfo>();

	public TransferManageAdapter(Context context, String groupId) {
		this.context = context;
		this.groupId = groupId;
	}

	/** The members to show; selected: the one checked (null none). */
	public void setSelectData(ArrayList<IMGroupMemberInfo> list, boolean search, EnterDetailInfo selected) {
		// The list is kept by reference and returned as is by getCommonContacts. Nothing is
		// redrawn here, so notifyDataSetChanged must follow.
		members = list != null ? list : new ArrayList<IMGroupMemberInfo>();
		isSelected.clear();
		for (int i = 0; i < members.size(); i++) {
			EnterDetailInfo info = members.get(i).info;
			// A row is ticked only when both accounts are present and equal. With selected null,
			// every row is false; with selected account a1, only the member whose info.im_account
			// is a1 is ticked.
			isSelected.put(i, selected != null && info != null && info.im_account != null
					&& info.im_account.equals(selected.im_account));
		}
	}

	public IMGroupMemberInfo getPosition(int position) {
		return members.get(position);
	}

	public ArrayList<IMGroupMemberInfo> getCommonContacts() {
		return members;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.mobark_transfer_manage_item, parent, false);
		EnterDetailInfo info = members.get(position).info;
		((TextView) view.findViewById(R.id.transfer_item_name)).setText(info == null ? "" : info.mName);
		// A missing key reads as unticked instead of failing on unboxing.
		Boolean checked = isSelected.get(position);
		((CheckBox) view.findViewById(R.id.transfer_item_check)).setChecked(checked != null && checked);
		return view;
	}
}

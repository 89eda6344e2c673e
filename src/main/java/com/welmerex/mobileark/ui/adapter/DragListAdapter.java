/*
 * Holds the friend groups read from MAContactManager's stored type list. At most one row's delete
 * button is open at a time, tracked by openPosition. Tapping that button records delPosition for
 * getDelPosition, closes the row and asks GroupManageActivity to show its delete window. Taps on a
 * row or elsewhere first close any open delete button.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gzgas.mobileark.R;
import com.welmerex.im.friends.ImFriendsManger;
import com.welmerex.mobileark.ui.activity.GroupManageActivity;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mos.contact.MAContactManager;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's friend groups (stored ones) on GroupManageActivity. A row's "-" shows its delete
 * button (only for deletable groups); the delete button asks the screen to confirm; a tap on the
 * row renames the group. A tap elsewhere (otherClick) hides a shown delete button.
 */
public class DragListAdapter extends BaseAdapter {

	private final GroupManageActivity activity;
	private final List<FriendtypeHandleResponse.TypeInfo> groups = new ArrayList<FriendtypeHandleResponse.TypeInfo>();
	/** Row whose delete button shows, -1 none. */
	private int openPosition = -1;
	private int delPosition = -1;

	public DragListAdapter(Context context) {
		// The context must be a GroupManageActivity, otherwise the cast throws.
		this.activity = (GroupManageActivity) context;
		load();
	}

	private void load() {
		groups.clear();
		// Replaces the contents rather than appending to them.
		groups.addAll(MAContactManager.getContactInstance(activity).queryIMTypeInfos());
	}

	/** Reads the stored groups again. */
	public void refreshList() {
		load();
		// Closes the open row, because after a reload its position may hold a different group.
		openPosition = -1;
		notifyDataSetChanged();
	}

	/** Hides a shown delete button; true when none was shown (the tap may act). */
	public boolean otherClick() {
		if (openPosition == -1) {
			return true;
		}
		openPosition = -1;
		notifyDataSetChanged();
		// false tells the caller this tap was used up closing the delete button.
		return false;
	}

	/** A tap on a row: renames the group (or only hides a shown delete button). */
	public void centerClick(int position) {
		// If a delete button was open, this tap only closes it and the rename dialog does not
		// open.
		if (!otherClick()) {
			return;
		}
		final FriendtypeHandleResponse.TypeInfo group = groups.get(position);
		final CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setTitle(group.typename);
		builder.usedByGroup(true, group.typename);
		builder.setIconVisible(false);
		builder.setNegativeButton(Utils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(Utils.getString(R.string.mobileark_ok_string), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// An empty or unchanged name sends nothing. The rename result goes to the
				// activity's handler, and the list is not reloaded here.
				String name = builder.editText.getText().toString().trim();
				if (name.length() > 0 && !name.equals(group.typename)) {
					ImFriendsManger.getInstance(activity).renameGroup(activity.getmHandler(), group.typeid, name);
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/** The row whose delete was asked for. */
	public int getDelPosition() {
		// Returns -1 until a delete is first asked for; afterwards it keeps the last value.
		return delPosition;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(R.layout.mobark_group_manage_item, parent, false);
		FriendtypeHandleResponse.TypeInfo group = groups.get(position);
		TextView name = (TextView) view.findViewById(R.id.group_manage_item_name);
		TextView minus = (TextView) view.findViewById(R.id.group_manage_item_minus);
		TextView delete = (TextView) view.findViewById(R.id.group_manage_item_delete);
		name.setText(group.typename);
		// Only "0" marks a group that cannot be deleted; null or any other value counts as
		// deletable.
		boolean deletable = !"0".equals(group.deletable);
		// INVISIBLE rather than GONE keeps the space, so names still line up.
		minus.setVisibility(deletable ? View.VISIBLE : View.INVISIBLE);
		delete.setVisibility(deletable && openPosition == position ? View.VISIBLE : View.GONE);
		minus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the open row's "-" closes it; tapping another row moves the open button
				// there.
				openPosition = openPosition == position ? -1 : position;
				notifyDataSetChanged();
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The position is saved before the row closes, so the delete window can learn
				// which group to delete.
				delPosition = position;
				openPosition = -1;
				notifyDataSetChanged();
				activity.showDeleteWindow();
			}
		});
		return view;
	}
}

/*
 * Base for the picker's sub-lists. onCreate points the selection fields at
 * StartGroupChatActivity's static lists, so a pick made here and one made in the picker are the
 * same entries. It then wires a plain text ListView whose rows come from the subclass's rows().
 * Any change to a person or group-chat pick reaches notifyContentListSelect, which rebuilds every
 * row and then the picked count. Subclasses must load their data before calling it, because rows()
 * runs there.
 */
package com.welmerex.mobileark.ui.activity.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gzgas.mobileark.R;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mos.contact.model.EnterDetailInfo;

import java.util.List;

/**
 * A list a contact picker opens (departments, group chats, friends, custom groups): one row a
 * line, the picks shared with the picker through StartGroupChatActivity's lists; confirming here
 * confirms the picker.
 */
public abstract class PickListActivity extends BaseContactActivity {

	private ArrayAdapter<String> adapter;

	/** The rows' texts, marks of what is picked included */
	protected abstract List<String> rows();

	/** A row tapped */
	protected abstract void onRowClick(int position);

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_contacts_list);
	}

	@Override
	protected int getSearchType() {
		return 1;
	}

	@Override
	protected int getSearchPersonType() {
		return 11;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Cleared before super.onCreate so the flag already holds during the base class's setup.
		isFirstPage = false;
		super.onCreate(savedInstanceState);
		// These are assignments of references, not copies: adding to or removing from these lists
		// changes what StartGroupChatActivity sees.
		selectPersionList = StartGroupChatActivity.groupChatSelectPerson;
		defaultSelectPersionList = StartGroupChatActivity.groupChatDefaultPerson;
		selectGroupChatList = StartGroupChatActivity.groupChatSelect;
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.contacts_list);
		// The adapter is created without a backing list, because notifyContentListSelect replaces
		// all its rows each time.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onRowClick(position);
			}
		});
	}

	/** A member's row: its name, marked as fixed when the caller set it (a default), else when picked */
	protected String memberRow(String id, String name) {
		// Defaults are checked first, so a member who is both a default and picked shows as fixed,
		// not ticked.
		for (EnterDetailInfo item : defaultSelectPersionList) {
			if (id.equals(item.mID)) {
				return getString(R.string.contact_fixed_member, name);
			}
		}
		for (EnterDetailInfo item : selectPersionList) {
			if (item.mID.equals(id)) {
				return "✓ " + name;
			}
		}
		return name;
	}

	@Override
	public void notifyContentListSelect() {
		// Clearing, refilling and notifying rebuilds every row from rows(), and setSelectNum runs
		// only after the rows reflect the current picks.
		adapter.clear();
		adapter.addAll(rows());
		adapter.notifyDataSetChanged();
		setSelectNum();
	}

	@Override
	protected void onPersonSelectChanged(boolean isAdd, EnterDetailInfo clickItem) {
		notifyContentListSelect();
	}

	@Override
	protected void onGroupChatSelectChanged(boolean isAdd, YuntxGroupInfo clickItem) {
		notifyContentListSelect();
	}
}

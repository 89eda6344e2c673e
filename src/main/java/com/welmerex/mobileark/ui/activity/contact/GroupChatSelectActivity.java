/*
 * Lists the group chats held in the IM store as picker rows, with a tick before each chat whose
 * group id is in the picker's shared selection. A tap passes the chat at that position to
 * toggleGroupChat.
 */
package com.welmerex.mobileark.ui.activity.contact;

import android.os.Bundle;

import com.gzgas.mobileark.R;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxGroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's group chats for a contact picker (extra type); picked chats are shared through
 * StartGroupChatActivity.groupChatSelect.
 */
public class GroupChatSelectActivity extends PickListActivity {

	private List<YuntxGroupInfo> chats;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText.setText(R.string.my_chat_group);
		// chats must be filled before notifyContentListSelect, because rows() iterates it. Row i
		// is chats.get(i), and onRowClick relies on that.
		chats = YuntxMsgManger.getInstance(this).getGroupAndDiscusList();
		notifyContentListSelect();
	}

	@Override
	protected List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (YuntxGroupInfo chat : chats) {
			boolean picked = false;
			for (YuntxGroupInfo item : selectGroupChatList) {
				// Chats are matched by group id, not by instance, so a chat picked elsewhere as a
				// different object still shows its tick.
				picked |= item.getGroupid().equals(chat.getGroupid());
			}
			rows.add((picked ? "✓ " : "") + chat.getName());
		}
		return rows;
	}

	@Override
	protected void onRowClick(int position) {
		toggleGroupChat(chats.get(position));
	}
}

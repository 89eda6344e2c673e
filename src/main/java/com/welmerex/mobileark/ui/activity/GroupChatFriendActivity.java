/*
 * Lists the user's IM friends. When the friend reply arrives, the friend records are read back
 * from the contact manager, each is resolved to a stored member, and each row toggles that friend
 * in the shared pick.
 */
package com.welmerex.mobileark.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.contact.PickListActivity;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetMyFriendResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's IM friends for a contact picker (extra type), read again from the contact server;
 * a friend's row picks the friend.
 */
public class GroupChatFriendActivity extends PickListActivity {

	private final List<EnterDetailInfo> friends = new ArrayList<EnterDetailInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText.setText(R.string.my_friend_text);
		final String me = Global.getInstance().getPersonInfo().getAccount();
		showProgressBar();
		contactFrameworkManager.getMyFriends(new Handler() {
			public void handleMessage(Message msg) {
				hideProgressBar();
				// Any reply but 1097 shows msg.obj as a toast and lists nothing.
				if (msg.what != 1097) {
					showToast("" + msg.obj);
					return;
				}
				for (GetMyFriendResponse.FriendInfo f : contactFrameworkManager.queryIMFriendInfos()) {
					// A friend record names both sides; the side that is not the user (compared
					// ignoring case) is the friend, so reqloginid ME with accloginid bob gives
					// bob.
					EnterDetailInfo member = contactFrameworkManager.getMemberByUsername(
							me.equalsIgnoreCase(f.reqloginid) ? f.accloginid : f.reqloginid);
					// Friends with no stored member are left out.
					if (member != null) {
						friends.add(member);
					}
				}
				notifyContentListSelect();
			}
		}, me, "0");
	}

	@Override
	protected List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (EnterDetailInfo friend : friends) {
			rows.add(memberRow(friend.mID, friend.mName));
		}
		return rows;
	}

	@Override
	protected void onRowClick(int position) {
		togglePerson(friends.get(position));
	}
}

/*
 * Shows the stored push messages in the simple list and clears their unread state. Each time the
 * screen comes to the front, onResume reads every message from PushMsgManager, hands the list to
 * show, marks all of them read and then asks the message tab's row to recount. lines turns one
 * message into the two text lines of a row.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.os.Bundle;

import com.welmerex.mobileark.net.obj.PushMessageInfo;
import com.welmerex.mobileark.service.SpecifyRefreshUtil;
import com.welmerex.mobileark.ui.activity.SimpleListActivity;
import com.welmerex.push.db.PushMsgManager;
import com.gzgas.mobileark.R;

/**
 * List of system (push) messages, opened from a push notification and the message tab's row: the
 * stored messages, newest first; once shown they are read, and the row's count follows.
 */
public class SysMsgActivity extends SimpleListActivity<PushMessageInfo> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.more_notify_system);
	}

	@Override
	protected void onResume() {
		// This runs on every return to the screen, not just the first one. A message stored while
		// the user was elsewhere therefore appears when they come back.
		super.onResume();
		PushMsgManager store = PushMsgManager.getInstance(this);
		// The list is shown before setAllRead runs. The count refresh comes last, so the row
		// recounts only after nothing is left unread.
		show(store.queryAllMsg());
		store.setAllRead();
		refreshRow(SpecifyRefreshUtil.TYPE_REFRESH_SYSMSG_LOCAL, null);
	}

	@Override
	protected String[] lines(PushMessageInfo item) {
		// The second line is the time, two spaces, then the content. For example, a message time
		// of "10:30" and content "Hi" gives "10:30  Hi".
		return new String[] { item.getTitle(), item.getMessagetime() + "  " + item.getContent() };
	}
}

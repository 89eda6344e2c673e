/*
 * Shows the stored to-do reminders from RemindDb in the simple list. On every resume it reloads
 * all of them, shows them, marks them read and refreshes the message tab's row. lines gives each
 * reminder a title line and a detail line.
 */
package com.welmerex.mobileark.ui.activity.im.remind;

import android.os.Bundle;

import com.welmerex.im.remind.db.RemindDb;
import com.welmerex.mobileark.net.obj.RemindEventInfo;
import com.welmerex.mobileark.service.SpecifyRefreshUtil;
import com.welmerex.mobileark.ui.activity.SimpleListActivity;
import com.gzgas.mobileark.R;

/**
 * List of to-do reminders (extra from: where it was opened from): the stored to-dos, newest first;
 * once shown they are read, and the message tab's row count follows.
 */
public class RemindUndoActivity extends SimpleListActivity<RemindEventInfo> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.more_notify_todo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Everything is reloaded on each resume, so reminders added meanwhile appear. setAllRead
		// follows show, and the row refresh follows setAllRead so the count it takes is zero
		// unread.
		RemindDb store = RemindDb.getInstance();
		show(store.queryAllRemind());
		store.setAllRead();
		refreshRow(SpecifyRefreshUtil.TYPE_REFRESH_REMIND_LOCAL, null);
	}

	@Override
	protected String[] lines(RemindEventInfo item) {
		// The detail line is timestamp, app name and summary, each separated by two spaces.
		return new String[] { item.title, item.timestamp + "  " + item.appname + "  " + item.summary };
	}
}

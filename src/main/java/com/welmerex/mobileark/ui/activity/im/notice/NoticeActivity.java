/*
 * Lists the notices kept in NotifyDb and opens one as HTML. onResume reloads the whole list on
 * each return, marks every notice read and refreshes the message tab's row, in that order. lines
 * builds the two text lines of a row. A tap hands the notice's HTML body to AppHtmlPreviewActivity
 * inside a data: URI, so nothing is fetched to show it.
 */
package com.welmerex.mobileark.ui.activity.im.notice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.welmerex.im.notify.db.NotifyDb;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.mobileark.service.SpecifyRefreshUtil;
import com.welmerex.mobileark.ui.activity.SimpleListActivity;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.gzgas.mobileark.R;

/**
 * List of notices (announcements) from the server, as NotifyDb keeps them, newest first; once shown
 * they are read (the message tab's row count follows). A notice opens its content.
 */
public class NoticeActivity extends SimpleListActivity<NotifyEventInfo> {
	/**
	 * Key of the string extra that startThis fills. Nothing in this class reads it back.
	 */
	public static final String EXTRA_FROM = "from";

	/** Opens the notice list; from tells where it was opened from (e.g. "push"). */
	public static void startThis(Activity activity, String from) {
		Intent it = new Intent(activity, NoticeActivity.class);
		it.putExtra(EXTRA_FROM, from);
		activity.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.more_notify_affiche);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NotifyDb store = NotifyDb.getInstance();
		// The list is reloaded in full each time, so notices that arrived while the screen was
		// hidden show on return. Marking them read comes after they are shown, and the row refresh
		// comes last so its count sees none unread.
		show(store.queryAllNotify());
		store.setAllRead();
		refreshRow(SpecifyRefreshUtil.TYPE_REFRESH_NOTICE_LOCAL, null);
	}

	@Override
	protected String[] lines(NotifyEventInfo item) {
		// The second line joins time, source and summary with two spaces between each. A null
		// field appears as the text "null".
		return new String[] { item.title, item.noticeTime + "  " + item.source + "  " + item.summary };
	}

	@Override
	protected void onItemClick(NotifyEventInfo item) {
		// The HTML is percent-encoded so characters such as '#', '%' or spaces stay part of the
		// data and are not taken as URI syntax. The notice title is passed as the preview's title.
		AppHtmlPreviewActivity.actionStart(this, "data:text/html;charset=utf-8," + Uri.encode(item.content), false,
				false, false, item.title);
	}
}

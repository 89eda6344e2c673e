/*
 * Screen that lists one channel's contents, or the joined channels' contents when no channelcode
 * extra is given. The list is loaded from ChannelDB on every resume and on every broadcast of
 * ChannelMessageManager's new-message action; the receiver is registered in onCreate and removed
 * in onDestroy. Each load marks the shown channel read and asks for its row to be refreshed. The
 * static contentLines and open let other screens render and open a content the same way.
 */
package com.welmerex.mobileark.channel.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welmerex.mobileark.channel.db.ChannelDB;
import com.welmerex.mobileark.channel.manager.ChannelMessageManager;
import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.channel.object.ContentInfo;
import com.welmerex.mobileark.service.SpecifyRefreshUtil;
import com.welmerex.mobileark.ui.activity.SimpleListActivity;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

/**
 * Contents of one channel (extra channelcode; none: the joined channels together), newest first, as
 * ChannelDB keeps them; once shown they are read (the message tab's row count follows), and the list
 * is read again when ChannelMessageManager reports new contents. A content opens its page.
 */
public class ContentListActivity extends SimpleListActivity<ContentInfo> {
	/** the channel shown (ChannelMessageManager checks it to refresh this screen) */
	public String channelCode;

	/**
	 * Reloads on any delivery of the action and ignores the intent's content, so every new message
	 * causes a full requery.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			load();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		channelCode = getIntent().getStringExtra("channelcode");
		// Without a channel code no lookup is done. A code that ChannelDB does not know also falls
		// back to the subscriptions title.
		CMSChannelInfo info = channelCode == null ? null : ChannelDB.getInstance().queryChannelInfo(channelCode);
		setTitle(info != null ? info.channelName : getString(R.string.message_row_subscriptions));
		// The receiver is removed only in onDestroy, so broadcasts that arrive while the screen is
		// paused still reload the list.
		Utils.registerNotExported(this, mReceiver, ChannelMessageManager.CHANNEL_ON_NEW_IM_MESSAGE_ACTION);
	}

	@Override
	protected void onResume() {
		super.onResume();
		load();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * The contents are shown first, then marked read, and only after setRead is the row refresh
	 * requested, so that refresh sees the channel already marked read.
	 */
	private void load() {
		ChannelDB store = ChannelDB.getInstance();
		show(store.queryContents(channelCode));
		store.setRead(channelCode);
		refreshRow(SpecifyRefreshUtil.TYPE_REFRESH_CHANNEL_LOCAL, channelCode);
	}

	@Override
	protected String[] lines(ContentInfo item) {
		return contentLines(item);
	}

	/** A content's two lines: title, then publish time and summary (the pad's pane shows them too) */
	public static String[] contentLines(ContentInfo item) {
		// A null publish time or summary appears as the text "null" in the second line, whose two
		// parts are joined by two spaces.
		return new String[] { item.mTitle, item.mPublishTime + "  " + item.mSummary };
	}

	@Override
	protected void onItemClick(ContentInfo item) {
		open(this, item);
	}

	/** Opens a content's page (the pad's channel pane too) */
	public static void open(Activity activity, ContentInfo item) {
		// Opens item.mUrl with item.mTitle as its title; the three boolean flags are always passed
		// as these fixed values.
		AppHtmlPreviewActivity.actionStart(activity, item.mUrl, false, true, false, item.mTitle);
	}
}

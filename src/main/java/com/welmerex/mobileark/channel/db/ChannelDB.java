/*
 * Stores the channels and their contents in channel.db through LocalDbHelper. The channel list is
 * replaced as a whole. Contents are only ever added; a content already stored keeps its values and
 * read state. Queries by channel code cover one channel. A null code covers every showType "0"
 * channel through a subquery, which is how joined channels share one list, latest item and unread
 * count. All methods are synchronized on the single instance.
 */
package com.welmerex.mobileark.channel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.db.LocalDbHelper;
import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.channel.object.ContentInfo;
import com.welmerex.mobileark.model.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of the channels (subscriptions) and their contents, with each content's read state
 * and the server's content timestamp.
 */
public class ChannelDB {

	private static ChannelDB mInstance;
	private final LocalDbHelper mHelper;

	private ChannelDB(Context context) {
		// A content is keyed by channel code and id. This key is what makes a repeated content an
		// ignored insert.
		mHelper = new LocalDbHelper(context, "channel.db",
				"CREATE TABLE channel (channelcode TEXT PRIMARY KEY, channelname TEXT, channeltype TEXT,"
						+ " isattention TEXT, logourl TEXT, description TEXT, showtype TEXT, summary TEXT)",
				"CREATE TABLE content (channelcode TEXT, id TEXT, type TEXT, publishtime TEXT, t TEXT,"
						+ " thumbimageid TEXT, title TEXT, author TEXT, summary TEXT, url TEXT, originalurl TEXT,"
						+ " commcount TEXT, commentflg TEXT, isread INTEGER DEFAULT 0, PRIMARY KEY (channelcode, id))");
	}

	public static synchronized ChannelDB getInstance() {
		if (mInstance == null) {
			// Built with Global's context at the first call, and kept after that.
			mInstance = new ChannelDB(Global.getInstance().getContext());
		}
		return mInstance;
	}

	/** The server's channel list replaces the stored one. */
	public synchronized void updateChannel(List<CMSChannelInfo> list) {
		// A null list leaves the stored channels unchanged, while an empty list removes them all.
		if (list == null) {
			return;
		}
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// The delete and the inserts commit together. If an insert throws, the transaction rolls
		// back and the old list stays.
		db.beginTransaction();
		try {
			db.delete("channel", null, null);
			for (CMSChannelInfo info : list) {
				ContentValues cv = new ContentValues();
				cv.put("channelcode", info.channelCode);
				cv.put("channelname", info.channelName);
				cv.put("channeltype", info.channelType);
				cv.put("isattention", info.isAttention);
				cv.put("logourl", info.logoUrl);
				cv.put("description", info.description);
				cv.put("showtype", info.showType);
				cv.put("summary", info.summary);
				// A channel code that appears twice in the list keeps its last entry.
				db.insertWithOnConflict("channel", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Stores contents not stored yet (unread); a stored content keeps its read state. */
	public synchronized void updateContent(List<ContentInfo> list) {
		insertContents(list, false);
	}

	/** Stores the contents the channels carry; isNew marks them unread, else read. */
	public synchronized void updateLatestContent(List<CMSChannelInfo> channels, boolean isNew) {
		if (channels == null) {
			return;
		}
		for (CMSChannelInfo info : channels) {
			// isNew true stores the contents as unread, and false stores them as read. Contents
			// already stored are unaffected either way.
			insertContents(info.mContentInfos, !isNew);
		}
	}

	private void insertContents(List<ContentInfo> list, boolean read) {
		if (list == null) {
			return;
		}
		SQLiteDatabase db = mHelper.getWritableDatabase();
		for (ContentInfo c : list) {
			// Rows without channel code or id cannot form the key and are skipped.
			if (c == null || c.channelCode == null || c.mId == null) {
				continue;
			}
			ContentValues cv = new ContentValues();
			cv.put("channelcode", c.channelCode);
			cv.put("id", c.mId);
			cv.put("type", c.type);
			cv.put("publishtime", c.mPublishTime);
			cv.put("t", c.mT);
			cv.put("thumbimageid", c.mThumbImageId);
			cv.put("title", c.mTitle);
			cv.put("author", c.mAuthor);
			cv.put("summary", c.mSummary);
			cv.put("url", c.mUrl);
			cv.put("originalurl", c.mOriginalUrl);
			cv.put("commcount", c.mCommCount);
			cv.put("commentflg", c.mCommentFlg);
			cv.put("isread", read ? 1 : 0);
			// CONFLICT_IGNORE leaves an existing (channelcode, id) row untouched, including its
			// isread.
			db.insertWithOnConflict("content", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
		}
	}

	public synchronized void updateStampTime(String timestamp) {
		mHelper.putMeta("timestamp", timestamp);
	}

	public synchronized String getStampTime() {
		return mHelper.getMeta("timestamp");
	}

	public synchronized boolean hasUnread() {
		return mHelper.count("SELECT COUNT(*) FROM content WHERE isread = 0", null) > 0;
	}

	public synchronized boolean hasChannel(String channelCode) {
		return queryChannelInfo(channelCode) != null;
	}

	public synchronized CMSChannelInfo queryChannelInfo(String channelCode) {
		List<CMSChannelInfo> list = queryChannels("channelcode = ?", channelCode);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The channels of one showType ("0" listed together as joined, "1" each on its own). */
	public synchronized List<CMSChannelInfo> queryChannel(String showType) {
		return queryChannels("showtype = ?", showType);
	}

	private List<CMSChannelInfo> queryChannels(String where, String arg) {
		List<CMSChannelInfo> list = new ArrayList<CMSChannelInfo>();
		// A null code or showType returns an empty list without a query.
		if (arg == null) {
			return list;
		}
		// rowid order is insertion order, which here is the order of the server's last list.
		Cursor c = mHelper.getReadableDatabase().query("channel", null, where, new String[] { arg }, null, null,
				"rowid");
		try {
			while (c.moveToNext()) {
				CMSChannelInfo info = new CMSChannelInfo();
				info.channelCode = c.getString(c.getColumnIndex("channelcode"));
				info.channelName = c.getString(c.getColumnIndex("channelname"));
				info.channelType = c.getString(c.getColumnIndex("channeltype"));
				info.isAttention = c.getString(c.getColumnIndex("isattention"));
				info.logoUrl = c.getString(c.getColumnIndex("logourl"));
				info.description = c.getString(c.getColumnIndex("description"));
				info.showType = c.getString(c.getColumnIndex("showtype"));
				info.summary = c.getString(c.getColumnIndex("summary"));
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * The latest content of one channel, num its unread count; no content gives an empty item.
	 * mAuthor stays empty: the message list tells a channel's own row by a set mAuthor.
	 */
	public synchronized ContentInfo queryLatestContent(String channelCode) {
		// Passing null gives the same result as getJoinedLastContent.
		return latest(where(channelCode), args(channelCode), channelCode);
	}

	/** The latest content of all showType "0" channels together, num their unread count. */
	public synchronized ContentInfo getJoinedLastContent() {
		return latest(where(null), args(null), null);
	}

	/** The contents of a channel (null: of all showType "0" channels together), newest first. */
	public synchronized List<ContentInfo> queryContents(String channelCode) {
		List<ContentInfo> list = new ArrayList<ContentInfo>();
		Cursor c = mHelper.getReadableDatabase().query("content", null, where(channelCode), args(channelCode), null,
				null, "rowid DESC");
		try {
			while (c.moveToNext()) {
				list.add(read(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Marks the contents of a channel (null: of all showType "0" channels) read. */
	public synchronized void setRead(String channelCode) {
		ContentValues cv = new ContentValues();
		cv.put("isread", 1);
		mHelper.getWritableDatabase().update("content", cv, where(channelCode), args(channelCode));
	}

	private static String where(String channelCode) {
		// A null code selects the contents of every channel whose showtype equals the bound
		// argument, which args sets to "0".
		return channelCode != null ? "channelcode = ?"
				: "channelcode IN (SELECT channelcode FROM channel WHERE showtype = ?)";
	}

	private static String[] args(String channelCode) {
		// The argument is the channel code, or "0" for the joined channels.
		return new String[] { channelCode != null ? channelCode : "0" };
	}

	private ContentInfo latest(String where, String[] args, String channelCode) {
		SQLiteDatabase db = mHelper.getReadableDatabase();
		ContentInfo info = new ContentInfo();
		// If no content matches, the returned item still names the channel asked for, with only
		// num set.
		info.channelCode = channelCode;
		// The newest content is the last row inserted, taken by rowid with a limit of 1. It is not
		// taken from publishtime.
		Cursor c = db.query("content", null, where, args, null, null, "rowid DESC", "1");
		try {
			if (c.moveToFirst()) {
				info = read(c);
			}
		} finally {
			c.close();
		}
		// For example, if the joined channels hold 3 unread contents, num is 3 even when the
		// newest content is already read.
		info.num = mHelper.count("SELECT COUNT(*) FROM content WHERE isread = 0 AND " + where, args);
		return info;
	}

	/** A content row (mAuthor left empty) */
	private static ContentInfo read(Cursor c) {
		ContentInfo info = new ContentInfo();
		info.channelCode = c.getString(c.getColumnIndex("channelcode"));
		info.mId = c.getString(c.getColumnIndex("id"));
		info.type = c.getString(c.getColumnIndex("type"));
		info.mPublishTime = c.getString(c.getColumnIndex("publishtime"));
		info.mT = c.getString(c.getColumnIndex("t"));
		info.mThumbImageId = c.getString(c.getColumnIndex("thumbimageid"));
		info.mTitle = c.getString(c.getColumnIndex("title"));
		info.mSummary = c.getString(c.getColumnIndex("summary"));
		info.mUrl = c.getString(c.getColumnIndex("url"));
		info.mOriginalUrl = c.getString(c.getColumnIndex("originalurl"));
		info.mCommCount = c.getString(c.getColumnIndex("commcount"));
		info.mCommentFlg = c.getString(c.getColumnIndex("commentflg"));
		return info;
	}
}

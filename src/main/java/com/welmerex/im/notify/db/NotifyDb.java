package com.welmerex.im.notify.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.db.LocalDbHelper;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.AttachmentInfo;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of the notices (GetNoticeListRsp), their attachments and the server timestamp of
 * the last fetch. isUnRead "1" marks an unread notice.
 */
public class NotifyDb {

	private static NotifyDb mInstance;
	private final LocalDbHelper mHelper;

	private NotifyDb(Context context) {
		mHelper = new LocalDbHelper(context, "notify.db",
				"CREATE TABLE notice (noticeuuid TEXT PRIMARY KEY, title TEXT, summary TEXT, source TEXT,"
						+ " noticetime TEXT, content TEXT, isunread TEXT, hasattach TEXT)",
				"CREATE TABLE attachment (attachmentuuid TEXT PRIMARY KEY, noticeuuid TEXT, name TEXT,"
						+ " size TEXT, ispreview TEXT)");
	}

	public static synchronized NotifyDb getInstance() {
		if (mInstance == null) {
			mInstance = new NotifyDb(Global.getInstance().getContext());
		}
		return mInstance;
	}

	public synchronized void insertNotify(List<NotifyEventInfo> list) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		for (NotifyEventInfo n : list) {
			ContentValues cv = new ContentValues();
			cv.put("noticeuuid", n.noticeuuid);
			cv.put("title", n.title);
			cv.put("summary", n.summary);
			cv.put("source", n.source);
			cv.put("noticetime", n.noticeTime);
			cv.put("content", n.content);
			cv.put("isunread", n.isUnRead);
			cv.put("hasattach", n.hasAttach);
			db.insertWithOnConflict("notice", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	public synchronized void insertAttachment(List<AttachmentInfo> list) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		for (AttachmentInfo a : list) {
			ContentValues cv = new ContentValues();
			cv.put("attachmentuuid", a.attachmentUuid);
			cv.put("noticeuuid", a.noticeuuid);
			cv.put("name", a.attachmentName);
			cv.put("size", a.attachmentSize);
			cv.put("ispreview", a.isPreview);
			db.insertWithOnConflict("attachment", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	public synchronized String getTimeStamp() {
		return mHelper.getMeta("timestamp");
	}

	public synchronized void setTimeStamp(String timestamp) {
		mHelper.putMeta("timestamp", timestamp);
	}

	public synchronized ArrayList<NotifyEventInfo> queryUnreadNotify() {
		return query("isunread = ?", new String[] { "1" }, null);
	}

	/** The newest notice by notice time, or null. */
	public synchronized NotifyEventInfo getLatestNotice() {
		ArrayList<NotifyEventInfo> list = query(null, null, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/** All notices, newest first. */
	public synchronized ArrayList<NotifyEventInfo> queryAllNotify() {
		return query(null, null, null);
	}

	/** Marks every notice read. */
	public synchronized void setAllRead() {
		ContentValues cv = new ContentValues();
		cv.put("isunread", "0");
		mHelper.getWritableDatabase().update("notice", cv, "isunread = ?", new String[] { "1" });
	}

	private ArrayList<NotifyEventInfo> query(String where, String[] args, String limit) {
		ArrayList<NotifyEventInfo> list = new ArrayList<NotifyEventInfo>();
		Cursor c = mHelper.getReadableDatabase().query("notice", null, where, args, null, null, "noticetime DESC",
				limit);
		try {
			while (c.moveToNext()) {
				NotifyEventInfo n = new NotifyEventInfo();
				n.noticeuuid = c.getString(c.getColumnIndex("noticeuuid"));
				n.title = c.getString(c.getColumnIndex("title"));
				n.summary = c.getString(c.getColumnIndex("summary"));
				n.source = c.getString(c.getColumnIndex("source"));
				n.noticeTime = c.getString(c.getColumnIndex("noticetime"));
				n.content = c.getString(c.getColumnIndex("content"));
				n.isUnRead = c.getString(c.getColumnIndex("isunread"));
				n.hasAttach = c.getString(c.getColumnIndex("hasattach"));
				list.add(n);
			}
		} finally {
			c.close();
		}
		return list;
	}
}

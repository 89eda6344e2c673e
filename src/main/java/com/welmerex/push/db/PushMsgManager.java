/*
 * Keeps pushed system messages in one SQLite table behind a single process-wide instance.
 * addMsgList inserts rows that start with isread 0, getUnReadMsgCount counts those rows, and
 * setAllRead sets them to 1. getLatestMsg and queryAllMsg share query to read rows back. Every
 * public method is synchronized on the instance, so calls from different threads run one at a time
 * over the same helper.
 */
package com.welmerex.push.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmerex.mobileark.net.obj.PushMessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of the system messages (GetMessageListRsp); a newly stored message is unread.
 */
public class PushMsgManager {

	/**
	 * Created once by getInstance and reused, built from the application context so no activity is
	 * held.
	 */
	private static PushMsgManager mInstance;
	private final SQLiteOpenHelper mHelper;

	private PushMsgManager(Context context) {
		mHelper = new SQLiteOpenHelper(context, "pushmsg.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Runs only when the database file is first created; isread defaults to 0, so
				// addMsgList need not set it and every new row counts as unread.
				db.execSQL("CREATE TABLE pushmsg (title TEXT, messagetime TEXT, downloadurl TEXT, content TEXT,"
						+ " source TEXT, isread INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized PushMsgManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new PushMsgManager(context.getApplicationContext());
		}
		return mInstance;
	}

	public synchronized void addMsgList(List<PushMessageInfo> list) {
		if (list == null) {
			return;
		}
		SQLiteDatabase db = mHelper.getWritableDatabase();
		for (PushMessageInfo m : list) {
			ContentValues cv = new ContentValues();
			cv.put("title", m.getTitle());
			cv.put("messagetime", m.getMessagetime());
			cv.put("downloadurl", m.getDownloadurl());
			cv.put("content", m.getContent());
			cv.put("source", m.getSource());
			db.insert("pushmsg", null, cv);
		}
	}

	public synchronized int getUnReadMsgCount() {
		Cursor c = mHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM pushmsg WHERE isread = 0", null);
		try {
			// COUNT(*) always yields one row, so the 0 fallback only covers a cursor that cannot
			// move.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** The newest message by message time, or null. */
	public synchronized PushMessageInfo getLatestMsg() {
		// The limit "1" with the newest-first order returns at most one row, and an empty table
		// gives null.
		List<PushMessageInfo> list = query("1");
		return list.isEmpty() ? null : list.get(0);
	}

	/** All messages, newest first. */
	public synchronized List<PushMessageInfo> queryAllMsg() {
		return query(null);
	}

	/** Marks every message read. */
	public synchronized void setAllRead() {
		ContentValues cv = new ContentValues();
		cv.put("isread", 1);
		// Only rows still at 0 are changed; the number of rows update returns is not used.
		mHelper.getWritableDatabase().update("pushmsg", cv, "isread = 0", null);
	}

	private List<PushMessageInfo> query(String limit) {
		List<PushMessageInfo> list = new ArrayList<PushMessageInfo>();
		// messagetime is TEXT, so it sorts as text. rowid DESC breaks ties, so of two messages
		// with the same time the later insert comes first.
		Cursor c = mHelper.getReadableDatabase().query("pushmsg", null, null, null, null, null,
				"messagetime DESC, rowid DESC", limit);
		try {
			while (c.moveToNext()) {
				PushMessageInfo m = new PushMessageInfo();
				m.setTitle(c.getString(c.getColumnIndex("title")));
				m.setMessagetime(c.getString(c.getColumnIndex("messagetime")));
				m.setDownloadurl(c.getString(c.getColumnIndex("downloadurl")));
				m.setContent(c.getString(c.getColumnIndex("content")));
				m.setSource(c.getString(c.getColumnIndex("source")));
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}
}

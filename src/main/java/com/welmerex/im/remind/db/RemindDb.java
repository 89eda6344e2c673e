package com.welmerex.im.remind.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.db.LocalDbHelper;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.RemindEventInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of the to-do events (GetEventListRsp); a newly stored event is unread.
 */
public class RemindDb {

	private static RemindDb mInstance;
	private final LocalDbHelper mHelper;

	private RemindDb(Context context) {
		mHelper = new LocalDbHelper(context, "remind.db",
				"CREATE TABLE remind (eventid TEXT PRIMARY KEY, timestamp TEXT, timeseconds TEXT,"
						+ " title TEXT, summary TEXT, appid TEXT, appname TEXT, appversion TEXT, eventtype TEXT,"
						+ " apptype TEXT, params TEXT, isread INTEGER DEFAULT 0)");
	}

	public static synchronized RemindDb getInstance() {
		if (mInstance == null) {
			mInstance = new RemindDb(Global.getInstance().getContext());
		}
		return mInstance;
	}

	public synchronized void insert(List<RemindEventInfo> list) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		for (RemindEventInfo r : list) {
			ContentValues cv = new ContentValues();
			cv.put("eventid", r.eventid);
			cv.put("timestamp", r.timestamp);
			cv.put("timeseconds", r.timeseconds);
			cv.put("title", r.title);
			cv.put("summary", r.summary);
			cv.put("appid", r.appid);
			cv.put("appname", r.appname);
			cv.put("appversion", r.appversion);
			cv.put("eventtype", r.eventtype);
			cv.put("apptype", r.apptype);
			cv.put("params", r.params);
			db.insertWithOnConflict("remind", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
		}
	}

	public synchronized void updateStampTime(String timestamp) {
		mHelper.putMeta("timestamp", timestamp);
	}

	public synchronized String getStampTime() {
		return mHelper.getMeta("timestamp");
	}

	public synchronized int getUnreadNum() {
		return mHelper.count("SELECT COUNT(*) FROM remind WHERE isread = 0", null);
	}

	/** Marks every event read. */
	public synchronized void setAllRead() {
		ContentValues cv = new ContentValues();
		cv.put("isread", 1);
		mHelper.getWritableDatabase().update("remind", cv, "isread = 0", null);
	}

	/** All events, newest first. */
	public synchronized ArrayList<RemindEventInfo> queryAllRemind() {
		ArrayList<RemindEventInfo> list = new ArrayList<RemindEventInfo>();
		Cursor c = mHelper.getReadableDatabase().query("remind", null, null, null, null, null,
				"CAST(timeseconds AS INTEGER) DESC");
		try {
			while (c.moveToNext()) {
				RemindEventInfo r = new RemindEventInfo();
				r.eventid = c.getString(c.getColumnIndex("eventid"));
				r.timestamp = c.getString(c.getColumnIndex("timestamp"));
				r.timeseconds = c.getString(c.getColumnIndex("timeseconds"));
				r.title = c.getString(c.getColumnIndex("title"));
				r.summary = c.getString(c.getColumnIndex("summary"));
				r.appid = c.getString(c.getColumnIndex("appid"));
				r.appname = c.getString(c.getColumnIndex("appname"));
				r.appversion = c.getString(c.getColumnIndex("appversion"));
				r.eventtype = c.getString(c.getColumnIndex("eventtype"));
				r.apptype = c.getString(c.getColumnIndex("apptype"));
				r.params = c.getString(c.getColumnIndex("params"));
				list.add(r);
			}
		} finally {
			c.close();
		}
		return list;
	}
}

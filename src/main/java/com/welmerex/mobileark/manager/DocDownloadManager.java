package com.welmerex.mobileark.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmerex.mobileark.model.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * The document downloads: those under way (in memory) and the stored download records
 * (state 0 under way or stopped, 1 done) with the file each was saved to.
 */
public class DocDownloadManager {

	public static final int STATE_DONE = 1;

	private static DocDownloadManager instance;
	private final List<String> running = new ArrayList<String>();
	private final SQLiteOpenHelper helper;

	private DocDownloadManager(Context context) {
		helper = new SQLiteOpenHelper(context, "docdownload.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE download (docid TEXT PRIMARY KEY, name TEXT, path TEXT, state INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized DocDownloadManager getInstance() {
		if (instance == null) {
			instance = new DocDownloadManager(Global.getInstance().getContext());
		}
		return instance;
	}

	/** The documents being downloaded now. */
	public synchronized List<String> getCurrentDownloadTasks(Context context) {
		return new ArrayList<String>(running);
	}

	/** The number of download records in this state. */
	public synchronized int getCount(int state) {
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM download WHERE state = ?",
				new String[] { String.valueOf(state) });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** The names of the downloaded documents, with the paths they were saved to. */
	public synchronized List<String[]> getDownloaded() {
		List<String[]> list = new ArrayList<String[]>();
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT name, path FROM download WHERE state = ?",
				new String[] { String.valueOf(STATE_DONE) });
		try {
			while (c.moveToNext()) {
				list.add(new String[] { c.getString(0), c.getString(1) });
			}
		} finally {
			c.close();
		}
		return list;
	}
}

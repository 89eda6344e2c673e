package com.welmerex.mcm;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The document download queue (content management). A transfer left waiting or running when the
 * app stopped is put into the state the caller gives (resetDocDownloadQueen) at the next start.
 */
public class McmDbUtil extends SQLiteOpenHelper {

	public static final String TABLE = "doc_download";
	/** Transfer states kept in the status column. */
	public static final int STATUS_WAITING = 1;
	public static final int STATUS_RUNNING = 2;

	private static McmDbUtil instance;

	private McmDbUtil(Context context) {
		super(context.getApplicationContext(), "mcm_download.db", null, 1);
	}

	public static synchronized McmDbUtil getInstance(Context context) {
		if (instance == null) {
			instance = new McmDbUtil(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " docid TEXT, name TEXT, url TEXT, path TEXT, size INTEGER, done INTEGER,"
				+ " status INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Puts every waiting or running download into status; gives the number of rows changed. */
	public int resetDocDownloadQueen(int status) {
		ContentValues v = new ContentValues();
		v.put("status", status);
		return getWritableDatabase().update(TABLE, v, "status = ? OR status = ?",
				new String[] { String.valueOf(STATUS_WAITING), String.valueOf(STATUS_RUNNING) });
	}
}

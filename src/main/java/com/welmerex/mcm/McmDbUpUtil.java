package com.welmerex.mcm;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The document upload queue (content management). A transfer left waiting or running when the
 * app stopped is put into the state the caller gives (resetDocUploadQueen) at the next start.
 */
public class McmDbUpUtil extends SQLiteOpenHelper {

	public static final String TABLE = "doc_upload";
	/** Transfer states kept in the status column. */
	public static final int STATUS_WAITING = 1;
	public static final int STATUS_RUNNING = 2;

	private static McmDbUpUtil instance;

	private McmDbUpUtil(Context context) {
		super(context.getApplicationContext(), "mcm_upload.db", null, 1);
	}

	public static synchronized McmDbUpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new McmDbUpUtil(context);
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

	/** Puts every waiting or running upload into status; gives the number of rows changed. */
	public int resetDocUploadQueen(int status) {
		ContentValues v = new ContentValues();
		v.put("status", status);
		return getWritableDatabase().update(TABLE, v, "status = ? OR status = ?",
				new String[] { String.valueOf(STATUS_WAITING), String.valueOf(STATUS_RUNNING) });
	}
}

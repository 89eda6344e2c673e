package com.welmerex.mcm;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A document transfer queue (content management) kept in its own database and table.
 */
public abstract class McmTransferDb extends SQLiteOpenHelper {

	/** Transfer states kept in the status column. */
	public static final int STATUS_WAITING = 1;
	public static final int STATUS_RUNNING = 2;

	private final String table;

	protected McmTransferDb(Context context, String name, String table) {
		super(context.getApplicationContext(), name, null, 1);
		this.table = table;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " docid TEXT, name TEXT, url TEXT, path TEXT, size INTEGER, done INTEGER,"
				+ " status INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Puts every waiting or running transfer into status; gives the number of rows changed. */
	protected int resetQueue(int status) {
		ContentValues v = new ContentValues();
		v.put("status", status);
		return getWritableDatabase().update(table, v, "status = ? OR status = ?",
				new String[] { String.valueOf(STATUS_WAITING), String.valueOf(STATUS_RUNNING) });
	}
}

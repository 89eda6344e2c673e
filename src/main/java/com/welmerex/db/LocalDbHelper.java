/*
 * Wraps SQLiteOpenHelper so that callers supply their CREATE statements at construction; these
 * run, together with the meta table, when a new database file is first opened. getMeta and putMeta
 * use meta as a key-value store, and count reads a single number.
 */
package com.welmerex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An app database made by the given CREATE statements, plus a meta table of named values
 * (such as the server timestamp of the last fetch).
 */
public class LocalDbHelper extends SQLiteOpenHelper {

	private final String[] creates;

	public LocalDbHelper(Context context, String name, String... creates) {
		// The version is fixed at 1, so onUpgrade never runs and changed CREATE statements do not
		// affect an existing file.
		super(context, name, null, 1);
		this.creates = creates;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : creates) {
			db.execSQL(sql);
		}
		// meta is created after the caller's tables; a caller table named meta would make this
		// statement fail.
		db.execSQL("CREATE TABLE meta (name TEXT PRIMARY KEY, value TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The stored value of name, or "". */
	public String getMeta(String name) {
		Cursor c = getReadableDatabase().rawQuery("SELECT value FROM meta WHERE name = ?", new String[] { name });
		try {
			return c.moveToFirst() ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	public void putMeta(String name, String value) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("value", value);
		// CONFLICT_REPLACE on the name primary key means that writing a name twice keeps only the
		// last value.
		getWritableDatabase().insertWithOnConflict("meta", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The first column of the first row of a COUNT query, or 0. */
	public int count(String sql, String[] args) {
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}
}

/*
 * Gives subclasses one table in a shared Database plus an in-memory copy of its rows. load
 * replaces the copy with every row as strings, and clear empties both the copy and the table. Each
 * operation first makes sure the table exists. None of them touch the database when it is not
 * open.
 */
package com.welmerex.gaea.client.core.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.gaea.client.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table of the engine's system database and its rows as last loaded: the base of the view
 * state, app data, page data, cache and data sync managers.
 */
public abstract class DataTable {
	protected Database database;
	/** rows as last loaded, each column name to value */
	protected final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

	protected DataTable(Database database) {
		this.database = database;
	}

	protected abstract String tableName();

	/** Column definitions, as in CREATE TABLE. */
	protected abstract String columns();

	public void createTables(Context context) {
		// A null or closed database makes this do nothing. The context parameter is not used.
		SQLiteDatabase db = database == null ? null : database.getDb();
		if (db != null)
			db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName() + " (" + columns() + ")");
	}

	/** Reads all rows; a missing table is made first. */
	public void load() {
		// The list is cleared before the open check, so a closed database leaves an empty list
		// rather than stale rows.
		rows.clear();
		SQLiteDatabase db = database == null ? null : database.getDb();
		if (db == null)
			return;
		createTables(null);
		Cursor c = db.rawQuery("SELECT * FROM " + tableName(), null);
		try {
			while (c.moveToNext()) {
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < c.getColumnCount(); i++)
					row.put(c.getColumnName(i), c.getString(i));
				rows.add(row);
			}
		} catch (Exception e) {
			// A failure partway through keeps the rows read so far and logs the table name.
			Logger.error("DataTable", "load " + tableName(), e.getMessage());
		} finally {
			// The cursor is closed on every path, including after an error.
			c.close();
		}
	}

	/** Deletes every row. */
	public void clear() {
		rows.clear();
		SQLiteDatabase db = database == null ? null : database.getDb();
		if (db != null) {
			createTables(null);
			// A null where clause and null args delete every row while keeping the table.
			db.delete(tableName(), null, null);
		}
	}
}

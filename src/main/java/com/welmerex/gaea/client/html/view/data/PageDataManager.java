/*
 * Process-wide singleton over the pagedata table, which holds one value per app id, page url and
 * key. upgradeTables adds the time column to a table that lacks it.
 */
package com.welmerex.gaea.client.html.view.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.gaea.client.core.data.DataTable;
import com.welmerex.gaea.client.core.data.Database;

/**
 * Values a page keeps between visits, by app, page and key.
 */
public class PageDataManager extends DataTable {
	private static PageDataManager instance;

	private PageDataManager(Database database) {
		super(database);
	}

	/** The manager over that database; null keeps the current one. */
	public static PageDataManager getInstance(Database database) {
		// Same pattern as ImageCache: the first call creates the instance, and a later non-null
		// database replaces its database.
		if (instance == null)
			instance = new PageDataManager(database);
		else if (database != null)
			instance.database = database;
		return instance;
	}

	@Override
	protected String tableName() {
		return "pagedata";
	}

	@Override
	protected String columns() {
		// The composite primary key allows only one row per app, page and key.
		return "appid TEXT, pageurl TEXT, key TEXT, value TEXT, time INTEGER, PRIMARY KEY (appid, pageurl, key)";
	}

	/** Brings a table made by an older client up to date: adds the time column it lacked. */
	public void upgradeTables() {
		// Does nothing while there is no database object or no open SQLiteDatabase.
		SQLiteDatabase db = database == null ? null : database.getDb();
		if (db == null)
			return;
		createTables(null);
		boolean hasTime = false;
		Cursor c = db.rawQuery("PRAGMA table_info(pagedata)", null);
		while (c.moveToNext())
			hasTime |= "time".equals(c.getString(c.getColumnIndex("name")));
		c.close();
		// ALTER TABLE leaves time null in existing rows. It runs only when the column is missing,
		// so a second call finds it and does nothing.
		if (!hasTime)
			db.execSQL("ALTER TABLE pagedata ADD COLUMN time INTEGER");
	}
}

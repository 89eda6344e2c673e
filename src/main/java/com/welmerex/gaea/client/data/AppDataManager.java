/*
 * A single process-wide table helper for stored app values. The first getInstance call creates it
 * over the given database, even when that database is null. Later calls may swap the database but
 * always return the same object. tableName and columns give DataTable the table's name and column
 * definition.
 */
package com.welmerex.gaea.client.data;

import com.welmerex.gaea.client.core.data.DataTable;
import com.welmerex.gaea.client.core.data.Database;

/**
 * Values an app keeps between runs, by app and key.
 */
public class AppDataManager extends DataTable {
	private static AppDataManager instance;

	private AppDataManager(Database database) {
		super(database);
	}

	/** The manager over that database; null keeps the current one. */
	public static AppDataManager getInstance(Database database) {
		if (instance == null)
			instance = new AppDataManager(database);
		else if (database != null)
			instance.database = database;
		return instance;
	}

	@Override
	protected String tableName() {
		return "appdata";
	}

	@Override
	protected String columns() {
		// The composite key allows one value per key within each app. The same key used by two
		// apps is two rows.
		return "appid TEXT, key TEXT, value TEXT, PRIMARY KEY (appid, key)";
	}
}

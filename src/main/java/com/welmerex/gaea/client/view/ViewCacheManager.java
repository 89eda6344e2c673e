/*
 * A singleton table definition over the shared DataTable base; it supplies only the table name and
 * the column layout.
 */
package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.core.data.DataTable;
import com.welmerex.gaea.client.core.data.Database;

/**
 * Cached page markup, by app and page.
 */
public class ViewCacheManager extends DataTable {
	private static ViewCacheManager instance;

	private ViewCacheManager(Database database) {
		super(database);
	}

	/** The manager over that database; null keeps the current one. */
	public static ViewCacheManager getInstance(Database database) {
		// The first call fixes the singleton. Later non-null databases are swapped into it, so
		// every holder of the instance moves with it.
		if (instance == null)
			instance = new ViewCacheManager(database);
		else if (database != null)
			instance.database = database;
		return instance;
	}

	@Override
	protected String tableName() {
		return "viewcache";
	}

	@Override
	protected String columns() {
		return "appid TEXT, pageurl TEXT, content TEXT, time INTEGER, PRIMARY KEY (appid, pageurl)";
	}
}

/*
 * A single process-wide table helper for cache entries, created by the first getInstance call.
 * Later calls can repoint it at another database. tableName and columns give DataTable the table's
 * name and column definition.
 */
package com.welmerex.gaea.client.data;

import com.welmerex.gaea.client.core.data.DataTable;
import com.welmerex.gaea.client.core.data.Database;

/**
 * Server content cached on disk (cache@ paths): key, file and time.
 */
public class CacheManager extends DataTable {
	private static CacheManager instance;

	private CacheManager(Database database) {
		super(database);
	}

	/** The manager over that database; null keeps the current one. */
	public static CacheManager getInstance(Database database) {
		if (instance == null)
			instance = new CacheManager(database);
		else if (database != null)
			instance.database = database;
		return instance;
	}

	@Override
	protected String tableName() {
		return "cache";
	}

	@Override
	protected String columns() {
		// key alone is the primary key, so each cache key maps to one stored path and one time.
		return "key TEXT PRIMARY KEY, path TEXT, time INTEGER";
	}
}

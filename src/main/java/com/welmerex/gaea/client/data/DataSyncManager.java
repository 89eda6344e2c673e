/*
 * A single process-wide table helper for sync times. The first getInstance call creates it, and
 * later non-null databases replace the one it uses. tableName and columns give DataTable the
 * table's name and column definition.
 */
package com.welmerex.gaea.client.data;

import com.welmerex.gaea.client.core.data.DataTable;
import com.welmerex.gaea.client.core.data.Database;

/**
 * When each app table was last synchronised with the server.
 */
public class DataSyncManager extends DataTable {
	private static DataSyncManager instance;

	private DataSyncManager(Database database) {
		super(database);
	}

	/** The manager over that database; null keeps the current one. */
	public static DataSyncManager getInstance(Database database) {
		if (instance == null)
			instance = new DataSyncManager(database);
		else if (database != null)
			instance.database = database;
		return instance;
	}

	@Override
	protected String tableName() {
		return "datasync";
	}

	@Override
	protected String columns() {
		// The pair key holds one lastsync value per app and table name.
		return "appid TEXT, tablename TEXT, lastsync INTEGER, PRIMARY KEY (appid, tablename)";
	}
}

/*
 * Wraps one SQLiteDatabase file whose path is resolved by CommonUtils.toRealPath from a sys:
 * prefix. open either sets the handle or leaves it null. getDb hands the handle out only while it
 * is open, so callers test for null instead of catching errors.
 */
package com.welmerex.gaea.client.core.data;

import android.database.sqlite.SQLiteDatabase;

import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.Logger;

import java.io.File;

/**
 * One SQLite database file of the engine, kept in <root>data/db/: system.db3 for the engine,
 * <appid>.db3 for each app.
 */
public class Database {
	public String name;
	public String appId;
	private SQLiteDatabase db;

	/**
	 * Opens the file; with create it is made when missing. user and password are not used (the
	 * files are not encrypted). False when it cannot be opened.
	 */
	public boolean open(String name, boolean create, String user, String password, String appId) {
		this.name = name;
		this.appId = appId;
		// The name is appended to sys:data/db/. For example, "system.db3" resolves to
		// <root>data/db/system.db3.
		File file = new File(CommonUtils.toRealPath("sys:data/db/" + name));
		// Without create, a missing file returns false before anything is made on disk.
		if (!file.exists() && !create)
			return false;
		// The parent folders are made before opening, because SQLite creates the file but not its
		// folders.
		file.getParentFile().mkdirs();
		try {
			db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
					SQLiteDatabase.OPEN_READWRITE | (create ? SQLiteDatabase.CREATE_IF_NECESSARY : 0));
			return true;
		} catch (Exception e) {
			Logger.error("Database", "open " + name, e.getMessage());
			// A failed open leaves this object closed.
			db = null;
			return false;
		}
	}

	public boolean isOpen() {
		return db != null && db.isOpen();
	}

	/** The open database, or null. */
	public SQLiteDatabase getDb() {
		return isOpen() ? db : null;
	}

	public void close() {
		if (db != null)
			db.close();
		// Nulling the handle after close makes isOpen false and lets open be called again.
		db = null;
	}
}

/*
 * Opens a SQLCipher database with the given password and, in one transaction, runs onCreate or
 * onUpgrade according to the stored version, caching the open database until close. Before the
 * first open, a file at the old path is moved to the new path when no file exists there yet, by
 * rename or, failing that, by copy-then-delete.
 */
package com.welmerex.db;

import java.io.File;
import java.io.IOException;

import com.welmerex.util.FileUtils;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 加密数据库的打开和建表/升级(同 SQLiteOpenHelper)，库文件位置由子类给出：
 * getprivateDatabasePath 为库文件所在，getDatabasePath 为旧位置(SD 卡)，旧位置有库而新位置没有时先搬过去。
 */
public abstract class SDCardSQLiteOpenHelper {

	private final String name;
	private final SQLiteDatabase.CursorFactory factory;
	private final int version;
	/**
	 * The one open database, shared by both getters and cleared by close.
	 */
	private SQLiteDatabase database;

	public SDCardSQLiteOpenHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
		if (version < 1) {
			throw new IllegalArgumentException("Version must be >= 1, was " + version);
		}
		this.name = name;
		this.factory = factory;
		this.version = version;
	}

	public String getDatabaseName() {
		return name;
	}

	/** 旧的(SD 卡上的)库文件位置 */
	public abstract File getDatabasePath(String name);

	/** 库文件位置 */
	public abstract File getprivateDatabasePath(String name);

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public synchronized SQLiteDatabase getWritableDatabase(String password) {
		// A cached open database is returned as it is, whatever password is passed.
		if (database != null && database.isOpen()) {
			return database;
		}
		File file = getprivateDatabasePath(name);
		if (!file.exists()) {
			File old = getDatabasePath(name);
			// The equals check keeps a file from being moved onto itself when both paths are the
			// same.
			if (old != null && old.exists() && !old.equals(file)) {
				// renameTo fails across file systems, such as from an SD card to internal storage,
				// hence the copy fallback.
				if (!old.renameTo(file)) {
					try {
						FileUtils.copy(old, file);
						old.delete();
					} catch (IOException e) {
						// A failed copy removes the partial new file and leaves the old file in
						// place; the open below then creates a new, empty database.
						file.delete();
					}
				}
			}
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, password, factory);
		// 0 is the version of a freshly created file.
		int current = db.getVersion();
		if (current != version) {
			db.beginTransaction();
			try {
				// 0 runs onCreate and a lower version runs onUpgrade; a higher stored version runs
				// neither and is set back down, so stored 3 with version 2 ends as 2.
				if (current == 0) {
					onCreate(db);
				} else if (current < version) {
					onUpgrade(db, current, version);
				}
				// Inside the transaction, so an exception from onCreate or onUpgrade also rolls
				// back the version change.
				db.setVersion(version);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		database = db;
		return db;
	}

	public synchronized SQLiteDatabase getReadableDatabase(String password) {
		// Returns the same writable database, with the same migration and caching.
		return getWritableDatabase(password);
	}

	public synchronized void close() {
		if (database != null && database.isOpen()) {
			database.close();
		}
		database = null;
	}
}

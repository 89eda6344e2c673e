/*
 * Wraps one lazily created FHCipherBasicDataBase behind a Boolean-returning facade for an
 * SQLCipher database. The native libraries must be loaded first through initCipherDataBase
 * (encrypt loads them itself), then open must succeed before the query, update, rekey and
 * transaction methods act on that same shared instance. Static encrypt converts an existing plain
 * database under the app's database path into a new encrypted file through export, then deletes
 * the plain file.
 */
package com.welmerex.sprite.db_cipher;

import android.content.Context;

import com.welmerex.sprite.sdk.utils.FHFileUtil;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class FHSdkDBCipherHelper {

	/**
	 * Holds the database every instance method works on; getDataBase creates it on first use, so
	 * all calls on one helper share it.
	 */
	public FHCipherBasicDataBase database_;

	private FHCipherBasicDataBase getDataBase() {
		if (database_ == null) {
			database_ = new FHCipherBasicDataBase();
		}
		return database_;
	}

	public void colseDb() {

	}

	public static void initCipherDataBase(Context context) {
		// Loads SQLCipher's native code, which must happen before any other net.sqlcipher call.
		SQLiteDatabase.loadLibs(context);
	}

	public Boolean open(Context context, String appId, String dbName,
			String key, String headPath) {
		FHCipherBasicDataBase db;
		boolean result;

		db = getDataBase();
		// The true argument is passed through to FHCipherBasicDataBase.open unchanged; the helper
		// adds nothing beyond creating the instance lazily.
		result = db.open(context, appId, true, dbName, key, headPath);
		return result;
	}

	/**
	 * Changes the key of the open database. It returns false without doing anything when no
	 * SQLiteDatabase is open, and also when changePassword throws.
	 */
	public Boolean reKey(String password) {
		boolean result = false;
		try {
			FHCipherBasicDataBase db = getDataBase();

			if (db.getSQLiteDatabase() != null) {
				db.getSQLiteDatabase().changePassword(password);
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	public Boolean close() {
		FHCipherBasicDataBase db = getDataBase();

		return db != null ? Boolean.valueOf(db.close())
				: (Boolean.valueOf(false));
	}

	public Boolean dropTable(String tableName) {
		StringBuffer tmp;
		String sql;
		FHCipherBasicDataBase db;
		boolean result;

		// The table name is appended as given, so "orders" yields "drop table orders;".
		tmp = new StringBuffer();
		tmp.append("drop table ");
		tmp.append(tableName);
		tmp.append(';');

		sql = tmp.toString();
		db = getDataBase();
		result = false;
		if (db != null) {
			result = db.executeUpdate(sql);
		}

		return result;
	}

	public Boolean isOpen() {
		FHCipherBasicDataBase db;
		boolean result;

		db = getDataBase();
		result = false;

		if (db != null) {
			result = db.isOpen();
		}

		return result;
	}

	public Boolean isTableExist(String tableName) {
		FHCipherBasicDataBase db;
		boolean result;

		db = getDataBase();
		result = false;

		if (db != null) {
			result = db.isTableExist(tableName);
		}

		return result;
	}

	/**
	 * Runs select * over the whole table and returns whatever rows executeQuery builds, not a list
	 * of column definitions.
	 */
	public ArrayList<String[]> getTableCols(String tableName) {
		StringBuffer tmp;
		String sql;
		FHCipherBasicDataBase db;
		ArrayList<String[]> list;

		tmp = new StringBuffer();
		tmp.append("select * from ");
		tmp.append(tableName);
		tmp.append(';');

		sql = tmp.toString();
		db = getDataBase();

		list = db.executeQuery(sql);

		return list;
	}

	public ArrayList<String[]> query(String sql) {
		FHCipherBasicDataBase db;
		ArrayList<String[]> list;

		db = getDataBase();

		list = db.executeQuery(sql);

		return list;
	}

	public Boolean execute(String sql) {
		FHCipherBasicDataBase db;
		db = getDataBase();

		return db != null ? Boolean.valueOf(db.executeUpdate(sql))
				: (Boolean.valueOf(false));
	}

	/**
	 * Runs each statement in order inside one transaction and stops at the first whose
	 * executeUpdate returns false. An empty list leaves result false, so it rolls back and returns
	 * false. Example: with three statements where the second fails, the third is skipped and all
	 * are rolled back.
	 */
	public Boolean transaction(ArrayList<String> sqls) {
		FHCipherBasicDataBase db;

		db = getDataBase();

		db.beginTransaction();
		boolean result = false;
		for (int index = 0; index < sqls.size(); index++) {
			String sql = sqls.get(index);
			result = db.executeUpdate(sql);
			if (!result) {
				break;
			}
		}

		if (result) {
			// Marks the transaction successful before committing, so the commit keeps the changes.
			db.setTransactionSuccessful();
			db.commitTransaction();
		} else {
			db.rollbackTransaction();
		}

		return result;
	}

	/**
	 * The appId arguments of these four methods are not used. Each acts on the single shared
	 * database, so begin, then set successful, then commit or rollback must be called in that
	 * order on the same helper.
	 */
	public Boolean beginTransaction(String appId) {
		FHCipherBasicDataBase db = getDataBase();

		return db.beginTransaction();
	}

	public void setTransactionSuccessful(String appId) {
		FHCipherBasicDataBase db = getDataBase();
		db.setTransactionSuccessful();
	}

	public Boolean commitTransaction(String appId) {
		FHCipherBasicDataBase db = getDataBase();
		return db.commitTransaction();
	}

	public Boolean rollbackTransaction(String appId) {
		FHCipherBasicDataBase db = getDataBase();

		return db.rollbackTransaction();
	}

	public static Boolean encrypt(Context context, String oldDb, String newDb,
			String password, String appid) {
		try {
			SQLiteDatabase.loadLibs(context);
			// oldDb is resolved under the app's database directory, while the new file's location
			// comes from FHFileUtil.createFile with appid.
			final File originalFile = context.getDatabasePath(oldDb);
			if (originalFile.exists()) {
				// Create a duplicate database file location for storing the
				// encrypted out
				final File newFile = FHFileUtil.createFile(newDb, appid,
						context);
				export(originalFile, newFile, password);

				// Delete the original file database and replace with the
				// newly encrypted file
				originalFile.delete();
			} else {
				// A missing source returns false without creating any new file.
				return false;
			}
		} catch (Exception e) {
			// Any failure, including one inside export, returns false; the original file is
			// deleted only after export returns normally.
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Copies the database file into newFile encrypted under password (SQLCipher's export), with the
	 * original's version; the original stays.
	 */
	public static void export(File originalFile, File newFile, String password) {
		// Open the original database in SQLCipher
		net.sqlcipher.database.SQLiteDatabase database = net.sqlcipher.database.SQLiteDatabase
				.openDatabase(originalFile.getAbsolutePath(), "",
						null, 0);

		// Quotes in the key are doubled so they stay inside the SQL literal
		String escapedPassword = password == null ? null
				: password.replace("'", "''");

		// encrypt the database in SQLCipher
		database.rawExecSQL(String.format(
				"ATTACH DATABASE '%s' AS encrypted KEY '%s';",
				newFile.getAbsolutePath(), escapedPassword));
		database.rawExecSQL("SELECT sqlcipher_export('encrypted')");
		database.rawExecSQL("DETACH DATABASE encrypted;");
		// The version is read from the source before it closes so it can be written to the
		// encrypted copy after that copy is reopened with password.
		int version = database.getVersion();
		database.close();

		// Reopen using the duplicate encrypted database to set the
		// version to match the original database
		database = net.sqlcipher.database.SQLiteDatabase.openDatabase(
				newFile.getAbsolutePath(), password, null, 0);
		database.setVersion(version);
		database.close();
	}
}

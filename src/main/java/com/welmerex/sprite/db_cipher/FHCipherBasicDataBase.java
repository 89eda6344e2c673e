/*
 * Wraps one SQLCipher database handle: open loads the native libraries and opens or creates the
 * file, and the execute, query and transaction methods then act on it. Every operation checks
 * isOpen first and reports failure through its return value instead of throwing, logging errors
 * through FHLog.
 */
package com.welmerex.sprite.db_cipher;

import android.content.Context;
import android.database.Cursor;

import com.welmerex.sprite.sdk.utils.FHLog;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 一个加密数据库文件的连接 (DbCipher 组件, 经 FHSdkDBCipherHelper 调用).
 */
public class FHCipherBasicDataBase {

	/**
	 * Null whenever no database is open; isOpen and every operation depend on this.
	 */
	private SQLiteDatabase database;

	public SQLiteDatabase getSQLiteDatabase() {
		return database;
	}

	/**
	 * 打开(不存在且 create 时新建) dirPath 目录下名为 dbName 的库
	 * (FHDbCipherComponent 经 FHSdkDBCipherHelper.open 按此顺序传入)
	 */
	public boolean open(Context context, String dbName, boolean create, String dirPath, String key, String appId) {
		// Any database already held is closed first, so one instance holds at most one connection.
		close();
		try {
			SQLiteDatabase.loadLibs(context);
			File dir = new File(dirPath);
			// The directory is created only when create is true; otherwise a missing file is left
			// to openDatabase, and its exception makes open return false.
			if (create && !dir.exists() && !dir.mkdirs()) {
				return false;
			}
			File file = new File(dir, dbName);
			int flags = create ? SQLiteDatabase.CREATE_IF_NECESSARY : SQLiteDatabase.OPEN_READWRITE;
			database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), key == null ? "" : key, null, flags);
			return true;
		} catch (Exception e) {
			FHLog.d("open db " + dbName + ": " + e.getMessage());
			// Reset so that isOpen reports false after a failed open.
			database = null;
			return false;
		}
	}

	public boolean isOpen() {
		return database != null && database.isOpen();
	}

	public boolean close() {
		if (!isOpen()) {
			return false;
		}
		database.close();
		database = null;
		return true;
	}

	public boolean executeUpdate(String sql) {
		if (!isOpen()) {
			return false;
		}
		try {
			database.execSQL(sql);
			return true;
		} catch (Exception e) {
			FHLog.d("execute " + sql + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * @return 第一行为列名, 其后每行一条记录; 出错时为空列表
	 */
	public ArrayList<String[]> executeQuery(String sql) {
		ArrayList<String[]> list = new ArrayList<String[]>();
		if (!isOpen()) {
			return list;
		}
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, null);
			String[] titles = cursor.getColumnNames();
			// Row 0 is always the column names; for example, two rows with columns id and name
			// give three arrays, each of length 2.
			list.add(titles);
			while (cursor.moveToNext()) {
				String[] row = new String[titles.length];
				for (int i = 0; i < titles.length; i++) {
					// BLOB cells come back as null, and other types are read as strings.
					row[i] = cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? null : cursor.getString(i);
				}
				list.add(row);
			}
		} catch (Exception e) {
			FHLog.d("query " + sql + ": " + e.getMessage());
			// On any failure the header and any partial rows are discarded, so the caller sees an
			// empty list.
			list.clear();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	public boolean isTableExist(String tableName) {
		if (!isOpen() || tableName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			// The trimmed name is bound as a parameter rather than joined into the SQL.
			cursor = database.rawQuery("select count(*) from sqlite_master where type='table' and name=?",
					new String[] { tableName.trim() });
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} catch (Exception e) {
			FHLog.d("isTableExist " + tableName + ": " + e.getMessage());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public boolean beginTransaction() {
		if (!isOpen()) {
			return false;
		}
		try {
			database.beginTransaction();
			return true;
		} catch (Exception e) {
			FHLog.d("beginTransaction: " + e.getMessage());
			return false;
		}
	}

	public void setTransactionSuccessful() {
		if (isOpen() && database.inTransaction()) {
			database.setTransactionSuccessful();
		}
	}

	/** 结束事务: 之前调用过 setTransactionSuccessful 则提交, 否则回滚 */
	public boolean commitTransaction() {
		return endTransaction();
	}

	/**
	 * Makes the same call as commitTransaction and rolls back only when setTransactionSuccessful
	 * was not called since beginTransaction.
	 */
	public boolean rollbackTransaction() {
		return endTransaction();
	}

	private boolean endTransaction() {
		// Returns false when no transaction is active, so a second end call does nothing.
		if (!isOpen() || !database.inTransaction()) {
			return false;
		}
		try {
			database.endTransaction();
			return true;
		} catch (Exception e) {
			FHLog.d("endTransaction: " + e.getMessage());
			return false;
		}
	}
}

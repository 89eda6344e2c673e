package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;

import net.sqlcipher.Cursor;
import net.sqlcipher.CursorWrapper;

import java.io.File;

/**
 * Stand-in for SQLCipher's database (its native library is not available here). It hands every
 * call on to Android's own android.database.sqlite.SQLiteDatabase: the key is accepted and
 * ignored, THE DATABASE FILE IS NOT ENCRYPTED.
 */
public class SQLiteDatabase {

	/**
	 * SQLCipher's cursor factory type. The app always passes null; a non-null factory is not used,
	 * the cursors are Android's.
	 */
	public interface CursorFactory {
	}

	private final android.database.sqlite.SQLiteDatabase db;

	private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	/** SQLCipher loads its native library here; there is none to load. */
	public static void loadLibs(Context context) {
	}

	public static SQLiteDatabase openOrCreateDatabase(File file, String password,
			CursorFactory factory) {
		return openOrCreateDatabase(file.getPath(), password, factory);
	}

	public static SQLiteDatabase openOrCreateDatabase(String path, String password,
			CursorFactory factory) {
		return new SQLiteDatabase(
				android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
	}

	/** flags as Android's (OPEN_READWRITE 0, OPEN_READONLY 1, CREATE_IF_NECESSARY 0x10000000). */
	public static SQLiteDatabase openDatabase(String path, String password,
			CursorFactory factory, int flags) {
		return new SQLiteDatabase(
				android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
	}

	/** The key cannot change: the file has none. */
	public void changePassword(String password) {
	}

	public void execSQL(String sql) throws SQLException {
		db.execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) throws SQLException {
		db.execSQL(sql, bindArgs);
	}

	public void rawExecSQL(String sql) {
		db.execSQL(sql);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return new CursorWrapper(db.rawQuery(sql, selectionArgs));
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		return new CursorWrapper(db.query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy));
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		return new CursorWrapper(db.query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy, limit));
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public long replace(String table, String nullColumnHack, ContentValues values) {
		return db.replace(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	public boolean inTransaction() {
		return db.inTransaction();
	}

	public int getVersion() {
		return db.getVersion();
	}

	public void setVersion(int version) {
		db.setVersion(version);
	}

	public String getPath() {
		return db.getPath();
	}

	public boolean isOpen() {
		return db.isOpen();
	}

	public boolean isReadOnly() {
		return db.isReadOnly();
	}

	public void close() {
		db.close();
	}
}

package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;

import net.sqlcipher.Cursor;
import net.sqlcipher.CursorWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for SQLCipher's SQLiteDatabase (its native library cannot run here).
 * It hands every call on to android.database.sqlite.SQLiteDatabase: the key is accepted and
 * ignored, and THE DATABASE FILE IS NOT ENCRYPTED. "ATTACH ... KEY '...'" attaches the file
 * without a key, and "SELECT sqlcipher_export('name')" copies the schema and rows of main into
 * the attached database, as SQLCipher's export does.
 */
public class SQLiteDatabase {

	public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
	public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;

	private static final Pattern ATTACH_KEY = Pattern.compile(
			"^\\s*(ATTACH\\s+(?:DATABASE\\s+)?'(?:[^']|'')*'\\s+AS\\s+\\S+?)\\s+KEY\\s+'(?:[^']|'')*'\\s*;?\\s*$",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern EXPORT = Pattern.compile(
			"^\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'([^']+)'\\s*\\)\\s*;?\\s*$", Pattern.CASE_INSENSITIVE);
	private static final Pattern CREATE_NAME = Pattern.compile(
			"^(\\s*CREATE\\s+(?:UNIQUE\\s+)?(?:TABLE|INDEX|VIEW|TRIGGER)\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?)",
			Pattern.CASE_INSENSITIVE);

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

	/** The key is not applied: the file stays plain SQLite. */
	public void changePassword(String password) {
		if (!db.isOpen()) {
			throw new IllegalStateException("database not open");
		}
	}

	/**
	 * SQL goes to Android's SQLite unchanged, so an ATTACH ... KEY sent here meets SQLite without
	 * SQLCipher's KEY clause, which SQLCipher's execSQL accepts; only rawExecSQL strips the key.
	 */
	public void execSQL(String sql) throws SQLException {
		db.execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) throws SQLException {
		db.execSQL(sql, bindArgs);
	}

	public void rawExecSQL(String sql) {
		Matcher attach = ATTACH_KEY.matcher(sql);
		if (attach.matches()) {
			db.execSQL(attach.group(1));
			return;
		}
		Matcher export = EXPORT.matcher(sql);
		if (export.matches()) {
			export(export.group(1));
			return;
		}
		if (sql.trim().toUpperCase().startsWith("SELECT") || sql.trim().toUpperCase().startsWith("PRAGMA")) {
			db.rawQuery(sql, null).close();
		} else {
			db.execSQL(sql);
		}
	}

	/** sqlcipher_export: schema and rows of main into the attached database */
	private void export(String target) {
		List<String[]> objects = new ArrayList<String[]>();
		android.database.Cursor cursor = db.rawQuery("SELECT type, name, sql FROM main.sqlite_master"
				+ " WHERE sql IS NOT NULL AND name NOT LIKE 'sqlite_%'"
				+ " ORDER BY CASE type WHEN 'table' THEN 0 WHEN 'index' THEN 1 WHEN 'view' THEN 2 ELSE 3 END", null);
		try {
			while (cursor.moveToNext()) {
				objects.add(new String[] { cursor.getString(0), cursor.getString(1), cursor.getString(2) });
			}
		} finally {
			cursor.close();
		}
		String quotedTarget = "\"" + target.replace("\"", "\"\"") + "\"";
		db.beginTransaction();
		try {
			for (String[] object : objects) {
				Matcher m = CREATE_NAME.matcher(object[2]);
				// A CREATE VIRTUAL TABLE does not match CREATE_NAME and is skipped here, while
				// SQLCipher's export also copies virtual tables into the attached database.
				if (!m.find()) {
					continue;
				}
				db.execSQL(m.group(1) + quotedTarget + "." + object[2].substring(m.end()));
				if ("table".equals(object[0])) {
					String table = "\"" + object[1].replace("\"", "\"\"") + "\"";
					db.execSQL("INSERT INTO " + quotedTarget + "." + table + " SELECT * FROM main." + table);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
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

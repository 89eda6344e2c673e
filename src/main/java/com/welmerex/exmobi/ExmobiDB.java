/*
 * A singleton SQLite helper, built on Global's context, with three tables keyed by composite
 * primary keys. Every write is a replace, so writing an existing key overwrites its row. Null
 * arguments become "" through s, both when storing and when matching, so a row written with null
 * is found again by a null query. All methods synchronize on the one instance.
 */
package com.welmerex.exmobi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmerex.mobileark.model.Global;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the app keeps about its gaea (ExMobi) apps: the size text of each installed app per
 * enterprise (app_size), the downloaded module of each app with its MD5 per user (app_module), and
 * the modules the engine lists for an app (module_list).
 */
public class ExmobiDB extends SQLiteOpenHelper {

	public static final String DB_NAME = "exmobi_apps.db";

	private static ExmobiDB instance;

	private ExmobiDB(Context context) {
		// The application context keeps the singleton from holding on to an Activity.
		super(context.getApplicationContext(), DB_NAME, null, 1);
	}

	public static synchronized ExmobiDB getInstance() {
		if (instance == null) {
			// Global's context must be set before the first call; the helper keeps that context
			// for good.
			instance = new ExmobiDB(Global.getInstance().getContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// One size text per app per enterprise.
		db.execSQL("CREATE TABLE IF NOT EXISTS app_size (appid TEXT NOT NULL, ecid TEXT NOT NULL,"
				+ " size TEXT, PRIMARY KEY (appid, ecid))");
		// One MD5 per app, type, account and enterprise.
		db.execSQL("CREATE TABLE IF NOT EXISTS app_module (appid TEXT NOT NULL, apptype TEXT NOT NULL,"
				+ " md5 TEXT, account TEXT NOT NULL, ecid TEXT NOT NULL,"
				+ " PRIMARY KEY (appid, apptype, account, ecid))");
		db.execSQL("CREATE TABLE IF NOT EXISTS module_list (appid TEXT NOT NULL, apptype TEXT NOT NULL,"
				+ " moduleid TEXT NOT NULL, name TEXT, PRIMARY KEY (appid, apptype, moduleid))");
	}

	/**
	 * The version is fixed at 1, so this never runs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Needed because the key columns are NOT NULL; a null there would make the insert fail.
	 */
	private static String s(String v) {
		return v == null ? "" : v;
	}

	public synchronized void insertFileSize(String appId, String ecid, String size) {
		ContentValues v = new ContentValues();
		v.put("appid", s(appId));
		v.put("ecid", s(ecid));
		v.put("size", s(size));
		// replace inserts or overwrites the row with the same appid and ecid.
		getWritableDatabase().replace("app_size", null, v);
	}

	public synchronized void updateFileSize(String appId, String ecid, String size) {
		// Because insertFileSize replaces, this also inserts when no row exists yet.
		insertFileSize(appId, ecid, size);
	}

	/** appId to size text of every app installed for the enterprise. */
	public synchronized HashMap<String, String> queryAll(String ecid) {
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor c = getReadableDatabase().query("app_size", new String[] { "appid", "size" },
				"ecid = ?", new String[] { s(ecid) }, null, null, null);
		try {
			while (c.moveToNext()) {
				// The primary key makes appid unique within one ecid, so no map entry is
				// overwritten.
				map.put(c.getString(0), c.getString(1));
			}
		} finally {
			c.close();
		}
		return map;
	}

	public synchronized void delete(String appId, String ecid) {
		getWritableDatabase().delete("app_size", "appid = ? AND ecid = ?",
				new String[] { s(appId), s(ecid) });
	}

	public synchronized void insertOrUpdate(String appId, String appType, String md5,
			String account, String ecid) {
		ContentValues v = new ContentValues();
		v.put("appid", s(appId));
		v.put("apptype", s(appType));
		v.put("md5", s(md5));
		v.put("account", s(account));
		v.put("ecid", s(ecid));
		getWritableDatabase().replace("app_module", null, v);
	}

	public synchronized ArrayList<Module> queryModules(String account, String ecid, String appId,
			String appType) {
		ArrayList<Module> list = new ArrayList<Module>();
		// Because all four key columns are matched, the list has at most one entry.
		Cursor c = getReadableDatabase().query("app_module", new String[] { "md5" },
				"account = ? AND ecid = ? AND appid = ? AND apptype = ?",
				new String[] { s(account), s(ecid), s(appId), s(appType) }, null, null, null);
		try {
			while (c.moveToNext()) {
				// The Module is built from the caller's arguments, not the stored ones, so null
				// arguments stay null in it.
				list.add(new Module(appId, appType, c.getString(0), account, ecid));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Forgets the downloaded module of the app, for every user. */
	public synchronized void deleteAppModlueByAppId(String appId, String appType) {
		// Matches neither account nor ecid, so every user's and enterprise's rows for the app go.
		getWritableDatabase().delete("app_module", "appid = ? AND apptype = ?",
				new String[] { s(appId), s(appType) });
	}

	/** Forgets the modules listed for the app. */
	public synchronized void deleteModluesByAppId(String appId, String appType) {
		getWritableDatabase().delete("module_list", "appid = ? AND apptype = ?",
				new String[] { s(appId), s(appType) });
	}
}

/*
 * Maps plain Java beans to SQLite tables by reflection. Each bean class is bound to a table name
 * by addTable, which creates the table and adds columns for any field the table lacks. insert,
 * update and query then find the table through that binding. All work runs on one writable handle,
 * which getDatabaseInstance opens or reopens. Every other method assumes getDatabaseInstance has
 * run at least once; before that, db is null.
 */
package com.welmerex.mobileark.biz.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmerex.mobileark.model.Global;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app-download database: tables made from JavaBeans, one column per non-static field
 * (String, int, long, boolean), named as the field. A bean is stored in the table added for its
 * class; where clauses name the fields (e.g. "appid_=? and apptype =?").
 */
public class AppDBUtil {
	public static final String APP_TABLE_NAME = "app_download";
	private static final String DB_NAME = "mobileark_app.db";

	private static AppDBUtil instance;
	private SQLiteDatabase db;
	/**
	 * The context the database was opened with. If Global's context changes, the next
	 * getDatabaseInstance closes and reopens the database.
	 */
	private Context openedWith;
	/**
	 * Bean class to table name, filled only by addTable. tableOf throws for any class not in it.
	 */
	private final Map<Class<?>, String> tables = new HashMap<Class<?>, String>();

	private AppDBUtil() {
	}

	public static synchronized AppDBUtil getInstance() {
		if (instance == null) {
			instance = new AppDBUtil();
		}
		return instance;
	}

	/** Opens the database on first use and returns this helper. */
	public synchronized AppDBUtil getDatabaseInstance() {
		Context context = Global.getInstance().getContext();
		if (db == null || !db.isOpen() || context != openedWith) {
			if (db != null && db.isOpen()) {
				db.close();
			}
			openedWith = context;
			// The version is fixed at 1, and onCreate and onUpgrade do nothing. Tables come only
			// from addTable's CREATE IF NOT EXISTS and ALTER statements.
			db = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase database) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
				}
			}.getWritableDatabase();
		}
		return this;
	}

	/** Creates the table for the bean's class if missing, and adds columns for new fields. */
	public synchronized void addTable(String table, Object bean) {
		tables.put(bean.getClass(), table);
		List<Field> fields = fields(bean.getClass());
		// For AppDownloadItem this gives "CREATE TABLE IF NOT EXISTS app_download (_id INTEGER
		// PRIMARY KEY AUTOINCREMENT, appid_ TEXT, ..., downloadState INTEGER, ..., install
		// INTEGER)". downloadFile has no column.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
				.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : fields) {
			sql.append(", ").append(f.getName()).append(' ').append(sqlType(f));
		}
		db.execSQL(sql.append(')').toString());
		List<String> have = new ArrayList<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			while (c.moveToNext()) {
				have.add(c.getString(c.getColumnIndex("name")));
			}
		} finally {
			c.close();
		}
		for (Field f : fields) {
			if (!have.contains(f.getName())) {
				db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + f.getName() + " " + sqlType(f));
			}
		}
	}

	public synchronized long insert(Object bean) {
		// Returns the new row id. This is -1 when the insert fails, as SQLiteDatabase.insert
		// reports.
		return db.insert(tableOf(bean.getClass()), null, toValues(bean));
	}

	/** Updates the rows matching where with the bean's values; inserts the bean when none match. */
	public synchronized void updateValuesByJavaBean(String where, String[] args, Object bean) {
		String table = tableOf(bean.getClass());
		// update returns the number of rows changed. Zero means no row matched, so the bean is
		// inserted instead. A where clause that matches several rows updates them all.
		if (db.update(table, toValues(bean), where, args) == 0) {
			db.insert(table, null, toValues(bean));
		}
	}

	/** Deletes matching rows of the app-download table. */
	public synchronized int deleteItem(String where, String[] args) {
		// Always deletes from the app-download table, whatever table the caller had in mind.
		return db.delete(APP_TABLE_NAME, where, args);
	}

	/** All rows of the class's table, as beans (made with the class's no-argument constructor). */
	public synchronized <T> List<T> queryAll(Class<T> cls, String where, String[] args) {
		List<T> list = new ArrayList<T>();
		// A null where returns every row. Rows come in _id order, which is insertion order.
		Cursor c = db.query(tableOf(cls), null, where, args, null, null, "_id");
		try {
			List<Field> fields = fields(cls);
			while (c.moveToNext()) {
				// Needs a no-argument constructor. A failure here, or in a field write, is
				// rethrown as IllegalStateException.
				T bean = cls.newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(f.getName());
					// A missing column or a NULL value leaves the field at its default. An example
					// is update_State's initialiser in AppDownloadItem.
					if (i < 0 || c.isNull(i)) {
						continue;
					}
					Class<?> t = f.getType();
					if (t == String.class) {
						f.set(bean, c.getString(i));
					} else if (t == int.class) {
						f.setInt(bean, c.getInt(i));
					} else if (t == long.class) {
						f.setLong(bean, c.getLong(i));
					} else if (t == boolean.class) {
						// Booleans are stored as 0 or 1, so any non-zero value reads back as true.
						f.setBoolean(bean, c.getInt(i) != 0);
					}
				}
				list.add(bean);
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + cls.getName(), e);
		} finally {
			c.close();
		}
		return list;
	}

	private String tableOf(Class<?> cls) {
		String t = tables.get(cls);
		if (t == null) {
			throw new IllegalStateException("no table added for " + cls.getName());
		}
		return t;
	}

	private static List<Field> fields(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : cls.getDeclaredFields()) {
			int m = f.getModifiers();
			Class<?> t = f.getType();
			// Static, transient and synthetic fields are never stored. This is how AppDownloadItem
			// keeps its DownloadFile out of the table.
			if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
				continue;
			}
			// Only these four field types become columns; fields of any other type are ignored.
			// setAccessible lets private bean fields be read and written.
			if (t == String.class || t == int.class || t == long.class || t == boolean.class) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static String sqlType(Field f) {
		// int, long and boolean all map to INTEGER.
		return f.getType() == String.class ? "TEXT" : "INTEGER";
	}

	private static ContentValues toValues(Object bean) {
		ContentValues v = new ContentValues();
		try {
			for (Field f : fields(bean.getClass())) {
				Class<?> t = f.getType();
				if (t == String.class) {
					// A null String field is stored as NULL.
					v.put(f.getName(), (String) f.get(bean));
				} else if (t == int.class) {
					v.put(f.getName(), f.getInt(bean));
				} else if (t == long.class) {
					v.put(f.getName(), f.getLong(bean));
				} else {
					// Any field reaching this branch is boolean, because fields() returns only the
					// four handled types.
					v.put(f.getName(), f.getBoolean(bean) ? 1 : 0);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return v;
	}
}

/*
 * Process-wide singleton over the imagecache table that turns an image key into a Drawable. A key
 * naming an existing local file is read from disk directly. Any other key is looked up in the rows
 * inherited from DataTable, and its saved path is read instead.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.core.data.DataTable;
import com.welmerex.gaea.client.core.data.Database;
import com.welmerex.gaea.client.html.HtmlEngine;

import java.io.File;
import java.util.Map;

/**
 * Images of pages by key (their resolved url): a local file is read as it is, a downloaded one
 * through the cache table (key -> saved path) of the system database.
 */
public class ImageCache extends DataTable {
	private static ImageCache instance;

	private ImageCache(Database database) {
		super(database);
	}

	public static ImageCache getInstance() {
		return getInstance(null);
	}

	/** The cache over that database; null keeps the current one. */
	public static ImageCache getInstance(Database database) {
		// The first call fixes the instance, and later calls with a database only swap its
		// database. Calling getInstance() before any database is given yields a cache whose
		// database is null.
		if (instance == null)
			instance = new ImageCache(database);
		else if (database != null)
			instance.database = database;
		return instance;
	}

	@Override
	protected String tableName() {
		return "imagecache";
	}

	@Override
	protected String columns() {
		return "key TEXT PRIMARY KEY, path TEXT, time INTEGER";
	}

	public void init(Context context) {
		createTables(context);
	}

	public Drawable getDrawable(String key, HtmlEngine engine) {
		if (key == null || key.length() == 0)
			return null;
		String path = key.startsWith("file://") ? key.substring(7) : key;
		if (!new File(path).isFile()) {
			path = null;
			// Linear search of the rows by key where the first match wins; with no match, path
			// stays null and the result is null.
			for (Map<String, String> row : rows) {
				if (key.equals(row.get("key"))) {
					path = row.get("path");
					break;
				}
			}
		}
		return path == null ? null : Drawable.createFromPath(path);
	}
}

/*
 * A singleton DataTable that only names its table and columns; the three-part key keeps one state
 * row per app, page and view.
 */
package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.core.data.DataTable;
import com.welmerex.gaea.client.core.data.Database;

/**
 * Saved states of page views (scroll position, selection), by app, page and view.
 */
public class ViewStateManager extends DataTable {
	private static ViewStateManager instance;

	private ViewStateManager(Database database) {
		super(database);
	}

	/** The manager over that database; null keeps the current one. */
	public static ViewStateManager getInstance(Database database) {
		// Created on the first call with whatever database it is given; afterwards a non-null
		// argument replaces the database of the shared instance.
		if (instance == null)
			instance = new ViewStateManager(database);
		else if (database != null)
			instance.database = database;
		return instance;
	}

	@Override
	protected String tableName() {
		return "viewstate";
	}

	@Override
	protected String columns() {
		return "appid TEXT, pageurl TEXT, viewid TEXT, state TEXT, PRIMARY KEY (appid, pageurl, viewid)";
	}
}

/*
 * Checks what DataBaseManager does when its singleton is first obtained under Robolectric. On a
 * first run it deletes leftover download and preview-cache files, creates system.db3 with its
 * tables, and creates one database for each app folder that holds a config.xml. On an existing
 * install it upgrades the page table instead. Each test prepares files under the client root
 * before calling getInstance, because the assertions come straight after that call, and tearDown
 * releases the manager that every test obtains.
 */
package com.welmerex.gaea.client.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.util.FileHelper;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's local databases: system.db3 with its tables and one database per installed app. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseManagerTest {
	/**
	 * Client root from AppConfig; it ends with a separator, since every path below is built by
	 * plain concatenation.
	 */
	private String root;

	@Before
	public void setUp() {
		// The static context is set first so the code under test has a Robolectric application to
		// work with.
		AppContext.context = RuntimeEnvironment.getApplication();
		root = AppConfig.getRootPath();
	}

	@After
	public void tearDown() {
		DataBaseManager.getInstance(AppContext.context).release();
	}

	/**
	 * Lists the table names in sqlite_master of the file at path; the type filter leaves out
	 * indexes and views, and the database is opened read-only and closed before returning.
	 */
	private static Set<String> tables(String path) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		Set<String> names = new HashSet<String>();
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		while (c.moveToNext())
			names.add(c.getString(0));
		c.close();
		db.close();
		return names;
	}

	@Test
	public void firstRunMakesTheSystemDatabaseAndCleansUp() {
		// Leftover files that a first run is expected to delete.
		FileHelper.writeFile(root + "data/db/downloadInfo.db", "old");
		FileHelper.writeFile(root + "data/previewcache/img/a.png", "old");
		// An app folder with a config.xml; the manager gives it a database under the folder's
		// name, "crm".
		FileHelper.writeFile(root + "apps/crm/config.xml", "<config><name>CRM</name><version>1.2</version></config>");

		DataBaseManager manager = DataBaseManager.getInstance(AppContext.context);

		assertFalse(new File(root + "data/db/downloadInfo.db").exists());
		assertFalse(new File(root + "data/previewcache").exists());
		assertTrue(tables(root + "data/db/system.db3").containsAll(
				java.util.Arrays.asList("viewstate", "appdata", "pagedata", "viewcache", "cache", "datasync")));
		assertTrue(new File(manager.getDatabasePath("crm")).exists());
		assertNotNull(manager.getDatabase("crm"));
		// An app id with no folder under apps gets no database, so getDatabase answers null.
		assertNull(manager.getDatabase("home_exmobi@welmerex"));
	}

	@Test
	public void removingAnAppDatabaseDeletesItsFile() {
		FileHelper.writeFile(root + "apps/crm/config.xml", "<config/>");
		DataBaseManager manager = DataBaseManager.getInstance(AppContext.context);
		String path = manager.getDatabasePath("crm");
		assertTrue(new File(path).exists());
		// removeDatabase both deletes the file and drops the manager's entry, as the two asserts
		// after it check.
		manager.removeDatabase("crm");
		assertFalse(new File(path).exists());
		assertNull(manager.getDatabase("crm"));
	}

	@Test
	public void anOlderSystemDatabaseGetsItsPageTableUpgraded() {
		new File(root + "data/db").mkdirs();
		// Builds a system.db3 whose pagedata table lacks a time column, so the manager has an
		// older schema to upgrade.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(root + "data/db/system.db3", null);
		old.execSQL("CREATE TABLE pagedata (appid TEXT, pageurl TEXT, key TEXT, value TEXT)");
		old.close();
		// An existing openedcache.db marks this as an upgrade rather than a first run, so the file
		// must survive getInstance.
		FileHelper.writeFile(root + "data/db/openedcache.db", "kept: not a first run");

		DataBaseManager.getInstance(AppContext.context);

		SQLiteDatabase db = SQLiteDatabase.openDatabase(root + "data/db/system.db3", null, SQLiteDatabase.OPEN_READONLY);
		// The query compiles only if the upgrade added a time column; without it rawQuery would
		// throw here.
		Cursor c = db.rawQuery("SELECT time FROM pagedata", null);
		assertEquals(1, c.getColumnCount());
		c.close();
		db.close();
		assertTrue(new File(root + "data/db/openedcache.db").exists());
	}
}

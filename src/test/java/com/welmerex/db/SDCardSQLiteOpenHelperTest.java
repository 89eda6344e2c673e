/*
 * Exercises LoadingImageDbHelper, an SQLCipher helper, on Robolectric's file system. The tests
 * cover where the database file is created and how reopening at the same or a higher version
 * treats existing rows. They also check that an old database is moved from the path
 * getDatabasePath gives to the private path. setUp sets the Global context before each test.
 */
package com.welmerex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.welmerex.im.imdb.LoadingImageDbHelper;
import com.welmerex.mobileark.model.Global;

import java.io.File;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The splash-image database as the welcome screen opens it: tables made on first open in the
 * private folder, a later version runs the helper's upgrade, an old file on the SD card is moved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SDCardSQLiteOpenHelperTest {

	@Before
	public void setUp() {
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
	}

	private static int count(SQLiteDatabase db, String table) {
		// count(*) always returns exactly one row, so moveToFirst needs no check.
		Cursor c = db.rawQuery("select count(*) from " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	private static void insertImage(SQLiteDatabase db, String id) {
		ContentValues v = new ContentValues();
		v.put("imageId", id);
		// Only the id and type columns are filled; the others stay null.
		v.put("imageType", 0);
		db.insert(LoadingImageDbHelper.TABLE_LOADING_IMG, null, v);
	}

	@Test
	public void firstOpenCreatesTablesAndUpgradeRebuildsImages() {
		LoadingImageDbHelper helper = new LoadingImageDbHelper("LoadingImg.db", null, 3);
		SQLiteDatabase db = helper.getWritableDatabase("");
		// The first open creates the file in the private folder at the version passed to the
		// constructor.
		assertTrue(helper.getprivateDatabasePath("LoadingImg.db").exists());
		assertEquals(3, db.getVersion());
		insertImage(db, "a");
		ContentValues w = new ContentValues();
		w.put("imageId", "w");
		db.insert(LoadingImageDbHelper.TABLE_WELCOME_IMG, null, w);
		helper.close();

		// Reopening at the same version runs no upgrade, so the row written before is still there.
		LoadingImageDbHelper same = new LoadingImageDbHelper("LoadingImg.db", null, 3);
		assertEquals(1, count(same.getReadableDatabase(""), LoadingImageDbHelper.TABLE_LOADING_IMG));
		same.close();

		LoadingImageDbHelper newer = new LoadingImageDbHelper("LoadingImg.db", null, 4);
		SQLiteDatabase db4 = newer.getWritableDatabase("");
		assertEquals(4, db4.getVersion());
		// Opening at version 4 runs the upgrade. The loading-image table comes back empty while
		// the welcome-image row survives, so only that table is rebuilt.
		assertEquals(0, count(db4, LoadingImageDbHelper.TABLE_LOADING_IMG));
		assertEquals(1, count(db4, LoadingImageDbHelper.TABLE_WELCOME_IMG));
		newer.close();
	}

	@Test
	public void oldDatabaseOnSdCardIsMoved() {
		LoadingImageDbHelper helper = new LoadingImageDbHelper("Old.db", null, 3);
		File old = helper.getDatabasePath("Old.db");
		File moved = helper.getprivateDatabasePath("Old.db");
		// The old file is built by hand at getDatabasePath, with both tables and version 3, as an
		// earlier install would have left it.
		SQLiteDatabase oldDb = SQLiteDatabase.openOrCreateDatabase(old, "", null);
		oldDb.execSQL("CREATE TABLE loading_img (_id INTEGER PRIMARY KEY, imageId TEXT, imageType INTEGER,"
				+ " startTime TEXT, endTime TEXT, imagePath TEXT, flat TEXT)");
		oldDb.execSQL("CREATE TABLE welcome_img (_id INTEGER PRIMARY KEY, imageId TEXT)");
		oldDb.setVersion(3);
		insertImage(oldDb, "kept");
		oldDb.close();

		// Opening through the helper moves the old file to the private path, removes the original,
		// and keeps its row.
		SQLiteDatabase db = helper.getReadableDatabase("");
		assertTrue(moved.exists());
		assertTrue(!old.exists());
		assertEquals(1, count(db, LoadingImageDbHelper.TABLE_LOADING_IMG));
		helper.close();
	}
}

/*
 * Tests JSUtil2's device helpers, with Robolectric content providers standing in for the system
 * contacts and calendar. Each helper is called the way a page script calls it, with an options
 * object and a Rhino Function. The Function stores its first argument in answers, and answer()
 * waits for it because results arrive from other threads. setUp gives the page app id "demo" and a
 * JScript, so relative paths such as "logo.png" resolve under the demo app root. encryptDb posts
 * its answer to the main looper, so those calls wait with uiAnswer, which idles that looper.
 */
package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJson;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * JSUtil2's device helpers: vCards from the contacts provider, saving an image, calendars and events, a
 * database's encrypted copy.
 */
@RunWith(RobolectricTestRunner.class)
public class JSUtil2Test {

	/** The phone's contacts as the contacts provider gives them. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor's columns are whatever projection the caller asks for, so the row values
			// below match it only by position.
			MatrixCursor c = new MatrixCursor(projection);
			// Group queries get a single group whose id "5" is the one the GroupMembership row
			// below refers to.
			if (uri.getPath().startsWith("/groups")) {
				c.addRow(new Object[] { "5", "Friends", null });
				return c;
			}
			// Contact "1" has only a phone; contact "2" has a phone, an email, an organization and
			// a group membership, so getVcards must merge rows by contact id into two cards.
			c.addRow(new Object[] { "1", "Li Si", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "010-1234", 1 });
			c.addRow(new Object[] { "2", "Zhang San", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "13800000000", 2 });
			c.addRow(new Object[] { "2", "Zhang San", CommonDataKinds.Email.CONTENT_ITEM_TYPE, "z@acme.cn", 1 });
			c.addRow(new Object[] { "2", "Zhang San", CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "ACME", null });
			c.addRow(new Object[] { "2", "Zhang San", CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, "5", null });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** The calendar provider: keeps what is inserted and numbers it. */
	public static class Calendar extends Contacts {
		/**
		 * Static so the test can read what the provider instance that Robolectric creates
		 * received; setUp clears it.
		 */
		static final List<Object[]> inserted = new ArrayList<Object[]>();

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			inserted.add(new Object[] { uri, values });
			// Ids count up from 11: the first insert answers 11, the second 12, the third 13.
			return Uri.withAppendedPath(uri, String.valueOf(10 + inserted.size()));
		}
	}

	private HtmlPage page;
	private JSUtil2 util;
	private final List<Object> answers = new ArrayList<Object>();
	/**
	 * The script callback; notifyAll wakes answer(), which waits on the same list.
	 */
	private final Function callback = new Function() {
		public Object call(Object[] args) {
			synchronized (answers) {
				answers.add(args[0]);
				answers.notifyAll();
			}
			return null;
		}
	};

	@Before
	public void setUp() {
		AppContext.context = Robolectric.buildActivity(Activity.class).setup().get();
		page = new HtmlPage();
		page.appId = "demo";
		page.pageAppId = "demo";
		page.pageUrl = "res:index.uixml";
		page.setScript(new JScript());
		util = new JSUtil2(new JSWindowValue(page), new Object[0]);
		Calendar.inserted.clear();
	}

	private Object answer() throws InterruptedException {
		// Waits up to 5 s in 100 ms steps and answers null on a timeout; each answer is removed so
		// the next call gets the next one.
		long end = System.currentTimeMillis() + 5000;
		synchronized (answers) {
			while (answers.isEmpty() && System.currentTimeMillis() < end)
				answers.wait(100);
			return answers.isEmpty() ? null : answers.remove(0);
		}
	}

	@Test
	public void vcardsComeFromTheContactsProvider() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// An empty filter returns every contact.
		util.jsFunction_getVcards(new Object[] { "", callback });
		NativeArray cards = (NativeArray) answer();
		assertEquals(2, cards.getLength());
		JSVcardValue zhang = (JSVcardValue) cards.get(1);
		assertEquals("Zhang San", zhang.jsGet_name());
		assertEquals("13800000000", zhang.jsGet_mobile());
		assertEquals("z@acme.cn", zhang.jsGet_email());
		assertEquals("ACME", zhang.jsGet_company());
		assertEquals("Friends", zhang.jsGet_groupInfo().jsGet_name());

		// The filter "1234" matches only the phone "010-1234", so one brief card comes back.
		util.jsFunction_getBriefVcards(new Object[] { "1234", callback });
		NativeArray found = (NativeArray) answer();
		assertEquals(1, found.getLength());
		JSVcardValue li = (JSVcardValue) found.get(0);
		// The phone type 1 from the row comes back as the string "1".
		assertEquals("1", ((JSVcardPhoneInfoValue) li.phones.get(0)).jsGet_type());
		// Contact "1" has no group membership row, so its group info is null.
		assertNull(li.jsGet_groupInfo());
	}

	@Test
	public void savesAPageImageToAFile() throws Exception {
		// A real 4×4 PNG at the demo app root, so saveImage has an image to decode.
		File src = new File(CommonUtils.getAppRoot("demo") + "logo.png");
		src.getParentFile().mkdirs();
		Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(src);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		util.jsFunction_saveImage(new Object[] { new NativeJson("{\"imgPath\":\"logo.png\",\"savePath\":\"copy.jpg\"}"), callback });
		// Code 0 means the copy was written; the failing call below answers code 1.
		assertEquals(0, new JSONObject(answer().toString()).getInt("code"));
		assertTrue(new File(CommonUtils.getAppRoot("demo") + "copy.jpg").length() > 0);

		// a save path that is a folder cannot be written
		util.jsFunction_saveImage(new Object[] { new NativeJson("{\"imgPath\":\"logo.png\",\"savePath\":\"res:\"}"), callback });
		assertEquals(1, new JSONObject(answer().toString()).getInt("code"));
	}

	@Test
	public void createsACalendarAndAnEventWithItsReminder() throws Exception {
		// Registering Calendar under the calendar authority makes JSUtil2's inserts land in
		// Calendar.inserted.
		Robolectric.setupContentProvider(Calendar.class, "com.android.calendar");
		util.jsFunction_createCalendar(new Object[] { new NativeJson("{\"name\":\"Work\",\"email\":\"z@acme.cn\"}"), callback });
		JSONObject created = new JSONObject(answer().toString());
		assertEquals(0, created.getInt("code"));
		// The calendar is the first insert, so its id is 11.
		assertEquals(11, created.getLong("id"));
		ContentValues calendar = (ContentValues) Calendar.inserted.get(0)[1];
		assertEquals("z@acme.cn", calendar.getAsString("account_name"));
		assertEquals("true", ((Uri) Calendar.inserted.get(0)[0]).getQueryParameter("caller_is_syncadapter"));

		// userId "11" is the calendar id answered above; hasAlarm 1 asks for a reminder, circle
		// "week" asks for a weekly repeat, and minutes sets the reminder time.
		util.jsFunction_addCalendarEvent(new Object[] { new NativeJson("{\"title\":\"Review\",\"userId\":\"11\","
				+ "\"dtstart\":\"1767225600000\",\"dtend\":\"1767229200000\",\"hasAlarm\":1,\"circle\":\"week\",\"minutes\":\"15\"}"),
				callback });
		JSONObject event = new JSONObject(answer().toString());
		// The event is the second insert and gets id 12; the reminder is the third insert and
		// points back to it through event_id 12.
		assertEquals(12, event.getLong("id"));
		ContentValues values = (ContentValues) Calendar.inserted.get(1)[1];
		assertEquals("FREQ=WEEKLY", values.getAsString("rrule"));
		assertEquals("Asia/Shanghai", values.getAsString("eventTimezone"));
		ContentValues reminder = (ContentValues) Calendar.inserted.get(2)[1];
		assertEquals(Long.valueOf(12), reminder.getAsLong("event_id"));
		assertEquals("15", reminder.getAsString("minutes"));
	}

	@Test
	public void encryptDbWritesACopyWithTheSameRows() throws Exception {
		// A plain SQLite database holding one row, in the demo app's data folder.
		File db = new File(CommonUtils.getAppRoot("demo") + "data/notes.db");
		db.getParentFile().mkdirs();
		SQLiteDatabase plain = SQLiteDatabase.openOrCreateDatabase(db, null);
		plain.execSQL("CREATE TABLE note (text TEXT)");
		plain.execSQL("INSERT INTO note VALUES ('buy milk')");
		plain.close();

		util.jsFunction_encryptDb(new Object[] { new NativeJson("{\"origPath\":\"data/notes.db\",\"encryptPath\":\"safe/notes.db\",\"psw\":\"k1\"}"), callback });
		JSONObject done = new JSONObject(uiAnswer().toString());
		assertEquals(0, done.getInt("errCode"));
		SQLiteDatabase copy = SQLiteDatabase.openDatabase(done.getString("encryptDbPath"), null, SQLiteDatabase.OPEN_READONLY);
		Cursor rows = copy.rawQuery("SELECT text FROM note", null);
		assertTrue(rows.moveToFirst());
		assertEquals("buy milk", rows.getString(0));
		assertEquals(1, rows.getCount());
		copy.close();

		// A source database that does not exist gives errCode -1.
		util.jsFunction_encryptDb(new Object[] { new NativeJson("{\"origPath\":\"data/none.db\",\"encryptPath\":\"safe/none.db\",\"psw\":\"k1\"}"), callback });
		assertEquals(-1, new JSONObject(uiAnswer().toString()).getInt("errCode"));
	}

	/** An answer posted to the UI thread */
	private Object uiAnswer() throws InterruptedException {
		// Idles the main looper every 20 ms, up to 250 times (about 5 s), so an answer posted to
		// the UI thread gets run; answer() then collects it.
		for (int i = 0; i < 250 && answers.isEmpty(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		return answer();
	}
}

package com.welmerex.sprite.sdk.component.singleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.sun.net.httpserver.HttpServer;
import com.welmerex.sprite.FHSpriteUtil;
import com.welmerex.sprite.FHSpriteUtilTest;
import com.welmerex.sprite.SpriteAppCase;
import com.welmerex.sprite.sdk.common.FHBaseActivity;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.utils.FHCodeUtil;
import com.welmerex.sprite.sdk.utils.FHFileUtil;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Singleton components called from a page script of an opened app: App, File, Http (against a
 * server on 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public class FHSingletonComponentsTest extends SpriteAppCase {

	/** the home page script of the demo app, opened as the host opens it */
	public static FHJScriptInstance openHome(TemporaryFolder tmp) throws Exception {
		File dir = FHSpriteUtilTest.demoApp(tmp);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FHSpriteUtil.init(host);
		final JSONObject[] done = new JSONObject[1];
		FHSpriteUtil.openApp(host, "demo", dir + "/app.json", new JSONObject("{\"type\":\"app\"}"), jo -> done[0] = jo);
		FHSpriteUtilTest.idleUntil(() -> done[0] != null);
		return FHApplicationInfoManager.getInstance().getAppMap().get("demo").getFHPageManager()
				.getHomeInstance().jsEngine;
	}

	/**
	 * files added to the demo app (name, text, name, text...); its home script opens the first
	 * (Window.open); that page's screen as Android starts it
	 */
	public static FHBaseActivity openScreen(TemporaryFolder tmp, String... files) throws Exception {
		FHJScriptInstance home = openHome(tmp);
		for (int i = 0; i < files.length; i += 2) {
			File file = new File(tmp.getRoot(), "demo/" + files[i]);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), files[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		js(home, "Window.open({url: '" + files[0] + "'});");
		FHSpriteUtilTest.idleUntil(() -> true);
		Intent open = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(FHBaseActivity.class, open).setup().get();
	}

	public static Object js(FHJScriptInstance page, String script) {
		return page.executeScript(script, "t.js");
	}

	@Test
	public void appComponentAnswersVersionAndDeliversFiredEvents() throws Exception {
		FHJScriptInstance home = openHome(tmp);
		assertEquals("1.3.0", js(home, "App.getSdkVersion()"));
		assertEquals("1.0", js(home, "App.getVersion()"));
		js(home, "var pinged = 0; App.on('ping', function () { pinged++; }); App.fire('ping');");
		FHSpriteUtilTest.idleUntil(() -> ((Number) js(home, "pinged")).intValue() > 0);
		assertEquals(1, ((Number) js(home, "pinged")).intValue());
	}

	@Test
	public void fileComponentWritesAndReadsATextFile() throws Exception {
		FHJScriptInstance home = openHome(tmp);
		assertEquals(true, js(home, "File.writeTextFile({path: 'res:data/note.txt', append: false}, 'hello')"));
		assertEquals(true, js(home, "File.writeTextFile({path: 'res:data/note.txt', append: true}, ' world')"));
		assertEquals("hello world", js(home, "File.readTextFile('res:data/note.txt')"));
		assertEquals(true, js(home, "File.fileExist('res:data/note.txt')"));
	}

	@Test
	public void httpComponentGetsFromALoopbackServer() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/hello", exchange -> {
			byte[] body = ("hi " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			FHJScriptInstance home = openHome(tmp);
			js(home, "var answer = null; Http.ajax({url: 'http://127.0.0.1:" + server.getAddress().getPort()
					+ "/hello', method: 'GET'}, function (r) { answer = r; });");
			FHSpriteUtilTest.idleUntil(() -> js(home, "answer") != null);
			assertEquals("200|hi GET", js(home, "answer.status + '|' + answer.data"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void encryptionComponentHashesAndRoundTripsAes() throws Exception {
		FHJScriptInstance home = openHome(tmp);
		assertEquals("900150983cd24fb0d6963f7d28e17f72", js(home, "Encryption.md5('abc')"));
		assertEquals("secret text", js(home, "var key = 'k-123'; Encryption.base64AesDecode({key: key,"
				+ " src: Encryption.aesBase64Encode({key: key, src: 'secret text'})})"));
		assertNull(js(home, "Encryption.base64AesDecode({key: 'k-999', src: Encryption.aesBase64Encode({key: 'k-123', src: 'secret text'})})"));

		// AES-CBC text sealed in one run of the app opens in the next, which has no salt of its own yet
		String sealed = FHCodeUtil.aesCBCBase64Encode("k-123", "secret text");
		Field salt = FHCodeUtil.class.getDeclaredField("mSalt");
		salt.setAccessible(true);
		salt.set(null, null);
		assertEquals("secret text", FHCodeUtil.base64AesCBCDecode("k-123", sealed));
	}

	@Test
	public void phoneComponentOpensTheDialerWithTheNumber() throws Exception {
		FHJScriptInstance home = openHome(tmp);
		js(home, "Phone.openSystemDial('10086')");
		Intent dial = Shadows.shadowOf(home.getActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
	}

	@Test
	public void locationComponentAnswersWithTheGpsFix() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		FHJScriptInstance home = openHome(tmp);
		js(home, "var fix = null; Location.start({mode: 'gps', timeOut: 30}, function (r) { fix = r; });");
		Intent start = Shadows.shadowOf(home.getActivity()).getNextStartedService();
		assertEquals(FHLocationSvc.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(FHLocationSvc.class, start).create().startCommand(0, 1);

		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(31.23);
		location.setLongitude(121.47);
		location.setTime(System.currentTimeMillis());
		Shadows.shadowOf(manager).simulateLocation(location);
		FHSpriteUtilTest.idleUntil(() -> js(home, "fix") != null);
		assertEquals("0|31.23|121.47", js(home, "fix.code + '|' + fix.latitude + '|' + fix.longitude"));
	}

	@Test
	public void audioPlayPlaysPausesAndStopsAnAppFile() throws Exception {
		FHJScriptInstance home = openHome(tmp);
		String path = FHFileUtil.getFilePath("res:sound/ding.mp3", "demo", home.getActivity());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
		js(home, "AudioPlay.init({url: 'res:sound/ding.mp3'}); AudioPlay.start();");
		assertEquals("1|5000", js(home, "AudioPlay.getStatus() + '|' + AudioPlay.getDuration()"));
		js(home, "AudioPlay.pause();");
		assertEquals(2, ((Number) js(home, "AudioPlay.getStatus()")).intValue());
		js(home, "AudioPlay.start();");
		assertEquals(1, ((Number) js(home, "AudioPlay.getStatus()")).intValue());
		js(home, "AudioPlay.stop();");
		assertEquals("0|0", js(home, "AudioPlay.getStatus() + '|' + AudioPlay.getCurrentPosition()"));
	}

	/** a platform table in memory: queries and inserts go to the one table */
	public abstract static class TableProvider extends ContentProvider {
		private final String table;
		private final String create;
		private SQLiteDatabase db;

		TableProvider(String table, String create) {
			this.table = table;
			this.create = create;
		}

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL(create);
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return db.query(table, projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, String.valueOf(db.insert(table, null, values)));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** the platform's call log: a table with the CallLog.Calls columns */
	public static class CallLogProvider extends TableProvider {
		public CallLogProvider() {
			super("calls", "create table calls (_id integer primary key, type integer, number text, name text,"
					+ " date integer, duration integer)");
		}
	}

	private static void addCall(CallLogProvider log, int type, String number, long date, int duration) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.CACHED_NAME, "n" + number);
		values.put(CallLog.Calls.DATE, date);
		values.put(CallLog.Calls.DURATION, duration);
		log.insert(CallLog.Calls.CONTENT_URI, values);
	}

	@Test
	public void phoneComponentListsCallRecordsOfAType() throws Exception {
		CallLogProvider log = Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		addCall(log, CallLog.Calls.INCOMING_TYPE, "10010", 1_700_000_000_000L, 65);
		addCall(log, CallLog.Calls.MISSED_TYPE, "10086", 1_700_000_100_000L, 0);
		FHJScriptInstance home = openHome(tmp);
		js(home, "var missed = null, all = null;"
				+ " Phone.getCallRecords({type: 3}, function (r) { missed = r; });"
				+ " Phone.getCallRecords(function (r) { all = r; });");
		FHSpriteUtilTest.idleUntil(() -> js(home, "all") != null);
		assertEquals("0|1|3|10086|n10086|0", js(home, "var m = missed.datas[0]; missed.code + '|' + missed.datas.length"
				+ " + '|' + m.type + '|' + m.number + '|' + m.name + '|' + m.duration"));
		// newest first; the end time is the start plus the duration
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals("2|10086|" + format.format(new java.util.Date(1_700_000_000_000L)) + "|"
				+ format.format(new java.util.Date(1_700_000_065_000L)), js(home, "all.datas.length + '|' + all.datas[0].number"
				+ " + '|' + all.datas[1].startTime + '|' + all.datas[1].endTime"));
	}

	@Test
	public void audioRecordRecordsUntilStopAndCallsFinish() throws Exception {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		FHJScriptInstance home = openHome(tmp);
		js(home, "var finished = false; AudioRecord.on('finish', function () { finished = true; });"
				+ " AudioRecord.start({path: 'res:audio/memo.m4a', maxTime: 30});");
		assertEquals(1, ((Number) js(home, "AudioRecord.getStatus()")).intValue());
		js(home, "AudioRecord.stop();");
		FHSpriteUtilTest.idleUntil(() -> Boolean.TRUE.equals(js(home, "finished")));
		assertEquals("0|true", js(home, "AudioRecord.getStatus() + '|' + finished"));
	}

	/** the platform's contact groups: a table with the ContactsContract.Groups columns */
	public static class ContactGroupsProvider extends TableProvider {
		public ContactGroupsProvider() {
			super("groups", "create table groups (_id integer primary key, title text, system_id text, deleted integer default 0)");
		}
	}

	@Test
	public void contactComponentAddsAGroupAndListsTheGroups() throws Exception {
		Robolectric.setupContentProvider(ContactGroupsProvider.class, ContactsContract.AUTHORITY);
		FHJScriptInstance home = openHome(tmp);
		js(home, "var added = null, groups = null;"
				+ " Contact.addGroup({groupName: 'Family', groupType: 0}, function (r) { added = r; });"
				+ " Contact.addGroup({groupName: 'Team'}, function (r) { added = r; });"
				+ " Contact.getGroups(function (r) { groups = r; });");
		FHSpriteUtilTest.idleUntil(() -> js(home, "groups") != null);
		assertEquals("0|2", js(home, "added.code + '|' + added.groupId"));
		assertEquals("0|1:Family:0,2:Team:1", js(home, "groups.code + '|' + groups.datas.map(function (g) {"
				+ " return g.groupId + ':' + g.groupName + ':' + g.groupType; }).join(',')"));
	}

	/** the platform's contacts: a new raw contact gets id 7, its rows (ContactsContract.Data columns) one table */
	public static class ContactDataProvider extends TableProvider {
		public ContactDataProvider() {
			super("data", "create table data (_id integer primary key, raw_contact_id integer, mimetype text, data1 text,"
					+ " data2 integer, data4 text)");
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return values.size() == 0 ? Uri.withAppendedPath(uri, "7") : super.insert(uri, values);
		}
	}

	@Test
	public void contactComponentAddsACardWithItsPhonesEmailsAndNote() throws Exception {
		Robolectric.setupContentProvider(ContactDataProvider.class, ContactsContract.AUTHORITY);
		FHJScriptInstance home = openHome(tmp);
		js(home, "var added = null; Contact.addVcard({name: 'Ann', mobile: '130', note: 'met at the fair',"
				+ " phones: [{home: '6601', work: '6602'}], emails: [{work: 'ann@example.com'}]}, function (r) { added = r; });");
		FHSpriteUtilTest.idleUntil(() -> js(home, "added") != null);
		assertEquals("0|7", js(home, "added.code + '|' + added.id"));
		StringBuilder rows = new StringBuilder();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { "raw_contact_id", "data1" }, null, null, "_id")) {
			while (c.moveToNext()) {
				rows.append(c.getInt(0)).append(':').append(c.getString(1)).append(' ');
			}
		}
		assertEquals("7:Ann 7:6601 7:130 7:6602 7:ann@example.com 7:met at the fair ", rows.toString());
	}
}

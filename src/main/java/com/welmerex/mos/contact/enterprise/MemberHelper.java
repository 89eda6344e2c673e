/*
 * Talks to the contact server and keeps the current user's contact database. The static request
 * posts one call with the session id through DefaultFhClient, turns every failure into an
 * IOException and signals a lost session to the registered handler. The background methods run
 * request on a new thread and answer through a Handler message. The singleton owns one
 * SQLiteDatabase whose file is GlobalConfig.mDataFilePath plus mDataFileName, so the folder must
 * be set before the first database call. Its synchronized methods share one lock with the member
 * sync transaction.
 */
package com.welmerex.mos.contact.enterprise;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.ApiException;
import com.welmerex.mos.connect.DefaultFhClient;
import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.request.ContactCallRequest;
import com.welmerex.mos.contact.response.GetOnlineImMemberResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The contact server connection and the local contact database of the current user.
 * Requests are form posts to the contact server through DefaultFhClient ("method" names the call,
 * plus the session);
 * replies are JSON objects with errcode ("0" ok) and errmsg.
 */
public class MemberHelper {

	/** errcode of a reply whose session has ended */
	static final String ERR_SESSION_INVALID = "session_invalid";

	private static MemberHelper instance;
	/**
	 * Shared by all callers; each setsessionIdInvalidHandler call replaces it rather than adding
	 * one.
	 */
	private static Handler sessionIdInvalidHandler;
	/**
	 * Empty until setServerUrl runs; request refuses to post while it is empty.
	 */
	private static String serverUrl = "";

	private final Context mContext;
	private SQLiteDatabase db;
	/**
	 * Path db was opened from; initdb compares it with the current path to notice a change of user
	 * folder.
	 */
	private String dbFile;

	private MemberHelper(Context context) {
		if (context == null) {
			// A null context falls back to the app-wide context from Global.
			context = Global.getInstance().getContext();
		}
		// Keeps the application context where one exists, so the singleton holds on to no screen's
		// context.
		this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Only the first call's context is used; later calls get the same instance and their context
	 * is ignored.
	 */
	public static synchronized MemberHelper getInstance(Context context) {
		if (instance == null) {
			instance = new MemberHelper(context);
		}
		return instance;
	}

	/** Handler told (what 0) when the server says the session has ended. */
	public static void setsessionIdInvalidHandler(Handler handler) {
		sessionIdInvalidHandler = handler;
	}

	/** Sets the contact server's address. */
	public static void setServerUrl(String url) {
		// Null is stored as empty, which makes request throw instead of posting to no address.
		serverUrl = url == null ? "" : url;
	}

	/**
	 * Posts one call to the contact server (through DefaultFhClient) and returns its JSON reply.
	 * Throws IOException when the server cannot be reached or answers with an error status or no JSON.
	 */
	public static JSONObject request(String method, Map<String, String> params) throws IOException {
		if (serverUrl.length() == 0) {
			throw new IOException("no contact server address");
		}
		Map<String, String> all = new LinkedHashMap<String, String>();
		// The session goes in first, so a "sessionid" entry in params replaces it; with no session
		// the field is left out.
		if (GlobalConfig.mSessionId != null) {
			all.put("sessionid", GlobalConfig.mSessionId);
		}
		all.putAll(params);
		FhContactResponse rsp;
		try {
			// ApiException carries the client's error message into the IOException below.
			rsp = new DefaultFhClient(serverUrl, "", "").execute(new ContactCallRequest(method, all));
		} catch (ApiException e) {
			throw new IOException(e.getErrMsg(), e);
		} catch (RuntimeException e) {
			throw new IOException("contact server reply is not JSON", e);
		}
		if (rsp == null || rsp.getBody() == null) {
			// A reply without a body uses the response's own message as the reason.
			throw new IOException(rsp == null ? "no reply" : rsp.getMsg());
		}
		try {
			JSONObject reply = new JSONObject(rsp.getBody().replace("%m1_p6_u", "\\u"));
			// The lost session is signalled, yet the reply is still returned, so the caller also
			// sees a failed errcode through isOk.
			if (ERR_SESSION_INVALID.equals(reply.optString("errcode")) && sessionIdInvalidHandler != null) {
				sessionIdInvalidHandler.sendEmptyMessage(0);
			}
			return reply;
		} catch (JSONException e) {
			throw new IOException("contact server reply is not JSON", e);
		}
	}

	public static boolean isOk(JSONObject reply) {
		// A reply without errcode counts as success: {} gives true, {"errcode":"session_invalid"}
		// gives false.
		return "0".equals(reply.optString("errcode", "0"));
	}

	/**
	 * Finds members by IM accounts ("a,b,") on the server: what 1111 with a
	 * List<SimpleIMMemberData>, or 1112 with the reason.
	 */
	public static void getOnlineImMember(final Handler handler, final String username, final String imAccounts) {
		// Runs off the caller's thread; the handler receives the message on its own looper.
		new Thread() {
			public void run() {
				Map<String, String> params = new LinkedHashMap<String, String>();
				params.put("username", username);
				params.put("im_accounts", imAccounts);
				Message msg = new Message();
				try {
					JSONObject reply = request("getonlineimmember", params);
					if (isOk(reply)) {
						msg.what = 1111;
						GetOnlineImMemberResponse rsp = new Gson().fromJson(reply.toString(), GetOnlineImMemberResponse.class);
						// A missing list becomes an empty one, so the 1111 receiver always gets a
						// list.
						msg.obj = rsp.list != null ? rsp.list : new ArrayList<GetOnlineImMemberResponse.SimpleIMMemberData>();
					} else {
						msg.what = 1112;
						msg.obj = reply.optString("errmsg");
					}
				} catch (IOException e) {
					msg.what = 1112;
					// The reason is the IOException's message, which may be null.
					msg.obj = e.getMessage();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** Folder of the user's contact database. */
	public String getDBPath() {
		return GlobalConfig.mDataFilePath;
	}

	private String dbFilePath() {
		String dir = getDBPath();
		// Example: folder ".../contact/bob/" gives ".../contact/bob/contact.db"; a folder without
		// a trailing slash gets one inserted.
		return dir.endsWith("/") ? dir + GlobalConfig.mDataFileName : dir + "/" + GlobalConfig.mDataFileName;
	}

	/** Opens (and creates the tables of) the user's contact database. */
	public synchronized void initdb() {
		String path = dbFilePath();
		// The open database is reused only while the path is unchanged and its file still exists;
		// a new user folder or a deleted file leads to a reopen.
		if (db != null && db.isOpen() && path.equals(dbFile) && new File(path).exists()) {
			return;
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
		// The folder must exist before SQLite can create the file in it.
		new File(path).getParentFile().mkdirs();
		db = SQLiteDatabase.openOrCreateDatabase(path, null);
		dbFile = path;
		// IF NOT EXISTS lets this run on every open; tables that already exist keep their old
		// columns, which checktablekeytype can test.
		db.execSQL("CREATE TABLE IF NOT EXISTS org_group (group_id TEXT PRIMARY KEY, name TEXT, parent_id TEXT,"
				+ " full_name TEXT, sort INTEGER DEFAULT 0, membercount INTEGER DEFAULT 0, visible INTEGER DEFAULT 1)");
		// Rows are keyed by member and department, so a member in several departments has one row
		// in each.
		db.execSQL("CREATE TABLE IF NOT EXISTS org_member (member_id TEXT, group_id TEXT, username TEXT, displayname TEXT,"
				+ " jianpin TEXT, im_account TEXT, photo TEXT, bigphoto TEXT, department TEXT, contactlevel TEXT,"
				+ " sort INTEGER DEFAULT 0, notdisturb INTEGER DEFAULT 0, online INTEGER DEFAULT 0,"
				+ " PRIMARY KEY (member_id, group_id))");
		db.execSQL("CREATE TABLE IF NOT EXISTS org_member_expend (member_id TEXT, attribute_key TEXT, attribute_value TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS frequent_contact (member_id TEXT PRIMARY KEY, username TEXT, displayname TEXT,"
				+ " jianpin TEXT, im_account TEXT, photo TEXT, bigphoto TEXT, department TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS im_friendtype (typeid TEXT PRIMARY KEY, typename TEXT, deletable TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS im_friend (friendid TEXT PRIMARY KEY, typeid TEXT, accloginid TEXT,"
				+ " reqloginid TEXT, modifiedtime TEXT, reqimaccount TEXT, undeal INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS fieldattrs (attribute_key TEXT PRIMARY KEY, attribute_name TEXT, sort INTEGER)");
		// Lists departments still waiting for their members; getMemberByGroupmID removes an entry
		// once that department is stored.
		db.execSQL("CREATE TABLE IF NOT EXISTS temp_group_update (group_id TEXT PRIMARY KEY)");
	}

	/** The open contact database (opened on first use). */
	public synchronized SQLiteDatabase getDb() {
		// Opening on demand also creates the tables and reopens when the user folder has changed.
		initdb();
		return db;
	}

	public synchronized void closedb() {
		if (db != null && db.isOpen()) {
			db.close();
		}
		// Clearing db makes the next getDb reopen instead of using a closed handle.
		db = null;
	}

	/** Recounts the members of each department after a sync. */
	public synchronized void resetdbdata() {
		// Without the file, getDb would create an empty database only to recount it, so nothing is
		// done.
		if (!new File(dbFilePath()).exists()) {
			return;
		}
		// Each department's count is the number of distinct members stored under its id; a
		// department with none gets 0.
		getDb().execSQL("UPDATE org_group SET membercount = (SELECT COUNT(DISTINCT m.member_id) FROM org_member m"
				+ " WHERE m.group_id = org_group.group_id)");
	}

	/** 0: no such table; 1: the column is missing or of another type; 2: the column has that type. */
	public synchronized int checktablekeytype(String table, String column, String type) {
		if (!new File(dbFilePath()).exists()) {
			return 0;
		}
		// The table name goes into the SQL text, so every character other than a letter, digit or
		// underscore is removed first.
		Cursor c = getDb().rawQuery("PRAGMA table_info(" + table.replaceAll("[^A-Za-z0-9_]", "") + ")", null);
		try {
			// getDb has just created the standard tables, so 0 here means a name outside that set.
			if (c.getCount() == 0) {
				return 0;
			}
			while (c.moveToNext()) {
				if (column.equalsIgnoreCase(c.getString(c.getColumnIndex("name")))) {
					// Types are compared without case, e.g. a declared TEXT checked against "text"
					// gives 2.
					return type.equalsIgnoreCase(c.getString(c.getColumnIndex("type"))) ? 2 : 1;
				}
			}
			// The table exists but has no column of that name.
			return 1;
		} finally {
			c.close();
		}
	}

	/**
	 * Reads the members of one department from the server into the database: what 1008 (arg2 1)
	 * when done, 1009 with the reason when not.
	 */
	public void getMemberByGroupmID(final String username, final Handler handler, final String groupId, final String type) {
		new Thread() {
			public void run() {
				Map<String, String> params = new LinkedHashMap<String, String>();
				params.put("username", username);
				params.put("groupid", groupId);
				params.put("type", type);
				Message msg = new Message();
				try {
					JSONObject reply = request("getmembers", params);
					if (isOk(reply)) {
						// Holding the helper's lock keeps other synchronized database methods from
						// running between the delete and the inserts.
						synchronized (MemberHelper.this) {
							SQLiteDatabase d = getDb();
							// The three steps commit together; if saveMembers throws,
							// endTransaction without success rolls back and the old members stay.
							d.beginTransaction();
							try {
								// Clearing the department first drops members the server no longer
								// lists there; their rows in other departments remain.
								d.execSQL("DELETE FROM org_member WHERE group_id = ?", new Object[] { groupId });
								saveMembers(d, reply.optJSONArray("list"));
								d.execSQL("DELETE FROM temp_group_update WHERE group_id = ?", new Object[] { groupId });
								d.setTransactionSuccessful();
							} finally {
								d.endTransaction();
							}
						}
						msg.what = 1008;
						msg.arg2 = 1;
					} else {
						msg.what = 1009;
						msg.obj = reply.optString("errmsg");
					}
				} catch (IOException e) {
					msg.what = 1009;
					msg.obj = e.getMessage();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** Stores (replaces) members given as JSON objects; each may carry an "expend" object of extra fields. */
	public void saveMembers(SQLiteDatabase d, JSONArray list) {
		// The caller owns the database and any transaction; a null list stores nothing.
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.length(); i++) {
			JSONObject m = list.optJSONObject(i);
			if (m == null) {
				// Entries that are not JSON objects are skipped.
				continue;
			}
			String id = m.optString("member_id");
			// INSERT OR REPLACE on (member_id, group_id) overwrites the member's earlier row in
			// that department. Missing fields are stored as empty strings and sort as 0, and
			// usernames are stored lower-case.
			d.execSQL("INSERT OR REPLACE INTO org_member (member_id, group_id, username, displayname, jianpin, im_account,"
					+ " photo, bigphoto, department, contactlevel, sort) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { id, m.optString("group_id"), m.optString("username").toLowerCase(), m.optString("displayname"),
							m.optString("jianpin"), m.optString("im_account"), m.optString("photo"), m.optString("bigphoto"),
							m.optString("department"), m.optString("contactlevel"), m.optInt("sort") });
			JSONObject expend = m.optJSONObject("expend");
			if (expend != null) {
				// Old extra fields are dropped only when a new expend object arrives; a member
				// sent without one keeps its earlier fields.
				d.execSQL("DELETE FROM org_member_expend WHERE member_id = ?", new Object[] { id });
				JSONArray keys = expend.names();
				for (int k = 0; keys != null && k < keys.length(); k++) {
					// Each key of expend becomes one row, with its value stored as text.
					d.execSQL("INSERT INTO org_member_expend (member_id, attribute_key, attribute_value) VALUES (?,?,?)",
							new Object[] { id, keys.optString(k), expend.optString(keys.optString(k)) });
				}
			}
		}
	}

	/** Members whose rows match the condition (distinct by member id). */
	public synchronized ArrayList<EnterDetailInfo> queryMembers(String where, String[] args,
			String tail) {
		// The where text is inserted into the SQL as it is, with its ? placeholders bound from
		// args, and tail follows ORDER BY (e.g. "LIMIT 20"). GROUP BY member_id gives one row per
		// member; for a member in several departments, SQLite takes the other columns from one of
		// its rows.
		ArrayList<EnterDetailInfo> list = new ArrayList<EnterDetailInfo>();
		if (!new File(dbFilePath()).exists()) {
			// No file means no synced contacts; returning early avoids creating an empty database.
			return list;
		}
		// a member whose record names no department is shown with the name of the department it is in
		Cursor c = getDb().rawQuery("SELECT member_id, displayname, jianpin, im_account, photo, bigphoto,"
				+ " COALESCE(NULLIF(department, ''), (SELECT name FROM org_group g WHERE g.group_id = m.group_id)),"
				+ " username, contactlevel FROM org_member m WHERE " + where + " GROUP BY member_id ORDER BY sort, jianpin"
				+ (tail == null ? "" : " " + tail), args);
		try {
			while (c.moveToNext()) {
				EnterDetailInfo info = readMember(c);
				// contactlevel is the ninth column, beyond the eight that readMember reads.
				info.contactlevel = c.getString(8);
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** The member in the row's first columns: member_id, displayname, jianpin, im_account, photo, bigphoto, department, username. */
	public static EnterDetailInfo readMember(Cursor c) {
		EnterDetailInfo info = new EnterDetailInfo();
		// Columns are read by position, so every query passed here must keep this order.
		info.mID = c.getString(0);
		info.mName = c.getString(1);
		info.mShortNamePY = c.getString(2);
		info.im_account = c.getString(3);
		info.mPhoto = c.getString(4);
		info.mbigPhoto = c.getString(5);
		info.mDepartment = c.getString(6);
		info.username = c.getString(7);
		return info;
	}

	public static List<String> strings(JSONArray array) {
		List<String> list = new ArrayList<String>();
		// A null array gives an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}
}

/*
 * Keeps one process-wide manager that mirrors the contact server in a per-user SQLite database
 * reached through MemberHelper. Server methods go through call, which sends the request on a new
 * thread, lets a Reply store the result and fill the Message, then posts the Message to the
 * caller's Handler. Local queries read the same tables synchronously and return empty results when
 * the database file is absent. Sync versions live in preferences and are sent with each
 * incremental request, so cleanData and downLoadContactDB reset or replace them along with the
 * file. Writes lock on the MemberHelper instance.
 */
package com.welmerex.mos.contact;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.welmerex.common.components.httpclient.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.enterprise.MemberHelper;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;
import com.welmerex.mos.contact.response.GetFieldattrsResponse;
import com.welmerex.mos.contact.response.GetGroupResponse;
import com.welmerex.mos.contact.response.GetMyFriendResponse;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse;
import com.welmerex.mos.contact.utils.ActivityUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The contact module: logs in to the contact server, syncs the organisation (departments,
 * members, privileges, friends, frequent contacts) into the user's contact database, answers
 * queries from that database and passes online queries to the server. Results of server calls
 * reach the caller's Handler as the codes ContactFrameworkManager handles (ok / failed pairs:
 * login 1000/1001, check 1090/1091, departments 1002/1003, members 1004/1005 and 1008/1009,
 * privileges 1088/1089, database file 1015/1079, friends 1093-1104, online queries 1105-1112).
 */
public class MAContactManager {

	/**
	 * The single instance: created lazily by getContactInstance and dropped by cleaninit.
	 */
	private static MAContactManager instance;

	/** departments whose members are to be read again */
	public List<String> needgetmembergroup = new ArrayList<String>();

	private final Context mContext;
	private final Gson gson = new Gson();
	/**
	 * Observers keyed by the type given at registration; resetdbdata notifies every list whatever
	 * its type.
	 */
	private final Map<Integer, List<DataSetObserver>> observers = new HashMap<Integer, List<DataSetObserver>>();

	private MAContactManager(Context context) {
		if (context == null) {
			// A null context falls back to the global one, so the first caller may pass null.
			context = Global.getInstance().getContext();
		}
		// The application context is kept when there is one, so the long-lived singleton does not
		// hold on to an Activity.
		this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * The context matters only on the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static synchronized MAContactManager getContactInstance(Context context) {
		if (instance == null) {
			instance = new MAContactManager(context);
		}
		return instance;
	}

	/** Forgets the manager (and its server settings) before another login. */
	public static synchronized void cleaninit() {
		// The next getContactInstance builds a fresh manager, so needgetmembergroup and the
		// observers registered on the old one are not carried over.
		instance = null;
	}

	/** Sets the contact server: its address, and host:port for the photo addresses. */
	public void init(Context context, String host, String port, String url) {
		MemberHelper.setServerUrl(url);
		String scheme = url.startsWith("http://") ? "http://" : "https://";
		Constants.PHOTOMOSURL = scheme + host + ":" + port + "/";
	}

	/**
	 * Looked up on every use rather than held in a field.
	 */
	private MemberHelper helper() {
		return MemberHelper.getInstance(mContext);
	}

	private SQLiteDatabase db() {
		return helper().getDb();
	}

	private boolean hasDb() {
		String dir = helper().getDBPath();
		// A separator is added only when the directory lacks a trailing slash; for example, dir
		// /data/u with file name c.db gives /data/u/c.db either way.
		return new File(dir.endsWith("/") ? dir + GlobalConfig.mDataFileName : dir + "/" + GlobalConfig.mDataFileName).exists();
	}

	/** Reads one result row. */
	private interface Row<T> {
		T read(Cursor c);
	}

	/** The rows of the query, each read by row; none without the database. */
	private <T> ArrayList<T> rows(String sql, String[] args, Row<T> row) {
		ArrayList<T> list = new ArrayList<T>();
		// Without the database file no query runs and an empty list is returned.
		if (!hasDb()) {
			return list;
		}
		Cursor c = db().rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				list.add(row.read(c));
			}
		} finally {
			// The cursor is closed even when a row reader throws.
			c.close();
		}
		return list;
	}

	private String pref(String key) {
		// Missing keys read as "0", the same value cleanData writes, so a never-synced user and a
		// cleaned one send identical versions.
		return ActivityUtil.getPreference(mContext, key, "0", false);
	}

	private void setPref(String key, String value) {
		ActivityUtil.setPreference(mContext, key, value, false);
	}

	// ---- server calls

	/** Reads the server's reply into what the Handler gets (msg.obj, arg1, arg2). */
	private interface Reply {
		/**
		 * Runs on the background thread only after a successful reply. It may also set arg1, arg2
		 * or the data bundle, and any exception it throws turns the outcome into the error code.
		 */
		Object read(JSONObject reply, Message msg) throws Exception;
	}

	private static Map<String, String> params(String... keyValues) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Pairs consecutive arguments as key and value in insertion order, and drops an odd
		// trailing key. Example: ("a","1","b") gives {a=1}. Null values stay in the map.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/** Calls the server in the background; ok or err (with the reason) goes to the Handler. */
	private void call(final Handler handler, final int ok, final int err, final String method, final Reply reply,
			final String... keyValues) {
		// Every call starts its own thread, so the results of several calls can reach the Handler
		// in any order.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The request is sent and the reply stored on this background thread; only the
					// finished Message crosses to the Handler's thread.
					JSONObject rsp = MemberHelper.request(method, params(keyValues));
					if (MemberHelper.isOk(rsp)) {
						msg.what = ok;
						msg.obj = reply == null ? null : reply.read(rsp, msg);
					} else {
						// A reply MemberHelper does not accept yields err with the server's errmsg
						// (an empty string when absent). The Reply is not run, so nothing is
						// stored.
						msg.what = err;
						msg.obj = rsp.optString("errmsg");
					}
				} catch (Exception e) {
					// Any exception, from the network or from a Reply part-way through storing,
					// also yields err with the exception's message, which may be null.
					msg.what = err;
					msg.obj = e.getMessage();
				}
				// With no Handler the request still runs and its Reply still stores data; only the
				// notification is skipped.
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private <T> T parse(JSONObject reply, Class<T> type) {
		// Goes through the reply's JSON text so that Gson maps its fields onto the given response
		// class.
		return gson.fromJson(reply.toString(), type);
	}

	/**
	 * Logs in; the reply sets the contact session and the IM account. 1000 with the change string
	 * ("111": departments, members, privileges), arg1 1 to drop the local database, arg2 2 when
	 * the data did not change; 1001 with the reason.
	 */
	public void login(Context context, String loginid, String password, String token, Handler handler) {
		call(handler, 1000, 1001, "login", new Reply() {
			public Object read(JSONObject r, Message msg) {
				// Session and IM settings go into static GlobalConfig fields before the Handler
				// sees 1000, so its handling can use them at once. A missing session id is stored
				// as null, not as an empty string.
				GlobalConfig.mSessionId = r.optString("sessionid", null);
				GlobalConfig.im_account = r.optString("im_account");
				GlobalConfig.im_password = r.optString("im_password");
				// im_isusable keeps its previous value when the reply omits it, and contactpolicy
				// falls back to "0".
				GlobalConfig.im_isusable = r.optString("im_isusable", GlobalConfig.im_isusable);
				GlobalConfig.im_serverurl = r.optString("im_serverurl");
				GlobalConfig.contactpolicy = r.optString("contactpolicy", "0");
				GlobalConfig.mdatatypeisonline = "1".equals(r.optString("datatypeisonline"));
				GlobalConfig.groupname = r.optString("groupname");
				GlobalConfig.user_displayname = r.optString("displayname");
				GlobalConfig.mClientsyncstrategy = r.optString("syncstrategy");
				// The organisation name is overwritten and persisted only when the reply carries
				// one.
				if (r.has("orgname")) {
					GlobalConfig.mOrgName = r.optString("orgname");
					setPref("contact.organizationname", GlobalConfig.mOrgName);
				}
				// A missing cleardb or datastate reads as 0.
				msg.arg1 = r.optInt("cleardb");
				msg.arg2 = r.optInt("datastate");
				// When updatainfo is missing, login reports all three kinds of data as changed,
				// whereas updataCheck falls back to "000".
				return r.optString("updatainfo", "111");
			}
		}, "loginid", loginid, "password", password, "token", token);
	}

	/** Asks which data changed since the stored versions: 1090 (change string, "dburl" in data) / 1091. */
	public void updataCheck(Context context, String loginid, Handler handler) {
		// The stored group, member and privilege versions are read on the calling thread while the
		// arguments are built, before the background thread starts.
		call(handler, 1090, 1091, "updatecheck", new Reply() {
			public Object read(JSONObject r, Message msg) {
				msg.arg1 = r.optInt("cleardb");
				msg.arg2 = r.optInt("datastate");
				if (r.has("dburl")) {
					// The database address travels in the Message's data bundle rather than in
					// obj.
					msg.getData().putString("dburl", r.optString("dburl"));
				}
				return r.optString("updatainfo", "000");
			}
		}, "loginid", loginid, "groupversion", getgroupversion(), "memberversion", getmemberversion(), "privilegeversion",
				getprivilegeversion());
	}

	/** Reads the departments changed since the stored version: 1002 (arg2 1 when any) / 1003. */
	public void sycFrameworkGroup(Context context, Handler handler, String groupId, String loginid) {
		call(handler, 1002, 1003, "getgroups", new Reply() {
			public Object read(JSONObject r, Message msg) throws Exception {
				JSONArray list = r.optJSONArray("list");
				List<String> deleted = MemberHelper.strings(r.optJSONArray("deleted"));
				SQLiteDatabase d = db();
				// The changes are applied in one transaction under the helper lock. A failure
				// rolls back every insert and delete, and because the exception leaves before
				// setPref, the version is not advanced either.
				synchronized (helper()) {
					d.beginTransaction();
					try {
						for (int i = 0; list != null && i < list.length(); i++) {
							JSONObject g = list.getJSONObject(i);
							// INSERT OR REPLACE lets a department that is sent again replace its
							// row instead of failing.
							d.execSQL("INSERT OR REPLACE INTO org_group (group_id, name, parent_id, full_name, sort) VALUES (?,?,?,?,?)",
									new Object[] { g.optString("group_id"), g.optString("name"), g.optString("parent_id"),
											g.optString("full_name"), g.optInt("sort") });
						}
						for (String id : deleted) {
							d.execSQL("DELETE FROM org_group WHERE group_id = ?", new Object[] { id });
							// Removing a department also removes its member rows in the same
							// transaction.
							d.execSQL("DELETE FROM org_member WHERE group_id = ?", new Object[] { id });
						}
						for (String id : MemberHelper.strings(r.optJSONArray("memberchanged"))) {
							// Departments whose membership changed are queued in
							// temp_group_update, and OR IGNORE keeps each id only once.
							// getAllTempGroupUpdate reads this queue.
							d.execSQL("INSERT OR IGNORE INTO temp_group_update (group_id) VALUES (?)", new Object[] { id });
						}
						d.setTransactionSuccessful();
					} finally {
						d.endTransaction();
					}
				}
				// The version is stored only after the commit; a reply without one keeps the
				// current version.
				setPref("group.newvertion", r.optString("version", getgroupversion()));
				// arg2 tells the Handler whether anything changed. For example, an empty list with
				// one deleted id still gives 1.
				msg.arg2 = (list != null && list.length() > 0) || !deleted.isEmpty() ? 1 : 0;
				return null;
			}
		}, "loginid", loginid, "groupid", groupId, "version", getgroupversion());
	}

	/** Reads the members changed since the stored version: 1004 (arg2 1 when any) / 1005. */
	public void syncMemberByGroupmID(String account, Handler handler, String groupId) {
		call(handler, 1004, 1005, "syncmembers", new Reply() {
			public Object read(JSONObject r, Message msg) {
				JSONArray list = r.optJSONArray("list");
				List<String> deleted = MemberHelper.strings(r.optJSONArray("deleted"));
				SQLiteDatabase d = db();
				synchronized (helper()) {
					d.beginTransaction();
					try {
						// saveMembers is handed the database inside the open transaction along
						// with the raw list, which may be null.
						helper().saveMembers(d, list);
						for (String id : deleted) {
							d.execSQL("DELETE FROM org_member WHERE member_id = ?", new Object[] { id });
							// A deleted member loses both its main row and its extra fields.
							d.execSQL("DELETE FROM org_member_expend WHERE member_id = ?", new Object[] { id });
						}
						d.setTransactionSuccessful();
					} finally {
						d.endTransaction();
					}
				}
				setPref("newmemberversion", r.optString("version", getmemberversion()));
				msg.arg2 = (list != null && list.length() > 0) || !deleted.isEmpty() ? 1 : 0;
				return null;
			}
		}, "username", account, "groupid", groupId, "version", getmemberversion());
	}

	public void getMemberByGroupmID(String account, Handler handler, String groupId, String type) {
		// MemberHelper does all the work and is handed the Handler itself.
		helper().getMemberByGroupmID(account, handler, groupId, type);
	}

	/** Reads which departments the user may see: 1088 / 1089. */
	public void updateGroupPrivilege(Context context, Handler handler, String loginid) {
		call(handler, 1088, 1089, "getprivilege", new Reply() {
			public Object read(JSONObject r, Message msg) {
				List<String> hidden = MemberHelper.strings(r.optJSONArray("hidden"));
				SQLiteDatabase d = db();
				synchronized (helper()) {
					// All departments are made visible first and then the listed ones hidden, so a
					// department dropped from the hidden list becomes visible again. This flag is
					// what the VISIBLE clause and groups() filter on.
					d.execSQL("UPDATE org_group SET visible = 1");
					for (String id : hidden) {
						d.execSQL("UPDATE org_group SET visible = 0 WHERE group_id = ?", new Object[] { id });
					}
				}
				setPref("newprivilegeversion", r.optString("version", getprivilegeversion()));
				return null;
			}
		}, "loginid", loginid, "version", getprivilegeversion());
	}

	/** Downloads the whole contact database the server offers: 1015 / 1079. */
	public void downLoadContactDB(Context context, Handler handler, String loginid, String type) {
		call(handler, 1015, 1079, "getdbfile", new Reply() {
			public Object read(JSONObject r, Message msg) throws Exception {
				// The file is fetched with the shared client from the address in the reply. A
				// non-success status aborts before the current database is closed or touched.
				Response file = OkHttpClient.getInstance().newCall(new Request.Builder().url(r.getString("dburl")).build()).execute();
				if (!file.isSuccessful()) {
					throw new IOException("database download answered " + file.code());
				}
				// The database is closed before its file is overwritten and reopened by initdb
				// afterwards. The whole body is held in memory and written at once.
				helper().closedb();
				String dir = helper().getDBPath();
				File target = new File(dir, GlobalConfig.mDataFileName);
				target.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(target);
				try {
					out.write(file.body().bytes());
				} finally {
					out.close();
				}
				helper().initdb();
				// The versions come from the same reply as the file, defaulting to "0", so later
				// incremental syncs continue from the downloaded snapshot.
				setPref("group.newvertion", r.optString("groupversion", "0"));
				setPref("newmemberversion", r.optString("memberversion", "0"));
				setPref("newprivilegeversion", r.optString("privilegeversion", "0"));
				msg.arg2 = 1;
				return null;
			}
		}, "loginid", loginid, "type", type);
	}

	/**
	 * The contact database is a plain SQLite file in this build (no cipher engine): there is
	 * nothing to convert.
	 */
	public void dbtoencryptdb() {
	}

	/** Which members have asked not to be disturbed: 1084 / 1085. */
	public void syncMemberNnDisturb(Handler handler, String account) {
		call(handler, 1084, 1085, "getnodisturb", new Reply() {
			public Object read(JSONObject r, Message msg) {
				List<String> ids = MemberHelper.strings(r.optJSONArray("list"));
				synchronized (helper()) {
					// Every member is cleared first, so only the ids in the latest list stay
					// flagged.
					db().execSQL("UPDATE org_member SET notdisturb = 0");
					for (String id : ids) {
						db().execSQL("UPDATE org_member SET notdisturb = 1 WHERE member_id = ?", new Object[] { id });
					}
				}
				return null;
			}
		}, "username", account);
	}

	/** The user's frequent contacts: 1054 / 1055. */
	public void sycIMFrequentcontact(String account, Handler handler) {
		call(handler, 1054, 1055, "getfrequent", new Reply() {
			public Object read(JSONObject r, Message msg) {
				JSONArray list = r.optJSONArray("list");
				synchronized (helper()) {
					// The table is emptied and refilled, so the server's list fully replaces the
					// local frequent contacts.
					db().execSQL("DELETE FROM frequent_contact");
					for (int i = 0; list != null && i < list.length(); i++) {
						JSONObject m = list.optJSONObject(i);
						db().execSQL("INSERT OR REPLACE INTO frequent_contact (member_id, username, displayname, jianpin, im_account,"
								+ " photo, bigphoto, department) VALUES (?,?,?,?,?,?,?,?)",
								new Object[] { m.optString("member_id"), m.optString("username"), m.optString("displayname"),
										m.optString("jianpin"), m.optString("im_account"), m.optString("photo"),
										m.optString("bigphoto"), m.optString("department") });
					}
				}
				return null;
			}
		}, "username", account);
	}

	/** The member fields the organisation shows: 1086 / 1087. */
	public void syncFieldattrs(Context context, Handler handler, String loginid) {
		call(handler, 1086, 1087, "getfieldattrs", new Reply() {
			public Object read(JSONObject r, Message msg) {
				GetFieldattrsResponse rsp = parse(r, GetFieldattrsResponse.class);
				synchronized (helper()) {
					// Also a full replace. The Handler gets Gson's list, which is null when the
					// reply has none.
					db().execSQL("DELETE FROM fieldattrs");
					for (int i = 0; rsp.list != null && i < rsp.list.size(); i++) {
						GetFieldattrsResponse.FieldattrsData f = rsp.list.get(i);
						db().execSQL("INSERT OR REPLACE INTO fieldattrs (attribute_key, attribute_name, sort) VALUES (?,?,?)",
								new Object[] { f.attribute_key, f.attribute_name, f.sort });
					}
				}
				return rsp.list;
			}
		}, "loginid", loginid);
	}

	/**
	 * Each version getter reads its own preference key and gives "0" when nothing was stored.
	 * These are the values the sync requests send.
	 */
	public String getgroupversion() {
		return pref("group.newvertion");
	}

	public String getmemberversion() {
		return pref("newmemberversion");
	}

	public String getprivilegeversion() {
		return pref("newprivilegeversion");
	}

	/** Recounts the departments and tells the observers that the contacts changed. */
	public void resetdbdata() {
		helper().resetdbdata();
		// Observers are copied under the lock and notified outside it, so onChanged may register
		// or unregister observers without a concurrent-modification error.
		List<DataSetObserver> all = new ArrayList<DataSetObserver>();
		synchronized (observers) {
			for (List<DataSetObserver> list : observers.values()) {
				all.addAll(list);
			}
		}
		for (DataSetObserver observer : all) {
			observer.onChanged();
		}
	}

	/** Deletes all synced data (another user logs in). */
	public void clearAllData() {
		// Without the database file nothing is deleted, and needgetmembergroup is left as it is.
		if (!hasDb()) {
			return;
		}
		synchronized (helper()) {
			// Rows are deleted but the file, its tables and the stored versions remain, unlike
			// cleanData.
			for (String table : new String[] { "org_group", "org_member", "org_member_expend", "frequent_contact",
					"im_friendtype", "im_friend", "fieldattrs", "temp_group_update" }) {
				db().execSQL("DELETE FROM " + table);
			}
		}
		needgetmembergroup.clear();
	}

	/** Deletes the user's contact database and sync versions. */
	public boolean cleanData(Context context, String username) {
		helper().closedb();
		// initfilepath runs with the given user before the directory is read, so the file located
		// is the one for username.
		GlobalConfig.initfilepath(context, username);
		File file = new File(helper().getDBPath(), GlobalConfig.mDataFileName);
		setPref("group.newvertion", "0");
		setPref("newmemberversion", "0");
		setPref("newprivilegeversion", "0");
		needgetmembergroup.clear();
		// True when the file is gone, whether it never existed or was just deleted; false only
		// when the delete fails.
		return !file.exists() || file.delete();
	}

	public void closedb() {
		helper().closedb();
	}

	public void registerObserver(DataSetObserver observer, int type) {
		synchronized (observers) {
			List<DataSetObserver> list = observers.get(type);
			if (list == null) {
				list = new ArrayList<DataSetObserver>();
				observers.put(type, list);
			}
			// Duplicates are ignored within one type, but the same observer may be registered
			// under several types, and resetdbdata then notifies it once per type.
			if (!list.contains(observer)) {
				list.add(observer);
			}
		}
	}

	public void unregisterObserver(DataSetObserver observer, int type) {
		synchronized (observers) {
			List<DataSetObserver> list = observers.get(type);
			// Removes the observer only from the given type's list; an unknown type is ignored.
			if (list != null) {
				list.remove(observer);
			}
		}
	}

	public void unregisterAll() {
		synchronized (observers) {
			observers.clear();
		}
	}

	// ---- local queries

	private static final String VISIBLE = " AND NOT EXISTS (SELECT 1 FROM org_group g WHERE g.group_id = m.group_id AND g.visible = 0)";

	private EnterDetailInfo first(ArrayList<EnterDetailInfo> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Builds n comma-separated question marks: for example, 3 gives ?,?,? and 0 gives an empty
	 * string.
	 */
	private static String placeholders(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}

	/** The user's own member id. */
	public String getWhoAmI() {
		// Looks up the logged-in account locally and gives an empty string when that member is not
		// stored.
		EnterDetailInfo me = getMemberByUsername(Global.getInstance().getPersonInfo().getAccount());
		return me == null ? "" : me.mID;
	}

	public EnterDetailInfo getMemberByMemberID(String memberId) {
		return first(helper().queryMembers("member_id = ?", new String[] { memberId }, null));
	}

	/** A member by member id or login name. */
	public EnterDetailInfo getContactInfo(String userId) {
		// Only the username comparison uses the lowercased value; member_id is matched exactly as
		// given.
		return first(helper().queryMembers("member_id = ? OR username = ?", new String[] { userId, userId.toLowerCase() }, null));
	}

	public EnterDetailInfo getMemberByUsername(String username) {
		return first(helper().queryMembers("username = ?", new String[] { username.toLowerCase() }, null));
	}

	public EnterDetailInfo getMemberByIMAccount(String imaccount) {
		// VISIBLE drops members whose department updateGroupPrivilege has hidden; the UNControl
		// variants skip that filter.
		return first(helper().queryMembers("im_account = ?" + VISIBLE, new String[] { imaccount }, null));
	}

	public EnterDetailInfo getMemberByIMAccountUNControl(String imaccount) {
		return first(helper().queryMembers("im_account = ?", new String[] { imaccount }, null));
	}

	public ArrayList<EnterDetailInfo> getMembersByIMAccounts(ArrayList<String> imaccounts) {
		// One placeholder per account keeps every account a bound argument.
		return helper().queryMembers("im_account IN (" + placeholders(imaccounts.size()) + ")" + VISIBLE,
				imaccounts.toArray(new String[0]), null);
	}

	public ArrayList<EnterDetailInfo> getMembersByIMAccountsUNControl(ArrayList<String> imaccounts) {
		return helper().queryMembers("im_account IN (" + placeholders(imaccounts.size()) + ")",
				imaccounts.toArray(new String[0]), null);
	}

	/**
	 * The members of the IM accounts ("a,b,") known locally; the server's answer for all of them
	 * goes to the Handler (1111 with a list of members / 1112).
	 */
	public ArrayList<EnterDetailInfo> getMembersByIMAccounts_OnLinetype(String imaccounts, String username, Handler callback) {
		ArrayList<String> list = new ArrayList<String>();
		// Splitting "a,b," drops the trailing empty piece, and the length check also skips empty
		// entries in the middle.
		for (String account : imaccounts.split(",")) {
			if (account.length() > 0) {
				list.add(account);
			}
		}
		// The server request starts first and answers later on the Handler. The returned list
		// holds only members already stored, with no visibility filter.
		getOnlineImMember(callback, username, imaccounts);
		return getMembersByIMAccountsUNControl(list);
	}

	public ArrayList<EnterDetailInfo> getChildMembersByGroupID(String groupId) {
		return helper().queryMembers("group_id = ?" + VISIBLE, new String[] { groupId }, null);
	}

	public ArrayList<EnterDetailInfo> getAllContactsMembers() {
		// 1 = 1 gives VISIBLE's leading AND a condition to attach to.
		return helper().queryMembers("1 = 1" + VISIBLE, null, null);
	}

	/** Members whose name, pinyin or login name contain the key word: count from start, at most max (0: no cap). */
	public ArrayList<EnterDetailInfo> getSomeMemberByKeyWord(String keyword, int count, int start, int max) {
		// The key word is wrapped in % without escaping, so a % or _ inside it also acts as a LIKE
		// wildcard.
		String like = "%" + keyword + "%";
		// With max set, the page is cut so that start plus limit never passes max: count 20, start
		// 90 and max 100 give 10, and start 110 gives 0. With max 0 the page is count rows.
		int limit = max > 0 ? Math.min(count, Math.max(0, max - start)) : count;
		// Limit and offset go last among the bound strings, in the order of the trailing LIMIT ?
		// OFFSET ?.
		return helper().queryMembers("(displayname LIKE ? OR jianpin LIKE ? OR username LIKE ?)" + VISIBLE,
				new String[] { like, like, like, "" + limit, "" + start }, "LIMIT ? OFFSET ?");
	}

	/** As getSomeMemberByKeyWord, leaving out the user and those already friends (to add a friend). */
	public ArrayList<EnterDetailInfo> getSomeMemberforAndFriend(String keyword, int count, int start, int max) {
		String like = "%" + keyword + "%";
		int limit = max > 0 ? Math.min(count, Math.max(0, max - start)) : count;
		// Friend login names are lowercased before the comparison, and only settled friendships
		// (undeal 0) exclude a member; pending requests do not.
		String me = Global.getInstance().getPersonInfo().getAccount().toLowerCase();
		return helper().queryMembers("(displayname LIKE ? OR jianpin LIKE ? OR username LIKE ?) AND username != ?"
				+ " AND username NOT IN (SELECT LOWER(reqloginid) FROM im_friend WHERE undeal = 0)"
				+ " AND username NOT IN (SELECT LOWER(accloginid) FROM im_friend WHERE undeal = 0)" + VISIBLE,
				new String[] { like, like, like, me, "" + limit, "" + start }, "LIMIT ? OFFSET ?");
	}

	public ArrayList<EnterDetailInfo> getAllIMFrequentcontactsMembers() {
		// The frequent list only filters local members, so entries without a stored member row are
		// not returned.
		return helper().queryMembers("member_id IN (SELECT member_id FROM frequent_contact)" + VISIBLE, null, null);
	}

	/** The frequent contacts as the server gave them (online mode keeps no members locally). */
	public ArrayList<EnterDetailInfo> getAllIMFrequentcontactsMembersOnline() {
		// Reads the table's own copy of each contact, ordered by jianpin, without joining local
		// members or applying visibility.
		return rows("SELECT member_id, displayname, jianpin, im_account, photo, bigphoto, department, username"
				+ " FROM frequent_contact ORDER BY jianpin", null, MemberHelper::readMember);
	}

	public List<EnterDetailInfo.ExpendField> getMemberExpendByMemberID(String memberId) {
		return rows("SELECT attribute_key, attribute_value FROM org_member_expend WHERE member_id = ?",
				new String[] { memberId }, c -> {
					EnterDetailInfo.ExpendField field = new EnterDetailInfo.ExpendField();
					field.key = c.getString(0);
					field.value = c.getString(1);
					return field;
				});
	}

	private ArrayList<GetGroupResponse.GroupData> groups(String where, String[] args) {
		// Hidden departments are always excluded by visible = 1. Callers supply the rest of the
		// condition, and rows are ordered by sort, then name.
		return rows("SELECT group_id, name, parent_id, full_name, sort FROM org_group WHERE visible = 1 AND "
				+ where + " ORDER BY sort, name", args, c -> {
					GetGroupResponse.GroupData g = new GetGroupResponse.GroupData();
					g.group_id = c.getString(0);
					g.name = c.getString(1);
					g.parent_id = c.getString(2);
					g.full_name = c.getString(3);
					g.sort = c.getInt(4);
					return g;
				});
	}

	public ArrayList<GetGroupResponse.GroupData> getChildGroupByGroupID(String groupId) {
		return groups("parent_id = ?", new String[] { groupId });
	}

	public List<GetGroupResponse.GroupData> getGroupInfoByMemberID(String memberId) {
		// A member in several departments yields each visible one.
		return groups("group_id IN (SELECT group_id FROM org_member WHERE member_id = ?)", new String[] { memberId });
	}

	private int count(String sql, String[] args) {
		if (!hasDb()) {
			return 0;
		}
		Cursor c = db().rawQuery(sql, args);
		try {
			// Gives 0 both without the database file and when the query returns no row.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** Members of the department and all departments below it. */
	public int getALLChildMembersCountByGroupID(String groupId) {
		// The recursive query starts from the given id and adds each department whose parent is
		// already in the set. UNION discards repeats, so a cycle of parent ids still ends.
		// Example: A with children B and C, and C with child D, counts the distinct members of A,
		// B, C and D, so a person in both B and D counts once. Visibility is not applied.
		return count("WITH RECURSIVE sub(id) AS (SELECT ? UNION SELECT g.group_id FROM org_group g JOIN sub ON g.parent_id = sub.id)"
				+ " SELECT COUNT(DISTINCT m.member_id) FROM org_member m WHERE m.group_id IN (SELECT id FROM sub)", new String[] { groupId });
	}

	public ArrayList<String> getALLChildMembersCountByGroupIDs(ArrayList<String> groupIds) {
		ArrayList<String> counts = new ArrayList<String>();
		for (String id : groupIds) {
			// Counts come back as strings in the same order as the ids, with one query per id.
			counts.add("" + getALLChildMembersCountByGroupID(id));
		}
		return counts;
	}

	public int getALLMembersCount() {
		// Counts each member once even when they sit in several departments, and ignores
		// visibility.
		return count("SELECT COUNT(DISTINCT member_id) FROM org_member", null);
	}

	/** Departments whose members must be read again. */
	public ArrayList<String> getAllTempGroupUpdate() {
		// Reads the queue filled by sycFrameworkGroup; clearAllData empties it.
		return rows("SELECT group_id FROM temp_group_update", null, c -> c.getString(0));
	}

	public ArrayList<GetFieldattrsResponse.FieldattrsData> getAllFieldattrs() {
		return rows("SELECT attribute_key, attribute_name, sort FROM fieldattrs ORDER BY sort", null, c -> {
					GetFieldattrsResponse.FieldattrsData f = new GetFieldattrsResponse.FieldattrsData();
					f.attribute_key = c.getString(0);
					f.attribute_name = c.getString(1);
					f.sort = c.getInt(2);
					return f;
				});
	}

	/** Marks which IM accounts are online (account -> online). */
	public boolean updataOnlineStatus(HashMap<String, Boolean> onlineStatusMap) {
		// Returns false only when no database file exists; an account that matches no member still
		// counts as done. A null value marks the account offline.
		if (!hasDb()) {
			return false;
		}
		synchronized (helper()) {
			for (Map.Entry<String, Boolean> e : onlineStatusMap.entrySet()) {
				db().execSQL("UPDATE org_member SET online = ? WHERE im_account = ?",
						new Object[] { Boolean.TRUE.equals(e.getValue()) ? 1 : 0, e.getKey() });
			}
		}
		return true;
	}

	// ---- friends

	public ArrayList<FriendtypeHandleResponse.TypeInfo> queryIMTypeInfos() {
		return rows("SELECT typeid, typename, deletable FROM im_friendtype", null, c -> {
					FriendtypeHandleResponse.TypeInfo t = new FriendtypeHandleResponse.TypeInfo();
					t.typeid = c.getString(0);
					t.typename = c.getString(1);
					t.deletable = c.getString(2);
					return t;
				});
	}

	private ArrayList<GetMyFriendResponse.FriendInfo> friends(String where, String[] args) {
		// Each row holds both sides of a friendship, the requester and the accepter. undeal 0
		// marks a settled friend and 1 a pending request, as saveFriends and its callers store
		// them.
		return rows("SELECT typeid, friendid, accloginid, reqloginid, modifiedtime, reqimaccount FROM im_friend WHERE "
				+ where, args, c -> {
					GetMyFriendResponse.FriendInfo f = new GetMyFriendResponse.FriendInfo();
					f.typeid = c.getString(0);
					f.friendid = c.getString(1);
					f.accloginid = c.getString(2);
					f.reqloginid = c.getString(3);
					f.modifiedtime = c.getString(4);
					f.reqimaccount = c.getString(5);
					return f;
				});
	}

	private void saveFriends(List<GetMyFriendResponse.FriendInfo> list, int undeal) {
		// A null list stores nothing; every row written gets the given undeal value.
		if (list == null) {
			return;
		}
		synchronized (helper()) {
			for (GetMyFriendResponse.FriendInfo f : list) {
				db().execSQL("INSERT OR REPLACE INTO im_friend (friendid, typeid, accloginid, reqloginid, modifiedtime, reqimaccount, undeal)"
						+ " VALUES (?,?,?,?,?,?,?)", new Object[] { f.friendid, f.typeid, f.accloginid, f.reqloginid,
								f.modifiedtime, f.reqimaccount, undeal });
			}
		}
	}

	/** Friends of one friend group. */
	public ArrayList<GetMyFriendResponse.FriendInfo> queryIMFriendInfos(String typeid) {
		return friends("undeal = 0 AND typeid = ?", new String[] { typeid });
	}

	public ArrayList<GetMyFriendResponse.FriendInfo> queryIMFriendInfos() {
		return friends("undeal = 0", null);
	}

	public GetMyFriendResponse.FriendInfo queryIMFriendInfo(String username) {
		// The username is matched on either side, since the user may have sent or accepted the
		// request. The match here is case-sensitive, unlike getSomeMemberforAndFriend.
		ArrayList<GetMyFriendResponse.FriendInfo> list = friends("undeal = 0 AND (reqloginid = ? OR accloginid = ?)",
				new String[] { username, username });
		return list.isEmpty() ? null : list.get(0);
	}

	public GetMyFriendResponse.FriendInfo queryIMUndealFriendInfo(String username) {
		// Pending requests are matched on the requesting side only.
		ArrayList<GetMyFriendResponse.FriendInfo> list = friends("undeal = 1 AND reqloginid = ?", new String[] { username });
		return list.isEmpty() ? null : list.get(0);
	}

	public ArrayList<GetMyFriendResponse.FriendInfo> queryIMUndealFriendInfos() {
		return friends("undeal = 1", null);
	}

	public boolean insertIMUndealFriendInfo(List<GetMyFriendResponse.FriendInfo> allDatas) {
		// Returns false without the database file; otherwise the whole list is stored as pending.
		if (!hasDb()) {
			return false;
		}
		saveFriends(allDatas, 1);
		return true;
	}

	/** The friend groups: 1095 with the list (stored) / 1096. */
	public void getFriendType(Handler handler, String username, long timestamp) {
		call(handler, 1095, 1096, "getfriendtype", new Reply() {
			public Object read(JSONObject r, Message msg) {
				FriendtypeHandleResponse rsp = parse(r, FriendtypeHandleResponse.class);
				// The server's list replaces every stored friend group; a missing list clears them
				// and the Handler gets an empty list.
				ArrayList<FriendtypeHandleResponse.TypeInfo> list = rsp.list != null ? rsp.list
						: new ArrayList<FriendtypeHandleResponse.TypeInfo>();
				synchronized (helper()) {
					db().execSQL("DELETE FROM im_friendtype");
					for (FriendtypeHandleResponse.TypeInfo t : list) {
						db().execSQL("INSERT OR REPLACE INTO im_friendtype (typeid, typename, deletable) VALUES (?,?,?)",
								new Object[] { t.typeid, t.typename, t.deletable });
					}
				}
				return list;
			}
		}, "username", username, "timestamp", "" + timestamp);
	}

	/** The friend changes since timestamp: 1097 with GetMyFriendResponse (stored) / 1098. */
	public void getMyFriendType(Handler handler, String username, String timestamp) {
		call(handler, 1097, 1098, "getmyfriends", new Reply() {
			public Object read(JSONObject r, Message msg) {
				GetMyFriendResponse rsp = parse(r, GetMyFriendResponse.class);
				// Settled and pending friends are stored before deletions, so an id listed both as
				// new and as deleted ends up removed.
				saveFriends(rsp.new_list, 0);
				saveFriends(rsp.undeallist, 1);
				if (rsp.delete_list != null) {
					synchronized (helper()) {
						for (GetMyFriendResponse.FriendInfo f : rsp.delete_list) {
							db().execSQL("DELETE FROM im_friend WHERE friendid = ?", new Object[] { f.friendid });
						}
					}
				}
				return rsp;
			}
		}, "username", username, "timestamp", timestamp);
	}

	/** Adds (flag "1"), renames ("2") or deletes ("3") a friend group: 1093 with the TypeInfo / 1094. */
	public void handleFriendType(Handler handler, String username, String typeid, String typename, String flag) {
		call(handler, 1093, 1094, "handlefriendtype", new Reply() {
			public Object read(JSONObject r, Message msg) {
				// Uses the nested type object when the reply has one, and otherwise reads the
				// fields from the reply itself.
				return parse(r.optJSONObject("type") != null ? r.optJSONObject("type") : r, FriendtypeHandleResponse.TypeInfo.class);
			}
		}, "username", username, "typeid", typeid, "typename", typename, "flag", flag);
	}

	/** Asks for (flag "1") or removes ("2") a friend: 1099 with the FriendInfo / 1100. */
	public void addorDelFriend(Handler handler, String username, String accloginid, String friendid, String typeid,
			String flag, String reqmsg, String imaccount) {
		call(handler, 1099, 1100, "addordelfriend", new Reply() {
			public Object read(JSONObject r, Message msg) {
				// Stored friends are not touched here; they change only through getMyFriendType.
				return parse(r.optJSONObject("friend") != null ? r.optJSONObject("friend") : r, GetMyFriendResponse.FriendInfo.class);
			}
		}, "username", username, "accloginid", accloginid, "friendid", friendid, "typeid", typeid, "flag", flag, "reqmsg",
				reqmsg, "imaccount", imaccount);
	}

	/** Accepts (flag "1") or rejects a friend request: 1101 with the change time / 1102. */
	public void accorRejectFriend(Handler handler, String username, String reqloginid, String friendid, String typeid,
			String reqmsg, String flag) {
		call(handler, 1101, 1102, "accorrejectfriend", new Reply() {
			public Object read(JSONObject r, Message msg) {
				return r.optString("modifiedtime");
			}
		}, "username", username, "reqloginid", reqloginid, "friendid", friendid, "typeid", typeid, "reqmsg", reqmsg,
				"flag", flag);
	}

	/** Moves a friend to another friend group: 1103 / 1104. */
	public void changetypeFriend(Handler handler, String username, String friendid, String typeid, String oldtypeid) {
		// With a null Reply, 1103 carries no object.
		call(handler, 1103, 1104, "changetypefriend", null, "username", username, "friendid", friendid, "typeid", typeid,
				"oldtypeid", oldtypeid);
	}

	// ---- online queries

	/** Sub-departments and members of a department: 1105 with the list / 1106. */
	public void getOnlineGroupOrMember(Handler handler, String username, String groupid, int limit, int from) {
		// limit and from are sent as decimal strings. Both department queries share one reply
		// reader and the codes 1105/1106, so the Handler cannot tell them apart by code.
		call(handler, 1105, 1106, "getgroupormember", groupOrMembers(), "username", username, "groupid", groupid, "limit",
				"" + limit, "from", "" + from);
	}

	/** The user's own department: 1105 with its sub-departments and members / 1106. */
	public void getMyDepartment(Handler handler, String username) {
		call(handler, 1105, 1106, "getmydepartment", groupOrMembers(), "username", username);
	}

	private Reply groupOrMembers() {
		return new Reply() {
			public Object read(JSONObject r, Message msg) {
				GetOnlineGroupOrMemberResponse rsp = parse(r, GetOnlineGroupOrMemberResponse.class);
				// the user's departments (ids, full ids, full names; comma separated), as the tree's "My department"
				if (r.has("groupid")) {
					// The bundle stays empty when the reply carries no groupid.
					msg.getData().putString("groupId", r.optString("groupid"));
					msg.getData().putString("groupfullid", r.optString("groupfullid"));
					msg.getData().putString("groupname", r.optString("groupname"));
				}
				// A reply without a list gives an empty list, never null.
				return rsp.list != null ? rsp.list : new ArrayList<GetOnlineGroupOrMemberResponse.GroupOrMemberData>();
			}
		};
	}

	/**
	 * Missing fields become empty strings through optString. Members built here come from online
	 * replies and are not stored locally.
	 */
	private static EnterDetailInfo member(JSONObject m) {
		EnterDetailInfo info = new EnterDetailInfo();
		info.mID = m.optString("member_id");
		info.mName = m.optString("displayname");
		info.mShortNamePY = m.optString("jianpin");
		info.im_account = m.optString("im_account");
		info.mPhoto = m.optString("photo");
		info.mbigPhoto = m.optString("bigphoto");
		info.mDepartment = m.optString("department");
		info.username = m.optString("username");
		info.contactlevel = m.optString("contactlevel");
		return info;
	}

	private Reply members() {
		return new Reply() {
			public Object read(JSONObject r, Message msg) {
				ArrayList<EnterDetailInfo> list = new ArrayList<EnterDetailInfo>();
				// A missing list gives an empty result.
				JSONArray array = r.optJSONArray("list");
				for (int i = 0; array != null && i < array.length(); i++) {
					list.add(member(array.optJSONObject(i)));
				}
				return list;
			}
		};
	}

	/** One member: 1107 with the EnterDetailInfo / 1108. */
	public void getOnlineMember(Handler handler, String username, String memberid, String imaccount) {
		call(handler, 1107, 1108, "getmember", new Reply() {
			public Object read(JSONObject r, Message msg) {
				// Same fallback as the other single-object replies: the nested member object if
				// present, else the reply itself.
				return member(r.optJSONObject("member") != null ? r.optJSONObject("member") : r);
			}
		}, "username", username, "memberid", memberid, "imaccount", imaccount);
	}

	/** Members matching the condition: 1109 with the list / 1110. */
	public void getOnlineSearch(Handler handler, String username, int limit, int from, String condition) {
		// The three searches differ only in scope (all, org, addfriend) and share the codes
		// 1109/1110.
		call(handler, 1109, 1110, "search", members(), "username", username, "limit", "" + limit, "from", "" + from,
				"condition", condition, "scope", "all");
	}

	public void getOnlineSearchOlnyOrg(Handler handler, String username, int limit, int from, String condition) {
		call(handler, 1109, 1110, "search", members(), "username", username, "limit", "" + limit, "from", "" + from,
				"condition", condition, "scope", "org");
	}

	public void getOnlineAddfriendSearch(Handler handler, String username, int limit, int from, String condition) {
		call(handler, 1109, 1110, "search", members(), "username", username, "limit", "" + limit, "from", "" + from,
				"condition", condition, "scope", "addfriend");
	}

	/** Members of the IM accounts ("a,b,"): 1111 with the list / 1112. */
	public void getOnlineImMember(Handler handler, String username, String imAccounts) {
		// The account string is sent as given, trailing comma included.
		call(handler, 1111, 1112, "getonlineimmember", members(), "username", username, "im_accounts", imAccounts);
	}

	/** Sets (status "1") or clears the no-disturb of a member or IM group: 1113 / 1114. */
	public void setNotDisturb(Handler handler, String username, String groupId, String imGroup, String undisturbusername,
			String status, String type) {
		// The outcome is told only by the code; nothing is stored locally.
		call(handler, 1113, 1114, "setnotdisturb", null, "username", username, "groupid", groupId, "imgroup", imGroup,
				"undisturbusername", undisturbusername, "status", status, "type", type);
	}

	/** The user's photo address after a change: 1115 with it / 1116. */
	public void updatePhoto(String username, Handler handler) {
		call(handler, 1115, 1116, "getphoto", new Reply() {
			public Object read(JSONObject r, Message msg) {
				return r.optString("photo");
			}
		}, "username", username);
	}

	/** Adds frequent contacts: 1117 / 1118; stored on success. */
	public void addIMFrequentcontact(String account, final ArrayList<EnterDetailInfo> members, Handler handler) {
		call(handler, 1117, 1118, "addfrequent", new Reply() {
			public Object read(JSONObject r, Message msg) {
				// The server is asked first, and the members are written locally only after it
				// accepts, so a rejected request leaves the table unchanged.
				synchronized (helper()) {
					for (EnterDetailInfo m : members) {
						db().execSQL("INSERT OR REPLACE INTO frequent_contact (member_id, username, displayname, jianpin, im_account,"
								+ " photo, bigphoto, department) VALUES (?,?,?,?,?,?,?,?)", new Object[] { m.mID, m.username,
										m.mName, m.mShortNamePY, m.im_account, m.mPhoto, m.mbigPhoto, m.mDepartment });
					}
				}
				return null;
			}
		}, "username", account, "memberids", ids(members));
	}

	/** Removes frequent contacts: 1119 / 1120; removed locally on success. */
	public void deleteIMFrequentcontact(String account, final ArrayList<EnterDetailInfo> members, Handler handler) {
		call(handler, 1119, 1120, "deletefrequent", new Reply() {
			public Object read(JSONObject r, Message msg) {
				synchronized (helper()) {
					for (EnterDetailInfo m : members) {
						// Rows are removed by member id alone, and only after the server has
						// accepted.
						db().execSQL("DELETE FROM frequent_contact WHERE member_id = ?", new Object[] { m.mID });
					}
				}
				return null;
			}
		}, "username", account, "memberids", ids(members));
	}

	/**
	 * Joins member ids with commas and no trailing comma: ids 7 and 9 give "7,9", and an empty
	 * list gives an empty string.
	 */
	private static String ids(List<EnterDetailInfo> members) {
		StringBuilder sb = new StringBuilder();
		for (EnterDetailInfo m : members) {
			sb.append(sb.length() == 0 ? "" : ",").append(m.mID);
		}
		return sb.toString();
	}

	// ---- custom groups (kept on the server): ok with the server's "list" (JSON text) where it gives one

	private Reply list() {
		return new Reply() {
			public Object read(JSONObject r, Message msg) {
				// Returns the list as JSON text for the caller to parse, or null when the reply
				// has no list.
				return r.has("list") ? r.optJSONArray("list").toString() : null;
			}
		};
	}

	/** The user's custom groups: 1121 / 1122. */
	public void getCustomGroups(Handler handler, String username, String flag) {
		call(handler, 1121, 1122, "getcustomgroups", list(), "username", username, "flag", flag);
	}

	/** Members of a custom group from outside the organisation: 1123 / 1124. */
	public void getCustomGroupsMembersOutside(Handler handler, String username, String groupid) {
		// Inside and outside members share the codes 1123/1124 and differ only in the scope sent.
		call(handler, 1123, 1124, "getcustomgroupmembers", list(), "username", username, "groupid", groupid, "scope", "outside");
	}

	/** Members of a custom group from the organisation: 1123 / 1124. */
	public void getCustomGroupsMembersInside(Handler handler, String username, String groupid) {
		call(handler, 1123, 1124, "getcustomgroupmembers", list(), "username", username, "groupid", groupid, "scope", "inside");
	}

	/** Adds a custom group: 1125 with the new group's id / 1126. */
	public void customGroupsAdd(Handler handler, String username, String name, String flag) {
		call(handler, 1125, 1126, "addcustomgroup", new Reply() {
			public Object read(JSONObject r, Message msg) {
				// The new id as a string, empty when the reply omits it.
				return r.optString("groupid");
			}
		}, "username", username, "name", name, "flag", flag);
	}

	/** Renames a custom group: 1127 / 1128. */
	public void customGroupsModify(Handler handler, String username, String groupid, String name) {
		call(handler, 1127, 1128, "modifycustomgroup", null, "username", username, "groupid", groupid, "name", name);
	}

	/** Deletes a custom group: 1129 / 1130. */
	public void customGroupsDelete(Handler handler, String username, String groupid) {
		call(handler, 1129, 1130, "deletecustomgroup", null, "username", username, "groupid", groupid);
	}

	/** Adds (type "1") or removes organisation members of a custom group: 1131 / 1132. */
	public void customGroupsMemberHandle(String username, ArrayList<EnterDetailInfo> members, Handler handler,
			String groupid, String type) {
		// Members are sent as their comma-joined ids, and nothing is stored locally.
		call(handler, 1131, 1132, "handlecustomgroupmember", null, "username", username, "groupid", groupid, "type", type,
				"memberids", ids(members));
	}

	/** Adds, changes or removes (type) a member from outside the organisation: 1133 / 1134. */
	public void customGroupsMemberOutHandle(String username, String memberid, Handler handler, String groupid,
			String type, String displayname, String nickname, String phone, String sphone, String telephone,
			String stelephone, String mail, String smail, String title, String company, String caddress,
			String haddress) {
		// Every field goes into the parameter map, and null values stay in it;
		// MemberHelper.request decides how they are sent.
		call(handler, 1133, 1134, "handlecustomgroupoutmember", null, "username", username, "memberid", memberid,
				"groupid", groupid, "type", type, "displayname", displayname, "nickname", nickname, "phone", phone,
				"sphone", sphone, "telephone", telephone, "stelephone", stelephone, "mail", mail, "smail", smail,
				"title", title, "company", company, "caddress", caddress, "haddress", haddress);
	}

	/** Sets the members (ids "a,b") of a custom group: 1135 / 1136. */
	public void outChangeCustomGroupMember(Handler handler, String username, String groupid, String memberids) {
		// memberids is passed through unchanged, unlike the list-taking methods that build it with
		// ids.
		call(handler, 1135, 1136, "setcustomgroupmembers", null, "username", username, "groupid", groupid, "memberids",
				memberids);
	}
}

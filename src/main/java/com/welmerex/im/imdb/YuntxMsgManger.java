/*
 * Reads and writes the IM database of the current account. Every access goes through db(), which
 * reopens the helper when YuntxDbHelper reports a different database name, so an account switch
 * takes effect on the next call. Methods taking a what and a Handler queue their SQL on DbQueue
 * through write() and send what once it has run. The others, such as saveMessage, markRead,
 * updateMessages and the readers, run at once on the caller's thread. Messages live in four tables
 * (person or group, public or private), and the conversation table holds one row per session and
 * private flag that saveMessage and saveArkNotice keep current.
 */
package com.welmerex.im.imdb;

import android.content.Context;
import android.os.Handler;

import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.iminfo.YuntxGroupPersionInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.util.YuntxImUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The local IM database of the logged-in user (YuntxDbHelper: one file per account and
 * enterprise). Reads answer at once; writes run in order on the DbQueue thread and then send
 * their "what" code to the given Handler (none when it is null).
 */
public class YuntxMsgManger {

	/**
	 * The helper is given this schema version, so raising it is what makes YuntxDbHelper upgrade
	 * existing files.
	 */
	private static final int DB_VERSION = 15;
	private static final String DB_KEY = "";

	/**
	 * One store for the whole process; it is created with the first context passed and ignores the
	 * context of later calls.
	 */
	private static YuntxMsgManger instance;

	private Context mContext;
	private YuntxDbHelper dbHelper;
	/**
	 * The name of the open database, compared with YuntxDbHelper.getDbName() to notice an account
	 * change.
	 */
	private String dbName;

	private YuntxMsgManger(Context context) {
		// The application context is kept where there is one, so the singleton does not hold on to
		// the Activity that first asked for it.
		this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized YuntxMsgManger getInstance(Context context) {
		if (instance == null) {
			instance = new YuntxMsgManger(context);
		}
		return instance;
	}

	/** Opens (creates or upgrades) the database of the current user. */
	public synchronized void initDB() {
		String name = YuntxDbHelper.getDbName();
		// A new helper is made only on first use or when the name changed. For example, after
		// logging in as another account the name differs and that user's file is opened.
		if (dbHelper == null || !name.equals(dbName)) {
			dbHelper = new YuntxDbHelper(mContext, name, null, DB_VERSION);
			dbName = name;
		}
		// Opening here creates or upgrades the file straight away instead of on the first query.
		dbHelper.getWritableDatabase(DB_KEY);
	}

	private synchronized SQLiteDatabase db() {
		// Checking the name on every access means no caller has to call initDB after a login.
		if (dbHelper == null || !YuntxDbHelper.getDbName().equals(dbName)) {
			initDB();
		}
		return dbHelper.getWritableDatabase(DB_KEY);
	}

	private void write(final int what, final Handler handler, final Runnable job) {
		DbQueue.getDbQueueInstance().add(new Runnable() {
			@Override
			public void run() {
				// The Handler is told only after the job has run; if the job throws, DbQueue
				// catches it and no message is sent.
				job.run();
				if (handler != null) {
					handler.sendEmptyMessage(what);
				}
			}
		});
	}

	/** Loads the group names of the stored groups for the message screens. */
	public void initIM(final int what, final Handler handler) {
		// This runs on the caller's thread and fills the shared group-name map with both groups
		// and discussions.
		for (YuntxGroupInfo group : getGroupAndDiscusList()) {
			YuntxImUtil.groupNameHashmap.put(group.getGroupid(), group.getName());
		}
		// The Handler is called synchronously, before this method returns.
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	/** Deletes every stored message, conversation and group. */
	public void deleteAllData(int what, Handler handler) {
		write(what, handler, new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = db();
				String[] tables = { YuntxDbHelper.TABLE_IM_PERSON_HIS_MS, YuntxDbHelper.TABLE_IM_GROUP_HIS_MS,
						YuntxDbHelper.TABLE_IM_NOTICE, YuntxDbHelper.TABLE_IM_OFFLINEMESSAGE,
						YuntxDbHelper.TABLE_IM_PERSON_PRIVATE_MS, YuntxDbHelper.TABLE_IM_GROUP_PRIVATE_MS,
						YuntxDbHelper.TABLE_IM_GROUP, YuntxDbHelper.TABLE_IM_GROUP_USER,
						YuntxDbHelper.TABLE_IM_PUZZLE };
				for (String table : tables) {
					db.execSQL("DELETE FROM " + table);
				}
			}
		});
	}

	/** Deletes the messages of both private (read-once) tables. */
	void deletePrivateMessages() {
		SQLiteDatabase db = db();
		db.execSQL("DELETE FROM " + YuntxDbHelper.TABLE_IM_PERSON_PRIVATE_MS);
		db.execSQL("DELETE FROM " + YuntxDbHelper.TABLE_IM_GROUP_PRIVATE_MS);
	}

	/** Deletes the messages older than the given time (ms). */
	void deleteMessagesBefore(long time) {
		SQLiteDatabase db = db();
		String[] tables = { YuntxDbHelper.TABLE_IM_PERSON_HIS_MS, YuntxDbHelper.TABLE_IM_GROUP_HIS_MS,
				YuntxDbHelper.TABLE_IM_PERSON_PRIVATE_MS, YuntxDbHelper.TABLE_IM_GROUP_PRIVATE_MS };
		for (String table : tables) {
			db.execSQL("DELETE FROM " + table + " WHERE CAST(timestamp AS INTEGER) < ?", new Object[] { time });
		}
	}

	/** Adds (add true) or removes n members from the group's member count. */
	public void changeGroupNumber(final String groupId, final int n, final boolean add, int what, Handler handler) {
		write(what, handler, new Runnable() {
			@Override
			public void run() {
				// Removing uses a negative step, and MAX keeps the count from going below zero.
				// For example, count 3 with 5 removed stores 0, and a NULL count is treated as 0.
				db().execSQL("UPDATE " + YuntxDbHelper.TABLE_IM_GROUP + " SET count = MAX(0, IFNULL(count,0) + ?) WHERE groupid = ?",
						new Object[] { add ? n : -n, groupId });
			}
		});
	}

	/** Sets the group's member count. */
	public void changeGroupNumber(final String groupId, final int count, int what, Handler handler) {
		write(what, handler, new Runnable() {
			@Override
			public void run() {
				db().execSQL("UPDATE " + YuntxDbHelper.TABLE_IM_GROUP + " SET count = ? WHERE groupid = ?",
						new Object[] { count, groupId });
			}
		});
	}

	/** Stores a group, or updates the stored one (an updatetime of "-1" keeps the stored time). */
	public void saveOrChangeGroup(final YuntxGroupInfo info, int what, Handler handler) {
		write(what, handler, new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = db();
				// The stored group is read on the queue thread, so it reflects every write queued
				// before this one.
				YuntxGroupInfo old = getGroupByGroupId(info.getGroupid());
				// A "-1" update time with no stored group is stored as "-1".
				String updatetime = "-1".equals(info.getUpdatetime()) && old != null ? old.getUpdatetime() : info.getUpdatetime();
				if (old == null) {
					// Only a new row gets a creation time and a permission; the UPDATE below
					// changes neither of them.
					db.execSQL("INSERT INTO " + YuntxDbHelper.TABLE_IM_GROUP
							+ " (groupid, isdiscuss, name, permission, owner, declared, count, isnodisturb, rename, grouptodo, createtime, updatetime)"
							+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { info.getGroupid(), info.getIsdiscuss(), info.getName(), info.getPermission(),
									info.getOwner(), info.getDeclared(), info.getCount(), info.getIsnodisturb(),
									info.getRename(), info.getGrouptodo(), "" + System.currentTimeMillis(), updatetime });
				} else {
					// A count of 0 or less keeps the stored count, so group info without a member
					// count does not reset it.
					db.execSQL("UPDATE " + YuntxDbHelper.TABLE_IM_GROUP
							+ " SET isdiscuss = ?, name = ?, owner = ?, declared = ?, isnodisturb = ?, rename = ?, grouptodo = ?, updatetime = ?"
							+ ", count = CASE WHEN ? > 0 THEN ? ELSE count END WHERE groupid = ?",
							new Object[] { info.getIsdiscuss(), info.getName(), info.getOwner(), info.getDeclared(), info.getIsnodisturb(),
									info.getRename(), info.getGrouptodo(), updatetime, info.getCount(), info.getCount(), info.getGroupid() });
				}
			}
		});
	}

	/** Deletes a group, its members and its conversation. */
	public void deleteGroup(final String groupId, int what, Handler handler) {
		write(what, handler, new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = db();
				db.execSQL("DELETE FROM " + YuntxDbHelper.TABLE_IM_GROUP + " WHERE groupid = ?", new Object[] { groupId });
				db.execSQL("DELETE FROM " + YuntxDbHelper.TABLE_IM_GROUP_USER + " WHERE groupid = ?", new Object[] { groupId });
				db.execSQL("DELETE FROM " + YuntxDbHelper.TABLE_IM_PUZZLE + " WHERE groupid = ?", new Object[] { groupId });
				// Only the group's conversation row is removed (isgroup 1); a person chat with the
				// same session id stays.
				db.execSQL("DELETE FROM " + YuntxDbHelper.TABLE_IM_NOTICE + " WHERE sessionid = ? AND isgroup = 1", new Object[] { groupId });
			}
		});
	}

	/** Deletes the conversations of the groups that are not in the list. */
	public void deleteGroupNoticesExcept(final String[] groupIds, int what, Handler handler) {
		write(what, handler, new Runnable() {
			@Override
			public void run() {
				// Group ids are compared exactly; an empty array removes every group conversation.
				List<String> keep = java.util.Arrays.asList(groupIds);
				SQLiteDatabase db = db();
				// All conversations are read first, and rows are then deleted one by one on the
				// same connection inside this queued job.
				for (YuntxNoticeMsg notice : searchNearestNotice()) {
					if (notice.getIsgroup() == 1 && !keep.contains(notice.getSessionid())) {
						db.execSQL("DELETE FROM " + YuntxDbHelper.TABLE_IM_NOTICE + " WHERE sessionid = ? AND isgroup = 1",
								new Object[] { notice.getSessionid() });
					}
				}
			}
		});
	}

	/** Gives each group conversation the name of its stored group. */
	public void updateNoticeGroupNames(int what, Handler handler) {
		write(what, handler, new Runnable() {
			@Override
			public void run() {
				// The EXISTS guard stops conversations whose group is not stored from having their
				// name set to NULL.
				db().execSQL("UPDATE " + YuntxDbHelper.TABLE_IM_NOTICE + " SET sessionname = (SELECT name FROM "
						+ YuntxDbHelper.TABLE_IM_GROUP + " g WHERE g.groupid = sessionid) WHERE isgroup = 1 AND EXISTS (SELECT 1 FROM "
						+ YuntxDbHelper.TABLE_IM_GROUP + " g WHERE g.groupid = sessionid)");
			}
		});
	}

	/** Stores a group member (the group and account the info holds at this call) unless it is stored already. */
	public void saveGroupPersion(YuntxGroupPersionInfo info, int what, Handler handler) {
		// The ids are copied at call time, so later changes to info do not change what the queued
		// job inserts.
		final String groupId = info.getGroupid();
		final String imaccount = info.getImaccount();
		write(what, handler, new Runnable() {
			@Override
			public void run() {
				// The NOT EXISTS clause makes a repeated call a no-op, so a member is stored at
				// most once per group.
				db().execSQL("INSERT INTO " + YuntxDbHelper.TABLE_IM_GROUP_USER + " (groupid, imaccount) SELECT ?, ?"
						+ " WHERE NOT EXISTS (SELECT 1 FROM " + YuntxDbHelper.TABLE_IM_GROUP_USER + " WHERE groupid = ? AND imaccount = ?)",
						new Object[] { groupId, imaccount, groupId, imaccount });
			}
		});
	}

	public void deleteGroupPersion(final String groupId, final String imaccount, int what, Handler handler) {
		write(what, handler, new Runnable() {
			@Override
			public void run() {
				db().execSQL("DELETE FROM " + YuntxDbHelper.TABLE_IM_GROUP_USER + " WHERE groupid = ? AND imaccount = ?",
						new Object[] { groupId, imaccount });
			}
		});
	}

	public void deleteGroupPersionPuzzle(final String groupId, final String imaccount, int what, Handler handler) {
		write(what, handler, new Runnable() {
			@Override
			public void run() {
				db().execSQL("DELETE FROM " + YuntxDbHelper.TABLE_IM_PUZZLE + " WHERE groupid = ? AND imaccount = ?",
						new Object[] { groupId, imaccount });
			}
		});
	}

	public void updateGroupDisturb(final String groupId, final int status, int what, Handler handler) {
		write(what, handler, new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = db();
				// The setting is written to both the group row and its conversation row, so the
				// list and the group screen agree.
				db.execSQL("UPDATE " + YuntxDbHelper.TABLE_IM_GROUP + " SET isnodisturb = ? WHERE groupid = ?",
						new Object[] { status, groupId });
				db.execSQL("UPDATE " + YuntxDbHelper.TABLE_IM_NOTICE + " SET isnodisturb = ? WHERE sessionid = ? AND isgroup = 1",
						new Object[] { status, groupId });
			}
		});
	}

	/** Writes the conversation's name (name only: the rest of the row stays). */
	public void updateNoticeMessage(final YuntxNoticeMsg notice, boolean onlyName, int what, Handler handler,
			final int privatemsg) {
		write(what, handler, new Runnable() {
			@Override
			public void run() {
				// Only the row with this session id and private flag is renamed; the public and
				// private rows of one session are named separately.
				db().execSQL("UPDATE " + YuntxDbHelper.TABLE_IM_NOTICE + " SET sessionname = ? WHERE sessionid = ? AND privatemsg = ?",
						new Object[] { notice.getSessionname(), notice.getSessionid(), privatemsg });
			}
		});
	}

	/** messagebodytype of the message tab's own rows (ArkMessageItem): ARK_BODY_TYPE + item type */
	public static final int ARK_BODY_TYPE = 1000;

	/**
	 * Writes a message-tab row (system messages, to-dos, notices, channels, circle) into the
	 * conversation table, its name and last text; unread < 0 or ordertime null keep the stored values.
	 */
	public void saveArkNotice(final String sessionId, final String name, final String text, final int type, final int unread,
			final String ordertime, int what, Handler handler) {
		write(what, handler, new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = db();
				// These rows always use privatemsg 0, so a private conversation with the same
				// session id is never touched.
				Cursor c = db.rawQuery("SELECT _id FROM " + YuntxDbHelper.TABLE_IM_NOTICE
						+ " WHERE sessionid = ? AND privatemsg = 0", new String[] { sessionId });
				boolean exists;
				try {
					exists = c.moveToFirst();
				} finally {
					c.close();
				}
				if (!exists) {
					// A new row is stored as not a group, with ordertime "0" when none is given
					// and an unread count of 0 when unread is negative.
					db.execSQL("INSERT INTO " + YuntxDbHelper.TABLE_IM_NOTICE + " (sessionid, sessionname, isgroup,"
							+ " messagebodytype, text, ordertime, unreadcount, privatemsg) VALUES (?, ?, 0, ?, ?, ?, ?, 0)",
							new Object[] { sessionId, name, ARK_BODY_TYPE + type, text,
									ordertime == null ? "0" : ordertime, unread < 0 ? 0 : unread });
					return;
				}
				db.execSQL("UPDATE " + YuntxDbHelper.TABLE_IM_NOTICE + " SET sessionname = ?, text = ?,"
						+ " messagebodytype = ? WHERE sessionid = ? AND privatemsg = 0",
						new Object[] { name, text, ARK_BODY_TYPE + type, sessionId });
				// A negative unread leaves the stored count as it is, which lets items that show
				// only a dot keep their number.
				if (unread >= 0) {
					db.execSQL("UPDATE " + YuntxDbHelper.TABLE_IM_NOTICE + " SET unreadcount = ? WHERE sessionid = ?"
							+ " AND privatemsg = 0", new Object[] { unread, sessionId });
				}
				if (ordertime != null) {
					db.execSQL("UPDATE " + YuntxDbHelper.TABLE_IM_NOTICE + " SET ordertime = ? WHERE sessionid = ?"
							+ " AND privatemsg = 0", new Object[] { ordertime, sessionId });
				}
			}
		});
	}

	/**
	 * readNotices reads these columns by position, so this list and its getters must keep the same
	 * order.
	 */
	private static final String NOTICE_COLUMNS = "SELECT sessionid, sessionname, isgroup, messagebodytype, text, ordertime,"
			+ " unreadcount FROM ";

	/** The message tab's channel rows of their own (not the joined subscriptions' row). */
	public List<YuntxNoticeMsg> getArkChannelNotices() {
		return readNotices(NOTICE_COLUMNS + YuntxDbHelper.TABLE_IM_NOTICE
				+ " WHERE messagebodytype = ? AND sessionid <> ?", new String[] { "" + (ARK_BODY_TYPE + 2),
				"woshidingyuehao" });
	}

	/** The conversation with this session id (privatemsg 0 public, 1 private), or null. */
	public YuntxNoticeMsg getSessionNoticeById(String sessionId, int privatemsg) {
		List<YuntxNoticeMsg> list = readNotices(NOTICE_COLUMNS + YuntxDbHelper.TABLE_IM_NOTICE
				+ " WHERE sessionid = ? AND privatemsg = ?", new String[] { sessionId, "" + privatemsg });
		return list.isEmpty() ? null : list.get(0);
	}

	/** The conversations, latest first. */
	public List<YuntxNoticeMsg> searchNearestNotice() {
		// Pinned rows (higher sticktype) come first. Order times are stored as text, so they are
		// cast to compare as numbers; otherwise "9" would sort after "10".
		return readNotices(NOTICE_COLUMNS + YuntxDbHelper.TABLE_IM_NOTICE
				+ " ORDER BY sticktype DESC, CAST(ordertime AS INTEGER) DESC", null);
	}

	private List<YuntxNoticeMsg> readNotices(String sql, String[] args) {
		List<YuntxNoticeMsg> list = new ArrayList<YuntxNoticeMsg>();
		// This runs at once on the caller's thread and sees only writes that have already run on
		// DbQueue.
		Cursor c = db().rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				YuntxNoticeMsg notice = new YuntxNoticeMsg();
				notice.setSessionid(c.getString(0));
				notice.setSessionname(c.getString(1));
				notice.setIsgroup(c.getInt(2));
				notice.setMessagebodytype(c.getInt(3));
				notice.setText(c.getString(4));
				notice.setOrdertime(c.getString(5));
				notice.setUnreadcount(c.getInt(6));
				list.add(notice);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Groups and discussions. */
	public List<YuntxGroupInfo> getGroupAndDiscusList() {
		return readGroups(null, null);
	}

	/** Groups only (no discussions). */
	public List<YuntxGroupInfo> getGroupList() {
		// IFNULL makes a NULL isdiscuss count as "not a discussion"; without it the comparison is
		// NULL and those groups would drop out.
		return readGroups("IFNULL(isdiscuss,'') != ?", new String[] { YuntxGroupInfo.FHISDISCUSS });
	}

	public YuntxGroupInfo getGroupByGroupId(String groupId) {
		List<YuntxGroupInfo> list = readGroups("groupid = ?", new String[] { groupId });
		return list.isEmpty() ? null : list.get(0);
	}

	private List<YuntxGroupInfo> readGroups(String where, String[] args) {
		List<YuntxGroupInfo> list = new ArrayList<YuntxGroupInfo>();
		// Rows come back in insertion order (_id), and a null where reads the whole table.
		Cursor c = db().rawQuery("SELECT groupid, name, declared, grouptodo, owner, count, isnodisturb, isdiscuss, rename,"
				+ " permission, createtime, updatetime FROM " + YuntxDbHelper.TABLE_IM_GROUP
				+ (where == null ? "" : " WHERE " + where) + " ORDER BY _id", args);
		try {
			while (c.moveToNext()) {
				// The last argument is always 0L; permission and the two times are set afterwards
				// from columns 9 to 11.
				YuntxGroupInfo info = YuntxGroupInfo.getGroupInfo(c.getString(0), c.getString(1), c.getString(2),
						c.getString(3), c.getString(4), c.getInt(5), c.getInt(6), c.getString(7), c.getInt(8), 0L);
				info.setPermission(c.getInt(9));
				info.setCreatetime(c.getString(10));
				info.setUpdatetime(c.getString(11));
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public List<YuntxGroupPersionInfo> getGroupPersionList(String groupId) {
		return readMembers(YuntxDbHelper.TABLE_IM_GROUP_USER, groupId);
	}

	/** The members whose pictures make up the group's picture. */
	public List<YuntxGroupPersionInfo> getGroupPuzzle(String groupId) {
		return readMembers(YuntxDbHelper.TABLE_IM_PUZZLE, groupId);
	}

	private List<YuntxGroupPersionInfo> readMembers(String table, String groupId) {
		List<YuntxGroupPersionInfo> list = new ArrayList<YuntxGroupPersionInfo>();
		// Both member tables have the same two columns, so one reader serves the group's members
		// and its picture list.
		Cursor c = db().rawQuery("SELECT groupid, imaccount FROM " + table + " WHERE groupid = ? ORDER BY _id",
				new String[] { groupId });
		try {
			while (c.moveToNext()) {
				YuntxGroupPersionInfo info = new YuntxGroupPersionInfo();
				info.setGroupid(c.getString(0));
				info.setImaccount(c.getString(1));
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Stores a notice line (type 10) in the group's history and brings its conversation up. */
	public void saveGroupTip(final String groupId, final String text, int what, Handler handler) {
		write(what, handler, new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = db();
				// The same text value is the tip's time, its conversation time and its order time,
				// and it also makes up the message id.
				String now = "" + System.currentTimeMillis();
				db.execSQL("INSERT INTO " + YuntxDbHelper.TABLE_IM_GROUP_HIS_MS
						+ " (messageid, sessionid, timestamp, messagebodytype, messagestate, text, isread) VALUES (?,?,?,?,?,?,?)",
						new Object[] { "tip" + now, groupId, now, 10, 2, text, 1 });
				// Only an existing group conversation is updated; no conversation row is created
				// for the tip.
				db.execSQL("UPDATE " + YuntxDbHelper.TABLE_IM_NOTICE
						+ " SET messagebodytype = 10, text = ?, timestamp = ?, ordertime = ? WHERE sessionid = ? AND isgroup = 1",
						new Object[] { text, now, now, groupId });
			}
		});
	}

	/** Sender and time (ms) of a stored message, or null when no such message is stored. */
	public String[] getMessageSenderAndTime(String messageId) {
		String[] tables = { YuntxDbHelper.TABLE_IM_PERSON_HIS_MS, YuntxDbHelper.TABLE_IM_GROUP_HIS_MS,
				YuntxDbHelper.TABLE_IM_PERSON_PRIVATE_MS, YuntxDbHelper.TABLE_IM_GROUP_PRIVATE_MS };
		// The tables are searched in a fixed order and the first match wins; the time comes back
		// as the stored text.
		for (String table : tables) {
			Cursor c = db().rawQuery("SELECT _from, timestamp FROM " + table + " WHERE messageid = ?",
					new String[] { messageId });
			try {
				if (c.moveToFirst()) {
					return new String[] { c.getString(0), c.getString(1) };
				}
			} finally {
				c.close();
			}
		}
		return null;
	}

	/** The history table of a conversation kind: person or group, public or private. */
	public static String messageTable(boolean isGroup, int privatemsg) {
		// Only privatemsg 1 picks a private table; any other value means public. For example,
		// (true, 0) gives the group history table.
		if (privatemsg == 1) {
			return isGroup ? YuntxDbHelper.TABLE_IM_GROUP_PRIVATE_MS : YuntxDbHelper.TABLE_IM_PERSON_PRIVATE_MS;
		}
		return isGroup ? YuntxDbHelper.TABLE_IM_GROUP_HIS_MS : YuntxDbHelper.TABLE_IM_PERSON_HIS_MS;
	}

	private static final String[] MESSAGE_TABLES = { YuntxDbHelper.TABLE_IM_PERSON_HIS_MS,
			YuntxDbHelper.TABLE_IM_GROUP_HIS_MS, YuntxDbHelper.TABLE_IM_PERSON_PRIVATE_MS,
			YuntxDbHelper.TABLE_IM_GROUP_PRIVATE_MS };

	/**
	 * Stores a message (a second one with the same id replaces the first) and brings its
	 * conversation up: latest text and time, one more unread when received unread, in a chat with a
	 * person the name the message brings (a message without one keeps the stored name).
	 */
	public void saveMessage(YuntxBaseMsg msg) {
		SQLiteDatabase db = db();
		String table = messageTable(msg.isGroup(), msg.getPrivatemsg());
		// The message and its conversation row change together in one transaction, so the list
		// never shows a conversation without its last message.
		db.beginTransaction();
		try {
			// Deleting any row with this id first makes a second save of the same message replace
			// the first, not add a copy.
			db.execSQL("DELETE FROM " + table + " WHERE messageid = ?", new Object[] { msg.getMessageid() });
			db.execSQL("INSERT INTO " + table + " (messageid, sessionid, sessionname, _from, sendername, _to, timestamp,"
					+ " messagebodytype, messagestate, text, filename, filelength, localpath, remotepath, duration, isplay,"
					+ " isread, isServerRead, otherisread, privatemsg, isencrypt, terminaltype, decrypterr, encryptcontent,"
					+ " userdata, progress, mediadownloadstatus) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { msg.getMessageid(), msg.getSessionid(), msg.getSessionname(), msg.getFrom(),
							msg.getSendername(), msg.getTo(), "" + msg.getTimestamp(), msg.getMessagebodytype(),
							msg.getMessagestate(), msg.getText(), msg.getFilename(), msg.getFilelength(),
							msg.getLocalpath(), msg.getRemotepath(), msg.getDuration(), msg.getIsplay(), msg.getIsread(),
							msg.getIsServerRead(), msg.getOtherIsRead(), msg.getPrivatemsg(), msg.getIsencrypt(),
							msg.getTerminaltype(), msg.getDecryptErr(), msg.getEncryptContent(), msg.getUserdata(),
							msg.getProgress(), "" + msg.getMediadownloadstatus() });
			String now = "" + msg.getTimestamp();
			// Only a message with isread 0 adds to the unread count; sent and already-read
			// messages add 0.
			int unread = msg.getIsread() == 0 ? 1 : 0;
			Cursor c = db.rawQuery("SELECT _id FROM " + YuntxDbHelper.TABLE_IM_NOTICE + " WHERE sessionid = ? AND privatemsg = ?",
					new String[] { msg.getSessionid(), "" + msg.getPrivatemsg() });
			boolean exists;
			try {
				exists = c.moveToFirst();
			} finally {
				c.close();
			}
			if (exists) {
				// In a group the name parameter is "", which NULLIF turns into NULL, so IFNULL
				// keeps the stored name. A person message with an empty name keeps it too.
				db.execSQL("UPDATE " + YuntxDbHelper.TABLE_IM_NOTICE + " SET messageid = ?, _from = ?, sendername = ?,"
						+ " sessionname = IFNULL(NULLIF(?, ''), sessionname),"
						+ " messagebodytype = ?, messagestate = ?, text = ?, timestamp = ?, ordertime = ?,"
						+ " unreadcount = IFNULL(unreadcount, 0) + ? WHERE sessionid = ? AND privatemsg = ?",
						new Object[] { msg.getMessageid(), msg.getFrom(), msg.getSendername(),
								msg.isGroup() ? "" : msg.getSessionname(), msg.getMessagebodytype(),
								msg.getMessagestate(), msg.getText(), now, now, unread, msg.getSessionid(), msg.getPrivatemsg() });
			} else {
				// A new row starts with notifications on, the message time as its order time, and
				// an unread count of 1 or 0.
				db.execSQL("INSERT INTO " + YuntxDbHelper.TABLE_IM_NOTICE + " (sessionid, messageid, sessionname, _from,"
						+ " sendername, isgroup, isnodisturb, messagebodytype, messagestate, text, ordertime, timestamp,"
						+ " privatemsg, unreadcount) VALUES (?,?,?,?,?,?,0,?,?,?,?,?,?,?)",
						new Object[] { msg.getSessionid(), msg.getMessageid(), msg.getSessionname(), msg.getFrom(),
								msg.getSendername(), msg.isGroup() ? 1 : 0, msg.getMessagebodytype(), msg.getMessagestate(),
								msg.getText(), now, now, msg.getPrivatemsg(), unread });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Messages of a conversation, oldest first. */
	public List<YuntxBaseMsg> getMessages(String sessionId, boolean isGroup, int privatemsg) {
		// Rows come back in _id order, which is the order they were stored in.
		return readMessages(messageTable(isGroup, privatemsg), "sessionid = ?", new String[] { sessionId }, isGroup);
	}

	/** Marks these messages of a conversation read; its row keeps the count of those still unread. */
	public void markRead(String sessionId, boolean isGroup, int privatemsg, List<String> messageIds) {
		String table = messageTable(isGroup, privatemsg);
		SQLiteDatabase db = db();
		for (String id : messageIds) {
			// Each id is marked on its own row, and ids not in this table are ignored.
			db.execSQL("UPDATE " + table + " SET isread = 1 WHERE messageid = ?", new Object[] { id });
		}
		// The count is recounted from the table, not decreased, so repeated or unknown ids cannot
		// drive it below the true number.
		db.execSQL("UPDATE " + YuntxDbHelper.TABLE_IM_NOTICE + " SET unreadcount = (SELECT COUNT(*) FROM " + table
				+ " WHERE sessionid = ? AND isread = 0) WHERE sessionid = ? AND privatemsg = ?",
				new Object[] { sessionId, sessionId, privatemsg });
	}

	/** The user's own text messages not (yet) sent: sending or failed. */
	public List<YuntxBaseMsg> getUnsentTextMessages(String me) {
		List<YuntxBaseMsg> list = new ArrayList<YuntxBaseMsg>();
		for (String table : MESSAGE_TABLES) {
			// Type 1 with state 1 or -1 picks text messages still sending or failed; whether a row
			// is a group message follows from the table's name.
			list.addAll(readMessages(table, "_from = ? AND messagebodytype = 1 AND messagestate IN (1, -1)",
					new String[] { me }, table.contains("group")));
		}
		return list;
	}

	private List<YuntxBaseMsg> readMessages(String table, String where, String[] args, boolean isGroup) {
		List<YuntxBaseMsg> list = new ArrayList<YuntxBaseMsg>();
		Cursor c = db().rawQuery("SELECT _id, messageid, sessionid, sessionname, _from, sendername, _to, timestamp,"
				+ " messagebodytype, messagestate, text, filename, filelength, localpath, isread, otherisread,"
				+ " privatemsg, isencrypt, userdata, progress, otherreadtime, remotepath FROM " + table + " WHERE " + where
				+ " ORDER BY _id", args);
		try {
			while (c.moveToNext()) {
				YuntxBaseMsg m = new YuntxBaseMsg();
				m.set_id(c.getInt(0));
				m.setMessageid(c.getString(1));
				m.setSessionid(c.getString(2));
				m.setSessionname(c.getString(3));
				m.setFrom(c.getString(4));
				m.setSendername(c.getString(5));
				m.setTo(c.getString(6));
				try {
					// Times are stored as text, and one that does not parse reads back as 0 rather
					// than failing the whole list.
					m.setTimestamp(Long.parseLong(c.getString(7)));
				} catch (NumberFormatException e) {
					m.setTimestamp(0);
				}
				m.setMessagebodytype(c.getInt(8));
				m.setMessagestate(c.getInt(9));
				m.setText(c.getString(10));
				m.setFilename(c.getString(11));
				m.setFilelength(c.getString(12));
				m.setLocalpath(c.getString(13));
				m.setIsread(c.getInt(14));
				m.setOtherIsRead(c.getInt(15));
				m.setPrivatemsg(c.getInt(16));
				m.setIsencrypt(c.getInt(17));
				m.setUserdata(c.getString(18));
				m.setProgress(c.getFloat(19));
				m.setOtherreadtime(c.getString(20));
				m.setRemotepath(c.getString(21));
				m.setGroup(isGroup);
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Runs one UPDATE on every message table. */
	public void updateMessages(String set, String where, Object[] args) {
		SQLiteDatabase db = db();
		for (String table : MESSAGE_TABLES) {
			// The same set, where clause and arguments run on each of the four tables, so a
			// message id matches wherever the message is stored.
			db.execSQL("UPDATE " + table + " SET " + set + " WHERE " + where, args);
		}
	}

	/** Deletes a message wherever it is stored. */
	public void deleteMessage(String messageId) {
		SQLiteDatabase db = db();
		for (String table : MESSAGE_TABLES) {
			db.execSQL("DELETE FROM " + table + " WHERE messageid = ?", new Object[] { messageId });
		}
	}

	/**
	 * Transfer progress of a file message: percent, state (1 under way), bytes done, download
	 * status (for received files).
	 */
	public void updateMsgProgress(final String messageId, final int progress, final int state, final long loadedsize,
			final int downloadstatus, Handler handler) {
		// The Handler always receives 0 after the update. The download status is stored as text,
		// as saveMessage stores it.
		write(0, handler, new Runnable() {
			@Override
			public void run() {
				updateMessages("progress = ?, messagestate = ?, loadedsize = ?, mediadownloadstatus = ?", "messageid = ?",
						new Object[] { progress, state, loadedsize, "" + downloadstatus, messageId });
			}
		});
	}

	/**
	 * Deletes the conversation row of a session (all conversations with no message left when
	 * onlyEmpty), then sends what.
	 */
	public void delNoticeMsgBySessionid(final String sessionId, final boolean onlyEmpty, int what, Handler handler,
			final int privatemsg) {
		write(what, handler, new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = db();
				db.execSQL("DELETE FROM " + YuntxDbHelper.TABLE_IM_NOTICE + " WHERE sessionid = ? AND privatemsg = ?",
						new Object[] { sessionId, privatemsg });
				if (onlyEmpty) {
					// This second delete is not limited to the given session: it removes every
					// conversation with neither text nor draft.
					db.execSQL("DELETE FROM " + YuntxDbHelper.TABLE_IM_NOTICE + " WHERE IFNULL(text, '') = ''"
							+ " AND IFNULL(draft, '') = ''");
				}
			}
		});
	}
}

package com.welmerex.im.imdb;

import android.content.Context;
import android.os.Handler;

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

	private static final int DB_VERSION = 15;
	private static final String DB_KEY = "";

	private static YuntxMsgManger instance;

	private Context mContext;
	private YuntxDbHelper dbHelper;
	private String dbName;

	private YuntxMsgManger(Context context) {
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
		if (dbHelper == null || !name.equals(dbName)) {
			dbHelper = new YuntxDbHelper(mContext, name, null, DB_VERSION);
			dbName = name;
		}
		dbHelper.getWritableDatabase(DB_KEY);
	}

	private synchronized SQLiteDatabase db() {
		if (dbHelper == null || !YuntxDbHelper.getDbName().equals(dbName)) {
			initDB();
		}
		return dbHelper.getWritableDatabase(DB_KEY);
	}

	private void write(final int what, final Handler handler, final Runnable job) {
		DbQueue.getDbQueueInstance().add(new Runnable() {
			@Override
			public void run() {
				job.run();
				if (handler != null) {
					handler.sendEmptyMessage(what);
				}
			}
		});
	}

	/** Loads the group names of the stored groups for the message screens. */
	public void initIM(final int what, final Handler handler) {
		for (YuntxGroupInfo group : getGroupAndDiscusList()) {
			YuntxImUtil.groupNameHashmap.put(group.getGroupid(), group.getName());
		}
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
				YuntxGroupInfo old = getGroupByGroupId(info.getGroupid());
				String updatetime = "-1".equals(info.getUpdatetime()) && old != null ? old.getUpdatetime() : info.getUpdatetime();
				if (old == null) {
					db.execSQL("INSERT INTO " + YuntxDbHelper.TABLE_IM_GROUP
							+ " (groupid, isdiscuss, name, permission, owner, declared, count, isnodisturb, rename, grouptodo, createtime, updatetime)"
							+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { info.getGroupid(), info.getIsdiscuss(), info.getName(), info.getPermission(),
									info.getOwner(), info.getDeclared(), info.getCount(), info.getIsnodisturb(),
									info.getRename(), info.getGrouptodo(), "" + System.currentTimeMillis(), updatetime });
				} else {
					db.execSQL("UPDATE " + YuntxDbHelper.TABLE_IM_GROUP
							+ " SET isdiscuss = ?, name = ?, owner = ?, declared = ?, isnodisturb = ?, rename = ?, grouptodo = ?, updatetime = ?"
							+ (info.getCount() > 0 ? ", count = " + info.getCount() : "") + " WHERE groupid = ?",
							new Object[] { info.getIsdiscuss(), info.getName(), info.getOwner(), info.getDeclared(),
									info.getIsnodisturb(), info.getRename(), info.getGrouptodo(), updatetime, info.getGroupid() });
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
				db.execSQL("DELETE FROM " + YuntxDbHelper.TABLE_IM_NOTICE + " WHERE sessionid = ? AND isgroup = 1", new Object[] { groupId });
			}
		});
	}

	/** Deletes the conversations of the groups that are not in the list. */
	public void deleteGroupNoticesExcept(final String[] groupIds, int what, Handler handler) {
		write(what, handler, new Runnable() {
			@Override
			public void run() {
				List<String> keep = java.util.Arrays.asList(groupIds);
				SQLiteDatabase db = db();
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
				db().execSQL("UPDATE " + YuntxDbHelper.TABLE_IM_NOTICE + " SET sessionname = (SELECT name FROM "
						+ YuntxDbHelper.TABLE_IM_GROUP + " g WHERE g.groupid = sessionid) WHERE isgroup = 1 AND EXISTS (SELECT 1 FROM "
						+ YuntxDbHelper.TABLE_IM_GROUP + " g WHERE g.groupid = sessionid)");
			}
		});
	}

	/** Stores a group member unless it is stored already. */
	public void saveGroupPersion(final YuntxGroupPersionInfo info, int what, Handler handler) {
		write(what, handler, new Runnable() {
			@Override
			public void run() {
				db().execSQL("INSERT INTO " + YuntxDbHelper.TABLE_IM_GROUP_USER + " (groupid, imaccount) SELECT ?, ?"
						+ " WHERE NOT EXISTS (SELECT 1 FROM " + YuntxDbHelper.TABLE_IM_GROUP_USER + " WHERE groupid = ? AND imaccount = ?)",
						new Object[] { info.getGroupid(), info.getImaccount(), info.getGroupid(), info.getImaccount() });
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
				db().execSQL("UPDATE " + YuntxDbHelper.TABLE_IM_NOTICE + " SET sessionname = ? WHERE sessionid = ? AND privatemsg = ?",
						new Object[] { notice.getSessionname(), notice.getSessionid(), privatemsg });
			}
		});
	}

	/** The conversation with this session id (privatemsg 0 public, 1 private), or null. */
	public YuntxNoticeMsg getSessionNoticeById(String sessionId, int privatemsg) {
		List<YuntxNoticeMsg> list = readNotices("SELECT sessionid, sessionname, isgroup FROM " + YuntxDbHelper.TABLE_IM_NOTICE
				+ " WHERE sessionid = ? AND privatemsg = ?", new String[] { sessionId, "" + privatemsg });
		return list.isEmpty() ? null : list.get(0);
	}

	/** The conversations, latest first. */
	public List<YuntxNoticeMsg> searchNearestNotice() {
		return readNotices("SELECT sessionid, sessionname, isgroup FROM " + YuntxDbHelper.TABLE_IM_NOTICE
				+ " ORDER BY sticktype DESC, CAST(ordertime AS INTEGER) DESC", null);
	}

	private List<YuntxNoticeMsg> readNotices(String sql, String[] args) {
		List<YuntxNoticeMsg> list = new ArrayList<YuntxNoticeMsg>();
		Cursor c = db().rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				YuntxNoticeMsg notice = new YuntxNoticeMsg();
				notice.setSessionid(c.getString(0));
				notice.setSessionname(c.getString(1));
				notice.setIsgroup(c.getInt(2));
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
		return readGroups("IFNULL(isdiscuss,'') != ?", new String[] { YuntxGroupInfo.FHISDISCUSS });
	}

	public YuntxGroupInfo getGroupByGroupId(String groupId) {
		List<YuntxGroupInfo> list = readGroups("groupid = ?", new String[] { groupId });
		return list.isEmpty() ? null : list.get(0);
	}

	private List<YuntxGroupInfo> readGroups(String where, String[] args) {
		List<YuntxGroupInfo> list = new ArrayList<YuntxGroupInfo>();
		Cursor c = db().rawQuery("SELECT groupid, name, declared, grouptodo, owner, count, isnodisturb, isdiscuss, rename,"
				+ " permission, createtime, updatetime FROM " + YuntxDbHelper.TABLE_IM_GROUP
				+ (where == null ? "" : " WHERE " + where) + " ORDER BY _id", args);
		try {
			while (c.moveToNext()) {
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
				String now = "" + System.currentTimeMillis();
				db.execSQL("INSERT INTO " + YuntxDbHelper.TABLE_IM_GROUP_HIS_MS
						+ " (messageid, sessionid, timestamp, messagebodytype, messagestate, text, isread) VALUES (?,?,?,?,?,?,?)",
						new Object[] { "tip" + now, groupId, now, 10, 2, text, 1 });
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
}

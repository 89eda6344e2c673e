/*
 * Keeps work-circle data in an SQLCipher database through WorkGroupDbHelper: people by user,
 * followed and recommended circles with their saved order, and the latest articles. Every method
 * opens the database through db(), which rebuilds the helper whenever the database name changes.
 * All methods synchronize on the one instance, so reads and writes never interleave. Circle and
 * article lists are replaced whole, with each table cleared inside a transaction, while people are
 * upserted row by row.
 */
package com.welmerex.mos.workgroup.database;

import android.content.ContentValues;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The work circle's local store (WorkGroupDbHelper's tables, one file per account and ecid):
 * people, the followed circles in their order, the recommended circles and the latest articles.
 */
public class WorkGroupDB {

	/**
	 * Passed to WorkGroupDbHelper as the schema version when the helper is created.
	 */
	private static final int DB_VERSION = 6;
	private static final String DB_KEY = "";

	private static WorkGroupDB instance;
	private WorkGroupDbHelper helper;
	private String dbName;

	public static synchronized WorkGroupDB getInstance() {
		if (instance == null) {
			instance = new WorkGroupDB();
		}
		return instance;
	}

	private synchronized SQLiteDatabase db() {
		String name = WorkGroupDbHelper.getEcryptoDbName();
		// The name is asked from WorkGroupDbHelper on every call, so after an account change the
		// next call opens that account's file; otherwise the existing helper is reused.
		if (helper == null || !name.equals(dbName)) {
			helper = new WorkGroupDbHelper(Global.getInstance().getContext(), name, null, DB_VERSION);
			dbName = name;
		}
		return helper.getWritableDatabase(DB_KEY);
	}

	public synchronized void insertPersoninfos(ArrayList<WorkGroupPersoninfo> list) {
		SQLiteDatabase db = db();
		for (WorkGroupPersoninfo p : list) {
			// Rows without a userid are skipped. The rest go through replace, so a row that
			// clashes with a stored one on a unique key overwrites it instead of failing; each row
			// is written on its own, with no transaction.
			if (p.userid == null) {
				continue;
			}
			ContentValues cv = new ContentValues();
			cv.put(WorkGroupDbHelper.TABLE_WG_GROUP_PERSON_TABLE_COL_USERID, p.userid);
			cv.put(WorkGroupDbHelper.TABLE_WG_GROUP_PERSON_TABLE_COL_NAME, p.name);
			cv.put(WorkGroupDbHelper.TABLE_WG_GROUP_PERSON_TABLE_COL_JIANPIN, p.jianpin);
			cv.put(WorkGroupDbHelper.TABLE_WG_GROUP_PERSON_TABLE_COL_PINYIN, p.pinyin);
			cv.put(WorkGroupDbHelper.TABLE_WG_GROUP_PERSON_TABLE_COL_PHOTO, p.photo);
			cv.put(WorkGroupDbHelper.TABLE_WG_GROUP_PERSON_TABLE_COL_NICKNAME, p.nickName);
			db.replace(WorkGroupDbHelper.TABLE_WG_GROUP_PERSON_TABLE, null, cv);
		}
	}

	public synchronized List<WorkGroupPersoninfo> getPersoninfos() {
		List<WorkGroupPersoninfo> list = new ArrayList<WorkGroupPersoninfo>();
		// The column order here fixes the getString indexes below.
		Cursor c = db().rawQuery("SELECT userid, name, jianpin, pinyin, photo, nickname FROM "
				+ WorkGroupDbHelper.TABLE_WG_GROUP_PERSON_TABLE, null);
		try {
			while (c.moveToNext()) {
				WorkGroupPersoninfo p = new WorkGroupPersoninfo();
				p.userid = c.getString(0);
				p.name = c.getString(1);
				p.jianpin = c.getString(2);
				p.pinyin = c.getString(3);
				p.photo = c.getString(4);
				p.nickName = c.getString(5);
				list.add(p);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Replaces the followed circles (recommend false) or the recommended ones, keeping the order. */
	public synchronized void insertWorkGroupinfos(List<WorkGroupinfo> list, boolean recommend) {
		String table = recommend ? WorkGroupDbHelper.TABLE_WG_GROUP_RECOMMEND : WorkGroupDbHelper.TABLE_WG_GROUP_TABLE;
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// The clear runs inside the transaction, so a failure midway leaves the old rows:
			// endTransaction without setTransactionSuccessful rolls everything back.
			db.delete(table, null, null);
			int sequ = 0;
			for (WorkGroupinfo g : list) {
				ContentValues cv = new ContentValues();
				cv.put(WorkGroupDbHelper.TABLE_WG_GROUP_TABLE_COL_ID, g.id);
				cv.put(WorkGroupDbHelper.TABLE_WG_GROUP_TABLE_COL_NAME, g.name);
				cv.put(WorkGroupDbHelper.TABLE_WG_GROUP_TABLE_COL_TYPE, g.type);
				cv.put(WorkGroupDbHelper.TABLE_WG_GROUP_TABLE_COL_REMARKS, g.remarks);
				cv.put(WorkGroupDbHelper.TABLE_WG_GROUP_TABLE_COL_COVER, g.cover);
				cv.put(WorkGroupDbHelper.TABLE_WG_GROUP_TABLE_COL_CREATOR, g.creator);
				cv.put(WorkGroupDbHelper.TABLE_WG_GROUP_TABLE_COL_ADMINISTRATOR, g.getAdministrator().userid);
				// sequ records each circle's list position as 0, 1, 2 and so on, and
				// getWorkGroupinfos orders by it to return the list as saved.
				cv.put(WorkGroupDbHelper.TABLE_WG_GROUP_TABLE_COL_SEQU, sequ++);
				cv.put(WorkGroupDbHelper.TABLE_WG_GROUP_TABLE_COL_PRIVACYOPTIONS, g.privacyoptions);
				if (recommend) {
					// followed is written only for recommended circles; rows in the followed table
					// get no value for it.
					cv.put(WorkGroupDbHelper.TABLE_WG_GROUP_TABLE_COL_FOLLOWED, g.followed);
				}
				db.replace(table, null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized ArrayList<WorkGroupinfo> getWorkGroupinfos(boolean recommend) {
		String table = recommend ? WorkGroupDbHelper.TABLE_WG_GROUP_RECOMMEND : WorkGroupDbHelper.TABLE_WG_GROUP_TABLE;
		ArrayList<WorkGroupinfo> list = new ArrayList<WorkGroupinfo>();
		Cursor c = db().rawQuery("SELECT id, name, type, remarks, cover, creator, administrator, privacyoptions"
				+ (recommend ? ", followed" : "") + " FROM " + table + " ORDER BY sequ", null);
		try {
			while (c.moveToNext()) {
				WorkGroupinfo g = new WorkGroupinfo();
				g.id = c.getString(0);
				g.name = c.getString(1);
				g.type = c.getString(2);
				g.remarks = c.getString(3);
				g.cover = c.getString(4);
				g.creator = c.getString(5);
				g.setAdministrator(c.getString(6));
				g.privacyoptions = c.getString(7);
				// Circles from the followed table are marked "1" without a stored value.
				g.followed = recommend ? c.getString(8) : "1";
				list.add(g);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Replaces the stored latest articles (shown before the network answers). */
	public synchronized void insertGroupArticleinfos(List<WorkGroupArticleinfo> list) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			db.delete(WorkGroupDbHelper.TABLE_WG_GROUP_ARTICLE_TABLE, null, null);
			for (WorkGroupArticleinfo a : list) {
				ContentValues cv = new ContentValues();
				// A null group id is stored as an empty string.
				cv.put("groupid", a.groupId == null ? "" : a.groupId);
				cv.put("groupname", a.groupName);
				cv.put("id", a.id);
				cv.put("top", a.top);
				cv.put("author_id", a.getAuthor_id().userid);
				cv.put("isfav", a.isfav);
				cv.put("type", a.type);
				cv.put("subject", a.subject);
				cv.put("content", a.content);
				// Image URLs are joined with newlines into one column, so [a.jpg, b.jpg] becomes
				// "a.jpg\nb.jpg"; getGroupArticleinfos splits them back apart.
				cv.put("images", join(a.urlslist));
				cv.put("location", a.location);
				cv.put("mars", a.mars);
				cv.put("snapshot", a.snapshot);
				cv.put("video", a.video);
				cv.put("pt", a.pt);
				cv.put("reply", a.reply);
				cv.put("likes", a.likes);
				cv.put("liked", a.liked);
				cv.put("reply_options", a.reply_options);
				cv.put("articleprivacyoptions", a.articlePrivacyOptions);
				db.replace(WorkGroupDbHelper.TABLE_WG_GROUP_ARTICLE_TABLE, null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized ArrayList<WorkGroupArticleinfo> getGroupArticleinfos() {
		ArrayList<WorkGroupArticleinfo> list = new ArrayList<WorkGroupArticleinfo>();
		Cursor c = db().rawQuery("SELECT groupid, groupname, id, top, author_id, isfav, type, subject, content, images,"
				+ " location, mars, snapshot, video, pt, reply, likes, liked, reply_options, articleprivacyoptions FROM "
				+ WorkGroupDbHelper.TABLE_WG_GROUP_ARTICLE_TABLE + " ORDER BY rowid", null);
		try {
			while (c.moveToNext()) {
				WorkGroupArticleinfo a = new WorkGroupArticleinfo();
				a.groupId = c.getString(0);
				a.groupName = c.getString(1);
				a.id = c.getString(2);
				a.top = c.getString(3);
				a.setAuthor_id(c.getString(4));
				a.isfav = c.getString(5);
				a.type = c.getString(6);
				a.subject = c.getString(7);
				a.content = c.getString(8);
				String images = c.getString(9);
				// A null or empty column adds nothing to urlslist; without this check, splitting
				// "" would add one empty entry.
				if (images != null && images.length() > 0) {
					for (String url : images.split("\n")) {
						a.urlslist.add(url);
					}
				}
				a.location = c.getString(10);
				a.mars = c.getString(11);
				a.snapshot = c.getString(12);
				a.video = c.getString(13);
				a.pt = c.getString(14);
				a.reply = c.getString(15);
				a.likes = c.getString(16);
				a.liked = c.getString(17);
				a.reply_options = c.getString(18);
				a.articlePrivacyOptions = c.getString(19);
				list.add(a);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * No separator goes before the first item, and an empty list gives "".
	 */
	private static String join(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(s);
		}
		return sb.toString();
	}
}

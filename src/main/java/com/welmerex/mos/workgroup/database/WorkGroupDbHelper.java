/*
 * Defines and maintains the schema of an SQLCipher database that caches work group data: people,
 * groups, recommended groups, articles, article drafts, hot articles, replies, messages and
 * message recipients. Table and column names are public constants so other code can build queries
 * with the same identifiers that onCreate uses to build the tables. onUpgrade first reruns
 * onCreate so missing tables appear, then adds columns introduced by each schema version through
 * addColumn, which skips any column already present. getEcryptoDbName builds a file name per
 * account and ecid, and the two path overrides place that file under a data/db directory beneath
 * the app's file root, creating the directory when absent.
 */
package com.welmerex.mos.workgroup.database;

import android.content.Context;
import android.database.Cursor;

import com.welmerex.db.SDCardSQLiteOpenHelper;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.util.FileUtils;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The superclass receives only the name, cursor factory and version, so the Context is kept here
 * for the path overrides, which need it to find the file root.
 */
public class WorkGroupDbHelper extends SDCardSQLiteOpenHelper {

	private final static String TAG = WorkGroupDbHelper.class.getSimpleName();

	/**
	 * Person table; userid is its primary key, so each user can have only one row.
	 */
	public final static String TABLE_WG_GROUP_PERSON_TABLE = "wg_group_userinfo";
	public final static String TABLE_WG_GROUP_PERSON_TABLE_COL_USERID = "userid";
	public final static String TABLE_WG_GROUP_PERSON_TABLE_COL_NAME = "name";
	public final static String TABLE_WG_GROUP_PERSON_TABLE_COL_JIANPIN = "jianpin";
	public final static String TABLE_WG_GROUP_PERSON_TABLE_COL_PINYIN = "pinyin";
	public final static String TABLE_WG_GROUP_PERSON_TABLE_COL_PHOTO = "photo";
	public final static String TABLE_WG_GROUP_PERSON_TABLE_COL_NICKNAME = "nickname";
	/**
	 * 兴趣圈
	 */
	public final static String TABLE_WG_GROUP_TABLE = "wg_group";
	/**
	 * Columns shared by wg_group and wg_recommend, since onCreate builds both tables from these
	 * same constants.
	 */
	public final static String TABLE_WG_GROUP_TABLE_COL_ID = "id";
	public final static String TABLE_WG_GROUP_TABLE_COL_NAME = "name";
	public final static String TABLE_WG_GROUP_TABLE_COL_TYPE = "type";
	public final static String TABLE_WG_GROUP_TABLE_COL_REMARKS = "remarks";
	public final static String TABLE_WG_GROUP_TABLE_COL_COVER = "cover";
	public final static String TABLE_WG_GROUP_TABLE_COL_CREATOR = "creator";
	public final static String TABLE_WG_GROUP_TABLE_COL_ADMINISTRATOR = "administrator";
	public final static String TABLE_WG_GROUP_TABLE_COL_SEQU = "sequ";
	public final static String TABLE_WG_GROUP_TABLE_COL_PRIVACYOPTIONS = "privacyoptions";
	/**
	 * Only the wg_recommend table declares this column; wg_group is created without it and no
	 * upgrade step adds it there.
	 */
	public final static String TABLE_WG_GROUP_TABLE_COL_FOLLOWED = "followed";

	/**
	 * 推荐兴趣圈
	 */
	public final static String TABLE_WG_GROUP_RECOMMEND = "wg_recommend";

	/**
	 * 精选话题表
	 */
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE = "wg_group_article";
	/**
	 * These column constants are reused for wg_group_article, the draft table and the hot article
	 * table, so renaming one changes all three schemas at once.
	 */
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPID = "groupid";
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPNAME = "groupname";
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE_COL_ID = "id";
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE_COL_TOP = "top";
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE_COL_AUTHOR_ID = "author_id";
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE_COL_ADMINISTRATOR = "administrator";
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE_COL_ISFAV = "isfav";
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE_COL_TYPE = "type";
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE_COL_SUBJECT = "subject";
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE_COL_CONTENT = "content";
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE_COL_IMAGES = "images";
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE_COL_LOCATION = "location";
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE_COL_GPS = "gps";
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE_COL_MARS = "mars";
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE_COL_SNAPSHOT = "snapshot";
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE_COL_VIDEO = "video";
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE_COL_PT = "pt";
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE_COL_REPLY = "reply";
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE_COL_LIKES = "likes";
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE_COL_LIKED = "liked";
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE_COL_REPLY_OPTIONS = "reply_options";
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE_COL_ATTACHMENTS = "attachments";
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPPRIVACYOPTIONS = "groupprivacyoptions";
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE_COL_ARTICLEPRIVACYOPTIONS = "articleprivacyoptions";
	/**
	 * Only wg_group_article has this column, in onCreate and in the version 6 upgrade; the hot
	 * article and draft tables lack it.
	 */
	public final static String TABLE_WG_GROUP_ARTICLE_TABLE_COL_VIDEODURATION = "videoDuration";
	
	/**
	 * 精选话题图片
	 */
	public final static String TABLE_WG_GROUP_ARTICLE_IMAGE_TABLE = "wg_group_article_image";

	/**
	 * 精选话题草稿箱表
	 */
	public final static String TABLE_WG_GROUP_ARTICLE_DRAF_TABLE = "wg_group_article_draf";
	/**
	 * Columns that only the draft table declares; the two info columns were added to older
	 * databases in the version 5 upgrade.
	 */
	public final static String TABLE_WG_GROUP_ARTICLE_DRAF_TABLE_COL_FOLLOWIDS = "followids";
	public final static String TABLE_WG_GROUP_ARTICLE_DRAF_TABLE_COL_FOLLOWDEPIDS = "followdepids";
	public final static String TABLE_WG_GROUP_ARTICLE_DRAF_TABLE_COL_FOLLOWSINFO = "followsinfo";
	public final static String TABLE_WG_GROUP_ARTICLE_DRAF_TABLE_COL_FOLLOWDEPSINFO = "followdepsinfo";

	/**
	 * 精选话题评论表
	 */
	public final static String TABLE_WG_GROUP_ARTICLE_REPLY_TABLE = "wg_group_article_reply";
	/**
	 * Reply rows are keyed by the pair of id and articleid, so the same reply id may appear under
	 * different articles.
	 */
	public final static String TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_ID = "id";
	public final static String TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_ARTICLEID = "articleid";
	public final static String TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_RUID = "ruid";
	public final static String TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_OUID = "ouid";
	public final static String TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_C = "c";
	public final static String TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_NICKNAMEREPLY = "nicknamereply";
	public final static String TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_ORIGINALNICKNAMEREPLY = "originalnicknamereply";

	/**
	 * 热门话题表
	 */
	public final static String TABLE_WG_GROUP_HOTARTICLE_TABLE = "wg_group_hotarticle";

	/**
	 * 工作圈消息表
	 */
	public final static String TABLE_WG_GROUP_MESSAGE_TABLE = "wg_group_message";
	public final static String TABLE_WG_GROUP_MESSAGE_TABLE_COL_ID = "id";
	public final static String TABLE_WG_GROUP_MESSAGE_TABLE_COL_MSGTYPE = "msgtype";
	public final static String TABLE_WG_GROUP_MESSAGE_TABLE_COL_SUBTYPE = "subtype";
	/**
	 * The stored column name is wgfrom, not from; FROM is an SQL keyword, so an unquoted column
	 * named from would break plain SQL.
	 */
	public final static String TABLE_WG_GROUP_MESSAGE_TABLE_COL_FROM = "wgfrom";
	public final static String TABLE_WG_GROUP_MESSAGE_TABLE_COL_FROMNICKNAMEUSER = "fromnicknameuser";
	public final static String TABLE_WG_GROUP_MESSAGE_TABLE_COL_TITLE = "title";
	public final static String TABLE_WG_GROUP_MESSAGE_TABLE_COL_PAYLOAD = "payload";
	public final static String TABLE_WG_GROUP_MESSAGE_TABLE_COL_OCCURTIME = "occurtime";
	public final static String TABLE_WG_GROUP_MESSAGE_TABLE_COL_FROMTS = "fromts";
	public final static String TABLE_WG_GROUP_MESSAGE_TABLE_COL_ISOPTION = "isoption";

	/**
	 * 工作圈消息接收人表
	 */
	public final static String TABLE_WG_GROUP_MESSAGE_USERID_TABLE = "wg_group_message_userid";
	/**
	 * Recipient rows link a message id to a user id; the table has no primary key, so the same
	 * pair can be inserted more than once.
	 */
	public final static String TABLE_WG_GROUP_MESSAGE_USERID_TABLE_COL_MID = "mid";
	public final static String TABLE_WG_GROUP_MESSAGE_USERID_TABLE_COL_USERID = "userid";

	/**
	 * Read by getDatabasePath and getprivateDatabasePath to resolve the file root.
	 */
	private Context context;

	/**
	 * Fixed suffix of the database file name; getEcryptoDbName prefixes it with the account and
	 * ecid.
	 */
	public static final String ECRYPTODATABASE_NAME = "wg_group_ecrypto.db";

	/**
	 * The context is not passed to the superclass constructor and is stored for later use by the
	 * path methods.
	 */
	public WorkGroupDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(name, factory, version);
		this.context = context;
	}

	/**
	 * Every statement uses CREATE TABLE IF NOT EXISTS, so onUpgrade can call this on an existing
	 * database and only the missing tables are created. Square brackets quote each identifier.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Person table; nickname appears here and is also added by the version 5 upgrade for
		// databases created before that version.
		db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_WG_GROUP_PERSON_TABLE + "](\n"
				+ "[" + TABLE_WG_GROUP_PERSON_TABLE_COL_USERID + "] text PRIMARY KEY UNIQUE NOT NULL\n"
				+ ",[" + TABLE_WG_GROUP_PERSON_TABLE_COL_NAME + "] text\n"
				+ ",[" + TABLE_WG_GROUP_PERSON_TABLE_COL_JIANPIN + "] text\n"
				+ ",[" + TABLE_WG_GROUP_PERSON_TABLE_COL_PINYIN + "] text\n"
				+ ",[" + TABLE_WG_GROUP_PERSON_TABLE_COL_PHOTO + "] text\n"
				+ ",[" + TABLE_WG_GROUP_PERSON_TABLE_COL_NICKNAME + "] text\n"
				+ ");");

		// Group table with an integer sequ column and every other column as text; it has no
		// followed column.
		db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_WG_GROUP_TABLE + "](\n" + "[" + TABLE_WG_GROUP_TABLE_COL_ID
				+ "] text PRIMARY KEY UNIQUE NOT NULL\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_NAME + "] text\n"
				+ ",[" + TABLE_WG_GROUP_TABLE_COL_TYPE + "] text NULL\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_REMARKS
				+ "] text\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_COVER + "] text\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_CREATOR
				+ "] text\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_ADMINISTRATOR + "] text\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_SEQU
				+ "] int\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_PRIVACYOPTIONS + "] text\n" + ");");

		// Same columns as wg_group plus followed, built from the same constants.
		db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_WG_GROUP_RECOMMEND + "](\n" + "[" + TABLE_WG_GROUP_TABLE_COL_ID
				+ "] text PRIMARY KEY UNIQUE NOT NULL\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_NAME + "] text\n"
				+ ",[" + TABLE_WG_GROUP_TABLE_COL_TYPE + "] text NULL\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_REMARKS
				+ "] text\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_COVER + "] text\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_CREATOR
				+ "] text\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_ADMINISTRATOR + "] text\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_SEQU
				+ "] int\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_PRIVACYOPTIONS + "] text\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_FOLLOWED
				+ "] text\n" + ");");

		// The primary key is the pair (groupid, id), so one article id can be cached under several
		// groups, but inserting the same pair twice violates the key.
		db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_WG_GROUP_ARTICLE_TABLE + "](\n" + "[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPID
				+ "] text NOT NULL\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPNAME + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ID + "] text NOT NULL\n"
				+ ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_TOP + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_AUTHOR_ID
				+ "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ADMINISTRATOR + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ISFAV
				+ "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_TYPE + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_SUBJECT
				+ "] ntext\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_CONTENT + "] ntext\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_IMAGES
				+ "] ntext\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_LOCATION + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_GPS
				+ "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_MARS + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_SNAPSHOT
				+ "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_VIDEO + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_PT
				+ "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_REPLY + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_LIKES
				+ "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_LIKED + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_REPLY_OPTIONS
				+ "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ATTACHMENTS + "] ntext\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPPRIVACYOPTIONS
				+ "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ARTICLEPRIVACYOPTIONS + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_VIDEODURATION
				+ "] text\n" + ", PRIMARY KEY(" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPID + "," + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ID + ")   \n" + ") ;");

		// In drafts the id column is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns draft
		// ids itself. groupid may be null here. The table has no isfav, reply, likes or liked
		// columns but adds the follow columns.
		db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_WG_GROUP_ARTICLE_DRAF_TABLE + "](\n" + "[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPID
				+ "] text \n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPNAME + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ID + "] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT\n"
				+ ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_TOP + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_AUTHOR_ID + "] text\n"
				+ ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ADMINISTRATOR + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_TYPE + "] text\n"
				+ ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_SUBJECT + "] ntext\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_CONTENT + "] ntext\n"
				+ ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_IMAGES + "] ntext\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_LOCATION + "] text\n"
				+ ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_GPS + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_MARS + "] text\n"
				+ ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_SNAPSHOT + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_VIDEO + "] text\n"
				+ ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_PT + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_DRAF_TABLE_COL_FOLLOWIDS + "] text\n"
				+ ",[" + TABLE_WG_GROUP_ARTICLE_DRAF_TABLE_COL_FOLLOWDEPIDS + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_REPLY_OPTIONS + "] text\n"
				+ ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ATTACHMENTS + "] ntext\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPPRIVACYOPTIONS + "] text\n"
				+ ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ARTICLEPRIVACYOPTIONS + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_DRAF_TABLE_COL_FOLLOWSINFO
				+ "] ntext\n" + ",[" + TABLE_WG_GROUP_ARTICLE_DRAF_TABLE_COL_FOLLOWDEPSINFO + "] ntext\n" + ") ;");

		// Hot articles use the article column layout and the same (groupid, id) key, without
		// videoDuration.
		db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_WG_GROUP_HOTARTICLE_TABLE + "](\n" + "[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPID + "] text NOT NULL\n"
				+ ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPNAME + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ID + "] text NOT NULL\n"
				+ ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_TOP + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_AUTHOR_ID + "] text\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_ADMINISTRATOR + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ISFAV + "] text\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_TYPE + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_SUBJECT + "] ntext\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_CONTENT + "] ntext\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_IMAGES + "] ntext\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_LOCATION + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_GPS + "] text\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_MARS + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_SNAPSHOT + "] text\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_VIDEO + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_PT + "] text\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_REPLY + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_LIKES + "] text\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_LIKED + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_REPLY_OPTIONS + "] text\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_ATTACHMENTS + "] ntext\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPPRIVACYOPTIONS + "] text\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_ARTICLEPRIVACYOPTIONS + "] text\n" + ", PRIMARY KEY(" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPID + ","
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_ID + ")   \n" + ") ;");

		// The composite key (id, articleid) lets replies from different articles share an id.
		db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_WG_GROUP_ARTICLE_REPLY_TABLE + "](\n" + "[" + TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_ID
				+ "] text NOT NULL\n" + ",[" + TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_ARTICLEID + "] text NOT NULL\n" + ",[" + TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_RUID
				+ "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_OUID + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_C + "] ntext\n"
				+ ",[" + TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_NICKNAMEREPLY + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_ORIGINALNICKNAMEREPLY + "] text\n"
				+ ", Primary Key(" + TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_ID + "," + TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_ARTICLEID + ")   \n" + ") ;");

		    // Message table keyed by id alone; payload is the only ntext column.
		    db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_WG_GROUP_MESSAGE_TABLE + "](\n" + "[" + TABLE_WG_GROUP_MESSAGE_TABLE_COL_ID
                + "] text PRIMARY KEY UNIQUE NOT NULL\n" + ",[" + TABLE_WG_GROUP_MESSAGE_TABLE_COL_MSGTYPE + "] text \n"
                + ",[" + TABLE_WG_GROUP_MESSAGE_TABLE_COL_SUBTYPE + "] text \n" + ",[" + TABLE_WG_GROUP_MESSAGE_TABLE_COL_FROM
                + "] text \n" + ",[" + TABLE_WG_GROUP_MESSAGE_TABLE_COL_TITLE + "] text \n"
                + ",[" + TABLE_WG_GROUP_MESSAGE_TABLE_COL_PAYLOAD + "] ntext \n" + ",[" + TABLE_WG_GROUP_MESSAGE_TABLE_COL_OCCURTIME
                + "] text \n" + ",[" + TABLE_WG_GROUP_MESSAGE_TABLE_COL_FROMTS + "] text \n"
                + ",[" + TABLE_WG_GROUP_MESSAGE_TABLE_COL_ISOPTION + "] text \n" + ",[" + TABLE_WG_GROUP_MESSAGE_TABLE_COL_FROMNICKNAMEUSER + "] text \n"
                + ") ;");

		// Both columns are NOT NULL but form no key, so duplicate recipient pairs are allowed.
		db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_WG_GROUP_MESSAGE_USERID_TABLE + "](\n" + "[" + TABLE_WG_GROUP_MESSAGE_USERID_TABLE_COL_USERID
				+ "] text NOT NULL\n" + ",[" + TABLE_WG_GROUP_MESSAGE_USERID_TABLE_COL_MID + "] text NOT NULL\n" + ");");

	}

	/**
	 * Handles any jump between versions by running every step whose threshold is above oldVersion;
	 * newVersion is not read.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Running onCreate first means a table missing from the old file is created with the full
		// current schema, and the addColumn calls below then find its columns and skip them.
		this.onCreate(db);
		// The blocks are cumulative and not exclusive. For example, upgrading from version 3 skips
		// the blocks for versions below 2 and 3, then runs the blocks for versions below 4, 5 and
		// 6.
		if (oldVersion < 2) {
			addColumn(db, "wg_group_hotarticle", TABLE_WG_GROUP_ARTICLE_TABLE_COL_CONTENT, "ntext");
			addColumn(db, "wg_group_article_draf", TABLE_WG_GROUP_ARTICLE_TABLE_COL_CONTENT, "ntext");
			addColumn(db, "wg_group_article", TABLE_WG_GROUP_ARTICLE_TABLE_COL_CONTENT, "ntext");
		}
		if (oldVersion < 3) {
			// This adds the column as ntext while onCreate declares it as text. In SQLite, any
			// declared type containing TEXT gets text affinity, so both behave the same.
			addColumn(db, "wg_group_hotarticle", TABLE_WG_GROUP_ARTICLE_TABLE_COL_REPLY_OPTIONS, "ntext");
			addColumn(db, "wg_group_article_draf", TABLE_WG_GROUP_ARTICLE_TABLE_COL_REPLY_OPTIONS, "ntext");
			addColumn(db, "wg_group_article", TABLE_WG_GROUP_ARTICLE_TABLE_COL_REPLY_OPTIONS, "ntext");
		}
		if (oldVersion < 4) {
			addColumn(db, "wg_group_hotarticle", TABLE_WG_GROUP_ARTICLE_TABLE_COL_ATTACHMENTS, "ntext");
			addColumn(db, "wg_group_article_draf", TABLE_WG_GROUP_ARTICLE_TABLE_COL_ATTACHMENTS, "ntext");
			addColumn(db, "wg_group_article", TABLE_WG_GROUP_ARTICLE_TABLE_COL_ATTACHMENTS, "ntext");
		}
		// Adds the nickname, privacy and follow-info columns across seven tables for databases
		// older than version 5.
		if (oldVersion < 5) {
			addColumn(db, "wg_group_userinfo", TABLE_WG_GROUP_PERSON_TABLE_COL_NICKNAME, "text");
			addColumn(db, "wg_group", TABLE_WG_GROUP_TABLE_COL_PRIVACYOPTIONS, "text");
			addColumn(db, "wg_group_hotarticle", TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPPRIVACYOPTIONS, "text");
			addColumn(db, "wg_group_hotarticle", TABLE_WG_GROUP_ARTICLE_TABLE_COL_ARTICLEPRIVACYOPTIONS, "text");
			addColumn(db, "wg_group_article_draf", TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPPRIVACYOPTIONS, "text");
			addColumn(db, "wg_group_article_draf", TABLE_WG_GROUP_ARTICLE_TABLE_COL_ARTICLEPRIVACYOPTIONS, "text");
			addColumn(db, "wg_group_article_draf", TABLE_WG_GROUP_ARTICLE_DRAF_TABLE_COL_FOLLOWSINFO, "ntext");
			addColumn(db, "wg_group_article_draf", TABLE_WG_GROUP_ARTICLE_DRAF_TABLE_COL_FOLLOWDEPSINFO, "ntext");
			addColumn(db, "wg_group_article", TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPPRIVACYOPTIONS, "text");
			addColumn(db, "wg_group_article", TABLE_WG_GROUP_ARTICLE_TABLE_COL_ARTICLEPRIVACYOPTIONS, "text");
			addColumn(db, "wg_group_article_reply", TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_NICKNAMEREPLY, "text");
			addColumn(db, "wg_group_article_reply", TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_ORIGINALNICKNAMEREPLY, "text");
			addColumn(db, "wg_group_message", TABLE_WG_GROUP_MESSAGE_TABLE_COL_FROMNICKNAMEUSER, "text");
		}
		// Only the article table receives videoDuration.
		if (oldVersion < 6) {
			addColumn(db, "wg_group_article", TABLE_WG_GROUP_ARTICLE_TABLE_COL_VIDEODURATION, "text");
		}
	}

	/**
	 * Adds a column only when the table lacks it, so running an upgrade step again, or running it
	 * after onCreate has built the column, raises no duplicate-column error.
	 */
	private static void addColumn(SQLiteDatabase db, String table, String column, String type) {
		Cursor cursor = db.rawQuery("PRAGMA table_info([" + table + "])", null);
		try {
			while (cursor.moveToNext()) {
				// Matching ignores case because SQLite column names are case-insensitive. For
				// example, an existing videoduration column matches videoDuration, and the method
				// returns without altering the table.
				if (column.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("name")))) {
					return;
				}
			}
		} finally {
			// The cursor is closed in finally, so the early return inside the loop still releases
			// it.
			cursor.close();
		}
		// Reached only when no row matched. The table name goes in unquoted, the column name in
		// single quotes, and the type is appended as given.
		db.execSQL("alter table " + table + " add column '" + column + "' " + type + ";");
	}

	/**
	 * Builds account + "_" + ecid + "_" + the suffix. For example, account a1 with ecid e9 gives
	 * a1_e9_wg_group_ecrypto.db, so each account and ecid pair gets its own file. A null
	 * PersonInfo or OaSetInfo throws NullPointerException, and a null account or ecid becomes the
	 * text null in the name.
	 */
	public static String getEcryptoDbName() {
		PersonInfo personInfo = Global.getInstance().getPersonInfo();
		OaSetInfo settinfo = Global.getInstance().getSettinfo();
		String DATABASE_NAME = personInfo.getAccount() + "_" + settinfo.getEcid() + "_" + WorkGroupDbHelper.ECRYPTODATABASE_NAME;
		return DATABASE_NAME;
	}

	@Override
	public File getDatabasePath(String name) {

		// No separator is inserted between the root path and data/db, so the returned root must
		// end with one for the directory to sit inside it.
		String dbDirPath = AppConstant.getFileRootPath(context) + "data/db";
		// Creating a File object does not touch the disk, so building it before the directory
		// check has no effect on the file system.
		File file = new File(dbDirPath + "/" + name);
		File dbDir = new File(dbDirPath);
		// The directory is created only when absent, using the context held by Global rather than
		// the stored field; the same File is returned whether or not creation succeeds.
		if (!dbDir.exists()) {
			FileUtils.createDir(dbDir.getAbsolutePath(), Global.getInstance().getContext());
		}
		return file;
	}

	/**
	 * Follows the same steps as getDatabasePath; it differs only in passing true as the second
	 * argument to getFileRootPath, so it can resolve to a different root directory.
	 */
	@Override
	public File getprivateDatabasePath(String name) {

		// The same trailing-separator requirement holds for the root returned by this overload
		// before data/db is appended.
		String dbDirPath = AppConstant.getFileRootPath(context, true) + "data/db";
		File file = new File(dbDirPath + "/" + name);
		File dbDir = new File(dbDirPath);
		// As in getDatabasePath, the directory is created only when it is missing, and the file
		// path is returned regardless.
		if (!dbDir.exists()) {
			FileUtils.createDir(dbDir.getAbsolutePath(), Global.getInstance().getContext());
		}
		return file;
	}

}

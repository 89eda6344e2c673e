/*
 * Defines the schema of the per-user IM database: contacts, groups, group members, group puzzle
 * images, the notice list, and five message tables that share one column layout. onCreate creates
 * every table only if it is absent, and onUpgrade adds columns to older files before calling
 * onCreate to supply any tables still missing. getDbName and getEcryptoDbName build the file name
 * from the signed-in account and enterprise id, so each account and enterprise pair gets its own
 * file. The two path overrides put that file in a data/db folder under the app's file root.
 */
package com.welmerex.im.imdb;

import android.content.Context;

import com.welmerex.Logger.ImLogUtil;
import com.welmerex.db.SDCardSQLiteOpenHelper;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.util.FileUtils;

import java.io.File;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * IM聊天相关表
 */
public class YuntxDbHelper extends SDCardSQLiteOpenHelper {
	private final static String TAG = YuntxDbHelper.class.getSimpleName();

	// 联系人表
	public static final String TABLE_IM_USER = "im_contact";

	// 群组用户表
	public static final String TABLE_IM_GROUP_USER = "im_group_user";
	
	// 群组拼图表
	public static final String TABLE_IM_PUZZLE = "im_group_puzzle";

	// 群组信息表
	public static final String TABLE_IM_GROUP = "im_group";

	// 历史聊天单人消息表
	public static final String TABLE_IM_PERSON_HIS_MS = "im_person_his_ms";

	// 历史聊天群组消息表
	public static final String TABLE_IM_GROUP_HIS_MS = "im_group_his_ms";

	// 通知消息表
	public static final String TABLE_IM_NOTICE = "im_notcie_ms";

	// 离线消息表
	public static final String TABLE_IM_OFFLINEMESSAGE = "im_offline_message";

	// 单人私密消息表
	public static final String TABLE_IM_PERSON_PRIVATE_MS = "im_person_private_ms";

	// 群组私密消息表
	public static final String TABLE_IM_GROUP_PRIVATE_MS = "im_group_private_ms";

	/**
	 * Used only to find the file root in the two path overrides; folder creation there uses
	 * Global's context instead.
	 */
	private Context context;

	/**
	 * Stores the context before any path lookup needs it; the name is usually taken from getDbName
	 * or getEcryptoDbName.
	 */
	public YuntxDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(name, factory, version);
		this.context = context;

	}

	/**
	 * The five message tables (person history, group history, offline, person private, group
	 * private) share one column list; a new column must be added to each of them here and by a
	 * matching ALTER in onUpgrade, or older files will lack it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// im群组成员表
		db.execSQL("CREATE TABLE IF NOT EXISTS  ["
				+ YuntxDbHelper.TABLE_IM_GROUP_USER + "]  ("
				+ "[_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, "
				+ "[groupid] TEXT, " + "[imaccount] TEXT);");

		// Group puzzle table: one row per group member, with a bitmap column kept as TEXT.
		db.execSQL("CREATE TABLE IF NOT EXISTS  ["
				+ YuntxDbHelper.TABLE_IM_PUZZLE + "]  ("
				+ "[_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, "
				+ "[groupid] TEXT, " + "[imaccount] TEXT," + "[bitmap] TEXT);");

		// im群组信息表
		db.execSQL("CREATE TABLE IF NOT EXISTS  ["
				+ YuntxDbHelper.TABLE_IM_GROUP + "]  ("
				+ "[_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, "
				+ "[groupid] TEXT, " + "[isdiscuss] TEXT, " + "[name] TEXT, "
				+ "[type] INTEGER, " + "[permission] INTEGER, "
				+ "[owner] TEXT, " + "[declared] TEXT, " + "[count] INTEGER,"
				+ "[isnodisturb] INTEGER, " + "[rename] INTEGER, "
				+ "[grouptodo] TEXT, " + "[createtime] TEXT, "
				+ "[updatetime] TEXT);");

		// im历史聊天单人消息表
		db.execSQL("CREATE TABLE IF NOT EXISTS  ["
				+ YuntxDbHelper.TABLE_IM_PERSON_HIS_MS + "]  ("
				+ "[_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, "
				+ "[messageid] TEXT, " + "[sessionid] TEXT, "
				+ "[sessionname] TEXT, " + "[_from] TEXT, "
				+ "[sendername] TEXT, " + "[_to] TEXT, " + "[timestamp] TEXT, "
				+ "[messagebodytype] INTEGER, " + "[messagestate] INTEGER, "
				+ "[text] TEXT, " + "[filename] TEXT, "
				+ "[filelength] TEXT, " + "[localpath] TEXT, "
				+ "[remotepath] TEXT, " + "[mediadownloadstatus] TEXT, "
				+ "[progress] REAL, " + "[duration] TEXT, " + "[isplay] INTEGER, "
				+ "[isread] INTEGER, " + "[isServerRead] INTEGER, "
				+ "[thumbnaildownloadstatus] INTEGER, "
				+ "[thumbnaillocalpath] TEXT, "
				+ "[thumbnailremotepath] TEXT, " + "[otherisread] INTEGER, "
				+ "[otherreadtime] TEXT, " + "[fileisread] INTEGER, "
				+ "[privatemsg] INTEGER DEFAULT 0, "
				+ "[isencrypt] INTEGER DEFAULT 0, "
				+ "[issavecloud] INTEGER DEFAULT 0, "
				+ "[loadedsize] INTEGER DEFAULT 0, "
				+ "[terminaltype] INTEGER DEFAULT 2, "
				+ "[decrypterr] INTEGER DEFAULT 0, "
				+ "[encryptcontent] TEXT, " + "[userdata] TEXT);");


		// im历史聊天群组消息表
		db.execSQL("CREATE TABLE IF NOT EXISTS  ["
				+ YuntxDbHelper.TABLE_IM_GROUP_HIS_MS + "]  ("
				+ "[_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, "
				+ "[messageid] TEXT, " + "[sessionid] TEXT, "
				+ "[sessionname] TEXT, " + "[_from] TEXT,"
				+ "[sendername] TEXT, " + "[_to] TEXT, " + "[timestamp] TEXT,"
				+ "[messagebodytype] INTEGER, " + "[messagestate] INTEGER, "
				+ "[text] TEXT, " + "[filename] TEXT, "
				+ "[filelength] TEXT, " + "[localpath] TEXT, "
				+ "[remotepath] TEXT, " + "[mediadownloadstatus] TEXT, "
				+ "[progress] REAL, " + "[duration] TEXT, " + "[isplay] INTEGER, "
				+ "[isread] INTEGER, " + "[isServerRead] INTEGER, "
				+ "[thumbnaildownloadstatus] INTEGER, "
				+ "[thumbnaillocalpath] TEXT, "
				+ "[thumbnailremotepath] TEXT, " + "[otherisread] INTEGER, "
				+ "[otherreadtime] TEXT, " + "[fileisread] INTEGER, "
				+ "[privatemsg] INTEGER DEFAULT 0, "
				+ "[isencrypt] INTEGER DEFAULT 0, "
				+ "[issavecloud] INTEGER DEFAULT 0, "
				+ "[loadedsize] INTEGER DEFAULT 0, "
				+ "[terminaltype] INTEGER DEFAULT 2, "
				+ "[decrypterr] INTEGER DEFAULT 0, "
				+ "[encryptcontent] TEXT, " + "[userdata] TEXT);");


		// imt通知表
		db.execSQL("CREATE TABLE IF NOT EXISTS  ["
				+ YuntxDbHelper.TABLE_IM_NOTICE + "]  ("
				+ "[_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, "
				+ "[sessionid] TEXT, " + "[messageid] TEXT, "
				+ "[sessionname] TEXT, " + "[_from] TEXT, "
				+ "[sendername] TEXT, " + "[isgroup] INTEGER, "
				+ "[isnodisturb] INTEGER," + "[messagebodytype] INTEGER, "
				+ "[messagestate] INTEGER, " + "[text] TEXT, "
				+ "[draft] TEXT, " + "[ordertime] TEXT, " + "[timestamp] TEXT, "
				+ "[privatemsg] INTEGER DEFAULT 0, "
				+ "[sticktype] INTEGER DEFAULT 0, "
				+ "[unreadcount] INTEGER);");

		// imt联系人表
		db.execSQL("CREATE TABLE IF NOT EXISTS  ["
				+ YuntxDbHelper.TABLE_IM_USER + "]  ("
				+ "[_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, "
				+ "[imaccount] TEXT, " + "[memberid] TEXT, "
				+ "[username] TEXT, " + "[displayname] TEXT, "
				+ "[photo] TEXT, " + "[jianpin] TEXT);");

		// im离线消息表
		db.execSQL("CREATE TABLE IF NOT EXISTS  ["
				+ YuntxDbHelper.TABLE_IM_OFFLINEMESSAGE + "]  ("
				+ "[_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, "
				+ "[messageid] TEXT, " + "[sessionid] TEXT, "
				+ "[sessionname] TEXT, " + "[_from] TEXT, "
				+ "[sendername] TEXT, " + "[_to] TEXT, " + "[timestamp] TEXT, "
				+ "[messagebodytype] INTEGER, " + "[messagestate] INTEGER, "
				+ "[text] TEXT, " + "[filename] TEXT, "
				+ "[filelength] TEXT, " + "[localpath] TEXT, "
				+ "[remotepath] TEXT, " + "[mediadownloadstatus] TEXT, "
				+ "[progress] REAL, " + "[duration] TEXT, " + "[isplay] INTEGER, "
				+ "[isread] INTEGER, " + "[isServerRead] INTEGER, "
				+ "[thumbnaildownloadstatus] INTEGER, "
				+ "[thumbnaillocalpath] TEXT, "
				+ "[thumbnailremotepath] TEXT, " + "[otherisread] INTEGER, "
				+ "[otherreadtime] TEXT, " + "[fileisread] INTEGER, "
				+ "[privatemsg] INTEGER DEFAULT 0, "
				+ "[isencrypt] INTEGER DEFAULT 0, "
				+ "[issavecloud] INTEGER DEFAULT 0, "
				+ "[loadedsize] INTEGER DEFAULT 0, "
				+ "[terminaltype] INTEGER DEFAULT 2, "
				+ "[decrypterr] INTEGER DEFAULT 0, "
				+ "[encryptcontent] TEXT, " + "[userdata] TEXT);");

		// im单人私密消息表
		db.execSQL("CREATE TABLE IF NOT EXISTS  ["
				+ YuntxDbHelper.TABLE_IM_PERSON_PRIVATE_MS + "]  ("
				+ "[_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, "
				+ "[messageid] TEXT, " + "[sessionid] TEXT, "
				+ "[sessionname] TEXT, " + "[_from] TEXT, "
				+ "[sendername] TEXT, " + "[_to] TEXT, " + "[timestamp] TEXT, "
				+ "[messagebodytype] INTEGER, " + "[messagestate] INTEGER, "
				+ "[text] TEXT, " + "[filename] TEXT, "
				+ "[filelength] TEXT, " + "[localpath] TEXT, "
				+ "[remotepath] TEXT, " + "[mediadownloadstatus] TEXT, "
				+ "[progress] REAL, " + "[duration] TEXT, " + "[isplay] INTEGER, "
				+ "[isread] INTEGER, " + "[isServerRead] INTEGER, "
				+ "[thumbnaildownloadstatus] INTEGER, "
				+ "[thumbnaillocalpath] TEXT, "
				+ "[thumbnailremotepath] TEXT, " + "[otherisread] INTEGER, "
				+ "[otherreadtime] TEXT, " + "[fileisread] INTEGER, "
				+ "[privatemsg] INTEGER DEFAULT 0, "
				+ "[isencrypt] INTEGER DEFAULT 0, "
				+ "[issavecloud] INTEGER DEFAULT 0, "
				+ "[loadedsize] INTEGER DEFAULT 0, "
				+ "[terminaltype] INTEGER DEFAULT 2, "
				+ "[decrypterr] INTEGER DEFAULT 0, "
				+ "[encryptcontent] TEXT, " + "[userdata] TEXT);");

		// im群组私密消息表
		db.execSQL("CREATE TABLE IF NOT EXISTS  ["
				+ YuntxDbHelper.TABLE_IM_GROUP_PRIVATE_MS + "]  ("
				+ "[_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, "
				+ "[messageid] TEXT, " + "[sessionid] TEXT, "
				+ "[sessionname] TEXT, " + "[_from] TEXT,"
				+ "[sendername] TEXT, " + "[_to] TEXT, " + "[timestamp] TEXT,"
				+ "[messagebodytype] INTEGER, " + "[messagestate] INTEGER, "
				+ "[text] TEXT, " + "[filename] TEXT, "
				+ "[filelength] TEXT, " + "[localpath] TEXT, "
				+ "[remotepath] TEXT, " + "[mediadownloadstatus] TEXT, "
				+ "[progress] REAL, " + "[duration] TEXT, " + "[isplay] INTEGER, "
				+ "[isread] INTEGER, " + "[isServerRead] INTEGER, "
				+ "[thumbnaildownloadstatus] INTEGER, "
				+ "[thumbnaillocalpath] TEXT, "
				+ "[thumbnailremotepath] TEXT, " + "[otherisread] INTEGER, "
				+ "[otherreadtime] TEXT, " + "[fileisread] INTEGER, "
				+ "[privatemsg] INTEGER DEFAULT 0, "
				+ "[isencrypt] INTEGER DEFAULT 0, "
				+ "[issavecloud] INTEGER DEFAULT 0, "
				+ "[loadedsize] INTEGER DEFAULT 0, "
				+ "[terminaltype] INTEGER DEFAULT 2, "
				+ "[decrypterr] INTEGER DEFAULT 0, "
				+ "[encryptcontent] TEXT, " + "[userdata] TEXT);");

	}

	/**
	 * Steps run cumulatively: each block applies to every oldVersion at or below its bound.
	 * Upgrading from 12 runs the blocks for 12, 13 and 14, in that order; upgrading from 2 runs
	 * all of them. Because SQLite cannot add a column that already exists, each ALTER must run at
	 * most once per file, which the bounds ensure.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Removes three tables that onCreate no longer creates; plain DROP TABLE is used, so those
		// tables must exist in files at version 2 or below.
		if (oldVersion <= 2) {
			db.execSQL("drop table im_notice;");
			db.execSQL("drop table im_historymessage;");
			db.execSQL("drop table im_fileinfos;");
		}
		if(oldVersion <=  3){
			db.execSQL("alter table im_group add column 'isdiscuss' text;");	
		}
		if(oldVersion <=  7){
			db.execSQL("alter table im_group add column 'grouptodo' text;");
			db.execSQL("alter table im_person_his_ms add column 'otherisread' integer;");
			db.execSQL("alter table im_group_his_ms add column 'otherisread' integer;");
			db.execSQL("alter table im_offline_message add column 'otherisread' integer;");
			db.execSQL("alter table im_person_his_ms add column 'fileisread' integer;");
			db.execSQL("alter table im_group_his_ms add column 'fileisread' integer;");
			db.execSQL("alter table im_offline_message add column 'fileisread' integer;");
		}
		if(oldVersion <=  8){
			db.execSQL("alter table im_person_his_ms add column 'isServerRead' integer;");
			db.execSQL("alter table im_group_his_ms add column 'isServerRead' integer;");
			db.execSQL("alter table im_offline_message add column 'isServerRead' integer;");
		}
		if(oldVersion <=  9){
			db.execSQL("alter table im_person_his_ms add column 'privatemsg' integer DEFAULT 0;");
			db.execSQL("alter table im_group_his_ms add column 'privatemsg' integer DEFAULT 0;");
			db.execSQL("alter table im_offline_message add column 'privatemsg' integer DEFAULT 0;");
			db.execSQL("alter table im_notcie_ms add column 'privatemsg' integer DEFAULT 0;");
			db.execSQL("alter table im_person_his_ms add column 'isencrypt' integer DEFAULT 0;");
			db.execSQL("alter table im_group_his_ms add column 'isencrypt' integer DEFAULT 0;");
			db.execSQL("alter table im_offline_message add column 'isencrypt' integer DEFAULT 0;");
			db.execSQL("alter table im_notcie_ms add column 'isencrypt' integer DEFAULT 0;");
			db.execSQL("alter table im_person_his_ms add column 'otherreadtime' text;");
			db.execSQL("alter table im_group_his_ms add column 'otherreadtime' text;");
			db.execSQL("alter table im_offline_message add column 'otherreadtime' text;");
		}
		if(oldVersion <=  10){
			db.execSQL("alter table im_person_his_ms add column 'issavecloud' integer DEFAULT 0;");
			db.execSQL("alter table im_group_his_ms add column 'issavecloud' integer DEFAULT 0;");
			db.execSQL("alter table im_offline_message add column 'issavecloud' integer DEFAULT 0;");
		}
		// Together with the inner check this runs only when oldVersion is exactly 11.
		if(oldVersion <=  11){
			if(oldVersion >= 11){
				// 私密消息表缺少issavecloud字段时才补加
				Cursor c = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[]{"im_person_private_ms", "%issavecloud%"});
				// Empty branch: the column is present, so nothing is added.
				if(null != c && c.moveToFirst()){
					
				}else{
					db.execSQL("alter table im_person_private_ms add column 'issavecloud' integer DEFAULT 0;");
				}
				Cursor c2 = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[]{"im_group_private_ms", "%issavecloud%"});
				if(null != c2 && c2.moveToFirst()){
					
				}else{
					db.execSQL("alter table im_group_private_ms add column 'issavecloud' integer DEFAULT 0;");
				}
			}
		}
		// sticktype is added here as TEXT defaulting to '0', while onCreate declares it INTEGER
		// defaulting to 0; code reading it from both kinds of file must handle either.
		if(oldVersion <=  12){
			//批量加下载大小、置顶类型等字段
			db.execSQL("alter table im_notcie_ms add column 'sticktype' text DEFAULT '0';");
			db.execSQL("alter table im_person_his_ms add column 'loadedsize' integer DEFAULT 0;");
			db.execSQL("alter table im_group_his_ms add column 'loadedsize' integer DEFAULT 0;");
			db.execSQL("alter table im_offline_message add column 'loadedsize' integer DEFAULT 0;");
			// The private tables are altered only when oldVersion is at least 11. For lower
			// versions they are left to the final onCreate call, which creates any missing table
			// with every column, so altering them here would add columns twice.
			if (oldVersion >= 11) {
				db.execSQL("alter table im_person_private_ms add column 'loadedsize' integer DEFAULT 0;");
				db.execSQL("alter table im_group_private_ms add column 'loadedsize' integer DEFAULT 0;");
			}
		}
		if(oldVersion <=  13){
			db.execSQL("alter table im_person_his_ms add column 'decrypterr' integer DEFAULT 0;");
			db.execSQL("alter table im_group_his_ms add column 'decrypterr' integer DEFAULT 0;");
			db.execSQL("alter table im_offline_message add column 'decrypterr' integer DEFAULT 0;");
			if (oldVersion >= 11) {
				db.execSQL("alter table im_person_private_ms add column 'decrypterr' integer DEFAULT 0;");
				db.execSQL("alter table im_group_private_ms add column 'decrypterr' integer DEFAULT 0;");
			}
			db.execSQL("alter table im_person_his_ms add column 'encryptcontent' text;");
			db.execSQL("alter table im_group_his_ms add column 'encryptcontent' text;");
			db.execSQL("alter table im_offline_message add column 'encryptcontent' text;");
			if (oldVersion >= 11) {
				db.execSQL("alter table im_person_private_ms add column 'encryptcontent' text;");
				db.execSQL("alter table im_group_private_ms add column 'encryptcontent' text;");
			}
		}
		if(oldVersion <= 14){
			//rename字段、terminaltype字段
			db.execSQL("alter table im_group add column 'rename' integer DEFAULT 1;");
			db.execSQL("alter table im_person_his_ms add column 'terminaltype' integer DEFAULT 2;");
			db.execSQL("alter table im_group_his_ms add column 'terminaltype' integer DEFAULT 2;");
			db.execSQL("alter table im_offline_message add column 'terminaltype' integer DEFAULT 2;");
			if (oldVersion >= 11) {
				db.execSQL("alter table im_person_private_ms add column 'terminaltype' integer DEFAULT 2;");
				db.execSQL("alter table im_group_private_ms add column 'terminaltype' integer DEFAULT 2;");
			}
		}
		// Runs last so tables absent from the old file, such as the private message tables when
		// oldVersion is below 11, are created with the full current schema; tables already present
		// are left as altered above.
		this.onCreate(db);

	}

	/**
	 * 获取IM数据库名称，按账号和企业号区分db文件
	 * 
	 * @return .db文件名称
	 */
	public static String getDbName() {
		// Reads the account and enterprise id from Global, so both must be loaded before this is
		// called; with account "u1" and ecid "100" the name is "u1_100.db".
		PersonInfo person = Global.getInstance().getPersonInfo();
		OaSetInfo oaSetInfo = Global.getInstance().getSettinfo();
		String DATABASE_NAME = person.getAccount() + "_" + oaSetInfo.getEcid()
				+ ".db";

		return DATABASE_NAME;
	}
	
	/**
	 * Same naming as getDbName with an "_ecrypto" suffix, for example "u1_100_ecrypto.db", and
	 * logs the result; because the names differ, the two files never overlap.
	 */
	public static String getEcryptoDbName() {
		PersonInfo person = Global.getInstance().getPersonInfo();
		OaSetInfo oaSetInfo = Global.getInstance().getSettinfo();
		String DATABASE_NAME = person.getAccount() + "_" + oaSetInfo.getEcid()
				+ "_ecrypto.db";
		ImLogUtil.getInstance().getLogger().d("yuntxDbHelper db name："+DATABASE_NAME);
		return DATABASE_NAME;
	}
	
	/**
	 * Resolves the file as the file root plus "data/db/" plus name, creating the folder if it does
	 * not exist; the File is returned whether or not creation succeeded.
	 */
	@Override
	public File getDatabasePath(String name) {
		String dbDirPath = AppConstant.getFileRootPath(context)
				+ "data/db";
		File dbPath = new File(dbDirPath + "/" + name);
		File dir = new File(dbDirPath);
		if (!dir.exists()) {
			FileUtils.createDir(
					dir.getAbsolutePath(), Global.getInstance()
							.getContext());
		}
		return dbPath;
	}
	
	/**
	 * Same as getDatabasePath except that getFileRootPath gets true as a second argument, which
	 * can point to a different root folder.
	 */
	@Override
	public File getprivateDatabasePath(String name) {
		String dbDirPath = AppConstant.getFileRootPath(context,
				true) + "data/db";
		File dbPath = new File(dbDirPath + "/" + name);
		File dir = new File(dbDirPath);
		if (!dir.exists()) {
			FileUtils.createDir(
					dir.getAbsolutePath(), Global.getInstance()
							.getContext());
		}
		return dbPath;
	}
	
}

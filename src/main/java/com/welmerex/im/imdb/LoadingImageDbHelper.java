/*
 * Defines the schema and file location of an SQLCipher database holding welcome-page and
 * loading-page image records. onCreate builds both tables only if they are absent; onUpgrade
 * rebuilds loading_img alone. Both path overrides resolve the database file inside a data/db
 * folder under the app's file root, creating that folder on demand.
 */
package com.welmerex.im.imdb;

import android.content.Context;

import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.db.SDCardSQLiteOpenHelper;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.util.FileUtils;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 欢迎页历史数据架构
 */
public class LoadingImageDbHelper extends SDCardSQLiteOpenHelper {

	// 欢迎页图片表
	public static final String TABLE_WELCOME_IMG = "welcome_img";
	// 启动页图片表
	public static final String TABLE_LOADING_IMG = "loading_img";

	/**
	 * WHERE fragment for loading_img rows whose imageType is 0.
	 */
	public static final String SELECT_IMAGETYPE_DEFAULT = " imageType = 0 ";

	/**
	 * WHERE fragment for loading_img rows whose imageType is 1.
	 */
	public static final String SELECT_IMAGETYPE_FESTIVAL = " imageType = 1";

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	private Context context;

	public LoadingImageDbHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(name, factory, version);
	}

	/**
	 * Builds the path from Global's context rather than the context field, so it works even if
	 * setContext was never called.
	 */
	@Override
	public File getDatabasePath(String name) {
		String dbDirPath = AppConstant
				.getFileRootPath(Global.getInstance().getContext()) + "data/db";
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
	 * Same layout as getDatabasePath, but passes true to getFileRootPath, which may give a
	 * different root folder.
	 */
	@Override
	public File getprivateDatabasePath(String name) {
		String dbDirPath = AppConstant.getFileRootPath(
				Global.getInstance().getContext(), true) + "data/db";
		File dbPath = new File(dbDirPath + "/" + name);
		File dir = new File(dbDirPath);
		if (!dir.exists()) {
			FileUtils.createDir(
					dir.getAbsolutePath(), Global.getInstance()
							.getContext());
		}
		return dbPath;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS  ["
				+ LoadingImageDbHelper.TABLE_WELCOME_IMG + "]  ("
				+ "[_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, "
				+ "[imageId] TEXT , " + "[startTime] TEXT,"
				+ "[endTime] TEXT," + "[bitmap] TEXT);");

		// imageId is NOT NULL and unique, so inserting a second row with an existing imageId fails
		// with a constraint error.
		db.execSQL("CREATE TABLE IF NOT EXISTS  ["
				+ LoadingImageDbHelper.TABLE_LOADING_IMG + "]  ("
				+ "[_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, "
				+ "[imageId] TEXT NOT NULL unique, " + "[imageType] INTEGER,"
				+ "[startTime] TEXT," + "[endTime] TEXT,"
				+ "[imagePath] TEXT," + "[flat] TEXT);");

	}

	/**
	 * Drops and recreates only loading_img, discarding its rows; welcome_img and its data survive
	 * because onCreate skips existing tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if EXISTS loading_img");
		Log.e("loading_img", "=======================");
		onCreate(db);
	}

}

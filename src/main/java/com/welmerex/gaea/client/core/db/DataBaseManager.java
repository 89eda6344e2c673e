/*
 * Keeps one system database shared by the view-state, app-data, page-data, image-cache,
 * view-cache, cache and sync managers, plus a map of per-application database handles keyed by
 * appid. All opening happens while the object is built. On first run, when the system database
 * file is missing, it removes legacy files, creates the managers' tables and then loads them. On
 * later runs it upgrades the page-data tables and loads. It then tries to register a handle for
 * each application from CommonUtils.loadAppList, and one shared instance is created lazily by
 * either static accessor and cleared by release.
 */
package com.welmerex.gaea.client.core.db;

import android.content.Context;

import com.welmerex.gaea.client.data.AppDataManager;
import com.welmerex.gaea.client.data.CacheManager;
import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.view.data.PageDataManager;
import com.welmerex.gaea.client.html.view.ImageCache;
import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.FileHelper;
import com.welmerex.gaea.client.util.Logger;
import com.welmerex.gaea.client.view.ViewStateManager;
import com.welmerex.gaea.client.view.ViewCacheManager;
import com.welmerex.gaea.client.data.DataSyncManager;
import com.welmerex.gaea.client.core.data.Database;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本地数据库管理
 */
public class DataBaseManager {
	/** 数据库目录 */
	public static String dbDirectory = "sys:data/db";

    /** 系统数据库数据文件名 */
    public static String systemDbName = "system.db3";

	/**
	 * Shared instance, set by the first getInstance or getOrCreateInstance call and reset to null
	 * by release, so the next accessor call builds a fresh manager and reopens everything.
	 */
	private static DataBaseManager instance = null;
	
	/** 应用数据库对象 <String, Database> */
	private HashMap databases;

	/** 系统数据库对象 */
	private Database mainDatabase;

	/**
	 * 构造函数
	 * @param context
	 */
	public DataBaseManager(Context context) {
		// Opening and loading happen inside the constructor, so every new instance repeats them,
		// including first-run setup if the system file is still missing.
		initialize(context);
	}

	/**
	 * 加载
	 * @param context
	 * @return
	 */
	public static DataBaseManager getInstance(Context context) {
		// Lazily creates the manager; the context is only used on that first call, and later calls
		// ignore it and return the same object.
		if (instance == null) {
			instance = new DataBaseManager(context);
		}
		return instance;
	}

	/**
	 * 创建
	 * @param context
	 * @return
	 */
	public static DataBaseManager getOrCreateInstance(Context context) {
		// Same lazy creation as getInstance, returning the same shared object.
		if (instance == null) {
			instance = new DataBaseManager(context);
		}
		return instance;
	}

	/**
	 *   删除旧的数据库文件和缓存目录
	 */
	private void deleteLegacyFiles(){
		 // Only the three file deletions feed this flag; the directory removals below are not
		 // checked.
		 boolean bDeleteResult = true;
		 File tmpFile = null;
		 String tmpFilePath = CommonUtils.toRealPath("sys:\\data\\db\\downloadInfo.db");
		 tmpFile = new File(tmpFilePath);
		 
		 if(tmpFile.exists()){
			 
			 boolean bTmpRet = tmpFile.delete();
			 if(!bTmpRet){
				 bDeleteResult = false;
			 }
		 }
		 
		 tmpFilePath = CommonUtils.toRealPath("sys:\\data\\db\\openedcache.db");
		 tmpFile = new File(tmpFilePath);
		 
		 if(tmpFile.exists()){
			 
			 boolean bTmpRet = tmpFile.delete();
			 if(!bTmpRet){
				 bDeleteResult = false;
			 }
		 }
		 
		 tmpFilePath = CommonUtils.toRealPath("sys:\\data\\db\\previewInfo.db");
		 tmpFile = new File(tmpFilePath);
		 
		 if(tmpFile.exists()){
			 
			 boolean bTmpRet = tmpFile.delete();
			 if(!bTmpRet){
				 bDeleteResult = false;
			 }
		 }
		 
		 tmpFilePath = CommonUtils.toRealPath("sys:\\data\\downloadcache\\");
		 tmpFile = new File(tmpFilePath);
		 
		 if(tmpFile.exists())
		 {
			 // Cache directories are removed together with their contents through
			 // FileHelper.deleteDirectory.
			 FileHelper.deleteDirectory(tmpFile);
		 }
		 
		 tmpFilePath = CommonUtils.toRealPath("sys:\\data\\openedcache\\");
		 tmpFile = new File(tmpFilePath);
		 
		 if(tmpFile.exists())
		 {
			 FileHelper.deleteDirectory(tmpFile);
		 }
		 
		 tmpFilePath = CommonUtils.toRealPath("sys:\\data\\previewcache\\");
		 tmpFile = new File(tmpFilePath);
		 
		 if(tmpFile.exists())
		 {
			 FileHelper.deleteDirectory(tmpFile);
		 }
		 
		 // One log line covers any number of failed file deletions.
		 if(!bDeleteResult){
			 Logger.logError("DataBaseManager", "Can not delete DB file!");
		 }
	}
	/**
	 * 初始化
	 * @param context
	 */
	private void initialize(Context context) {
		// Both objects must exist before openDatabases, which opens mainDatabase and fills
		// databases.
		mainDatabase = new Database();
		databases = new HashMap();
		openDatabases(context);
	}

	/**
	 * 打开应用数据库
	 * @param context
	 */
	private void openDatabases(Context context) {
		// 如果系统数据库不存在
        String systemDbFileName = AppConfig.getRootPath() + "data/db/"+systemDbName;
        // Whether this file exists under the root path decides between first-run setup and normal
        // startup.
        File systemDbFile = new File(systemDbFileName);
        if (!systemDbFile.exists()) {
			
			// Legacy files are removed only on first run, before the new system database is
			// created.
			deleteLegacyFiles();
			
            // If the system database cannot be opened here the method returns at once, so no
            // manager is loaded and no application database is registered.
            if(!mainDatabase.open(systemDbName, true, "", "", "")){
                return;
            }
            // 初始化
            ViewStateManager.getInstance(mainDatabase).createTables(context);
            AppDataManager.getInstance(mainDatabase).createTables(context);
            PageDataManager.getInstance(mainDatabase).createTables(context);
            ImageCache.getInstance(mainDatabase).init(context);

            // Every createTables and the ImageCache init run before any load, so the loads on
            // first run read freshly created tables.
            ViewCacheManager.getInstance(mainDatabase).load();
            ViewStateManager.getInstance(mainDatabase).load();
            AppDataManager.getInstance(mainDatabase).load();
            PageDataManager.getInstance(mainDatabase).load();
            ImageCache.getInstance(mainDatabase).load();
            CacheManager.getInstance(mainDatabase).load();
            DataSyncManager.getInstance(mainDatabase).load();
        } else {
			this.mainDatabase.open(systemDbName, true, "", "", "");
			// 初始化
			ImageCache.getInstance(this.mainDatabase).init(context);
			ViewStateManager.getInstance(this.mainDatabase).load();
			AppDataManager.getInstance(this.mainDatabase).load();
			// PageDataManager's tables are upgraded only on this branch, and before its load.
			PageDataManager.getInstance(this.mainDatabase).upgradeTables();
			PageDataManager.getInstance(this.mainDatabase).load();
			ImageCache.getInstance(this.mainDatabase).load();
			ViewCacheManager.getInstance(this.mainDatabase).load();
			CacheManager.getInstance(this.mainDatabase).load();
			DataSyncManager.getInstance(this.mainDatabase).load();
		}

		// Runs on both branches: each appid in the app list goes to loadDatabase, which decides
		// whether it is registered.
		ArrayList appList = new ArrayList();
		CommonUtils.loadAppList(appList);
		for (int i = 0; i < appList.size(); ++i) {
			loadDatabase(((AppInfo) appList.get(i)).appId);
		}
	}

	/**
	 * 转数据库文件名
	 * @param appid
	 * @return
	 */
	private String toDbFileName(String appid) {
		// Example: appid demo gives demo.db3.
		StringBuffer filename = new StringBuffer();
		filename.append(appid).append(".db3");
		return filename.toString();
	}

	/**
	 * 获取数据库目录
	 * @param appid
	 * @return
	 */
	private String getDbDir(String appid) {
		// Returns the same virtual directory for every appid; the parameter is not used.
		StringBuffer dir = new StringBuffer();
		dir.append("sys:/data/db");
		return dir.toString();
	}

	/**
	 * 获取数据库
	 * @param appid
	 * @return
	 */
	public Database getDatabase(String appid) {
		// Null appid gives null, as does an appid that was never registered or whose open failed
		// in loadDatabase.
		if (appid == null)
			return null;
		return (Database) this.databases.get(appid);
	}

	/**
	 * 释放
	 */
	public void release() {
		// Only the system database is closed here; the per-app handles in databases are left as
		// they are.
		if (this.mainDatabase != null) {
			this.mainDatabase.close();
			this.mainDatabase = null;
		}
		DataBaseManager.instance = null;
	}

	/**
	 * 是否已经加载
	 * @param database
	 * @return
	 */
	public boolean containsDatabase(Database database) {
		if (this.databases != null) {
			// Reports whether the handle is among the registered per-app values; false if the map
			// was never created.
			return this.databases.containsValue(database);
		} else {
			return false;
		}
	}

	/**
	 * 获取中心数据库
	 * @return
	 */
	public Database getMainDatabase() {
		return this.mainDatabase;
	}

	/**
	 * 关闭数据库
	 * @param appid
	 */
	public void closeDatabase(String appid) {
		// Closes the handle but keeps its entry, so getDatabase still returns it afterwards.
		Database db = (Database) this.databases.get(appid);
		if (db != null) {
			db.close();
		}
	}

	/**
	 * 移除数据库
	 * @param appid
	 */
	public void removeDatabase(String appid) {
		// An appid that is not registered is ignored, so its file is not deleted even if present.
		Database db = (Database) this.databases.get(appid);
		if (db != null) {
			db.close();
			this.databases.remove(appid);
			String dbpath = this.getDatabasePath(appid);
			File dbfile = new File(dbpath);
			if (dbfile.exists()) {
				dbfile.delete();
			}
		}
	}

	/**
	 * 获取路径
	 * @param appid
	 * @return
	 */
	public String getDatabasePath(String appid) {
		StringBuffer filepath = new StringBuffer();
		String dir = this.getDbDir(appid);
		// Example: appid demo gives sys:/data/db, a backslash, then demo.db3, which toAppRealPath
		// then resolves for that app.
		filepath.append(dir).append("\\").append(this.toDbFileName(appid));
		String vpath = CommonUtils.toAppRealPath(appid, filepath.toString());
		return vpath;
	}

	/**
	 * 加载数据库
	 * @param appid
	 */
	public void loadDatabase(String appid) {
		String dbfilename = this.toDbFileName(appid);
		String dir = this.getDbDir(appid);
		StringBuffer filepath = new StringBuffer(50);
		filepath.append(dir).append("\\").append(dbfilename);
		// Builds the same virtual path as getDatabasePath but resolves it with toRealPath rather
		// than toAppRealPath.
		String fpath = CommonUtils.toRealPath(filepath.toString());
		File dbfile = new File(fpath);
		// If the file exists, or the appid is null, empty or the fixed home id (compared ignoring
		// case), no open is attempted; otherwise the database is opened once.
		if ((dbfile.exists())
				|| ((appid == null) || (appid.length() <= 0) || (appid
						.equalsIgnoreCase("home_exmobi@welmerex")))) {
		
			// A handle that has not been opened is registered only for a non-empty appid other
			// than the home id; null, empty and home ids are never registered.
			if ((appid != null) && (appid.length() > 0)
					&& (!appid.equalsIgnoreCase("home_exmobi@welmerex"))) {
				Database db = new Database();
				this.databases.put(appid, db);
			}
		} else {
			Database db = new Database();
			// Registration here depends on open succeeding, and the handle is closed right away,
			// so in both branches the stored handle is not left open.
			boolean succ = db
					.open(dbfilename, true, "", "", appid);
			if (succ) {
				db.close();
				this.databases.put(appid, db);
			}
		}
	}
}

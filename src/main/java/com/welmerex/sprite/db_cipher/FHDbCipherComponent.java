/*
 * Exposes encrypted-database operations to page scripts and forwards each one to a
 * FHSdkDBCipherHelper, keeping one helper per dbName in a static map. Synchronous methods run on
 * the calling thread and return their result directly. Each Asyn variant does its work on a new
 * thread, then posts a Message to mDbHandler; that handler turns the result into 0/-1 or JSON and
 * calls callBack with the callback id carried in arg1. beginTransactionAsyn starts a looper thread
 * and sets isBeginTransactionAsyn, so later executeAsyn, executesAsyn and queryAsyn calls run on
 * that same thread until commitTransactionAsyn or rollbackTransactionAsyn ends it. The transaction
 * calls must therefore come after beginTransactionAsyn, because threadHandler is assigned only
 * there.
 */
package com.welmerex.sprite.db_cipher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.component.singleton.FHSingletonComponent;
import com.welmerex.sprite.sdk.engine.FHApplicationInfo;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.sdk.utils.FHLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Script-facing component; the database state it uses lives in the shared static map, while the
 * transaction flag, semaphore and worker handler belong to each instance.
 */
public class FHDbCipherComponent extends FHSingletonComponent {
	/**
	 * Static, so every component instance and page sees the same helper for a given dbName.
	 * Entries are added by getDataBase and never removed, including after close.
	 */
	private static final HashMap<String, FHSdkDBCipherHelper> cipherDataBaseMap = new HashMap<String, FHSdkDBCipherHelper>();
	/**
	 * Codes 0 to 13 are the "what" values that mDbHandler switches on when it delivers a result to
	 * script.
	 */
	private final static int CIPHER_OPEN_ASYN = 0;
    private final static int CIPHER_IS_OPEN_ASYN = 1;
    private final static int CIPHER_CLOSE_ASYN = 2;
    private final static int CIPHER_TABLE_EXISTS_ASYN = 3;
    private final static int CIPHER_DROP_TABLE_ASYN = 4;
    private final static int CIPHER_GET_TABLE_COLUMNS_ASYN = 5;
    private final static int CIPHER_EXECUTE_ASYN = 6;
    private final static int CIPHER_EXECUTES_ASYN = 7;
    private final static int CIPHER_QUERY_ASYN = 8;
    private final static int CIPHER_BEGIN_TRANSACTION_ASYN = 9;
    private final static int CIPHER_COMMIT_TRANSACTION_ASYN = 10;
    private final static int CIPHER_ROLLBACK_TRANSACTION_ASYN = 11;
    private final static int CIPHER_RE_KEY_ASYN = 12;
    private final static int CIPHER_ENCRYPT_DB_ASYN = 13;
    
    /**
     * Codes 14 to 20 are commands sent to threadHandler on the transaction thread. Its cases
     * answer with the matching code from 0 to 13, so replies go through the same mDbHandler path.
     */
    private final static int CIPHER_TRANSACTION_DROP_TABLE_ASYN = 14;
    private final static int CIPHER_TRANSACTION_EXECUTE_ASYN = 15;
    private final static int CIPHER_TRANSACTION_EXECUTES_ASYN = 16;
    private final static int CIPHER_TRANSACTION_QUERY_ASYN = 17;
    private final static int CIPHER_TRANSACTION_BEGIN_TRANSACTION_ASYN = 18;
    private final static int CIPHER_TRANSACTION_COMMIT_TRANSACTION_ASYN = 19;
    private final static int CIPHER_TRANSACTION_ROLLBACK_TRANSACTION_ASYN = 20;
    /**
     * True from beginTransactionAsyn until mDbHandler handles the commit or rollback reply. While
     * it is set, the async execute, executes and query calls go to threadHandler instead of a
     * fresh thread.
     */
    private boolean isBeginTransactionAsyn =false;
    /**
     * Holds a single permit, so only one async transaction thread at a time can get past its begin
     * step. It is acquired on the transaction thread and released in the commit and rollback
     * cases.
     */
    private Semaphore semaphoreTransaction = new Semaphore(1);
    /**
     * Handler of the current async transaction thread. It stays null until beginTransactionAsyn
     * first runs, and it is reassigned by each later begin.
     */
    Handler threadHandler;
	public FHDbCipherComponent(FHJScriptInstance scriptInstance) {
		super(scriptInstance);
		// Database library setup runs with the application context each time a component is built,
		// before any open call.
		FHSdkDBCipherHelper.initCipherDataBase(scriptInstance.context.getApplicationContext());
	}
	
	private FHSdkDBCipherHelper getDataBase(String dbName){
		// Lazily creates and caches the helper, so this never returns null. Even a lookup for an
		// unknown name, for example from isOpen, registers a new helper that is not yet open.
		FHSdkDBCipherHelper gInstance_ =  cipherDataBaseMap.get(dbName);
		if(gInstance_== null){
			gInstance_ = new FHSdkDBCipherHelper();
			cipherDataBaseMap.put(dbName, gInstance_);
		}
		return gInstance_;
	}
	
	/**
	 * open(option)
	* @param option
	* { 
	* 	string : dbName  数据库的名称
	* 	string : path 数据库的路径
	* 	string : key 密匙
	* 	}
	*/
	@JavaScriptMethod(jsFunctionName = "open")
	public boolean open(String[] params) {
		// Reads dbName, path and key from the first script argument, which is a JSON object.
		JSONObject jsonData = getParamJson(params, 0);
		String name =  FHJsonUtil.getString(jsonData, "dbName");
		String path = FHJsonUtil.getString(jsonData, "path");
		String key = FHJsonUtil.getString(jsonData, "key");
		FHSdkDBCipherHelper gInstance_ = getDataBase(name);
		String dbPath;
		// A blank or whitespace-only path falls back to the app's own "<rootPath>/data/db/"
		// directory.
		if ("".equals(path.trim())) {
			FHApplicationInfo applicationInfo = FHApplicationInfoManager.getInstance().getApplicationInfoByAppId(scriptInstance.context, scriptInstance.pageInstance.getAppID());
			dbPath = applicationInfo.getRootPath() + "/data/db/";
		} else {
			// A trailing slash is added so the helper can append the database file name. For
			// example, "mydb" becomes "mydb/" before it is resolved.
			if (!path.endsWith("/")){
				path=path+"/";
			}
			dbPath = path;
			if(path!=""){
				// Resolves the relative path against the page's current directory and app id to
				// get a device path.
				dbPath = FHFileUtil.getFilePathByBaseDir(path, scriptInstance.pageInstance.mCurrentDirPath, scriptInstance.pageInstance.getAppID(), scriptInstance.context);
			}
		}
		// Returns whatever the helper reports for opening name under dbPath with key, using the
		// application context.
		return gInstance_.open(scriptInstance.pageInstance.activity.getApplicationContext(), name, dbPath, key,scriptInstance.pageInstance.getAppID());
	}
	
	/**
	 * openAsyn(option, cb)
	* @param option
	* { 
	* 	string : dbName  数据库的名称
	* 	string : path 数据库的路径
	* 	string : key 密匙
	* 	}
	 * @param callFunctionId 
	*/
	@JavaScriptMethod(jsFunctionName = "openAsyn")
	public void openAsyn(String[] params) {
		// Works out the path the same way as open, but on the calling thread, so only the helper's
		// open call runs in the background.
		JSONObject jsonData = getParamJson(params, 0);
		final int callFunctionId = getParamInt(params, 1);
		String name =  FHJsonUtil.getString(jsonData, "dbName");
		String path = FHJsonUtil.getString(jsonData, "path");
		String key = FHJsonUtil.getString(jsonData, "key");
		String dbPath;
		if ("".equals(path.trim())) {
			FHApplicationInfo applicationInfo = FHApplicationInfoManager.getInstance().getApplicationInfoByAppId(scriptInstance.context, scriptInstance.pageInstance.getAppID());
			dbPath = applicationInfo.getRootPath() + "/data/db/";
		} else {
			if (!path.endsWith("/")){
				path=path+"/";
			}
			dbPath = path;
			if(dbPath!=""){
				dbPath = FHFileUtil.getFilePathByBaseDir(path, scriptInstance.pageInstance.mCurrentDirPath, scriptInstance.pageInstance.getAppID(), scriptInstance.context);
			}
		}
		final String mDatabaseName = name;
		final String mDbPath = dbPath;
        final String mKey = key;
		final FHSdkDBCipherHelper gInstance_ = getDataBase(name);
		// The helper is looked up and captured before the thread starts, so the worker and later
		// calls share one map entry.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean isOpen=gInstance_.open(scriptInstance.pageInstance.activity.getApplicationContext(), mDatabaseName, mDbPath, mKey,scriptInstance.pageInstance.getAppID());
				Message message = new Message();
                message.what = CIPHER_OPEN_ASYN;
                // Results are sent as 0 for success and -1 for failure, boxed in obj, which is the
                // convention mDbHandler reads for most codes.
                message.obj = isOpen ? 0 : -1;
                message.arg1 = callFunctionId;
                mDbHandler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Uses the no-argument Handler constructor, so it is bound to the Looper of the thread that
	 * builds the component. Script callbacks therefore always run on that thread, whichever worker
	 * produced the result.
	 */
	Handler mDbHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            JSONObject jsonRetObject = new JSONObject();
            int callbackId;
            callbackId = msg.arg1;
            

            // Most cases forward the boxed 0/-1 in obj unchanged. The column and query cases build
            // JSON, and the transaction cases read arg2.
            switch (msg.what) {
            case CIPHER_OPEN_ASYN:
                int  isOpenInt = (Integer) msg.obj;
                callBack(callbackId, isOpenInt);
                break;
            case CIPHER_IS_OPEN_ASYN:
                int isOpenInt1 = (Integer) msg.obj;
                callBack(callbackId, isOpenInt1);
                break;
            case CIPHER_CLOSE_ASYN:
                int closeInt = (Integer) msg.obj;
                callBack(callbackId, closeInt);
                break;
            case CIPHER_TABLE_EXISTS_ASYN:
                int isTableExist = (Integer) msg.obj;
                callBack(callbackId, isTableExist);
                break;
            case CIPHER_DROP_TABLE_ASYN:
                int isdroped = (Integer) msg.obj;
                callBack(callbackId, isdroped);
                break;
            case CIPHER_GET_TABLE_COLUMNS_ASYN:
                // The first array in the list is taken as the column names, so a table with
                // columns id and name yields ["id","name"]. An empty list yields [].
                List<String[]> lists1 = (List<String[]>) msg.obj;
                JSONArray colArrays = new JSONArray(); 
                if (lists1.size() > 0) {
                    String[] titles = lists1.get(0);
                    for (int i = 0; i < titles.length; i++) {
                        String title = titles[i];
                        colArrays.put(title);
                    }
                }
                callBack(callbackId, colArrays);
                break;
            case CIPHER_EXECUTE_ASYN:
                int isExecuteOk = (Integer) msg.obj;
                callBack(callbackId, isExecuteOk);
                break;
            case CIPHER_EXECUTES_ASYN:
                int isExecutesOk = (Integer) msg.obj;
                callBack(callbackId, isExecutesOk);
                break;
            case CIPHER_QUERY_ASYN:
                // The list is read as a header row at index 0 followed by data rows. With a size
                // of 1 or less, meaning a header only or nothing, an empty array is returned.
                List<String[]> lists = (List<String[]>) msg.obj;
                JSONArray jsonArray = new JSONArray();
                
                // Each data row becomes an object keyed by header position. For example, header
                // [id,name] and row [1,"a\nb"] give {"id":"1","name":"ab"}.
                if (lists.size() > 1) {
                    String[] titles = lists.get(0);
                    for (int j = 1; j < lists.size(); j++) {
                        String[] listTmp = lists.get(j);
                        JSONObject itemJson = new JSONObject();
                        for (int i = 0; i < listTmp.length; i++) {
                            String value = listTmp[i];
                            String resultStr = "";
                            if (value != null) {
                                // Unlike the synchronous query, line breaks are removed from
                                // values here and null values become "".
                                resultStr = value.replace("\n", "").replace("\r", "");
                            }
                            FHJsonUtil.putString(itemJson, titles[i], resultStr);
                        }
                        jsonArray.put(itemJson);
                    }
                }
                callBack(callbackId, jsonArray);
                break;
             // For begin, obj carries the database name, so the 0/-1 result travels in arg2.
             case CIPHER_BEGIN_TRANSACTION_ASYN:
                int resultInt = msg.arg2;
                callBack(callbackId, resultInt);
                break;
            case CIPHER_COMMIT_TRANSACTION_ASYN:
                // Clears the routing flag when the commit reply arrives, so async calls made after
                // this go back to using their own threads.
                isBeginTransactionAsyn = false;
                resultInt = msg.arg2;
                callBack(callbackId, resultInt);
                break;
            case CIPHER_ROLLBACK_TRANSACTION_ASYN:
                isBeginTransactionAsyn = false;
                resultInt = msg.arg2;
                callBack(callbackId, resultInt);
                break;
            case CIPHER_RE_KEY_ASYN:
                int isReKey = (Integer) msg.obj;
                callBack(callbackId, isReKey);
                break;
            case CIPHER_ENCRYPT_DB_ASYN:
                int isEncrypt = (Integer) msg.obj;
                callBack(callbackId, isEncrypt);
                break;
            }
        };
    };
	
	/**
	 * reKey(option)
	* @param option
	{
	 "dbName":string  //数据库名称
	 "key":string  //密码
	}
	*/
	@JavaScriptMethod(jsFunctionName = "reKey")
	public boolean reKey(String[] params) {
		// Returns false without calling the helper when key is null or empty. reKeyAsyn has no
		// such check and passes the key through as given.
		boolean resultBoolean=false;
		JSONObject jsonData = getParamJson(params, 0);
		String name = FHJsonUtil.getString(jsonData, "dbName");
		String key = FHJsonUtil.getString(jsonData, "key");
		FHSdkDBCipherHelper gInstance_ = getDataBase(name);
		if (key != null && key.length() > 0) {
			resultBoolean = gInstance_.reKey(key);
		}

		return resultBoolean;
	}
	
	/**
	 * reKeyAsyn(option, cb)
	* @param option
	{
	 "dbName":string  //数据库名称
	 "key":string  //密码
	}
	 * @param callFunctionId 
	*/
	@JavaScriptMethod(jsFunctionName = "reKeyAsyn")
	public void reKeyAsyn(String[] params) {
		JSONObject jsonData = getParamJson(params, 0);
		final int callFunctionId = getParamInt(params, 1);
		String name = FHJsonUtil.getString(jsonData, "dbName");
		String key = FHJsonUtil.getString(jsonData, "key");
		final FHSdkDBCipherHelper gInstance_ = getDataBase(name);
		final String mKey = key;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean isReKey = false;
				// getDataBase never returns null, so this check always passes.
				if (gInstance_ != null) {
					isReKey = gInstance_.reKey(mKey);
				}
				
				Message message = new Message();
                message.what = CIPHER_RE_KEY_ASYN;
                message.obj = isReKey ? 0 : -1;
                message.arg1 = callFunctionId;
                mDbHandler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	* encryptDbAsyn(data, cb)
	 * @param data
	{
	 "originPath":string  //未加密源数据库名称
	 "encryptPath":string  //加密后的数据库名称
	 "key":string  //密码
	}
	 * @param callFunctionId
	*/
	@JavaScriptMethod(jsFunctionName = "encryptDbAsyn")
	public void encryptDbAsyn(String[] params) {
		// Both paths are resolved against the page's current directory, the same way open resolves
		// its path.
		JSONObject jsonData = getParamJson(params, 0);
		final int callFunctionId = getParamInt(params, 1);
		String originPath = FHJsonUtil.getString(jsonData, "originPath");
		String encryptPath = FHJsonUtil.getString(jsonData, "encryptPath");
        String key = FHJsonUtil.getString(jsonData, "key");
        originPath = FHFileUtil.getFilePathByBaseDir(originPath, scriptInstance.pageInstance.mCurrentDirPath, scriptInstance.pageInstance.getAppID(), scriptInstance.context);
        encryptPath = FHFileUtil.getFilePathByBaseDir(encryptPath, scriptInstance.pageInstance.mCurrentDirPath, scriptInstance.pageInstance.getAppID(), scriptInstance.context);
		final String mEncryptPath = encryptPath;
		final String mKey = key;
		// Every call uses the same fixed file name in the app cache directory as its working copy
		// of the source database.
		String tempDbPath = scriptInstance.pageInstance.activity.getApplicationContext().getCacheDir()+"/temp.db";
		final String tempDbPath2 = tempDbPath;
		File tempDbFile = new File(tempDbPath);
		File originFile = new File(originPath);
		// The source is copied on the calling thread before the worker starts, so encryption
		// always reads a complete copy and never the original file.
		FHFileUtil.copyFile(originFile, tempDbFile, scriptInstance.pageInstance.getAppID(), scriptInstance.context);
		new Thread(new Runnable() {
            
            @Override
            public void run() {
                // Encrypts the temporary copy into mEncryptPath with mKey. Its boolean result is
                // returned to script as 0/-1.
                boolean isEncrypted = FHSdkDBCipherHelper.encrypt(scriptInstance.pageInstance.activity.getApplicationContext(), tempDbPath2, mEncryptPath, mKey,scriptInstance.pageInstance.getAppID());
                Message message = new Message();
                message.what = CIPHER_ENCRYPT_DB_ASYN;
                message.obj = isEncrypted ? 0 : -1;
                message.arg1 = callFunctionId;
                mDbHandler.sendMessage(message);
            }
        }).start();
	}
	
	/**
	 * isOpen(option)
	 * @param option
	*/
	@JavaScriptMethod(jsFunctionName = "isOpen")
	public boolean isOpen(String[] params) {
		// Here the argument is a plain dbName string, not a JSON object.
		String dbName = getParamString(params, 0);
		FHSdkDBCipherHelper gInstance_ = getDataBase(dbName);
		// Because getDataBase never returns null, the result is simply the helper's isOpen state.
		return gInstance_!=null ? gInstance_.isOpen() : false;
	}

	/**
	 * isOpenAsyn(option, cb)
	* @param option
	* string : dbName  数据库的名称
	 * @param callFunctionId 
	*/
	@JavaScriptMethod(jsFunctionName = "isOpenAsyn")
	public void isOpenAsyn(String[] params) {
		String dbName = getParamString(params, 0);
		final int callFunctionId = getParamInt(params, 1);
		final FHSdkDBCipherHelper gInstance_ = getDataBase(dbName);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean isOpen = false;
				if(gInstance_ != null){
					isOpen = gInstance_.isOpen();
				}
				
				Message message = new Message();
                message.what = CIPHER_IS_OPEN_ASYN;
                message.obj = isOpen ? 0 : -1;
                message.arg1 = callFunctionId;
                mDbHandler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * close(option)
	 * @param option
	*/
	@JavaScriptMethod(jsFunctionName = "close")
	public boolean close(String[] params) {
		String dbName = getParamString(params, 0);
		FHSdkDBCipherHelper gInstance_ = getDataBase(dbName);
		
		// Calls close only on an open database; an unopened name returns false without touching
		// the helper.
		return isOpen(new String[]{dbName}) ? gInstance_.close() : false;
		
	}

	/**
	 * closeAsyn(option, cb)
	* @param option
	* string : dbName  数据库的名称
	 * @param callFunctionId 
	*/
	@JavaScriptMethod(jsFunctionName = "closeAsyn")
	public void closeAsyn(String[] params) {
		final String dbName = getParamString(params, 0);
		final int callFunctionId = getParamInt(params, 1);
		final FHSdkDBCipherHelper gInstance_ = getDataBase(dbName);
		
		final String DBName = dbName;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				  Message message = new Message();
                  message.what = CIPHER_CLOSE_ASYN;
                  // Checks and closes on the worker thread. The callback gets 0 when a close was
                  // attempted and -1 when the database was not open, whatever close itself
                  // returns.
                  if(isOpen(new String[]{DBName})){
                	  gInstance_.close();
                	  message.obj = 0;
                  }else{
                	  message.obj = -1;
                  }
                  message.arg1 = callFunctionId;
                  mDbHandler.sendMessage(message);
			}
		}).start();
	}

	
	
	
	/**
	 * createTable(option)
	* @param option
	* { 
	* 	string : dbName  数据库的名称
	* 	string : tableName 表名
	* 	array : arguments 列定义
	* 	}
	*/
	@JavaScriptMethod(jsFunctionName = "createTable")
	public boolean createTable(String[] params) {
		// arguments is an array of column definition strings, each inserted verbatim.
		JSONObject jsonData = getParamJson(params, 0);
		String dbName = FHJsonUtil.getString(jsonData, "dbName");
		String tableName =  FHJsonUtil.getString(jsonData, "tableName");
		JSONArray arguments = FHJsonUtil.getJSONArray(jsonData, "arguments");
		FHSdkDBCipherHelper gInstance_ = getDataBase(dbName);
		StringBuffer cols_str = new StringBuffer();
		// Joins the definitions with commas. For example, ["id integer","name text"] and table t
		// give "create table t(id integer,name text);".
		for (int i = 0; i < arguments.length(); i++) {
			
			String value = null;
			try {
				value = (String)arguments.getString(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// An entry that cannot be read as a string is skipped after its stack trace is
			// printed.
			if(value != null){
				cols_str.append(value);
				if(i != arguments.length()-1){
				cols_str.append(',');
				}
			}
			
		}
		
		StringBuffer tmp = new StringBuffer();
		tmp.append("create table ");
		tmp.append(tableName);
		tmp.append("(");
		tmp.append(cols_str);
		tmp.append(");");
		String sql = tmp.toString();
		return gInstance_.execute(sql);
	}
	
	/**
	 * dropTable(option)
	* @param option
	* { 
	* 	string : dbName  数据库的名称
	* 	string : tableName 表名
	* 	}
	*/
	@JavaScriptMethod(jsFunctionName = "dropTable")
	public boolean dropTable(String[] params) {
		JSONObject jsonData = getParamJson(params, 0);
		String dbName = FHJsonUtil.getString(jsonData, "dbName");
		String tableName =  FHJsonUtil.getString(jsonData, "tableName");
		FHSdkDBCipherHelper gInstance_ = getDataBase(dbName);
		// dropTable is not guarded by isOpen, unlike most other operations here.
		return gInstance_.dropTable(tableName);
	}
	
	/**
	 * dropTableAsyn(option, cb)
	* @param option
	* { 
	* 	string : dbName  数据库的名称
	* 	string : tableName 表名
	* 	}
	 * @param callFunctionId 
	*/
	@JavaScriptMethod(jsFunctionName = "dropTableAsyn")
	public void dropTableAsyn(String[] params) {
		JSONObject jsonData = getParamJson(params, 0);
		final int callFunctionId = getParamInt(params, 1);
		String dbName = FHJsonUtil.getString(jsonData, "dbName");
		String tableName =  FHJsonUtil.getString(jsonData, "tableName");
		final FHSdkDBCipherHelper gInstance_ = getDataBase(dbName);
		final String mTableName = tableName;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean isDrop = gInstance_.dropTable(mTableName);
				Message message = new Message();
                message.what = CIPHER_DROP_TABLE_ASYN;
                message.obj = isDrop ? 0 : -1;
                message.arg1 = callFunctionId;
                mDbHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * tableExists(option)
	* @param option
	* { 
	* 	string : dbName  数据库的名称
	* 	string : tableName 表名
	* 	}
	*/
	@JavaScriptMethod(jsFunctionName = "tableExists")
	public boolean tableExists(String[] params) {
		JSONObject jsonData = getParamJson(params, 0);
		String dbName = FHJsonUtil.getString(jsonData, "dbName");
		String tableName =  FHJsonUtil.getString(jsonData, "tableName");
		FHSdkDBCipherHelper gInstance_ = getDataBase(dbName);
		// Reports false for a database that is not open, without asking the helper.
		return isOpen(new String[]{dbName}) ? gInstance_.isTableExist(tableName) : false;
	}
	
	/**
	 * tableExistsAsyn(option, cb)
	* @param option
	* { 
	* 	string : dbName  数据库的名称
	* 	string : tableName 表名
	* 	}
	 * @param callFunctionId 
	*/
	@JavaScriptMethod(jsFunctionName = "tableExistsAsyn")
	public void tableExistsAsyn(String[] params) {
		JSONObject jsonData = getParamJson(params, 0);
		final int callFunctionId = getParamInt(params, 1);
		String dbName = FHJsonUtil.getString(jsonData, "dbName");
		String tableName =  FHJsonUtil.getString(jsonData, "tableName");
		final FHSdkDBCipherHelper gInstance_ = getDataBase(dbName);
		final String mTableName = tableName;
		 // When the database is not open, no thread starts and no callback is ever posted.
		 if(isOpen(new String[]{dbName})){
			 new Thread(new Runnable() {
					
					@Override
					public void run() {
						boolean isExists = gInstance_.isTableExist(mTableName);
						Message message = new Message();
		                message.what = CIPHER_TABLE_EXISTS_ASYN;
		                message.obj = isExists ? 0 : -1;
		                message.arg1 = callFunctionId;
		                mDbHandler.sendMessage(message);
					}
				}).start();
		 }
	}


	/**
	 * getTableColumns(option)
	* @param option
	* { 
	* 	string : dbName  数据库的名称
	* 	string : tableName 表名
	* 	}
	 * @return 
	*/
	@JavaScriptMethod(jsFunctionName = "getTableColumns")
	public JSONArray getTableColumns(String[] params) {
		// Returns only column names. An unopened database or empty result gives an empty array.
		JSONObject jsonData = getParamJson(params, 0);
		String dbName = FHJsonUtil.getString(jsonData, "dbName");
		String tableName =  FHJsonUtil.getString(jsonData, "tableName");

		JSONArray array = new JSONArray();
		FHSdkDBCipherHelper gInstance_ = getDataBase(dbName);
		if(isOpen(new String[]{dbName})){
			 // Column names are taken from the first array the helper returns, the same way the
			 // async handler case does it.
			 List<String[]> lists = gInstance_.getTableCols(tableName);
				if (lists.size() > 0) {
					String[] titles = lists.get(0);
					for (int i = 0; i < titles.length; i++) {
						String title = titles[i];
						array.put(title);
					}
				}
		}
		
		return array;
	}
	
	/**
	 * getTableColumnsAsyn(option, cb)
	* @param option
	* { 
	* 	string : dbName  数据库的名称
	* 	string : tableName 表名
	* 	}
	 * @param callFunctionId 
	*/
	@JavaScriptMethod(jsFunctionName = "getTableColumnsAsyn")
	public void getTableColumnsAsyn(String[] params) {
		JSONObject jsonData = getParamJson(params, 0);
		final int callFunctionId = getParamInt(params, 1);
		String dbName = FHJsonUtil.getString(jsonData, "dbName");
		String tableName =  FHJsonUtil.getString(jsonData, "tableName");
		final FHSdkDBCipherHelper gInstance_ = getDataBase(dbName);
		// As with tableExistsAsyn, an unopened database produces no callback at all.
		if(isOpen(new String[]{dbName})){
			final String mTableName = tableName;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					  ArrayList<String[]> colList =gInstance_.getTableCols(mTableName);
					  
					  Message message = new Message();
		              message.what = CIPHER_GET_TABLE_COLUMNS_ASYN;
		              message.obj = colList;
		              message.arg1 = callFunctionId;
		              mDbHandler.sendMessage(message);
				}
			}).start();
		}
		
	}
	
	/**
	 * Query(option)
	* @param option
	* { 
	* 	string : sql  执行sql语句
	* 	string : dbName 数据库的名称
	* 	}
	 * @return 
	*/
	@JavaScriptMethod(jsFunctionName = "query")
	public JSONArray query(String[] params) {
		// Rows come back as an array of objects keyed by column name, in the helper's row order.
		JSONObject jsonData = getParamJson(params, 0);
		JSONArray array = new JSONArray();
		String dbName = FHJsonUtil.getString(jsonData, "dbName");
		String sql =  FHJsonUtil.getString(jsonData, "sql");
	    FHSdkDBCipherHelper gInstance_ = getDataBase(dbName);
	    if(isOpen(new String[]{dbName})){
	    	ArrayList<String[]> queryList = gInstance_.query(sql);
			// A list holding only the header row, or nothing, leaves the result array empty.
			if (queryList.size() > 1) {
				String[] titles = queryList.get(0);
				for (int j = 1; j < queryList.size(); j++) {
					String[] listTmp = queryList.get(j);
					JSONObject jsonObject = new JSONObject();
					for (int i = 0; i < listTmp.length; i++) {
						String value = listTmp[i];
						// Values are stored as returned, with no newline stripping, which differs
						// from queryAsyn.
						FHJsonUtil.putString(jsonObject,titles[i],value);
					}
					array.put(jsonObject);
				}
				
			}
	    }
		
		return array;
	}
	
	/**
	 * QueryAsyn(option, cb)
	* @param option
	* { 
	* 	string : sql  执行sql语句
	* 	string : dbName 数据库的名称
	* 	}
	 * @param callFunctionId 
	*/
	@JavaScriptMethod(jsFunctionName = "queryAsyn")
	public void queryAsyn(String[] params) {
		JSONObject jsonData = getParamJson(params, 0);
		final int callFunctionId = getParamInt(params, 1);
		String dbName = FHJsonUtil.getString(jsonData, "dbName");
		String sql =  FHJsonUtil.getString(jsonData, "sql");
		final String sql2 = sql;
		final FHSdkDBCipherHelper gInstance_ = getDataBase(dbName);
		if(isOpen(new String[]{dbName})){
			final String sql3 = sql2;
			// Outside an async transaction each query gets its own thread. Inside one, the SQL
			// text goes to the transaction thread so it runs on the same thread as its begin.
			if(!isBeginTransactionAsyn){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						ArrayList<String[]> queryList =gInstance_.query(sql3);
						Message message = new Message();
		                message.what = CIPHER_QUERY_ASYN;
		                message.obj = queryList;
		                message.arg1 = callFunctionId;
		                mDbHandler.sendMessage(message);
					}
				}).start();
			}else{
				// The transaction thread answers with CIPHER_QUERY_ASYN, so the reply is built the
				// same way as the non-transaction path.
				Message message = new Message();
                message.what = CIPHER_TRANSACTION_QUERY_ASYN;
                message.obj = sql2;
                message.arg1 = callFunctionId;
                threadHandler.sendMessage(message);
			}
		}
	}
	
	
	/**
	 * Execute=Sql(option)
	* @param option
	* { 
	* 	string : sql  执行sql语句
	* 	string : dbName 数据库的名称
	* 	}
	 * @return 
	*/
	@JavaScriptMethod(jsFunctionName = "execute")
	public boolean execute(String[] params) {
		// Returns false without running anything when the database is not open. Otherwise it
		// returns the helper's execute result.
		boolean res = false;
		JSONObject jsonData = getParamJson(params, 0);
		String dbName = FHJsonUtil.getString(jsonData, "dbName");
		String sql =  FHJsonUtil.getString(jsonData, "sql");
		FHSdkDBCipherHelper gInstance_ = getDataBase(dbName);
		 if(isOpen(new String[]{dbName})){
			 FHLog.d("execute sql===="+sql);
			 res = gInstance_.execute(sql);
		 }
		return res;
	}

	/**
	 * ExecuteAsyn(option, cb)
	* @param option
	* { 
	* 	string : sql  执行sql语句
	* 	string : dbName 数据库的名称
	* 	}
	 * @param callFunctionId 
	*/
	@JavaScriptMethod(jsFunctionName = "executeAsyn")
	public void executeAsyn(String[] params) {
		JSONObject jsonData = getParamJson(params, 0);
		final int callFunctionId = getParamInt(params, 1);
		String dbName = FHJsonUtil.getString(jsonData, "dbName");
		String sql =  FHJsonUtil.getString(jsonData, "sql");
		final String sql2 = sql;
		final FHSdkDBCipherHelper gInstance_ = getDataBase(dbName);
		if(isOpen(new String[]{dbName})){
			 FHLog.d("execute sql===="+sql2);
			 final String sql3 = sql2;
			 // Same routing rule as queryAsyn: while an async transaction is active, the statement
			 // is queued on threadHandler and runs in order with the other queued work.
			 if(!isBeginTransactionAsyn){
				 new Thread(new Runnable() {
						
						@Override
						public void run() {
							boolean isExecute = gInstance_.execute(sql3);
							Message message = new Message();
			                message.what = CIPHER_EXECUTE_ASYN;
			                message.obj = isExecute ? 0 : -1;
			                message.arg1 = callFunctionId;
			                mDbHandler.sendMessage(message);
						}
					}).start();
				}else{
				Message message = new Message();
                message.what = CIPHER_TRANSACTION_EXECUTE_ASYN;
                message.obj = sql2;
                message.arg1 = callFunctionId;
                threadHandler.sendMessage(message);
				}
		}
	}
	
	/**
	 * Executes(option)
	* @param option
	* { 
	* 	string : sqls  执行sql语句 array
	* 	string : dbName 数据库的名称
	* 	}
	 * @return 
	*/
	@JavaScriptMethod(jsFunctionName = "executes")
	public boolean executes(String[] params) {
		// Runs the statements in array order and stops at the first failure. With ["a","b","c"],
		// if b fails then c never runs and the result is false. An empty array returns false.
		boolean res = false;
		JSONObject jsonData = getParamJson(params, 0);
		String dbName = FHJsonUtil.getString(jsonData, "dbName");
		JSONArray sqls  =  FHJsonUtil.getJSONArray(jsonData, "sqls");
		FHSdkDBCipherHelper gInstance_ = getDataBase(dbName);
		if(isOpen(new String[]{dbName})){
			for (int i = 0; i < sqls.length(); i++) {
				
				String sqlStr = null;
				try {
					sqlStr = (String)sqls.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A statement that could not be read from the array is passed on as null.
				res = gInstance_.execute(sqlStr);
				FHLog.d("executes sql "+ i +" ===="+sqlStr);
				// Statements that already succeeded are not undone by this method.
				if (res == false) {
					break;
				}
			} 
		}
		return res;
	}

	/**
	 * ExecutesAsyn(option, cb)
	* @param option
	* { 
	* 	string : sqls  执行sql语句 array
	* 	string : dbName 数据库的名称
	* 	}
	 * @param callFunctionId 
	*/
	@JavaScriptMethod(jsFunctionName = "executesAsyn")
	public void executesAsyn(String[] params) {
		// The JSONArray itself is captured and, inside a transaction, handed to the transaction
		// thread as obj.
		JSONObject jsonData = getParamJson(params, 0);
		final int callFunctionId = getParamInt(params, 1);
		String dbName = FHJsonUtil.getString(jsonData, "dbName");
		final JSONArray sqls  =  FHJsonUtil.getJSONArray(jsonData, "sqls");
		final FHSdkDBCipherHelper gInstance_ = getDataBase(dbName);
		if(isOpen(new String[]{dbName})){
		// Outside a transaction the loop runs on a new thread with the same stop-at-first-failure
		// rule as executes.
		if(!isBeginTransactionAsyn){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
		boolean res = false;
		for (int i = 0; i < sqls.length(); i++) {
			String sqlStr = null;
			try {
				sqlStr = (String) sqls.getString(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			res =  gInstance_.execute(sqlStr);
			FHLog.d("executes sql "+ i +" ===="+sqlStr);
			if (res == false) {
				break;
			}
		} 
		 Message message = new Message();
         message.what = CIPHER_EXECUTES_ASYN;
         message.obj = res ? 0 : -1;
         message.arg1 = callFunctionId;
         mDbHandler.sendMessage(message);
			}
		}).start();
		}else{
			// Inside a transaction the whole array is sent as a single message, so its statements
			// run back to back on the transaction thread.
			Message message = new Message();
            message.what = CIPHER_TRANSACTION_EXECUTES_ASYN;
            message.obj = sqls;
            message.arg1 = callFunctionId;
            threadHandler.sendMessage(message);
		}
		}
	
	}
	
	/**
	 * beginTransaction(option)
	* @param option
	* { 
	* 	string : dbName 数据库的名称
	* 	}
	*/

  @JavaScriptMethod(jsFunctionName = "beginTransaction")
	  public boolean beginTransaction(String[] params) {
	  boolean res = false;
	  String dbName = getParamString(params, 0);
	  FHSdkDBCipherHelper gInstance_ = getDataBase(dbName);
		 // Returns true whenever the database is open, regardless of what the helper's
		 // beginTransaction returns.
		 if(isOpen(new String[]{dbName})){
			 gInstance_.beginTransaction(dbName);
			 res = true;
		}
	  return res;
	}

	/**
	 * beginTransactionAsyn(option, cb)
	* @param option
	* { 
	* 	string : dbName 数据库的名称
	* 	}
	 * @param callFunctionId 
	*/
	
	 @JavaScriptMethod(jsFunctionName = "beginTransactionAsyn")
		public void beginTransactionAsyn(String[] params) {
		 // Does nothing, with no callback, when the database is not open.
		 String dbName =getParamString(params, 0);
		 final int callFunctionId = getParamInt(params, 1);
		 final FHSdkDBCipherHelper gInstance_ = getDataBase(dbName);
		 if(isOpen(new String[]{dbName})){
			 // Set on the calling thread before the worker starts, so a call that arrives right
			 // after this method returns is already routed to threadHandler.
			 isBeginTransactionAsyn = true;
			 // Lets the caller wait until threadHandler has been assigned for this transaction, so
			 // routed calls never use a handler that is not ready yet.
			 final CountDownLatch handlerReady = new CountDownLatch(1);
			 final String DBName = dbName;
			 new Thread(new Runnable() {

				@Override
				public void run() {
					// The worker thread has no Looper by default, and one must be prepared before
					// a Handler can be created on it.
					Looper.prepare();
					threadHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
					    // Each command runs on this thread in arrival order, so the SQL shares the
					    // thread that began the transaction. msg.arg1 is copied so the reply
					    // reaches the right script callback.
					    switch(msg.what) {
					    case CIPHER_TRANSACTION_EXECUTE_ASYN:
					         String sql3 = (String) msg.obj;
					         boolean isExecute = gInstance_.execute(sql3);
					         Message message2 = new Message();
					         message2.what = CIPHER_EXECUTE_ASYN;
					         message2.obj = isExecute ? 0 : -1;
					         message2.arg1 = msg.arg1;
					         mDbHandler.sendMessage(message2);
					         break;
					    case CIPHER_TRANSACTION_EXECUTES_ASYN:
					         JSONArray sqls = (JSONArray) msg.obj;
					         boolean res = false;
					         for (int i = 0; i < sqls.length(); i++) {
					  			String sqlStr = null;
					  			try {
					  				sqlStr = (String) sqls.getString(i);
					  			} catch (JSONException e) {
					  				e.printStackTrace();
					  			}
					  			res =  gInstance_.execute(sqlStr);
					  			FHLog.d("executes sql "+ i +" ===="+sqlStr);
					  			if (res == false) {
					  				break;
					  			}
					  		} 
					         message2 = new Message();
					         message2.what = CIPHER_EXECUTES_ASYN;
					         message2.obj = res ? 0 : -1;
					         message2.arg1 = msg.arg1;
					         mDbHandler.sendMessage(message2);
					         break;
					    case CIPHER_TRANSACTION_QUERY_ASYN:
					         String sql4 = (String) msg.obj;
					         ArrayList<String[]> queryList = gInstance_.query(sql4);
					        
					        
					         
					         Message message3 = new Message();
					         message3.what = CIPHER_QUERY_ASYN;
					         message3.obj = queryList;
					         message3.arg1 = msg.arg1;
					         mDbHandler.sendMessage(message3);
					         break;
					    // Marks the transaction successful and then commits. The 0/-1 result goes
					    // in both obj and arg2, and mDbHandler reads arg2.
					    case CIPHER_TRANSACTION_COMMIT_TRANSACTION_ASYN:
					    	Message message4 = new Message();
					    	getDataBase(DBName).setTransactionSuccessful(DBName);
					    	int  isCommit = getDataBase(DBName).commitTransaction(DBName)?0:-1;
					    	message4.obj = isCommit;
					    	// Releasing here lets the next async transaction thread, which may be
					    	// waiting in acquire, start its begin step.
					    	semaphoreTransaction.release();;
					    	message4.what = CIPHER_COMMIT_TRANSACTION_ASYN;
					    	message4.arg1 = msg.arg1;
					    	message4.arg2 = (Integer) message4.obj;
					    	mDbHandler.sendMessage(message4);
					    	// Quitting the looper makes Looper.loop return, which ends this
					    	// transaction thread.
					    	Looper.myLooper().quit();
					    	break;
					    	
					    // Uses the same reply layout as commit, releases the permit and quits this
					    // looper, so a rollback also ends the thread.
					    case CIPHER_TRANSACTION_ROLLBACK_TRANSACTION_ASYN:
					    	Message message5 = new Message();
					    	isCommit = getDataBase(DBName).commitTransaction(DBName)?0:-1;
					    	message5.obj = isCommit;
					    	semaphoreTransaction.release();;
					    	message5.what = CIPHER_ROLLBACK_TRANSACTION_ASYN;
					    	message5.arg1 = msg.arg1;
					    	message5.arg2 = (Integer) message5.obj;
					    	mDbHandler.sendMessage(message5);
					    	Looper.myLooper().quit();
					    	break;
					 }
					}
					};
					// Counted down before the semaphore wait, so the caller is released even while
					// an earlier async transaction still holds the permit.
					handlerReady.countDown();
					Message message = new Message();
					message.what = CIPHER_BEGIN_TRANSACTION_ASYN;
					try {
						// Blocks this thread, not the caller, until any earlier async transaction
						// releases the permit.
						semaphoreTransaction.acquire();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					// Begins the transaction on this thread. Its 0/-1 result is posted in arg2
					// because obj holds the database name.
					boolean isOpen = getDataBase(DBName).beginTransaction(DBName);
					message.arg2 = isOpen ? 0 : -1;
					message.obj = DBName;
					message.arg1 = callFunctionId;
					mDbHandler.sendMessage(message);
					// Processes queued commands until a commit or rollback case quits the looper.
					Looper.loop();// 开启线程消息循环机制
				}
		 		}).start();
			 // Blocks the script thread only until the handler exists, not until the transaction
			 // has begun.
			 try {
				 handlerReady.await();
			 } catch (InterruptedException e) {
				 e.printStackTrace();
			 }
		 	}
	}
	
	 
	 /**
	 * CommitTransaction(option)
	* @param option
	* { 
	* 	string : dbName 数据库的名称
	* 	}
	 * @return 
	*/
	 @JavaScriptMethod(jsFunctionName = "commitTransaction")
		public boolean commitTransaction(String[] params) {
		 boolean res = false;
		 String dbName = getParamString(params, 0);
		 FHSdkDBCipherHelper gInstance_ = getDataBase(dbName);
		 	if(isOpen(new String[]{dbName})){
		 		// Marks the transaction successful before committing, on the calling thread. This
		 		// is meant for transactions begun with the synchronous beginTransaction.
		 		gInstance_.setTransactionSuccessful(dbName);
		 		res = gInstance_.commitTransaction(dbName);
		 	}
		 return res;
		}

	 /**
	 * CommitTransactionAsyn(option, cb)
	* @param option
	* { 
	* 	string : dbName 数据库的名称
	* 	}
	 * @param callFunctionId 
	*/
	 @JavaScriptMethod(jsFunctionName = "commitTransactionAsyn")
		public void commitTransactionAsyn(String[] params) {
	    String dbName = getParamString(params, 0);
		final int callFunctionId = getParamInt(params, 1);
		getDataBase(dbName);
		if(isOpen(new String[]{dbName})){
			final String mDbName = dbName;
	    // When no async transaction is active, nothing is sent and the callback never fires.
	    if(isBeginTransactionAsyn){
					Message message = new Message();
					message.what = CIPHER_TRANSACTION_COMMIT_TRANSACTION_ASYN;
					message.obj = mDbName;
					message.arg1 = callFunctionId;
					threadHandler.sendMessage(message);
	    }
		}
	}
	 
	 /**
	 * RollbackTransaction(option)
	* @param option
	* { 
	* 	string : dbName 数据库的名称
	* 	}
	 * @return 
	*/
	 @JavaScriptMethod(jsFunctionName = "rollbackTransaction")
		public boolean rollbackTransaction(String[] params) {
		 boolean res = false;
		 String dbName = getParamString(params, 0);
		 FHSdkDBCipherHelper gInstance_ = getDataBase(dbName);
		 if(isOpen(new String[]{dbName})){
			 // Returns true whenever the database is open, without reading any result from the
			 // helper.
			 gInstance_.rollbackTransaction(dbName);
			 res = true;
		 }
		 return res;
		}

	/**
	 * RollbackTransactionAsyn(option, cb)
	* @param option
	* { 
	* 	string : dbName 数据库的名称
	* 	}
	 * @param callFunctionId 
	*/
	 @JavaScriptMethod(jsFunctionName = "rollbackTransactionAsyn")
		public void rollbackTransactionAsyn(String[] params) {
		 String dbName = getParamString(params, 0);
		 final int callFunctionId = getParamInt(params, 1);
		 getDataBase(dbName);
		 if(isOpen(new String[]{dbName})){
				    final String mDbName = dbName;
			 // As with commit, no message and no callback are produced when no async transaction
			 // is active.
			 if(isBeginTransactionAsyn){
							Message message = new Message();
							message.what = CIPHER_TRANSACTION_ROLLBACK_TRANSACTION_ASYN;
							message.obj = mDbName;
							message.arg1 = callFunctionId;
							threadHandler.sendMessage(message);
		     }
		 }
		 

		}
	 
	/**
	 * Escapes each character for use inside a JSON or JavaScript string literal, copying all other
	 * characters unchanged. For example, a"/b becomes a\"\/b. A null argument throws when length
	 * is read.
	 */
	public static String string2Json(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '\"':
                sb.append("\\\"");
                break;
            case '\\':
                sb.append("\\\\");
                break;
            case '/':
                sb.append("\\/");
                break;
            case '\b':
                sb.append("\\b");
                break;
            case '\f':
                sb.append("\\f");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '\t':
                sb.append("\\t");
                break;
            // Single quotes are escaped too, which JSON itself does not require but a
            // single-quoted JavaScript literal does.
            case '\'':
                sb.append("\\'");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }
	 
	 
	

}

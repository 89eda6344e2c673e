/*
 * Exposes file operations to scripts run by an FHJScriptInstance: each @JavaScriptMethod takes the
 * script's string parameters, usually a JSON string holding paths, and hands the work to
 * FHFileUtil along with the page's app ID and activity. Most JSON paths are first resolved against
 * the page's mCurrentDirPath with getFilePathByBaseDir. Plain methods return their result
 * directly. The "Asyn" methods do the work on a new Thread and post a Message to mFileHandler,
 * with the operation in what, the script's callback id in arg1 and the result in obj; the handler
 * then calls back into the script. zip and unZip work on the calling thread and report through
 * setFunction and callBack by name, while encodeBySprite and decodeBySprite return through
 * runOnUiThread and callBackId.
 */
package com.welmerex.sprite.sdk.component.singleton;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.sdk.utils.FHStringUtil;
import com.welmerex.sprite.v8.ParamObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FHFileComponent extends FHSingletonComponent {

	/**
	 * Names under which a callback id is registered with setFunction and then fired with callBack;
	 * zip and unZip below use zipCallBackFun and unZipCallBackFun this way.
	 */
	private static final String readTextFileAsynCallBackFun = "ReadTextFileAsyn";
	private static final String writeTextFileAsynCallBackFun = "WriteTextFileAsyn";
	private static final String copyFileAsynCallBackFun = "CopyFileAsyn";
	private static final String deleteFileAsynCallBackFun = "DeleteFileAsyn";
	private static final String moveFileAsynCallBackFun = "MoveFileAsyn";
	private static final String listFilesAsynCallBackFun = "ListFilesAsyn";
	private static final String copyDirAsynCallBackFun = "CopyDirAsyn";
	private static final String deleteDirAsynCallBackFun = "DeleteDirAsyn";
	private static final String moveDirAsynCallBackFun = "MoveDirAsyn";
	private static final String zipCallBackFun = "Zip";
	private static final String unZipCallBackFun = "UnZip";

	/**
	 * Message.what codes that tell mFileHandler which kind of result a worker thread posted. They
	 * must stay distinct because handleMessage switches on them. READ_TEXT_FILE carries a String
	 * or null in obj, LIST_FILES carries a List<String>, and WRITE_TEXT_FILE through MOVE_DIR
	 * carry a boxed Integer result code.
	 */
	private static final int READ_TEXT_FILE = 0;
	private static final int WRITE_TEXT_FILE = 1;
	private static final int COPY_FILE = 2;
	private static final int DELETE_FILE = 3;
	private static final int MOVE_FILE = 4;
	private static final int COPY_DIR = 5;
	private static final int DELETE_DIR = 6;
	private static final int MOVE_DIR = 7;
	private static final int LIST_FILES = 8;

	
	/**
	 * Activity read once at construction. encodeBySprite and decodeBySprite use it for the file
	 * utility and for runOnUiThread, while the other methods call scriptInstance.getActivity() on
	 * each call.
	 */
	private Activity mActivity = null;

	public FHFileComponent(FHJScriptInstance ci) {
		super(ci);
		// Read right after super(ci), so it holds the activity the script instance had when this
		// component was built.
		mActivity = ci.getActivity();
	}

	/**
	 * Passes the raw first parameter to FHFileUtil with the app ID and activity, without resolving
	 * it against mCurrentDirPath as the JSON-based methods do.
	 */
	@JavaScriptMethod(jsFunctionName = "isDir")
	public boolean isDir(String[] params) {
		String path = getParamString(params, 0);
		return FHFileUtil.isDir(path, scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());
	}

	@JavaScriptMethod(jsFunctionName = "fileExist")
	public boolean fileExist(String[] params) {
		String path = getParamString(params, 0);
		return FHFileUtil.fileExist(path, scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());
	}

	@JavaScriptMethod(jsFunctionName = "dirExist")
	public boolean dirExist(String[] params) {
		String path = getParamString(params, 0);
		return FHFileUtil.dirExist(path, scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());
	}

	@JavaScriptMethod(jsFunctionName = "makeDir")
	public boolean makeDir(String[] params) {
		String path = getParamString(params, 0);
		return FHFileUtil.makeDir(path, scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());
	}

	/**
	 * The size comes back from FHFileUtil as an int and is returned to the script unchanged.
	 */
	@JavaScriptMethod(jsFunctionName = "getFileSize")
	public int getFileSize(String[] params) {
		String path = getParamString(params, 0);
		return FHFileUtil.getFileSize(path, scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());
	}

	@JavaScriptMethod(jsFunctionName = "getFileInfo")
	public JSONObject getFileInfo(String[] params) {
		String path = getParamString(params, 0);
		return FHFileUtil.getFileInfo(path, scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());
	}

	/**
	 * Reads on the calling thread and wraps the text as a STRING ParamObject so the bridge hands
	 * the script a string value.
	 */
	@JavaScriptMethod(jsFunctionName = "readTextFile")
	public ParamObject readTextFile(String[] params) {
		String path = getParamString(params, 0);
		String text = FHFileUtil.readTextFile(path, scriptInstance.pageInstance.getAppID(),
				scriptInstance.getActivity());
		return new ParamObject(text, ParamObject.ParamType.STRING);
	}

	/**
	 * params[0] is the path and params[1] the callback id as text, parsed with FHStringUtil.toInt.
	 * The method returns at once. For example, {"a.txt","7"} makes the worker post
	 * what=READ_TEXT_FILE, arg1=7 and obj=the text, and the handler then calls callBack(7, text).
	 */
	@JavaScriptMethod(jsFunctionName = "readTextFileAsyn")
	public void readTextFileAsyn(String[] params) {
		String path = getParamString(params, 0);
		final int callFunctionId = FHStringUtil.toInt(getParamString(params, 1));
		// Copied into a final local so the anonymous Runnable can capture it.
		final String fPath = path;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String readContent = FHFileUtil.readTextFile(fPath, scriptInstance.pageInstance.getAppID(),
						scriptInstance.getActivity());
				Message message = new Message();
				message.what = READ_TEXT_FILE;
				message.obj = readContent;
				message.arg1 = callFunctionId;
				// sendMessage queues the result onto mFileHandler's Looper, so the script callback
				// runs on the thread that created this component and not on the worker.
				mFileHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * params[0] is a JSON string with "path" and "append", and params[1] is the text to write. For
	 * example, ('{"path":"log.txt","append":true}', "hi") asks FHFileUtil to add "hi" to log.txt
	 * and returns its success flag.
	 */
	@JavaScriptMethod(jsFunctionName = "writeTextFile")
	public boolean writeTextFile(String[] params) {
		JSONObject jsonData = FHJsonUtil.string2JsonObject(params[0]);
		String text = params[1];
		String path = FHJsonUtil.getString(jsonData, "path");
		boolean append = FHJsonUtil.getBoolean(jsonData, "append");
		return FHFileUtil.writeTextFile(path, append, text,
				scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());
	}

	/**
	 * Same JSON shape as writeTextFile, with the callback id as a third parameter. The script
	 * later receives 0 or -1 rather than a boolean.
	 */
	@JavaScriptMethod(jsFunctionName = "writeTextFileAsyn")
	public void writeTextFileAsyn(String[] params) {
		JSONObject jsonData = FHJsonUtil.string2JsonObject(getParamString(params, 0));
		String text = getParamString(params, 1);
		final int callFunctionId = FHStringUtil.toInt(getParamString(params, 2));
		final String path = FHJsonUtil.getString(jsonData, "path");
		final boolean append = FHJsonUtil.getBoolean(jsonData, "append");
		final String fText = text;
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean result = FHFileUtil.writeTextFile(path, append, fText,
						scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());
				// The success flag becomes 0 or -1. It is autoboxed into obj as an Integer, which
				// the WRITE_TEXT_FILE case unboxes with a cast.
				int code = 0;
				if (!result) {
					code = -1;
				}
				Message message = new Message();
				message.what = WRITE_TEXT_FILE;
				message.obj = code;
				message.arg1 = callFunctionId;
				mFileHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Both "srcPath" and "dstPath" are resolved against the page's current directory before the
	 * copy, so relative script paths work from the page's location.
	 */
	@JavaScriptMethod(jsFunctionName = "copyFile")
	public boolean copyFile(String[] params) {
		JSONObject jsonData = FHJsonUtil.string2JsonObject(getParamString(params, 0));
		String srcPathTmp = FHJsonUtil.getString(jsonData, "srcPath");
		String dstPathTmp = FHJsonUtil.getString(jsonData, "dstPath");
		String srcPath = FHFileUtil.getFilePathByBaseDir(srcPathTmp, scriptInstance.pageInstance.mCurrentDirPath,
				scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());
		String dstPath = FHFileUtil.getFilePathByBaseDir(dstPathTmp, scriptInstance.pageInstance.mCurrentDirPath,
				scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());
		return FHFileUtil.copyFile(srcPath, dstPath, scriptInstance.pageInstance.getAppID(),
				scriptInstance.getActivity());
	}

	@JavaScriptMethod(jsFunctionName = "copyFileAsyn")
	public void copyFileAsyn(String[] params) {
		JSONObject jsonData = FHJsonUtil.string2JsonObject(getParamString(params, 0));
		final int callFunctionId = FHStringUtil.toInt(getParamString(params, 1));
		String srcPathTmp = FHJsonUtil.getString(jsonData, "srcPath");
		String dstPathTmp = FHJsonUtil.getString(jsonData, "dstPath");
		// Paths are resolved on the calling thread before the worker starts. The copy therefore
		// uses the mCurrentDirPath value from call time, even if it changes while the thread runs.
		final String srcPath = FHFileUtil.getFilePathByBaseDir(srcPathTmp,
				scriptInstance.pageInstance.mCurrentDirPath, scriptInstance.pageInstance.getAppID(),
				scriptInstance.getActivity());
		final String dstPath = FHFileUtil.getFilePathByBaseDir(dstPathTmp,
				scriptInstance.pageInstance.mCurrentDirPath, scriptInstance.pageInstance.getAppID(),
				scriptInstance.getActivity());
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean result = FHFileUtil.copyFile(srcPath, dstPath, scriptInstance.pageInstance.getAppID(),
						scriptInstance.getActivity());
				int code = 0;
				if (!result) {
					code = -1;
				}
				Message message = new Message();
				message.what = COPY_FILE;
				message.obj = code;
				message.arg1 = callFunctionId;
				mFileHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Only "srcPath" is read. The resolved path goes to FHFileUtil.deleteFile without the app ID
	 * or activity, and its boolean is returned.
	 */
	@JavaScriptMethod(jsFunctionName = "deleteFile")
	public boolean deleteFile(String[] params) {
		JSONObject jsonData = FHJsonUtil.string2JsonObject(getParamString(params, 0));
		String srcPathTmp = FHJsonUtil.getString(jsonData, "srcPath");
		String srcPath = FHFileUtil.getFilePathByBaseDir(srcPathTmp, scriptInstance.pageInstance.mCurrentDirPath,
				scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());
		return FHFileUtil.deleteFile(srcPath);
	}

	@JavaScriptMethod(jsFunctionName = "deleteFileAsyn")
	public void deleteFileAsyn(String[] params) {
		JSONObject jsonData = FHJsonUtil.string2JsonObject(getParamString(params, 0));
		final int callFunctionId = FHStringUtil.toInt(getParamString(params, 1));
		String srcPathTmp = FHJsonUtil.getString(jsonData, "srcPath");
		// Resolved before the thread starts so the worker only captures the final absolute string.
		final String srcPath = FHFileUtil.getFilePathByBaseDir(srcPathTmp,
				scriptInstance.pageInstance.mCurrentDirPath,
				scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean result = FHFileUtil.deleteFile(srcPath);
				int code = 0;
				if (!result) {
					code = -1;
				}
				Message message = new Message();
				message.what = DELETE_FILE;
				message.obj = code;
				message.arg1 = callFunctionId;
				mFileHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Resolves both paths like copyFile, but FHFileUtil.moveFile is given just the two resolved
	 * paths.
	 */
	@JavaScriptMethod(jsFunctionName = "moveFile")
	public boolean moveFile(String[] params) {
		JSONObject jsonData = FHJsonUtil.string2JsonObject(getParamString(params, 0));
		String srcPathTmp = FHJsonUtil.getString(jsonData, "srcPath");
		String dstPathTmp = FHJsonUtil.getString(jsonData, "dstPath");
		String srcPath = FHFileUtil.getFilePathByBaseDir(srcPathTmp, scriptInstance.pageInstance.mCurrentDirPath,
				scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());
		String dstPath = FHFileUtil.getFilePathByBaseDir(dstPathTmp, scriptInstance.pageInstance.mCurrentDirPath,
				scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());
		return FHFileUtil.moveFile(srcPath, dstPath);
	}

	@JavaScriptMethod(jsFunctionName = "moveFileAsyn")
	public void moveFileAsyn(String[] params) {
		JSONObject jsonData = FHJsonUtil.string2JsonObject(getParamString(params, 0));
		final int callFunctionId = FHStringUtil.toInt(getParamString(params, 1));
		String srcPathTmp = FHJsonUtil.getString(jsonData, "srcPath");
		String dstPathTmp = FHJsonUtil.getString(jsonData, "dstPath");
		final String srcPath = FHFileUtil.getFilePathByBaseDir(srcPathTmp,
				scriptInstance.pageInstance.mCurrentDirPath, scriptInstance.pageInstance.getAppID(),
				scriptInstance.getActivity());
		final String dstPath = FHFileUtil.getFilePathByBaseDir(dstPathTmp,
				scriptInstance.pageInstance.mCurrentDirPath, scriptInstance.pageInstance.getAppID(),
				scriptInstance.getActivity());
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Same 0/-1 reporting as the other Asyn workers. The callback id travels in arg1
				// and the handler pairs it with the code.
				boolean result = FHFileUtil.moveFile(srcPath, dstPath);
				int code = 0;
				if (!result) {
					code = -1;
				}
				Message message = new Message();
				message.what = MOVE_FILE;
				message.obj = code;
				message.arg1 = callFunctionId;
				mFileHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * In this class, directory copying exists only in this asynchronous form. Parameters are the
	 * JSON {srcPath, dstPath} and the callback id, resolved the same way as the file operations.
	 */
	@JavaScriptMethod(jsFunctionName = "copyDirAsyn")
	public void copyDirAsyn(String[] params) {
		JSONObject jsonData = FHJsonUtil.string2JsonObject(getParamString(params, 0));
		final int callFunctionId = FHStringUtil.toInt(getParamString(params, 1));
		String srcPathTmp = FHJsonUtil.getString(jsonData, "srcPath");
		String dstPathTmp = FHJsonUtil.getString(jsonData, "dstPath");
		final String srcPath = FHFileUtil.getFilePathByBaseDir(srcPathTmp,
				scriptInstance.pageInstance.mCurrentDirPath, scriptInstance.pageInstance.getAppID(),
				scriptInstance.getActivity());
		final String dstPath = FHFileUtil.getFilePathByBaseDir(dstPathTmp,
				scriptInstance.pageInstance.mCurrentDirPath, scriptInstance.pageInstance.getAppID(),
				scriptInstance.getActivity());
		new Thread(new Runnable() {

			@Override
			public void run() {
				// copyDir, unlike moveDir, also receives the app ID and activity.
				boolean result = FHFileUtil.copyDir(srcPath, dstPath,
						scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());
				int code = 0;
				if (!result) {
					code = -1;
				}
				Message message = new Message();
				message.what = COPY_DIR;
				message.obj = code;
				message.arg1 = callFunctionId;
				mFileHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Reads only "srcPath" from the JSON and reports 0 or -1 through the DELETE_DIR case of the
	 * handler.
	 */
	@JavaScriptMethod(jsFunctionName = "deleteDirAsyn")
	public void deleteDirAsyn(String[] params) {
		JSONObject jsonData = FHJsonUtil.string2JsonObject(getParamString(params, 0));
		final int callFunctionId = FHStringUtil.toInt(getParamString(params, 1));
		String srcPathTmp = FHJsonUtil.getString(jsonData, "srcPath");
		final String srcPath = FHFileUtil.getFilePathByBaseDir(srcPathTmp,
				scriptInstance.pageInstance.mCurrentDirPath,
				scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());
		new Thread(new Runnable() {

			@Override
			public void run() {
				// FHFileUtil.deleteDir takes a File rather than a path string, so the resolved
				// path is wrapped here inside the worker.
				File srcFile = new File(srcPath);
				boolean result = FHFileUtil.deleteDir(srcFile);
				int code = 0;
				if (!result) {
					code = -1;
				}
				Message message = new Message();
				message.what = DELETE_DIR;
				message.obj = code;
				message.arg1 = callFunctionId;
				mFileHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Resolves both directory paths on the calling thread, then moves them on a worker and reports
	 * through the MOVE_DIR case.
	 */
	@JavaScriptMethod(jsFunctionName = "moveDirAsyn")
	public void moveDirAsyn(String[] params) {
		JSONObject jsonData = FHJsonUtil.string2JsonObject(getParamString(params, 0));
		final int callFunctionId = FHStringUtil.toInt(getParamString(params, 1));
		String srcPathTmp = FHJsonUtil.getString(jsonData, "srcPath");
		String dstPathTmp = FHJsonUtil.getString(jsonData, "dstPath");
		final String srcPath = FHFileUtil.getFilePathByBaseDir(srcPathTmp,
				scriptInstance.pageInstance.mCurrentDirPath, scriptInstance.pageInstance.getAppID(),
				scriptInstance.getActivity());
		final String dstPath = FHFileUtil.getFilePathByBaseDir(dstPathTmp,
				scriptInstance.pageInstance.mCurrentDirPath, scriptInstance.pageInstance.getAppID(),
				scriptInstance.getActivity());
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean result = FHFileUtil.moveDir(srcPath, dstPath);
				int code = 0;
				if (!result) {
					code = -1;
				}
				Message message = new Message();
				message.what = MOVE_DIR;
				message.obj = code;
				message.arg1 = callFunctionId;
				mFileHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * The JSON gives "path" (resolved against the current directory), "filter" and an integer
	 * "type". All three are passed unchanged to FHFileUtil.listFiles.
	 */
	@JavaScriptMethod(jsFunctionName = "listFiles")
	public String[] listFiles(String[] params) {
		JSONObject jsonData = FHJsonUtil.string2JsonObject(getParamString(params, 0));
		String pathTmp = FHJsonUtil.getString(jsonData, "path");
		String path = FHFileUtil.getFilePathByBaseDir(pathTmp, scriptInstance.pageInstance.mCurrentDirPath,
				scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());
		String filter = FHJsonUtil.getString(jsonData, "filter");
		int type = FHJsonUtil.getInt(jsonData, "type");

		List<String> pathList = FHFileUtil.listFiles(path, filter, type);

		// Copies the list into an array. An empty list gives a zero-length array, so the script
		// always gets an array, e.g. ["a","b"] becomes a String[2] in the same order.
		String[] pathArray;
		if (pathList.size() > 0) {
			pathArray = new String[pathList.size()];
			for (int i = 0; i < pathList.size(); i++) {
				pathArray[i] = pathList.get(i);
			}
		} else {
			pathArray = new String[0];
		}

		return pathArray;
	}

	@JavaScriptMethod(jsFunctionName = "listFilesAsyn")
	public void listFilesAsyn(String[] params) {
		JSONObject jsonData = FHJsonUtil.string2JsonObject(getParamString(params, 0));
		final int callFunctionId = FHStringUtil.toInt(getParamString(params, 1));
		String pathTmp = FHJsonUtil.getString(jsonData, "path");
		final String path = FHFileUtil.getFilePathByBaseDir(pathTmp,
				scriptInstance.pageInstance.mCurrentDirPath, scriptInstance.pageInstance.getAppID(),
				scriptInstance.getActivity());
		final String filter = FHJsonUtil.getString(jsonData, "filter");
		final int type = FHJsonUtil.getInt(jsonData, "type");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The whole list is sent as obj. The handler turns it into the script's array form
				// on the handler's thread.
				ArrayList<String> pathList = FHFileUtil.listFiles(path, filter, type);
				Message message = new Message();
				message.what = LIST_FILES;
				message.obj = pathList;
				message.arg1 = callFunctionId;
				mFileHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Resolves the single path argument against the page's current directory, then returns
	 * FHFileUtil's md5 result for that file.
	 */
	@JavaScriptMethod(jsFunctionName = "md5")
	public String md5(String[] params) {
		String path = getParamString(params, 0);
		String resPath = FHFileUtil.getFilePathByBaseDir(path, scriptInstance.pageInstance.mCurrentDirPath,
				scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());
		return FHFileUtil.md5(resPath);
	}
	
	/**
	 * Unlike the Asyn methods, this compresses on the calling thread and fires the callback only
	 * after zipFolder has finished or failed.
	 */
	@JavaScriptMethod(jsFunctionName = "zip")
	public void zip(String[] params) {
		JSONObject jsonData = FHJsonUtil.string2JsonObject(getParamString(params, 0));
		int callFunctionId = FHStringUtil.toInt(getParamString(params, 1));
		
		String srcPathTmp = FHJsonUtil.getString(jsonData, "srcPath");
		String dstPathTmp = FHJsonUtil.getString(jsonData, "dstPath");
		
		String srcPath = FHFileUtil.getFilePathByBaseDir(srcPathTmp, scriptInstance.pageInstance.mCurrentDirPath,
				scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());
		String dstPath = FHFileUtil.getFilePathByBaseDir(dstPathTmp, scriptInstance.pageInstance.mCurrentDirPath,
				scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());
		
		// The "password" field is read as-is and handed to zipFolder with the resolved paths.
		String password = FHJsonUtil.getString(jsonData, "password");
		
		// Starts at -1 and keeps that value if the source does not exist or zipFolder throws.
		// Otherwise the callback gets whatever code zipFolder returns.
		int code = -1;
		File srcFile = new File(srcPath);
		if (srcFile.exists()) {
			try {
				code = FHFileUtil.zipFolder(srcPath, dstPath, password, scriptInstance.pageInstance.getAppID(),
						scriptInstance.getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The callback id must be registered under the "Zip" name before callBack fires that name,
		// so these two calls must stay in this order.
		setFunction(zipCallBackFun, callFunctionId);
		JSONObject jsonObject = FHJsonUtil.string2JsonObject("");
		FHJsonUtil.putInt(jsonObject, "code", code);
		// dstPath is reported whatever the code, so the script gets the resolved destination even
		// on failure.
		FHJsonUtil.putString(jsonObject, "dstPath", dstPath);
		callBack(zipCallBackFun, jsonObject);
	}
	
	@JavaScriptMethod(jsFunctionName = "unZip")
	public void unZip(String[] params) {
		JSONObject jsonData = FHJsonUtil.string2JsonObject(getParamString(params, 0));
		int callFunctionId = FHStringUtil.toInt(getParamString(params, 1));
		
		String srcPathTmp = FHJsonUtil.getString(jsonData, "srcPath");
		String dstPathTmp = FHJsonUtil.getString(jsonData, "dstPath");
		
		String srcPath = FHFileUtil.getFilePathByBaseDir(srcPathTmp, scriptInstance.pageInstance.mCurrentDirPath,
				scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());
		String dstPath = FHFileUtil.getFilePathByBaseDir(dstPathTmp, scriptInstance.pageInstance.mCurrentDirPath,
				scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());
		
		String password = FHJsonUtil.getString(jsonData, "password");
		
		// Becomes true only if unZipFile returns without throwing. A missing source skips the
		// attempt entirely.
		boolean unzipped = false;
		File srcFile = new File(srcPath);
		if (srcFile.exists()) {
			try {
				FHFileUtil.unZipFile(srcPath, dstPath, password);
				unzipped = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Registers the id under "UnZip" before callBack uses that name, the same order zip
		// requires.
		setFunction(unZipCallBackFun, callFunctionId);
		JSONObject jsonObject = FHJsonUtil.string2JsonObject("");
		File file = new File(dstPath);
		// Success needs both a clean unZipFile call and an existing destination afterwards. For
		// example, a missing srcPath leaves unzipped false, so the script gets code -1 and no
		// dstPath key.
		if (unzipped && file.exists()) {
			FHJsonUtil.putInt(jsonObject, "code", 0);
			FHJsonUtil.putString(jsonObject, "dstPath", dstPath);
		}else {
			FHJsonUtil.putInt(jsonObject, "code", -1);
		}
		callBack(unZipCallBackFun, jsonObject);
	}
	
	/**
	 * Uses FHFileUtil.getFilePath with the app ID and activity, not getFilePathByBaseDir, so
	 * mCurrentDirPath plays no part here.
	 */
	@JavaScriptMethod(jsFunctionName = "getAbsolutePath")
	public String getAbsolutePath(String[] params) {
		String path = getParamString(params, 0);
		return FHFileUtil.getFilePath(path, scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());
	}
	
	/**
	 * params[0] is read as JSON through getParamJson and params[1] as an int callback id. srcPath
	 * and dstPath go to FHFileUtil.encodeBySprite without base-dir resolution, and the path it
	 * returns decides the result.
	 */
	@JavaScriptMethod(jsFunctionName = "encodeBySprite")
	public void encodeBySprite(String[] params) {
		JSONObject jsonObject = getParamJson(params, 0);
		final String srcPath = FHJsonUtil.getString(jsonObject, "srcPath");
		final String dstPath = FHJsonUtil.getString(jsonObject, "dstPath");
		final int callbackId = getParamInt(params, 1);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs on the worker. The returned path is final so the UI Runnable below can
				// capture it.
				final String absoluteDstPath = FHFileUtil.encodeBySprite(srcPath, dstPath, mActivity);
				// Hands the result to the UI thread so callBackId runs there rather than on the
				// worker.
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						JSONObject result = new JSONObject();
						// TextUtils.isEmpty treats null and "" alike, so either gives code -1 with
						// an empty dstPath, and any other value gives code 0 with that path.
						if (TextUtils.isEmpty(absoluteDstPath)) {
							FHJsonUtil.putInt(result, "code", -1);
							FHJsonUtil.putString(result, "dstPath", "");
						}else {
							FHJsonUtil.putInt(result, "code", 0);
							FHJsonUtil.putString(result, "dstPath", absoluteDstPath);
						}
						// Wraps the JSON result in a ParamObject and returns it by callback id,
						// not by registered name as zip and unZip do.
						callBackId(callbackId, new ParamObject(result));
					}
				});
			}
		}).start();
	}
	
	/**
	 * Same flow as encodeBySprite, calling FHFileUtil.decodeBySprite and reporting code 0 with the
	 * returned path, or -1 when it is empty.
	 */
	@JavaScriptMethod(jsFunctionName = "decodeBySprite")
	public void decodeBySprite(String[] params) {
		JSONObject jsonObject = getParamJson(params, 0);
		final String srcPath = FHJsonUtil.getString(jsonObject, "srcPath");
		final String dstPath = FHJsonUtil.getString(jsonObject, "dstPath");
		final int callbackId = getParamInt(params, 1);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final String absoluteDstPath = FHFileUtil.decodeBySprite(srcPath, dstPath, mActivity);
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						JSONObject result = new JSONObject();
						if (TextUtils.isEmpty(absoluteDstPath)) {
							FHJsonUtil.putInt(result, "code", -1);
							FHJsonUtil.putString(result, "dstPath", "");
						}else {
							FHJsonUtil.putInt(result, "code", 0);
							FHJsonUtil.putString(result, "dstPath", absoluteDstPath);
						}
						callBackId(callbackId, new ParamObject(result));
					}
				});
			}
		}).start();
	}
	
	/**
	 * Created with the no-argument Handler constructor inside a field initializer, so it binds to
	 * the Looper of the thread that builds this component. That thread must have a Looper, and
	 * every Asyn result is delivered on it.
	 */
	Handler mFileHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			JSONObject jsonObject = FHJsonUtil.string2JsonObject("");
			switch (msg.what) {
			case READ_TEXT_FILE:
				// obj may be null when the read produced nothing. In that case the script's
				// callback receives null instead of "null".
				String readContent = null;
				if (msg.obj != null) {
					readContent = msg.obj.toString();
				}
				FHJsonUtil.putString(jsonObject, "readContent", readContent);
				// The callback id from arg1 is paired with the text, so concurrent reads each
				// reach their own script callback.
				callBack(msg.arg1, readContent);
				break;
			case WRITE_TEXT_FILE: {
				// The cast relies on the worker having put an autoboxed int in obj. Any other type
				// there would throw ClassCastException on the handler's thread.
				int code = (Integer) msg.obj;
				callBack(msg.arg1, code);
			}
				break;
			case COPY_FILE: {
				int code = (Integer) msg.obj;
				callBack(msg.arg1, code);
			}
				break;
			case DELETE_FILE: {
				int code = (Integer) msg.obj;
				callBack(msg.arg1, code);
			}
				break;
			case MOVE_FILE: {
				int code = (Integer) msg.obj;
				callBack(msg.arg1, code);
			}
				break;

			case COPY_DIR: {
				int code = (Integer) msg.obj;
				callBack(msg.arg1, code);
			}
				break;
			case DELETE_DIR: {
				int code = (Integer) msg.obj;
				callBack(msg.arg1, code);
			}
				break;
			case MOVE_DIR: {
				int code = (Integer) msg.obj;
				callBack(msg.arg1, code);
			}
				break;
			case LIST_FILES: {
				// Unchecked cast of the ArrayList that listFilesAsyn's worker placed in obj.
				List<String> pathList = (List<String>) msg.obj;
				String[] paths = new String[pathList.size()];
				pathList.toArray(paths);
				// parseResult from the script instance turns the array into the string form used
				// for script results, and the next step trims it.
				String param = scriptInstance.parseResult(paths);
				// drop the 14-character prefix of parseResult's output
				param = param.substring(14);
				// The trimmed string is returned tagged as ARRAY so the bridge treats it as an
				// array and not plain text.
				callBack(msg.arg1,new ParamObject(param, ParamObject.ParamType.ARRAY));
			}
				break;
			default:
				break;
			}
		}
	};

}

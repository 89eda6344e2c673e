/*
 * Script-facing object whose jsFunction_ methods parse arguments on the calling thread and then
 * start a new Thread for each call. Inputs either go into the task constructor or, for saveImage
 * and encryptDb, into the public fields their tasks read. Two overlapping saveImage or encryptDb
 * calls on one object therefore share and overwrite the same fields. resolve and every callback
 * reach the page through window_, which only the two-argument constructor sets.
 */
package com.welmerex.gaea.client.html.js;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welmerex.gaea.client.core.action.DownloadRequest;
import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.Logger;

import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * Script object of device helpers: contacts as vCards, saving an image, local alarms, calendars
 * and their events, database encryption and downloads. Each call runs its work (a task class
 * of this package) on a worker thread and answers through the script callback.
 */
public class JSUtil2 extends ScriptableObject {
	/**
	 * Content Uri strings for the Android calendar provider's events table and reminders table.
	 */
	public static String calanderEventURL = "content://com.android.calendar/events";
	public static String calanderRemiderURL = "content://com.android.calendar/reminders";

	/**
	 * The page window this object serves. The callbacks, resolve and download all reach the page
	 * and its app id through it.
	 */
	public JSWindowValue window_;
	/** callback of the CSG token request */
	public Function Csgcallback_;
	/** callback of encryptDb */
	public Function CallBack;
	/** result of the last image save */
	public boolean ret;
	/** "1" saves the image to the media store, else to imagePath */
	public String album;
	/**
	 * The decoded image for the next SaveImageTask. It is null when imgPath is missing or cannot
	 * be decoded.
	 */
	public Bitmap bmp;
	/**
	 * The resolved save path, or null when savePath is missing or empty.
	 */
	public String imagePath;
	/** name of the saved file; ".jpg" at its end selects JPEG */
	public String type;
	/**
	 * The callback for saveImage only. Each saveImage call replaces it.
	 */
	public Function callbackFun;

	public JSUtil2() {
	}

	/**
	 * The script arguments are not read.
	 */
	public JSUtil2(JSWindowValue window, Object[] args) {
		window_ = window;
		glob_ = window;
	}

	@Override
	public String getClassName() {
		return "JSUtil2";
	}

	/** getVcards([text, ]callback): contacts (all, or those matching text) as vCards. */
	public void jsFunction_getVcards(Object[] args) {
		// Each call starts its own thread, so getVcards calls that overlap run in parallel and
		// their callbacks may arrive in any order.
		new Thread(new GetVcardsTask(this, args)).start();
	}

	/** getBriefVcards([text, ]callback): contacts with name and phones only. */
	public void jsFunction_getBriefVcards(Object[] args) {
		new Thread(new GetBriefVcardsTask(this, args)).start();
	}

	/**
	 * saveImage({imgPath, album, savePath}, callback): saves the page image imgPath to the
	 * media store (album "1") or to savePath; the callback gets {code: 0 saved / 1 failed}.
	 */
	public void jsFunction_saveImage(Object[] args) {
		JSONObject json = json(args);
		String src = resolve(json.optString("imgPath"));
		// Defaults to "0", which means a file save, when album is absent.
		album = json.optString("album", "0");
		imagePath = resolve(json.optString("savePath"));
		// Copies the whole save path so SaveImageTask can test its suffix.
		type = imagePath == null ? "" : imagePath;
		// Decoding happens here on the script thread, before the worker starts.
		bmp = src == null ? null : BitmapFactory.decodeFile(src);
		callbackFun = JSUtil.getParamFunction(args, 1);
		new Thread(new SaveImageTask(this)).start();
	}

	/** addAlarm({time, circle, message, title, vibrate}, callback) -> {code, id}. */
	public void jsFunction_addAlarm(Object[] args) {
		// args[0] is read directly, so calling with no arguments throws here before any thread
		// starts.
		new Thread(new AddAlarmTask(this, Context.jsonToString(args[0]), JSUtil.getParamFunction(args, 1))).start();
	}

	/** createCalendar({name, email}, callback) -> {code, id}. */
	public void jsFunction_createCalendar(Object[] args) {
		new Thread(new CreateCalendarTask(this, Context.jsonToString(args[0]), JSUtil.getParamFunction(args, 1))).start();
	}

	/** addCalendarEvent({title, description, userId, ..., circle, minutes}, callback) -> {code, id}. */
	public void jsFunction_addCalendarEvent(Object[] args) {
		new Thread(new AddCalendarEventTask(this, Context.jsonToString(args[0]), JSUtil.getParamFunction(args, 1))).start();
	}

	/** encryptDb({origPath, encryptPath, psw}, callback) -> {errCode, encryptDbPath}. */
	public void jsFunction_encryptDb(Object[] args) {
		JSONObject json = json(args);
		// Stored on the shared field rather than passed to the task, so a later encryptDb call
		// replaces it.
		CallBack = JSUtil.getParamFunction(args, 1);
		new Thread(new EncryptDbTask(this, resolve(json.optString("origPath")), resolve(json.optString("encryptPath")),
				json.optString("psw"))).start();
	}

	/** download({url, fileName}): fetches url into the download folder. */
	public void jsFunction_download(Object[] args) {
		JSONObject json = json(args);
		DownloadRequest request = new DownloadRequest(window_.getPageWindow().appId, 9);
		// The url is sent with a "directurl:" prefix. When fileName is absent, the name is taken
		// from the url.
		request.params.put("url", "directurl:" + json.optString("url"));
		request.fileName = json.optString("fileName", CommonUtils.getFileNameFromUrl(json.optString("url")));
		request.directDownload = true;
		new Thread(new DownloadTask(this, request)).start();
	}

	/** Hands the encryptDb answer to the callback on the UI thread. */
	public void encryptDbAsynCallBack(String json, Function callBack) {
		// Posts to the UI handler, so the callback runs on the UI thread rather than the worker
		// thread.
		CommonUtils.uiHandler.post(new EncryptDbCallbackTask(this, callBack, json));
	}

	/** Calendar repeat (rrule FREQ) for a circle: day, week, month, year; "" for none. */
	public String getCircle(String circle) {
		// The comparison is case-sensitive: "week" gives "WEEKLY", but "Week" or null gives "".
		if ("day".equals(circle))
			return "DAILY";
		if ("week".equals(circle))
			return "WEEKLY";
		if ("month".equals(circle))
			return "MONTHLY";
		if ("year".equals(circle))
			return "YEARLY";
		return "";
	}

	private static JSONObject json(Object[] args) {
		try {
			// A missing args[0] or text that is not valid JSON is caught and gives an empty
			// object, so every optString call falls back to "" or its default.
			return new JSONObject(Context.jsonToString(args[0]));
		} catch (Exception e) {
			Logger.error("JSUtil2", e.getMessage());
			return new JSONObject();
		}
	}

	/** A page path (relative to the page, or sys:/res:) as a file path; "" stays null. */
	private String resolve(String path) {
		// A key missing from the JSON comes back from optString as "" and ends up as null here.
		if (path == null || path.length() == 0)
			return null;
		return CommonUtils.resolvePath(window_.getPageWindow().appId, path, window_.getPageWindow().pageAppId,
				window_.getPageWindow().pageUrl);
	}
}

package com.welmerex.sprite.sdk.net;

import android.app.Activity;

import com.welmerex.sprite.sdk.component.FHComponent;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.utils.FHCodeUtil;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.v8.ParamObject;

import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * One HTTP request of the script Http component (command 0 ajax, 1 form, 2 download), run by
 * FHConnectManager. Options (parseRequestOptions): method, headers {}, data (text or object),
 * files {name: path} (form), timeout / connectTimeout (s), isBlock, message, checkSsl, certPath,
 * certPassword, contentType, reqCharset, rspCharset, fileName and path (download).
 */
public class FHHttpRequest {
	public static final int COMMAND_AJAX = 0;
	public static final int COMMAND_FORM = 1;
	public static final int COMMAND_DOWNLOAD = 2;

	public FHJScriptInstance scriptInstance;
	/** the component whose callBack gets the result */
	public FHComponent ajaxCom;
	public String requestId = FHCodeUtil.uuid();
	public String contentType;
	public String downloadFileName;
	public boolean hasCancel;
	/** Java callers get the response here instead of a script callback */
	public HttpRequestCallback requestCallback;

	private final int command;
	private final String url;
	private String method;
	private String data = "";
	private final HashMap<String, String> reqHeaders = new HashMap<String, String>();
	private final HashMap<String, String> normalFormDatas = new HashMap<String, String>();
	private final HashMap<String, String> fileFormDatas = new HashMap<String, String>();
	private long timeout = FHConnectManager.DEFAULT_TIMEOUT;
	private long connectTimeout = FHConnectManager.DEFAULT_CONNECTTIMEOUT;
	private boolean block;
	private String message = "";
	private boolean checkCert;
	private String certPath;
	private String certPassword;
	private String reqCharset = "UTF-8";
	private String rspCharset;
	private String downloadFilePath = "res:download";
	private int callFunctionId = -1;
	private int requestProgressFunctionId = -1;
	private int responseProgressFunctionId = -1;
	private Call requestCall;

	public FHHttpRequest(int command, String url) {
		this.command = command;
		this.url = url;
		this.method = command == COMMAND_FORM ? "POST" : "GET";
	}

	public void parseRequestOptions(JSONObject json) {
		if (json == null) {
			return;
		}
		String value = FHJsonUtil.getString(json, "method");
		if (value != null && value.length() > 0) {
			method = value.toUpperCase();
		}
		putAll(reqHeaders, FHJsonUtil.getJSONObject(json, "headers"));
		Object body = FHJsonUtil.getObject(json, "data");
		if (command == COMMAND_FORM && body instanceof JSONObject) {
			putAll(normalFormDatas, (JSONObject) body);
		} else if (body != null && body != JSONObject.NULL) {
			data = body.toString();
		}
		putAll(fileFormDatas, FHJsonUtil.getJSONObject(json, "files"));
		timeout = FHJsonUtil.getLong(json, "timeout", FHConnectManager.DEFAULT_TIMEOUT);
		connectTimeout = FHJsonUtil.getLong(json, "connectTimeout", FHConnectManager.DEFAULT_CONNECTTIMEOUT);
		block = FHJsonUtil.getBoolean(json, "isBlock", false);
		message = FHJsonUtil.getString(json, "message", "");
		checkCert = FHJsonUtil.getBoolean(json, "checkSsl", false);
		certPath = FHJsonUtil.getString(json, "certPath");
		certPassword = FHJsonUtil.getString(json, "certPassword");
		contentType = FHJsonUtil.getString(json, "contentType");
		reqCharset = FHJsonUtil.getString(json, "reqCharset", "UTF-8");
		rspCharset = FHJsonUtil.getString(json, "rspCharset", "UTF-8");
		downloadFileName = FHJsonUtil.getString(json, "fileName");
		downloadFilePath = FHJsonUtil.getString(json, "path", "res:download");
	}

	private static void putAll(HashMap<String, String> map, JSONObject json) {
		if (json == null) {
			return;
		}
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, FHJsonUtil.getString(json, key, ""));
		}
	}

	/**
	 * POST json 文本, 结果交给 callback (Java 调用)
	 */
	public String send(JSONObject json, HttpRequestCallback callback) {
		this.requestCallback = callback;
		this.method = "POST";
		this.contentType = "application/json";
		this.data = json == null ? "" : json.toString();
		return FHConnectManager.getInstance().excuteRequest(this);
	}

	/** 取消 */
	public void stop() {
		hasCancel = true;
		if (requestCall != null) {
			requestCall.cancel();
		}
	}

	public void onRequestProgress(long written, long total, String appId, Activity activity) {
		progress(requestProgressFunctionId, written, total, activity);
	}

	public void onResponseProgress(long loaded, long total, String appId, Activity activity) {
		progress(responseProgressFunctionId, loaded, total, activity);
	}

	/**
	 * 进度回调 {loaded, total, progress (0-100)}, 在主线程
	 */
	private void progress(final int functionId, long loaded, long total, Activity activity) {
		if (functionId <= 0 || ajaxCom == null) {
			return;
		}
		final JSONObject json = new JSONObject();
		FHJsonUtil.putLong(json, "loaded", loaded);
		FHJsonUtil.putLong(json, "total", total);
		FHJsonUtil.putInt(json, "progress", total > 0 ? (int) (loaded * 100 / total) : 0);
		Runnable call = new Runnable() {
			@Override
			public void run() {
				ajaxCom.callBack(functionId, new ParamObject(json));
			}
		};
		if (activity != null) {
			activity.runOnUiThread(call);
		} else {
			call.run();
		}
	}

	public int getCommand() {
		return command;
	}

	public String getUrl() {
		return url;
	}

	public String getMethod() {
		return method;
	}

	public String getData() {
		return data;
	}

	public HashMap<String, String> getReqHeaders() {
		return reqHeaders;
	}

	public HashMap<String, String> getNormalFormDatas() {
		return normalFormDatas;
	}

	public HashMap<String, String> getFileFormDatas() {
		return fileFormDatas;
	}

	public long getTimeout() {
		return timeout;
	}

	public long getConnectTimeout() {
		return connectTimeout;
	}

	public boolean isBlock() {
		return block;
	}

	public String getMessage() {
		return message;
	}

	public boolean isCheckCert() {
		return checkCert;
	}

	public String getCertPath() {
		return certPath;
	}

	public String getCertPassword() {
		return certPassword;
	}

	public String getReqCharset() {
		return reqCharset;
	}

	public String getRspCharset() {
		return rspCharset;
	}

	public String getDownloadFilePath() {
		return downloadFilePath;
	}

	public Call getRequestCall() {
		return requestCall;
	}

	public void setRequestCall(Call requestCall) {
		this.requestCall = requestCall;
	}

	public int getCallFunction_id() {
		return callFunctionId;
	}

	public void setCallFunction_id(int id) {
		this.callFunctionId = id;
	}

	public int getRequestProgressFunction_id() {
		return requestProgressFunctionId;
	}

	public void setRequestProgressFunction_id(int id) {
		this.requestProgressFunctionId = id;
	}

	public void setResponseProgressFunction_id(int id) {
		this.responseProgressFunctionId = id;
	}
}

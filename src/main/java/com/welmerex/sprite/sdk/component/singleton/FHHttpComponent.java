/*
 * Passes HTTP calls from JavaScript to FHConnectManager. ajax, formSubmit and download each read
 * an options JSON with a required url and build an FHHttpRequest. The request carries the script
 * instance, this component and the callback function ids. It is handed to the manager, and the
 * request id the manager returns goes back to the script, where cancel can later use it. The
 * cookie methods forward to the same manager, and getCookie turns okhttp Cookie objects into a
 * JSON array for the script.
 */
package com.welmerex.sprite.sdk.component.singleton;

import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.net.FHConnectManager;
import com.welmerex.sprite.sdk.net.FHHttpRequest;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.v8.ParamObject;

import java.util.List;

import okhttp3.Cookie;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FHHttpComponent extends FHSingletonComponent {

	public FHHttpComponent(FHJScriptInstance scriptInstance_) {
		super(scriptInstance_);
	}

	/**
	 * 用于请求一个 HTTP 操作
	 * @param params
	 * @return
	 */
	@JavaScriptMethod(jsFunctionName = "ajax")
	public String ajax(String[] params) {

		// Stays empty when url is missing or blank; an empty id is the only failure signal the
		// caller gets.
		String requestId = "";

		JSONObject json = getParamJson(params, 0);

		String url = FHJsonUtil.getString(json, "url");
		if (url == null || url.length() <= 0) {
			return requestId;
		}

		// The three request methods differ only in this first constructor argument (0 here, 1 in
		// formSubmit, 2 in download) and in which progress ids they set.
		FHHttpRequest fHHttpRequest = new FHHttpRequest(0, url);
		fHHttpRequest.scriptInstance = this.getScriptInstance();
		fHHttpRequest.ajaxCom = this;

		// The whole options object is passed on, and the request reads any fields beyond url from
		// it.
		fHHttpRequest.parseRequestOptions(json);

		// Callback ids come from arguments 1 to 3, and an absent argument gives -1.
		int call_function_id = getParamInt(params, 1, -1);
		int request_progress_function_id = getParamInt(params, 2, -1);
		int response_progress_function_id = getParamInt(params, 3, -1);

		fHHttpRequest.setCallFunction_id(call_function_id);
		fHHttpRequest
				.setRequestProgressFunction_id(request_progress_function_id);
		fHHttpRequest
				.setResponseProgressFunction_id(response_progress_function_id);

		// The id returned here is the handle that cancel later takes.
		requestId = FHConnectManager.getInstance().excuteRequest(fHHttpRequest);

		return requestId;
	}

	/**
	 * 提交表单
	 * @param params
	 * @return
	 */
	@JavaScriptMethod(jsFunctionName = "formSubmit")
	public String formSubmit(String[] params) {

		String requestId = "";

		JSONObject json = getParamJson(params, 0);

		String url = FHJsonUtil.getString(json, "url");
		if (url == null || url.length() <= 0) {
			return requestId;
		}

		// Same flow as ajax; only the constructor argument 1 is different.
		FHHttpRequest fHHttpRequest = new FHHttpRequest(1, url);
		fHHttpRequest.scriptInstance = this.getScriptInstance();
		fHHttpRequest.ajaxCom = this;

		fHHttpRequest.parseRequestOptions(json);

		int call_function_id = getParamInt(params, 1, -1);
		int request_progress_function_id = getParamInt(params, 2, -1);
		int response_progress_function_id = getParamInt(params, 3, -1);

		fHHttpRequest.setCallFunction_id(call_function_id);
		fHHttpRequest
				.setRequestProgressFunction_id(request_progress_function_id);
		fHHttpRequest
				.setResponseProgressFunction_id(response_progress_function_id);

		requestId = FHConnectManager.getInstance().excuteRequest(fHHttpRequest);

		return requestId;
	}
	
	
	/**
	 * 用于下载文件
	 * @param params
	 * @return
	 */
	@JavaScriptMethod(jsFunctionName = "download")
	public String download(String[] params) {

		String requestId = "";

		JSONObject json = getParamJson(params, 0);
		
		String url = FHJsonUtil.getString(json, "url");
		if(url == null || url.length() <= 0) {
			return requestId;
		}
		FHHttpRequest fHHttpRequest = new FHHttpRequest(2, url);
		fHHttpRequest.scriptInstance = this.getScriptInstance();
		fHHttpRequest.ajaxCom = this;

		fHHttpRequest.parseRequestOptions(json);

		// download takes only two callback ids, so argument 2 here is the response-progress id,
		// not the request-progress id it is in ajax.
		int call_function_id = getParamInt(params, 1, -1);
		int response_progress_function_id = getParamInt(params, 2, -1);

		fHHttpRequest.setCallFunction_id(call_function_id);
		fHHttpRequest.setResponseProgressFunction_id(response_progress_function_id);

		requestId = FHConnectManager.getInstance().excuteRequest(fHHttpRequest);

		return requestId;
	}
	
	
	/**
	 * 取消一个进行中的 HTTP ajax 请求
	 * @param params
	 */
	@JavaScriptMethod(jsFunctionName = "cancel")
	public void cancel(String[] params) {

		String requestId = getParamString(params, 0);

		FHConnectManager.getInstance().cancelCall(requestId);
	}

	
	/**
	 * 用于设置 Cookie
	 * @param params
	 */
	@JavaScriptMethod(jsFunctionName = "setCookie")
	public void setCookie(String[] params) {
        try {
            JSONObject arg = getParamJson(params, 0);
            // Both the url and cookie keys are required; if either is missing, getString or
            // getJSONObject throws and no cookie is set.
            String url = arg.getString("url");
            JSONObject cookie = arg.getJSONObject("cookie");
            FHConnectManager.getInstance().setCookie(url,cookie);
        } catch (JSONException e) {
            e.printStackTrace();
        }
		
	}

	
	/**
	 * 删除指定 URL 的 Cookie
	 * @param params
	 */
	@JavaScriptMethod(jsFunctionName = "deleteCookie")
	public void deleteCookie(String[] params) {
		String url =getParamString(params, 0);
		FHConnectManager.getInstance().deleteCookie(url);
	}

	
	/**
	 * 获取指定 URL 的 Cookie
	 * @param params
	 * @return
	 */
	@JavaScriptMethod(jsFunctionName = "getCookie")
	public ParamObject getCookie(String[] params) {

		ParamObject ob;

		String url = getParamString(params, 0);

		List<Cookie> listCookie = FHConnectManager.getInstance()
				.getCurrentCookie(url);

		// A null list from the manager becomes a ParamObject holding null, which differs from the
		// empty array returned when the list has no cookies.
		if (listCookie == null) {
			ob = new ParamObject(null);
		} else {
			JSONArray arrayCookie = new JSONArray();
			for (int i = 0; i < listCookie.size(); i++) {
				JSONObject item = new JSONObject();
				// An entry whose JSON put throws is left out, and the remaining entries are still
				// returned.
				try {
					item.put("name", listCookie.get(i).name());
					item.put("value", listCookie.get(i).value());
					// expiresAt is okhttp's expiry time in epoch milliseconds.
					item.put("expiresAt", listCookie.get(i).expiresAt());
					arrayCookie.put(item);
				} catch (JSONException e) {
				}
			}
			ob = new ParamObject(arrayCookie);
		}

		return ob;
	}
	
	
	/**
	 * 清除所有 Cookie
	 * @param params
	 */
	@JavaScriptMethod(jsFunctionName = "clearCookie")
	public void clearCookie(String[] params) {
		// Takes no arguments; params is ignored.
		FHConnectManager.getInstance().cleanCookies();
	}
}

/*
 * Gives page scripts entry points that forward to the static init, onEvent, onPageStart and
 * onPageEnd methods of an SDK class. Each function reads its script arguments, mostly as JSON, and
 * passes plain strings or ints on. Before passing the server settings from its JSON argument, init
 * works out the app id, version and a platform code, either from engine-mode state or from the
 * installed package.
 */
package com.welmerex.gaea.client.html.js;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.core.action.ActionManager;
import com.welmerex.gaea.client.core.view.WebViewManager;
import com.welmerex.gaea.client.config.PackageUtil;
import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.Logger;
import com.welmerex.gaea.export.MobileArkuaasdk.ExmobiSdkMobileArkUaaSdk;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

public class JSFhMtjUtil extends ScriptableObject{

	private JSWindowValue glob_;
	
	public JSFhMtjUtil(JSWindowValue glob){
		glob_ = glob;
	}
	
	public JSFhMtjUtil(JSWindowValue glob,Object[] init){
		glob_ = glob;
		if(init == null || init.length != 2){
			
		}
	}
	
	/**
	 * Requires exactly one argument. In engine mode the app id comes from the first manager's
	 * document config, the version from the app registry, and the platform is "1". Otherwise the
	 * id comes from PackageUtil, the version from the installed package or a CommonUtils fallback,
	 * and the platform is "2".
	 */
	public void jsFunction_init(Object[]p){
		if(p == null || p.length != 1){
			return;
		}else{
			String appId = null;
			String appVersion = null;
			String platForm = null;
			if (AppContext.isEngineMode) {
				appId = ((WebViewManager) ActionManager.getInstance()
						.getManager(0)).getDocument().getConfig().appId;
				appVersion = AppRegistry.getInstance().getApp(appId).version;
				platForm = "1";
			} else {
				appId = PackageUtil.appId;
				String packageName = AppContext.application
						.getPackageName();

				PackageManager packageManager = AppContext.application
						.getPackageManager();
				PackageInfo packageInfo = null;
				try {
					packageInfo = packageManager.getPackageInfo(
							packageName, PackageManager.GET_CONFIGURATIONS);
				} catch (PackageManager.NameNotFoundException e) {
					Logger.error(e.getMessage());
				}
				if (packageInfo != null)
					appVersion = packageInfo.versionName;
				else
					appVersion = CommonUtils.getVersionName(AppContext.application);
				platForm = "2";
			}
			
			// When the JSON parses, ip, port and ec default to the empty string with a logged
			// error if absent, while isSsl and sessionTimeOut default silently to "0" and "30".
			String toplatJson = Context.jsonToString(p[0]);
			JSONObject toplatObject = null;
			try {
				if(toplatJson != null && toplatJson.length()>0){
					toplatObject = new JSONObject(toplatJson);
				}
			} catch (JSONException e) {
				Logger.error(e.getMessage());
			}

			String ip = "";
			if(toplatObject != null){
				try{
				    ip = toplatObject.getString("ip");
				}
				catch(JSONException e) {
					Logger.error(e.getMessage());
				}
			}
			
			String port = "";
			if(toplatObject != null){
				try{
					port = toplatObject.getString("port");
				}
				catch(JSONException e) {
					Logger.error(e.getMessage());
				}
			}
			
			String ec = "";
			if(toplatObject != null){
				try{
					ec = toplatObject.getString("ec");
				}
				catch(JSONException e) {
					Logger.error(e.getMessage());
				}
			}
			
			String scheme = "";
			if(toplatObject != null){
				scheme = "0";
				try{
					scheme = toplatObject.getString("isSsl");
				}
				catch(JSONException e) {
				}
			}
			
			String timeout = "";
			if(toplatObject != null){
				timeout = "30";
				try{
					timeout = toplatObject.getString("sessionTimeOut");
				}
				catch(JSONException e) {
				}
			}

			// Both numeric settings are parsed here as decimal integers, so
			// {"isSsl":"1","sessionTimeOut":"60"} passes 1 and 60.
			ExmobiSdkMobileArkUaaSdk.init(ip,port,ec,Integer.parseInt(scheme),Integer.parseInt(timeout),AppContext.getContext(),appId,appVersion,platForm);
		}
	}
	
	/**
	 * Needs exactly one argument. A missing id or label is logged, while pageId silently defaults
	 * to the empty string. All three values go to the SDK even when the JSON is missing or
	 * invalid, in which case each is empty.
	 */
	public void jsFunction_onEvent(Object[] p){
		if(p == null || p.length != 1){
			return;
		}
		
		String jsondata = Context.jsonToString(p[0]);
		JSONObject jsonobject = null;
		if(jsondata != null && jsondata.length()>0){
			try {
				jsonobject = new JSONObject(jsondata);
			} catch (JSONException e) {
				Logger.error(e.getMessage());
			}
		}
		               
		String id = "";
		if(jsonobject != null){
			try{
				id = jsonobject.getString("id");
			}
			catch(JSONException e) {
				Logger.error(e.getMessage());
			}
		}
						
		String label = "";
		if(jsonobject != null){
			try{
				label = jsonobject.getString("label");
			}
			catch(JSONException e) {
				Logger.error(e.getMessage());
			}
		}
		
		String pageId = "";
		if(jsonobject != null){
			try{
				pageId = jsonobject.getString("pageId");
			}
			catch(JSONException e) {
			}
		}
		
		ExmobiSdkMobileArkUaaSdk.onEvent(id,label,pageId);
	}
	
	/**
	 * One argument sends its JSON with an empty topic. Two arguments send the second, serialized,
	 * as the topic. Any other count sends two empty strings.
	 */
	public void jsFunction_onPageEnd(Object[] p){
		String jsondata = "";
		String topic = "";
		if(p.length == 1){
		    jsondata = Context.jsonToString(p[0]);
		}else if(p.length == 2){
			jsondata = Context.jsonToString(p[0]);
		    topic = Context.jsonToString(p[1]);
		}
		ExmobiSdkMobileArkUaaSdk.onPageEnd(jsondata,topic);
	}
	
	/**
	 * Forwards the single argument serialized as JSON without parsing it; any other argument count
	 * returns without calling the SDK.
	 */
	public void jsFunction_onPageStart(Object[] p){
		if(p == null || p.length != 1){
			return;
		}
		
		String jsondata = Context.jsonToString(p[0]);
		ExmobiSdkMobileArkUaaSdk.onPageStart(jsondata);
	}
}

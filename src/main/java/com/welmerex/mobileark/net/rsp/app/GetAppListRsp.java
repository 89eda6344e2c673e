/*
 * Builds an AppDataInfo for each entry of the apps array during init and hands the list out
 * through getApps.
 */
package com.welmerex.mobileark.net.rsp.app;

import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 应用列表响应(1027)：apps 数组，每项 appid, apptype, enginetype, appname, apppackage, serversion,
 * downloadurl, artworkurl, description。
 */
public class GetAppListRsp extends BaseJsonResponseMsg {

	private final ArrayList<AppDataInfo> apps = new ArrayList<AppDataInfo>();

	public GetAppListRsp() {
		setMsgno(1027);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		// A failed reply or a missing array leaves the list empty, never null.
		JSONArray list = isOK() && jso != null ? jso.optJSONArray("apps") : null;
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			AppDataInfo app = new AppDataInfo();
			// Missing keys become empty text; local state such as version_, index and isInstalled
			// stays at its defaults.
			app.appid_ = o.optString("appid");
			app.apptype = o.optString("apptype");
			app.enginetype = o.optString("enginetype");
			app.name_ = o.optString("appname");
			app.apppackage = o.optString("apppackage");
			app.serversion_ = o.optString("serversion");
			app.downloadurl_ = o.optString("downloadurl");
			app.artworkurl = o.optString("artworkurl");
			app.description_ = o.optString("description");
			apps.add(app);
		}
	}

	public ArrayList<AppDataInfo> getApps() {
		// Returns the live list, not a copy.
		return apps;
	}
}

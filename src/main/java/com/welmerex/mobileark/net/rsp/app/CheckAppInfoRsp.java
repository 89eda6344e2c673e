/*
 * Reads the app check result code and copies the server's app details into an AppDataInfo.
 */
package com.welmerex.mobileark.net.rsp.app;

import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

/**
 * 应用权限和版本检查响应(262162)。resultcode："0" 可用且已是最新，"1" 可用且有新版本，
 * "2" 需要安装，"3"/"4" 版本提示，其他为无权使用。
 * 字段：appid, apptype, enginetype, appname, apppackage, serversion, downloadurl, artworkurl。
 */
public class CheckAppInfoRsp extends BaseJsonResponseMsg {

	public CheckAppInfoRsp() {
		setMsgno(262162);
	}

	public boolean isPermit() {
		// Codes "0" and "1" permit use; "2" to "4" and every other code do not.
		return "0".equals(resultcode) || "1".equals(resultcode);
	}

	public boolean isNotNeedUpdate() {
		return "0".equals(resultcode);
	}

	/**
	 * 把服务端的应用信息填入 app(为空时新建)，返回 app
	 */
	public AppDataInfo convert(AppDataInfo app) {
		if (app == null) {
			app = new AppDataInfo();
		}
		if (jso == null) {
			return app;
		}
		// Each field keeps the app's current value when the server omits it or sends empty text.
		app.appid_ = opt("appid", app.appid_);
		app.apptype = opt("apptype", app.apptype);
		app.enginetype = opt("enginetype", app.enginetype);
		app.name_ = opt("appname", app.name_);
		app.apppackage = opt("apppackage", app.apppackage);
		app.serversion_ = opt("serversion", app.serversion_);
		app.downloadurl_ = opt("downloadurl", app.downloadurl_);
		app.artworkurl = opt("artworkurl", app.artworkurl);
		// Set on every call, so any code other than "1" clears an earlier true.
		app.hasUpdateVersion = "1".equals(resultcode);
		return app;
	}

	private String opt(String key, String def) {
		String value = jso.optString(key);
		// org.json's optString gives empty text for a missing key, and that is treated here as
		// absent.
		return value.length() > 0 ? value : def;
	}
}

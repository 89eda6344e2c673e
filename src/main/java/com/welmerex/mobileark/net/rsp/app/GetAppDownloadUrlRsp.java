/*
 * Reads the download reply in init; parseAppDataInfo then copies it onto an AppDataInfo, so it
 * must run after init.
 */
package com.welmerex.mobileark.net.rsp.app;

import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;

/**
 * 应用下载地址响应(1028)：downloadurl, appname, apppackage, appversion, apptype, enginetype, md5。
 */
public class GetAppDownloadUrlRsp extends BaseJsonResponseMsg {

	public String downloadurl;
	private String appname;
	private String apppackage;
	private String appversion;
	private String apptype;
	private String enginetype;
	private String md5;

	public GetAppDownloadUrlRsp() {
		setMsgno(1028);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK() && jso != null) {
			// The null fallback keeps a missing address null rather than empty text; on a failed
			// reply every field stays null.
			downloadurl = jso.optString("downloadurl", null);
			appname = jso.optString("appname");
			apppackage = jso.optString("apppackage");
			appversion = jso.optString("appversion");
			apptype = jso.optString("apptype");
			enginetype = jso.optString("enginetype");
			md5 = jso.optString("md5");
		}
	}

	/**
	 * 把下载信息填入应用信息，空字段不覆盖
	 */
	public void parseAppDataInfo(AppDataInfo info) {
		// Always copied, so a null address clears downloadurl_; the other fields replace the app's
		// values only when non-empty.
		info.downloadurl_ = downloadurl;
		if (notEmpty(appname)) {
			info.name_ = appname;
		}
		if (notEmpty(apppackage)) {
			info.apppackage = apppackage;
		}
		if (notEmpty(appversion)) {
			// The server's appversion becomes the server version, not the local version_.
			info.serversion_ = appversion;
		}
		if (notEmpty(apptype)) {
			info.apptype = apptype;
		}
		if (notEmpty(enginetype)) {
			info.enginetype = enginetype;
		}
		if (notEmpty(md5)) {
			info.md5_ = md5;
		}
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}

/*
 * Turns the login reply's policy object into public fields, keeping each default when a key is
 * absent, and offers tests for three of the switches.
 */
package com.welmerex.mobileark.net.obj;

import org.json.JSONObject;

/**
 * 管控策略(登录响应中的 policy 对象)。字符串开关 "1" 为开。
 */
public class Policy {

	/** 定位策略，未下发时为空 */
	public LocationPolicy mLocationPolicy;
	/** MDM 配置文件地址及 md5 */
	public String mobileconfigurl = "";
	public String mobileconfigmd5 = "";
	/** 本地 IM 消息保存天数，0 为不清理 */
	public int imlocalmsgsavetime;
	/** 通讯录水印 */
	public String clientwatermark = "0";
	/** "0" 为不允许私密消息 */
	public String privatemsg = "1";
	/** 允许离线登录 */
	public String offlinelogin = "0";
	/** "1" 为不允许解绑设备 */
	public String unbindflag = "0";
	/** "1" 为需要 MDM 管控 */
	public String mdmmanager = "0";
	/** "1" 为需要上报 MDM 状态 */
	public String updatemdmstatus = "0";
	/** "1" 为工作圈允许匿名 */
	public String circlenickname = "0";

	public static Policy parse(JSONObject json) {
		Policy p = new Policy();
		if (json != null) {
			// A location value that is not a JSON object also leaves mLocationPolicy null.
			JSONObject loc = json.optJSONObject("location");
			if (loc != null) {
				p.mLocationPolicy = LocationPolicy.parse(loc);
			}
			// These two fall back to empty text, and the save time to 0, when missing, which
			// matches the field defaults.
			p.mobileconfigurl = json.optString("mobileconfigurl");
			p.mobileconfigmd5 = json.optString("mobileconfigmd5");
			p.imlocalmsgsavetime = json.optInt("imlocalmsgsavetime");
			p.clientwatermark = json.optString("clientwatermark", "0");
			p.privatemsg = json.optString("privatemsg", "1");
			p.offlinelogin = json.optString("offlinelogin", "0");
			p.unbindflag = json.optString("unbindflag", "0");
			p.mdmmanager = json.optString("mdmmanager", "0");
			p.updatemdmstatus = json.optString("updatemdmstatus", "0");
			p.circlenickname = json.optString("circlenickname", "0");
		}
		return p;
	}

	/**
	 * Any value but "1", empty text included, means no MDM management is needed.
	 */
	public boolean isNoNeedMdmManager() {
		return !"1".equals(mdmmanager);
	}

	public boolean isNeedUpdateMdmStatus() {
		return "1".equals(updatemdmstatus);
	}

	public boolean isCanCircleNickName() {
		return "1".equals(circlenickname);
	}
}

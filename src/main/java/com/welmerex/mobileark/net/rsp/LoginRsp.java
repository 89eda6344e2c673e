/*
 * Parses the login reply once in init. It stores the session globally at once and keeps the
 * update, phone binding and failure flags for later checks through getters. bombsync and logout
 * are read whether or not the login succeeded; every other field is read only when isOK.
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.obj.AppDataInfo;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * 登录响应。成功时带会话(解析时即存入 GlobalSet.SESSIONID)、用户信息、服务地址、策略、授权和版本信息，
 * 其余由 Utils.saveUserInfo 保存；
 * 失败时 bombsync="1" 要求清除本地数据，logout="1" 要求退出。
 */
public class LoginRsp extends BaseJsonResponseMsg {

	/** 本次登录所用的密码 */
	public String passWord;

	/** 成功响应的 JSON(保存用户信息时读取) */
	private JSONObject data = new JSONObject();

	/**
	 * The defaults mean no upgrade: "2" for isupdateclient, and the NONE ordinal, 2, for
	 * isdiffupgrade.
	 */
	private String isupdateclient = "2";
	private int isdiffupgrade = AppDataInfo.UPDATE_STATE.NONE.ordinal();
	private String updateurl = "";
	private String releasenotes = "";
	private String packagemd5 = "";
	private String packageoldmd5 = "";
	private String needBindPhone = "";
	private String needIdentifyCode = "";
	private boolean pageError;
	private boolean bombSync;
	private boolean logout;

	public LoginRsp() {
		setMsgno(1010);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (jso == null) {
			return;
		}
		// data takes the JSON of failed replies too, not only successful ones.
		data = jso;
		bombSync = "1".equals(jso.optString("bombsync"));
		logout = "1".equals(jso.optString("logout"));
		if (isOK()) {
			// 会话在解析时就生效，登录成功后紧接着的请求(数据授权、检查新版本)要用它
			GlobalSet.SESSIONID = jso.optString("sessionid");
			pageError = "1".equals(jso.optString("pageerror"));
			isupdateclient = jso.optString("isupdateclient", "2");
			isdiffupgrade = jso.optInt("isdiffupgrade", AppDataInfo.UPDATE_STATE.NONE.ordinal());
			// Example: isdiffupgrade 0 equals ADD's ordinal, so the address comes from packageurl;
			// 1 or 2 reads updateurl.
			updateurl = jso.optString(isDiffUpgrade() ? "packageurl" : "updateurl");
			releasenotes = jso.optString("releasenotes");
			packagemd5 = jso.optString("packagemd5");
			packageoldmd5 = jso.optString("packageoldmd5");
			needBindPhone = jso.optString("needbindphone");
			needIdentifyCode = jso.optString("needidentifycode");
		}
	}

	public JSONObject getData() {
		return data;
	}

	/** isupdateclient: 0 可选升级, 1 强制升级, 2(或空) 不升级 */
	public boolean isNotUpdate() {
		// Any value other than "0" or "1", including empty text, counts as no upgrade.
		return !isForceUpdate() && !isNotForceUpdate();
	}

	public boolean isForceUpdate() {
		return "1".equals(isupdateclient);
	}

	public boolean isNotForceUpdate() {
		return "0".equals(isupdateclient);
	}

	public boolean isDiffUpgrade() {
		// Only the ADD ordinal, 0, means a differential package.
		return isdiffupgrade == AppDataInfo.UPDATE_STATE.ADD.ordinal();
	}

	/**
	 * Changing this after init does not refresh updateurl, which was chosen during parsing.
	 */
	public void setIsdiffupgrade(int isdiffupgrade) {
		this.isdiffupgrade = isdiffupgrade;
	}

	public String getUpdateurl() {
		return updateurl;
	}

	public void setUpdateurl(String updateurl) {
		this.updateurl = updateurl;
	}

	public String getReleasenotes() {
		return releasenotes;
	}

	public void setReleasenotes(String releasenotes) {
		this.releasenotes = releasenotes;
	}

	public String getPackagemd5() {
		return packagemd5;
	}

	public void setPackagemd5(String packagemd5) {
		this.packagemd5 = packagemd5;
	}

	public String getPackageoldmd5() {
		return packageoldmd5;
	}

	public void setPackageoldmd5(String packageoldmd5) {
		this.packageoldmd5 = packageoldmd5;
	}

	/** "1" 需要绑定手机，"2" 已绑定(needIdentifyCode 为 "1" 时需短信验证) */
	public String getNeedBindPhone() {
		return needBindPhone;
	}

	public String getNeedIdentifyCode() {
		return needIdentifyCode;
	}

	/** 成功但页面版本不符 */
	public boolean isPageError() {
		return pageError;
	}

	public boolean isBombSync() {
		return bombSync;
	}

	public boolean isLogout() {
		return logout;
	}
}

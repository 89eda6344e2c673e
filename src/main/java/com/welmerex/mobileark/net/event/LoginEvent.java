/*
 * Session-free login request. The credentials come from the setters. Server and device fields are
 * filled in when the body is built.
 */
package com.welmerex.mobileark.net.event;

import android.app.Activity;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.util.ActivityUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录请求(12310，免会话)。参数：loginname, password, ecid, esn, clientversion, ostype, devicetype(phone/pad)。
 */
public class LoginEvent extends BaseRequest {

	/**
	 * The Activity is kept so that the device id, the version name and the pad check can be read
	 * in putParams.
	 */
	private Activity context;
	private String loginName;
	private String password;

	public LoginEvent(Activity context) {
		super(12310);
		this.context = context;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	protected void putParams(JSONObject body) throws JSONException {
		body.put("loginname", loginName == null ? "" : loginName);
		body.put("password", password == null ? "" : password);
		// ecid comes from the current Global server settings at body-build time.
		body.put("ecid", Global.getInstance().getSettinfo().getEcid());
		String esn = AppConstant.getImei(context);
		// A null device id is sent as an empty string.
		body.put("esn", esn == null ? "" : esn);
		body.put("clientversion", AppConstant.getVersionName(context));
		body.put("ostype", "android");
		// The device type is "pad" or "phone", decided by ActivityUtil.isPad.
		body.put("devicetype", ActivityUtil.isPad(context) ? "pad" : "phone");
	}
}

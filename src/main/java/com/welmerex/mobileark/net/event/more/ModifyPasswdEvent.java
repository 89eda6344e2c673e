/*
 * Type 1022 request carrying the old and the new password, both fixed at construction.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登录密码(1022)。参数：oldpassword, newpassword。
 */
public class ModifyPasswdEvent extends BaseRequest {

	private String oldPassword;
	private String newPassword;

	public ModifyPasswdEvent(String oldPassword, String newPassword) {
		super(1022);
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	@Override
	protected void putParams(JSONObject body) throws JSONException {
		// Nulls become empty strings, so both keys are always present.
		body.put("oldpassword", oldPassword == null ? "" : oldPassword);
		body.put("newpassword", newPassword == null ? "" : newPassword);
	}
}

/*
 * Carries one user's login id, name, department name, avatar URL, usernamejianpin value and uuid
 * as strings, set and read through accessors, and renders them into a JSON object keyed by the
 * field names. Every field is a String, so Java serialization covers the whole object.
 */
package com.welmerex.mobileark.net.obj;

import java.io.Serializable;

import org.json.JSONObject;

public class ConcermedUser implements Serializable {

	private String loginid;
	private String username;

	public String getLoginid() {
		return loginid;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDepname() {
		return depname;
	}

	public void setDepname(String depname) {
		this.depname = depname;
	}

	/**
	 * Declared after its accessors; the order of fields has no effect on the JSON, whose keys are
	 * fixed in toJsonObject.
	 */
	private String depname;

	public JSONObject toJsonObject() {
		// Keys are written as login id, name, department, avatar URL, usernamejianpin and uuid; a
		// field that is still null is left out, because org.json removes a key when put gets null,
		// so a reader must treat a missing key as unset.
		JSONObject jso = new JSONObject();
		try {
			jso.put("loginid", loginid);
            jso.put("username", username);
            jso.put("depname",depname);
            jso.put("useravatarurl", useravatarurl);
            jso.put("usernamejianpin", usernamejianpin);
            jso.put("useruuid", useruuid);
		} catch (Exception e) {

		}
		return jso;
	}

	public String getUseravatarurl() {
		return useravatarurl;
	}

	public void setUseravatarurl(String useravatarurl) {
		this.useravatarurl = useravatarurl;
	}

	public String getUsernamejianpin() {
		return usernamejianpin;
	}

	public void setUsernamejianpin(String usernamejianpin) {
		this.usernamejianpin = usernamejianpin;
	}

	public String getUseruuid() {
		return useruuid;
	}

	public void setUseruuid(String useruuid) {
		this.useruuid = useruuid;
	}

	private String useravatarurl;

	private String usernamejianpin;
	private String useruuid;
}

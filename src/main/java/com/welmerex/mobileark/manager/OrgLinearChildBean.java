/*
 * Serializable row holder with public fields; type tells which of the id and name fields apply.
 */
package com.welmerex.mobileark.manager;

import java.io.Serializable;

/**
 * One row of a contact-tree group: a department ("1"), a person ("2") or a group chat ("3").
 */
public class OrgLinearChildBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String type;
	public String photoUrl;
	/** member id, department id or group chat id */
	public String contactid;
	public String displayname;
	public String jianpin;
	/** member count of a department */
	public String num;
	public String im_account;
	public String userName;
	public String groupfullid;
	public String fullName;

	/**
	 * Leaves every field null, for callers that set fields one at a time.
	 */
	public OrgLinearChildBean() {
	}

	/**
	 * Sets the common fields only; groupfullid and fullName stay null and must be set directly
	 * when a row needs them.
	 */
	public OrgLinearChildBean(String type, String photoUrl, String contactid, String displayname,
			String jianpin, String num, String im_account, String userName) {
		this.type = type;
		this.photoUrl = photoUrl;
		this.contactid = contactid;
		this.displayname = displayname;
		this.jianpin = jianpin;
		this.num = num;
		this.im_account = im_account;
		this.userName = userName;
	}
}

package com.welmerex.im.iminfo;

/**
 * One member (IM account) of a group, as kept in the local IM database.
 */
public class YuntxGroupPersionInfo {

	private String groupid;
	private String imaccount;

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getImaccount() {
		return imaccount;
	}

	public void setImaccount(String imaccount) {
		this.imaccount = imaccount;
	}
}

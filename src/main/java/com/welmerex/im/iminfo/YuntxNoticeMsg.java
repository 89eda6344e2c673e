package com.welmerex.im.iminfo;

/**
 * One conversation of the message list (a row of the notice table): its session id, name and
 * whether it is a group (1) or a person (0).
 */
public class YuntxNoticeMsg {

	private String sessionid;
	private String sessionname;
	private int isgroup;

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getSessionname() {
		return sessionname;
	}

	public void setSessionname(String sessionname) {
		this.sessionname = sessionname;
	}

	public int getIsgroup() {
		return isgroup;
	}

	public void setIsgroup(int isgroup) {
		this.isgroup = isgroup;
	}
}

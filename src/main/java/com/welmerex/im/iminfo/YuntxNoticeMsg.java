package com.welmerex.im.iminfo;

/**
 * One conversation of the message list (a row of the notice table): its session id, name, whether
 * it is a group (1) or a person (0), its kind (messagebodytype of its last message), last text,
 * time to sort by (ms) and unread count.
 */
public class YuntxNoticeMsg {

	private String sessionid;
	private String sessionname;
	private int isgroup;
	private int messagebodytype;
	private String text;
	private String ordertime;
	private int unreadcount;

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

	public int getMessagebodytype() {
		return messagebodytype;
	}

	public void setMessagebodytype(int messagebodytype) {
		this.messagebodytype = messagebodytype;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public int getUnreadcount() {
		return unreadcount;
	}

	public void setUnreadcount(int unreadcount) {
		this.unreadcount = unreadcount;
	}
}

/*
 * Plain bean for one feedback reply: message, flag, report time and name. Each is stored as text
 * by its setter and returned unchanged by its getter.
 */
package com.welmerex.mobileark.net.obj;

/**
 * 意见反馈的一条回复。
 */
public class PorposalReport {

	private String message;
	private String flag;
	private String reporttime;
	private String name;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getReporttime() {
		return reporttime;
	}

	public void setReporttime(String reporttime) {
		this.reporttime = reporttime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

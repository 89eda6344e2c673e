/*
 * Plain bean for one feedback entry's id, title and report time, all stored and returned as text
 * without checks.
 */
package com.welmerex.mobileark.net.obj;

/**
 * 意见反馈(反馈列表的一项)。
 */
public class Porposal {

	private String porposalid;
	private String title;
	private String reporttime;

	public String getPorposalid() {
		return porposalid;
	}

	public void setPorposalid(String porposalid) {
		this.porposalid = porposalid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getReporttime() {
		return reporttime;
	}

	public void setReporttime(String reporttime) {
		this.reporttime = reporttime;
	}
}

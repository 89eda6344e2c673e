/*
 * Plain bean for one pushed system message: title, time, download address, content and source. All
 * are text set and read through accessors with no parsing, so the time stays in the form the
 * server sent, and unset fields are null.
 */
package com.welmerex.mobileark.net.obj;

/**
 * 推送的系统消息(消息列表响应 messagelist 的一项)。
 */
public class PushMessageInfo {

	private String title;
	private String messagetime;
	private String downloadurl;
	private String content;
	private String source;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessagetime() {
		return messagetime;
	}

	public void setMessagetime(String messagetime) {
		this.messagetime = messagetime;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}

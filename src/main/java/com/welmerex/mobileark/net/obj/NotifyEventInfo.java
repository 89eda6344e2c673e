/*
 * Plain holder for one notice; every field, including the read and attachment flags, is kept as
 * text.
 */
package com.welmerex.mobileark.net.obj;

/**
 * 公告(公告列表响应 noticelist 的一项)。isUnRead、hasAttach 为 "1"/"0"。
 */
public class NotifyEventInfo {
	public String noticeuuid;
	public String title;
	public String summary;
	public String source;
	public String noticeTime;
	public String content;
	public String isUnRead;
	public String hasAttach;
}

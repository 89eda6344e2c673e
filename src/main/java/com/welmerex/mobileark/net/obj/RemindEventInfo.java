/*
 * Plain holder for one pending event; every field is text, so timeseconds must be parsed by
 * callers before any arithmetic.
 */
package com.welmerex.mobileark.net.obj;

/**
 * 待办事件(事件列表响应 events 的一项)。timestamp 为 yyyy-MM-dd HH:mm:ss，timeseconds 为其毫秒数。
 */
public class RemindEventInfo {
	public String eventid;
	public String timestamp;
	public String timeseconds;
	public String title;
	public String summary;
	public String appid;
	public String appname;
	public String appversion;
	public String eventtype;
	public String apptype;
	public String params;
}

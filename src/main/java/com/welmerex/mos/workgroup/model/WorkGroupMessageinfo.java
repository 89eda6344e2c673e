/*
 * Plain holder of one message with no parsing of its own; GetWorkGroupMsgListResponse fills a list
 * of these, and occurtime stays text, not a number.
 */
package com.welmerex.mos.workgroup.model;

import java.io.Serializable;

/**
 * One work-circle message (a new post, reply or like in a followed circle): its push title, the
 * time it occurred (ms), and the article it is about (id and subject).
 */
public class WorkGroupMessageinfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String pushTitle;
	public String occurtime;
	public String articleid;
	public String subject;
}

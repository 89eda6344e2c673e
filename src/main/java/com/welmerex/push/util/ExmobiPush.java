/*
 * Carries one gaea app push to PushBiz, which puts it as the serializable extra "data" of the
 * notification's click broadcast.
 */
package com.welmerex.push.util;

import java.io.Serializable;

/** A push message for a gaea (ExMobi) app: its type, push id and content, opened as a push page. */
public class ExmobiPush implements Serializable {

	private static final long serialVersionUID = 1L;

	public String pushmsgtype;
	public String pushId;
	public String msgcontent;

	public ExmobiPush(String type, String pushid, String content) {
		this.pushmsgtype = type;
		this.pushId = pushid;
		this.msgcontent = content;
	}
}

/*
 * A plain Serializable holder, so a whole event can travel as one intent extra.
 * MessageChannelEventBReceiver switches on messageeven using the three constants below.
 */
package com.welmerex.pushsdk;

import java.io.Serializable;

/**
 * One push event handed to the app in the extra "pushmessageinfo": the message text
 * ("content##pushid##type" for a pass-through, the vendor's payload for a click), who sent it
 * (TCP, HUWWEIPASSTHROUGH, HUWWEICLICK, XIOAMICLICK ...), the event (1 pass-through, 2 click,
 * 3 notification shown) and the notification's id.
 */
public class PushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Event numbers shared with whoever fills the extra. 0, the value of an unset messageeven,
	 * matches none of them and is only logged.
	 */
	public static final int EVENT_PASSTHROUGH = 1;
	public static final int EVENT_CLICK = 2;
	public static final int EVENT_ARRIVED = 3;

	private String messageinfo;
	private String from;
	private int messageeven;
	/**
	 * Never set on the TCP path, where it stays 0.
	 */
	private int notifyid;

	public String getMessageinfo() {
		return messageinfo;
	}

	public void setMessageinfo(String messageinfo) {
		this.messageinfo = messageinfo;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public int getMessageeven() {
		return messageeven;
	}

	public void setMessageeven(int messageeven) {
		this.messageeven = messageeven;
	}

	public int getNotifyid() {
		return notifyid;
	}

	public void setNotifyid(int notifyid) {
		this.notifyid = notifyid;
	}
}

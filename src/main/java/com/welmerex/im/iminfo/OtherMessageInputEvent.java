/*
 * Immutable event naming the typing user's id and the typing status; both are fixed when the event
 * is constructed.
 */
package com.welmerex.im.iminfo;

/**
 * Event: the other person of a chat is typing (status 1) or stopped (0).
 */
public class OtherMessageInputEvent {

	private int userId;
	private int status;

	public OtherMessageInputEvent(int userId, int status) {
		this.userId = userId;
		this.status = status;
	}

	public int getUserId() {
		return userId;
	}

	public int getStatus() {
		return status;
	}
}

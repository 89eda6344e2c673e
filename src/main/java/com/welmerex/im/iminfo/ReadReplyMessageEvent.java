/*
 * Immutable event carrying the sender, the message id, whether the receipt goes out immediately,
 * and privatemsg as given.
 */
package com.welmerex.im.iminfo;

/**
 * Event: a one-to-one message came in; the open chat sends its read receipt (at once when
 * readNow, for files and voice when opened).
 */
public class ReadReplyMessageEvent {

	private int sender;
	/**
	 * A long, unlike the int sender, so large message ids are not truncated.
	 */
	private long msgid;
	private boolean readNow;
	private int privatemsg;

	public ReadReplyMessageEvent(int sender, long msgid, boolean readNow, int privatemsg) {
		this.sender = sender;
		this.msgid = msgid;
		this.readNow = readNow;
		this.privatemsg = privatemsg;
	}

	public int getSender() {
		return sender;
	}

	public long getMsgid() {
		return msgid;
	}

	public boolean isReadNow() {
		return readNow;
	}

	public int getPrivatemsg() {
		return privatemsg;
	}
}

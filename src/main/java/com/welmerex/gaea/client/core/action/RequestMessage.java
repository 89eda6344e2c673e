/*
 * The code is fixed at construction and picks the receiver in ActionManager.execute. url may be
 * set later.
 */
package com.welmerex.gaea.client.core.action;

/**
 * A plain GET of url; the answer goes back with the message's code.
 */
public class RequestMessage {
	public final int code;
	public String url;

	public RequestMessage(int code) {
		this.code = code;
	}
}

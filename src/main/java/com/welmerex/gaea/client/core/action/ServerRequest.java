/*
 * Defines what ActionManager needs in order to send a request. Subclasses supply the path and the
 * JSON body. send then writes status and response back into the same object.
 */
package com.welmerex.gaea.client.core.action;

/**
 * A request the engine sends to its server (the BCS): the app it is for, its type code and the
 * answer once sent.
 */
public abstract class ServerRequest {
	public String appId = "";
	public final int type;
	/** read timeout in seconds */
	public int timeout = 30;
	/** HTTP status of the answer, 0 before it is sent or when the connection failed */
	public int status;
	/**
	 * This is the body of the answer, or the error body for 4xx and 5xx. It is null when nothing
	 * was read.
	 */
	public String response;

	protected ServerRequest(int type) {
		this.type = type;
	}

	/** Path under the server URL. */
	protected abstract String getAction();

	/** JSON text posted to the server. */
	protected abstract String getBody();
}

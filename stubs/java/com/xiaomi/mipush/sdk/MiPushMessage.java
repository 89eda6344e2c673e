package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for the Xiaomi push SDK's message (the SDK, which needs Xiaomi's push service, is not
 * available here): the message text a clicked notification carries, set by the SDK.
 */
public class MiPushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Xiaomi's message carries more fields; only content here.
	 */
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

/*
 * Serializable single-field holder for a chat's group id; the id is set once in the constructor
 * and only read afterwards.
 */
package com.welmerex.im.iminfo;

import java.io.Serializable;

/**
 * What a screen opened from a chat needs to know about it: the chat's group id.
 */
public class GoMessageChatActivityInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String groupID;

	public GoMessageChatActivityInfo(String groupID) {
		this.groupID = groupID;
	}

	public String getGroupID() {
		return groupID;
	}
}

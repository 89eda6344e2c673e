/*
 * Holds a message's destination and send flags, which IMStoreService.newMessage copies into each
 * message; user() and group() set only the addressing fields, leaving isPrivate at 0 and isEncrypt
 * false.
 */
package com.welmerex.rtc.service.store.dataobj;

/**
 * The conversation a message goes to: two users (user1 the sender) or a group, and how the
 * message is sent (private, encrypted).
 */
public class DialogKey {

	public boolean isGroup;
	public int user1;
	public int user2;
	public long groupId;
	/**
	 * Copied as is to the message's privatemsg.
	 */
	public int isPrivate;
	public boolean isEncrypt;

	public static DialogKey user(int me, int peer) {
		DialogKey key = new DialogKey();
		key.user1 = me;
		key.user2 = peer;
		return key;
	}

	public static DialogKey group(int me, long groupId) {
		DialogKey key = new DialogKey();
		key.isGroup = true;
		key.user1 = me;
		key.groupId = groupId;
		return key;
	}
}

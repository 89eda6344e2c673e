/*
 * Groups the one-method result callbacks of the group requests as nested interfaces, so a caller
 * implements only the result it waits for. Each result carries a status and the group id it refers
 * to.
 */
package com.welmerex.rtc.service.store;

/**
 * Results of the group requests of IMStoreService: the server's status (200 ok) and the group id.
 */
public class IMStoreCallback {

	public interface GroupCreateCallback {
		void onGroupCreateResult(int rspStatus, long gid);
	}

	public interface DeleteGroupCallback {
		void onResult(int result, long groupId);
	}

	public interface GroupAddMemberCallback {
		void onGroupAddMember(int result, long groupId);
	}

	public interface GroupRemoveMemberCallback {
		void onGroupRemoveMember(int result, long groupId);
	}

	public interface SetGroupNameCallback {
		void onResult(int rspStatus, long groupId);
	}

	public interface SetGroupBlockStatusCallback {
		void onResult(int result, long groupId);
	}
}

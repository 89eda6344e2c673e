/*
 * Single-method callback; doResult receives whether creation succeeded and the id of the new
 * group.
 */
package com.welmerex.im.imgroup;

/**
 * Result of a group creation asked from outside the chat screens: success and the group id.
 */
public interface CreatGroupListener {

	void doResult(boolean isSuccess, String groupId);
}

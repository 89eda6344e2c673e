/*
 * Single-method callback that receives a success flag and the list of group ids.
 */
package com.welmerex.im.imgroup;

import java.util.List;

/**
 * Result of listing the ids of all groups the user is in.
 */
public interface GetAllGroupIdListener {

	void result(boolean isSuccess, List<String> groupIds);
}

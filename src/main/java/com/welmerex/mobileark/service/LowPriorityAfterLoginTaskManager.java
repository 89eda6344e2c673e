/*
 * Deletes stored IM messages older than the policy's imlocalmsgsavetime. Nothing is deleted while
 * no policy is loaded.
 */
package com.welmerex.mobileark.service;

import com.welmerex.im.imdb.ImMsgModify;
import com.welmerex.mobileark.model.GlobalSet;

/**
 * Housekeeping after login (MainService, 6 s after login): stored IM messages older than the
 * policy's keep time go.
 */
class LowPriorityAfterLoginTaskManager {

	static void run() {
		if (GlobalSet.policy != null) {
			ImMsgModify.deleteAllMessageFormTime(0, null, GlobalSet.policy.imlocalmsgsavetime);
		}
	}
}

/*
 * Gathers message-tab rows from local data and writes them in one ImMsgModify.setAllArkMesage
 * call. The rows are every channel row plus one row each for system messages, reminders and
 * notices.
 */
package com.welmerex.mobileark.service;

import android.os.Bundle;

import com.welmerex.im.imdb.ImMsgModify;
import com.welmerex.im.iminfo.ArkMessageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The first work after login (MainService): the message tab's rows that have something stored
 * (unread or shown before), before the refresh from the server (4 s later) brings new ones.
 */
class HighPriorityAfterLoginTaskManager {

	static void run() {
		List<ArkMessageItem> items = new ArrayList<ArkMessageItem>();
		// A null channel list counts as no channels.
		List<ArkMessageItem> channels = SpecifyRefreshUtil.getChannelMessageWithLocalData(false, new Bundle());
		if (channels != null) {
			items.addAll(channels);
		}
		ArkMessageItem[] singles = { SpecifyRefreshUtil.getSysMsgMessageWithLocalData(false),
				SpecifyRefreshUtil.getRemindMessageWithLocalData(false),
				SpecifyRefreshUtil.getNoticeMessageWithLocalData(false) };
		// A single source with nothing stored gives null and is left out.
		for (ArkMessageItem item : singles) {
			if (item != null) {
				items.add(item);
			}
		}
		// Nothing is written when every source is empty.
		if (!items.isEmpty()) {
			ImMsgModify.setAllArkMesage(items);
		}
	}
}

/*
 * Queues clean-up work on the stored IM data and keeps the message tab's own rows in sync.
 * Deletions and the refresh event go through DbQueue, so they run in order after the writes queued
 * before them. setAllArkMesage turns ArkMessageItem fields into the unread and order-time values
 * that saveArkNotice takes, where -1 and null mean "keep the stored value". The context is taken
 * from Global by init(), and db() falls back to Global if init() has not run.
 */
package com.welmerex.im.imdb;

import android.content.Context;
import android.os.Handler;

import com.welmerex.im.iminfo.ArkMessageItem;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.service.event.EventRefreshSysMsg;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Clean-up of stored IM messages.
 */
public class ImMsgModify {

	/**
	 * One day in milliseconds (86,400,000); it is a long, so multiplying by an int day count
	 * cannot overflow.
	 */
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	private static Context mContext;

	public static void init() {
		mContext = Global.getInstance().getContext();
	}

	private static YuntxMsgManger db() {
		// This works before init() too; the first YuntxMsgManger.getInstance call fixes which
		// context the store keeps.
		return YuntxMsgManger.getInstance(mContext != null ? mContext : Global.getInstance().getContext());
	}

	/** Private (read-once) messages are not kept between runs: type 1 (start of a run) deletes them. */
	public static void deletePrivateHisMessage(final int type) {
		// Any type other than 1 does nothing and queues nothing.
		if (type != 1) {
			return;
		}
		DbQueue.getDbQueueInstance().add(new Runnable() {
			@Override
			public void run() {
				db().deletePrivateMessages();
			}
		});
	}

	/**
	 * Deletes the messages older than saveDays days (the policy's local keep time; 0 or less
	 * keeps all), then sends what to the Handler.
	 */
	public static void deleteAllMessageFormTime(final int what, final Handler handler, final int saveDays) {
		DbQueue.getDbQueueInstance().add(new Runnable() {
			@Override
			public void run() {
				// The int days are widened to long before multiplying. For example, 7 days gives a
				// cutoff of now - 604,800,000 ms, and 0 skips the delete.
				if (saveDays > 0) {
					db().deleteMessagesBefore(System.currentTimeMillis() - saveDays * DAY_MS);
				}
				if (handler != null) {
					// The Handler hears back after the delete on the queue thread, or straight
					// away when nothing was deleted.
					handler.sendEmptyMessage(what);
				}
			}
		});
	}
	/**
	 * Writes the message tab's own rows (system messages, channels, to-dos, notices, circle):
	 * an item marked isDelete removes its row, others are saved with title, unread count and time;
	 * then the message tab is told (EventRefreshSysMsg) to read its rows again.
	 */
	public static void setAllArkMesage(List<ArkMessageItem> items) {
		for (ArkMessageItem item : items) {
			String sessionId = item.getSessionId();
			// The delete is queued with privatemsg 0 and onlyEmpty false, so only this session's
			// public row goes.
			if (item.isDelete) {
				db().delNoticeMsgBySessionid(sessionId, false, 0, null, 0);
				continue;
			}
			// -1 tells saveArkNotice to keep the stored unread count. For example, an item with
			// onlyDots and num 5 stores 0 on insert and leaves an existing count unchanged.
			int unread = item.onlyDots ? -1 : item.num;
			// A sortTime of 0 or less gives null, which keeps the stored order time, or stores "0"
			// when the row is new.
			String ordertime = item.sortTime > 0 ? String.valueOf(item.sortTime) : null;
			db().saveArkNotice(sessionId, item.title, item.text, item.type, unread, ordertime, 0, null);
		}
		// the rows are written on the queue's thread: the message tab reads them again after that
		DbQueue.getDbQueueInstance().add(new Runnable() {
			@Override
			public void run() {
				EventBus.getDefault().post(new EventRefreshSysMsg());
			}
		});
	}

	/** The message tab's rows of channels of their own. */
	public static List<YuntxNoticeMsg> getAllChannelList() {
		// These are rows whose messagebodytype is ARK_BODY_TYPE + 2, excluding one fixed session
		// id.
		return db().getArkChannelNotices();
	}

	/** Whether the message tab has a row under this session id. */
	public static boolean isExistNoticeBySessionId(String sessionId) {
		// Only the public (privatemsg 0) row is checked, and it is read at once, so saves still
		// waiting in DbQueue are not yet visible here.
		return db().getSessionNoticeById(sessionId, 0) != null;
	}
}

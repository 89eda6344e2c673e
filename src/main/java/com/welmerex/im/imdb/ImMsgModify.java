package com.welmerex.im.imdb;

import android.content.Context;
import android.os.Handler;

import com.welmerex.mobileark.model.Global;

/**
 * Clean-up of stored IM messages.
 */
public class ImMsgModify {

	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	private static Context mContext;

	public static void init() {
		mContext = Global.getInstance().getContext();
	}

	private static YuntxMsgManger db() {
		return YuntxMsgManger.getInstance(mContext != null ? mContext : Global.getInstance().getContext());
	}

	/** Private (read-once) messages are not kept between runs: type 1 (start of a run) deletes them. */
	public static void deletePrivateHisMessage(final int type) {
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
				if (saveDays > 0) {
					db().deleteMessagesBefore(System.currentTimeMillis() - saveDays * DAY_MS);
				}
				if (handler != null) {
					handler.sendEmptyMessage(what);
				}
			}
		});
	}
}

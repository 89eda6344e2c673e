/*
 * Plain data carrier for non-chat rows of the message list. The type picks the fixed session id
 * the row is stored under, and a channel row can use its own code instead.
 */
package com.welmerex.im.iminfo;

import java.io.Serializable;

/**
 * One row of the message tab that is not an IM conversation: 1 system messages, 2 a channel (or
 * the joined subscriptions together), 3 to-dos, 4 notices, 5 the work circle. ImMsgModify keeps
 * these rows in the conversation table under the session ids below.
 */
public class ArkMessageItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * These strings are the keys the rows are stored under, so changing one leaves rows already
	 * stored under the old value unmatched.
	 */
	public static final String SESSION_SYSMSG = "woshixitongxiaoxi";
	public static final String SESSION_SUBSCRIBE = "woshidingyuehao";
	public static final String SESSION_REMIND = "woshidaiban";
	public static final String SESSION_NOTICE = "woshigonggao";
	public static final String SESSION_CIRCLE = "woshigongzuoquan";

	public int type;
	/** unread count; -1 leaves the stored count */
	public int num;
	/** time to sort by in ms; -1 leaves the stored time */
	public long sortTime;
	/** the row's name: a channel's name (the other rows are named by their kind) */
	public String title;
	/** the row's last text: the title of its newest item */
	public String text;
	/** show only a dot (new, uncounted) */
	public boolean onlyDots;
	/** the row is to be removed (its source has nothing) */
	public boolean isDelete;
	/** a channel's code, for a channel row of its own */
	public String messageId;
	public String headUrl;
	/** true: the joined subscriptions' shared row */
	public boolean join;

	public ArkMessageItem(int type, int num, long sortTime, String text, boolean onlyDots, boolean isDelete) {
		this.type = type;
		this.num = num;
		this.sortTime = sortTime;
		this.text = text;
		this.onlyDots = onlyDots;
		this.isDelete = isDelete;
	}

	/** The session id the row is kept under. */
	public String getSessionId() {
		// Every type outside 1 to 4, including 5, maps to the circle row.
		switch (type) {
		case 1:
			return SESSION_SYSMSG;
		case 2:
			// A channel uses its own code only when it is not the shared row and has a code, e.g.
			// join false and messageId "c1" give "c1", while join true gives SESSION_SUBSCRIBE.
			return join || messageId == null ? SESSION_SUBSCRIBE : messageId;
		case 3:
			return SESSION_REMIND;
		case 4:
			return SESSION_NOTICE;
		default:
			return SESSION_CIRCLE;
		}
	}
}

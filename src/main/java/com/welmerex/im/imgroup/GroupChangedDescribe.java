/*
 * Builds localized notice lines for group changes and stores each one as a group tip through
 * YuntxMsgManger. A lazily created singleton holds the context, which getHelper refreshes from
 * Global. The static member-join method borrows that context, and the instance methods reach
 * storage through tip. Other member changes are passed on to YuntxGroupNoticeHelper, which also
 * turns accounts into display names.
 */
package com.welmerex.im.imgroup;

import android.content.Context;
import android.os.Handler;

import com.gzgas.mobileark.R;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.model.Global;

/**
 * Writes the notice lines of group changes (members joined, name, notice, owner) into the group's
 * chat history.
 */
public class GroupChangedDescribe {

	private static GroupChangedDescribe helper;
	private Context mContext;

	public static void init() {
		getHelper();
	}

	/**
	 * Synchronized so two first callers cannot create two helpers; the context is reassigned on
	 * every call, so the returned helper carries Global's current context.
	 */
	public static synchronized GroupChangedDescribe getHelper() {
		if (helper == null) {
			helper = new GroupChangedDescribe();
		}
		helper.mContext = Global.getInstance().getContext();
		return helper;
	}

	/** operator added the members to the group. */
	public static void groupNumberChangeDetail(String groupId, String operator, String[] members, int what,
			Handler handler) {
		// Joins the display names with a comma and a space, e.g. a known contact and an unknown
		// account 42 give "<contact name>, 42"; null members leave the list empty.
		StringBuilder names = new StringBuilder();
		if (members != null) {
			for (String member : members) {
				if (names.length() > 0) {
					names.append(", ");
				}
				names.append(YuntxGroupNoticeHelper.displayName(member));
			}
		}
		Context context = getHelper().mContext;
		// Without an operator, the operator slot gets an empty string and the result is trimmed,
		// so the line does not start with a blank.
		String text = operator == null || operator.length() == 0
				? context.getString(R.string.b3_group_invited, "", names).trim()
				: context.getString(R.string.b3_group_invited, YuntxGroupNoticeHelper.displayName(operator), names);
		YuntxMsgManger.getInstance(context).saveGroupTip(groupId, text, what, handler);
	}

	/** Same as YuntxGroupNoticeHelper.groupNumberChangeDetail. */
	public static void groupNumberChangeDetail(int type, String groupId, String operator, String member, int what,
			Handler handler) {
		YuntxGroupNoticeHelper.groupNumberChangeDetail(type, groupId, operator, member, what, handler);
	}

	public void refreshGroupName(String groupId, String name) {
		tip(groupId, mContext.getString(R.string.b3_group_renamed, name));
	}

	/** Shows the group's new name in its conversation. */
	public void refreshCreateGroupName(String groupId, String name) {
		YuntxNoticeMsg notice = new YuntxNoticeMsg();
		notice.setSessionid(groupId);
		notice.setSessionname(name);
		YuntxMsgManger.getInstance(mContext).updateNoticeMessage(notice, true, 0, null, 0);
	}

	public void refreshNewNoice(String groupId, String notice) {
		tip(groupId, mContext.getString(R.string.b3_group_notice, notice));
	}

	public void refreshGroupOwner(String groupId, String ownerName) {
		tip(groupId, mContext.getString(R.string.b3_group_owner, ownerName));
	}

	public void refreshDisToGroup(String groupId) {
		tip(groupId, mContext.getString(R.string.b3_group_distogroup));
	}

	/**
	 * Instance tips pass no message code and no Handler, so no one is notified when the write
	 * finishes.
	 */
	private void tip(String groupId, String text) {
		YuntxMsgManger.getInstance(mContext).saveGroupTip(groupId, text, 0, null);
	}
}

/*
 * Turns a numeric change kind, plus the operator and member accounts, into a localized notice
 * line. It stores that line as a tip in the group's history through YuntxMsgManger. Accounts are
 * shown as contact names where the contact directory knows them. The context comes from init, or
 * straight from Global if init has not run.
 */
package com.welmerex.im.imgroup;

import android.content.Context;
import android.os.Handler;

import com.gzgas.mobileark.R;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.model.EnterDetailInfo;

/**
 * Writes the notice line a group change leaves in the group's chat history.
 */
public class YuntxGroupNoticeHelper {

	/** group created (by operator) */
	static final int TYPE_CREATE = 1;
	/** member removed */
	static final int TYPE_REMOVE = 4;
	/** member left */
	static final int TYPE_QUIT = 5;
	/** group dismissed */
	static final int TYPE_DISMISS = 6;

	private static Context mContext;

	public static void init() {
		mContext = Global.getInstance().getContext();
	}

	private static Context context() {
		return mContext != null ? mContext : Global.getInstance().getContext();
	}

	/**
	 * Describes a change of kind type, done by operator to member, in the group's history; then
	 * sends what to the Handler.
	 */
	public static void groupNumberChangeDetail(int type, String groupId, String operator, String member,
			int what, Handler handler) {
		String text;
		switch (type) {
		case TYPE_CREATE:
			text = context().getString(R.string.b3_group_created, displayName(operator));
			break;
		case TYPE_REMOVE:
			text = context().getString(R.string.b3_group_removed, displayName(operator), displayName(member));
			break;
		case TYPE_QUIT:
			text = context().getString(R.string.b3_group_quit, displayName(operator), displayName(member));
			break;
		case TYPE_DISMISS:
			text = context().getString(R.string.b3_group_dismissed);
			break;
		default:
			text = null;
			break;
		}
		// Unknown kinds, e.g. 2 or 3, store nothing but still send what, so a caller waiting on
		// the Handler carries on.
		if (text == null) {
			if (handler != null) {
				handler.sendEmptyMessage(what);
			}
			return;
		}
		YuntxMsgManger.getInstance(context()).saveGroupTip(groupId, text, what, handler);
	}

	/** The contact's name of an IM account, else the account itself. */
	static String displayName(String imAccount) {
		// A null or empty account yields an empty string, so the format slot stays blank instead
		// of showing null.
		if (imAccount == null || imAccount.length() == 0) {
			return "";
		}
		EnterDetailInfo info = ContactFrameworkManager.getContactInstance().getMemberByIMAccount(imAccount);
		// Falls back to the raw account when the directory has no entry or the entry has no name.
		return info != null && info.mName != null ? info.mName : imAccount;
	}
}

/*
 * Static entry points that keep the local group tables and the shared group-name cache in step
 * with group events. Each call forwards to YuntxMsgManger using the passed context, or, when that
 * is null, the one init saved from Global. The manager reports completion by sending what to the
 * Handler. Saving and leaving a group also update YuntxImUtil.groupNameHashmap before the database
 * call, so name lookups see the change at once.
 */
package com.welmerex.im.imgroup;

import android.content.Context;
import android.os.Handler;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.iminfo.YuntxGroupPersionInfo;
import com.welmerex.mobileark.model.Global;
import com.welmerex.util.YuntxImUtil;

/**
 * Mirrors group changes into the local IM database; each call sends what to the Handler when the
 * write is done.
 */
public class YuntxGroupChange {

	private static Context mContext;

	public static void init() {
		mContext = Global.getInstance().getContext();
	}

	private static YuntxMsgManger db(Context context) {
		return YuntxMsgManger.getInstance(context != null ? context : mContext);
	}

	public static void saveOrChangeGroupdb(Context context, YuntxGroupInfo info, int what, Handler handler) {
		YuntxImUtil.groupNameHashmap.put(info.getGroupid(), info.getName());
		db(context).saveOrChangeGroup(info, what, handler);
	}

	public static void saveOrChangeGroupPersiondb(Context context, String imaccount, String groupId, int what,
			Handler handler) {
		YuntxGroupPersionInfo info = new YuntxGroupPersionInfo();
		info.setGroupid(groupId);
		info.setImaccount(imaccount);
		db(context).saveGroupPersion(info, what, handler);
	}

	public static void saveOrChangeGroupPersiondb(Context context, int[] imaccounts, String groupId, int what,
			Handler handler) {
		// Only the last write gets the Handler, so the caller receives what once for the whole
		// batch rather than once per account.
		for (int i = 0; i < imaccounts.length; i++) {
			boolean last = i == imaccounts.length - 1;
			saveOrChangeGroupPersiondb(context, "" + imaccounts[i], groupId, what, last ? handler : null);
		}
		// An empty array writes nothing, so what is sent here directly and a waiting caller is not
		// left hanging.
		if (imaccounts.length == 0 && handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	/** The user is no longer in the group (left, removed or dismissed): drop it locally. */
	public static void exitImGroup(Context context, String imaccount, String groupId, int what, Handler handler) {
		YuntxImUtil.groupNameHashmap.remove(groupId);
		db(context).deleteGroup(groupId, what, handler);
	}

	public static void delGroupPersiondb(Context context, String groupId, String imaccount, int what,
			Handler handler) {
		db(context).deleteGroupPersion(groupId, imaccount, what, handler);
	}

	public static void delGroupPersiondbPuzzle(Context context, String groupId, String imaccount, int what,
			Handler handler) {
		db(context).deleteGroupPersionPuzzle(groupId, imaccount, what, handler);
	}

	/** Deletes the conversations of groups not among groupIds (the groups the server knows). */
	public static void deleteNoticegroupFhim(Context context, String[] groupIds, int what, Handler handler) {
		db(context).deleteGroupNoticesExcept(groupIds, what, handler);
	}

	/**
	 * Passes a null context, so this relies on the context saved by init.
	 */
	public static void updateNoticeGroupName(int what, Handler handler) {
		db(null).updateNoticeGroupNames(what, handler);
	}
}

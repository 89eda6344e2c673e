/*
 * Static helpers that report contact-module state to the rest of the app by broadcasting from
 * Global's context. When no context is set yet, nothing is broadcast.
 */
package com.welmerex.mos.contact.utils;

import android.content.Intent;

import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.mobileark.model.Global;

/**
 * Helpers of the contact module.
 */
public class Util {

	/**
	 * Shows or ends the "connecting" state of the message screens while contacts log in and sync.
	 */
	public static void changeImConnect(boolean isConnect) {
		// The flags are set before the broadcast so receivers that read YuntxConstant see the new
		// state. Ending the connecting state also clears isNeedShowConnect; starting it leaves
		// that flag unchanged.
		YuntxConstant.isImConnecting = isConnect;
		if (!isConnect) {
			YuntxConstant.isNeedShowConnect = false;
		}
		// Without a context the flags still change, but no screen is told.
		if (Global.getInstance().getContext() != null) {
			Intent intent = new Intent();
			intent.setAction("im_connectingload");
			Global.getInstance().getContext().sendBroadcast(intent);
		}
	}

	/** Broadcasts telling the contact screens that the user's friend groups changed. */
	public static final String ACTION_FRIENDGROUP_REFRESH = "contact.myfriendgroup.refresh";
	public static final String ACTION_FRIENDGROUP_RENAME = "contact.myfriendgroup.rename";
	public static final String ACTION_FRIENDGROUP_DELETE = "contact.myfriendgroup.delete";
	public static final String ACTION_FRIENDGROUP_CHANGE_PHONE = "contact.myfriendgroup.changephone";

	/**
	 * Sends an Intent with only its action set; the four friend-group helpers below all use it.
	 */
	private static void send(String action) {
		if (Global.getInstance().getContext() != null) {
			Global.getInstance().getContext().sendBroadcast(new Intent(action));
		}
	}

	/** A friend group was added. */
	public static void refreshMyFriendGroup() {
		send(ACTION_FRIENDGROUP_REFRESH);
	}

	/** A friend group was renamed. */
	public static void reNameRootFriend() {
		send(ACTION_FRIENDGROUP_RENAME);
	}

	/** A friend group was deleted (its friends went to the default group). */
	public static void deleMyFriendGroup() {
		send(ACTION_FRIENDGROUP_DELETE);
	}

	/** The friends of the phone's contact list moved group. */
	public static void refreshMyFriendGroupChangePhone() {
		send(ACTION_FRIENDGROUP_CHANGE_PHONE);
	}
}

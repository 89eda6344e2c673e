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
		YuntxConstant.isImConnecting = isConnect;
		if (!isConnect) {
			YuntxConstant.isNeedShowConnect = false;
		}
		if (Global.getInstance().getContext() != null) {
			Intent intent = new Intent();
			intent.setAction("im_connectingload");
			Global.getInstance().getContext().sendBroadcast(intent);
		}
	}
}

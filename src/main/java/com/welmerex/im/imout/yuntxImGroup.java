package com.welmerex.im.imout;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.imsdk.network.impl.ApiResponse;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;

import java.util.HashMap;

/**
 * IM queries made for other modules.
 */
public class yuntxImGroup {

	/**
	 * Asks the IM server which of the accounts are online (call it off the main thread). For
	 * friends the result goes into the contacts; the Handler, if any, gets what 1 with the map
	 * account -> online, or what 2 on failure.
	 */
	public static void getUsersState(String[] imAccounts, Handler handler, boolean isFriend) {
		StringBuilder users = new StringBuilder();
		for (String account : imAccounts) {
			if (account == null || account.length() == 0) {
				continue;
			}
			try {
				Integer.parseInt(account);
			} catch (NumberFormatException e) {
				continue;
			}
			users.append(users.length() == 0 ? "" : ",").append(account);
		}
		HashMap<String, Boolean> states = new HashMap<String, Boolean>();
		ApiResponse rsp;
		if (users.length() == 0) {
			rsp = new ApiResponse();
		} else {
			rsp = IMCommService.instance.iothread_sendApiRequest("/user/GetOnlineStatus",
					"{userId:" + IMCommService.instance.getUserId() + ",sec:" + IMCommService.instance.getUserSec()
							+ ",users:[" + users + "]}");
			if (rsp.result == 200 && rsp.rspJson != null && rsp.rspJson.has("status")) {
				String[] ids = users.toString().split(",");
				JsonArray status = rsp.rspJson.getAsJsonArray("status");
				for (int i = 0; i < ids.length && i < status.size(); i++) {
					states.put(ids[i], status.get(i).getAsInt() != 0);
				}
			}
		}
		if (rsp.result == 200 && isFriend) {
			ContactFrameworkManager.getContactInstance().updataOnlineStatus(states);
		}
		if (handler != null) {
			Message msg = handler.obtainMessage(rsp.result == 200 ? 1 : 2, states);
			handler.sendMessage(msg);
		}
	}
}

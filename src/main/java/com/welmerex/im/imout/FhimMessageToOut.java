package com.welmerex.im.imout;

import android.content.Context;
import android.content.Intent;

import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.mobileark.channel.manager.ChannelMessageManager;
import com.welmerex.mobileark.model.Global;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * System notices that come over IM (userdata {"sysnotice":{...}}) are not chat messages: those
 * naming a "channel" go to the content channels, "quanzi" to the work circle, "favorites" to
 * my favorites (both as broadcasts carrying the notices' userdata).
 */
public class FhimMessageToOut {

	public static final String ACTION_QUANZI = "im_sysnotice_quanzi";
	public static final String ACTION_MYFAVORITES = "im_sysnotice_myfavorites";
	public static final String ACTION_IM_INIT_OK = "im_initok";
	public static final String EXTRA_DATA = "data";

	private static JSONObject sysnotice(IMCommNormalMessage msg) {
		if (msg == null || msg.userdata == null || !msg.userdata.trim().startsWith("{")) {
			return null;
		}
		try {
			return new JSONObject(msg.userdata).optJSONObject("sysnotice");
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isSysnotice(IMCommNormalMessage msg) {
		return sysnotice(msg) != null;
	}

	public static boolean needToChannel(IMCommNormalMessage msg) {
		JSONObject notice = sysnotice(msg);
		return notice != null && notice.has("channel");
	}

	public static boolean needToQuanzi(IMCommNormalMessage msg) {
		JSONObject notice = sysnotice(msg);
		return notice != null && notice.has("quanzi");
	}

	public static boolean needToMyFavorites(IMCommNormalMessage msg) {
		JSONObject notice = sysnotice(msg);
		return notice != null && notice.has("favorites");
	}

	public static void sendToChannel(List<YuntxBaseMsg> msgs) {
		ChannelMessageManager.getInstance(Global.getInstance().getContext()).onNewMessage(msgs);
	}

	public static void sendToQuanzi(List<String> userdatas) {
		broadcast(ACTION_QUANZI, userdatas);
	}

	public static void sendToMyFavorites(List<String> userdatas) {
		broadcast(ACTION_MYFAVORITES, userdatas);
	}

	/** The first offline load after start is done. */
	public static void imInitOk() {
		broadcast(ACTION_IM_INIT_OK, null);
	}

	private static void broadcast(String action, List<String> data) {
		Context context = Global.getInstance().getContext();
		if (context == null) {
			return;
		}
		Intent intent = new Intent(action);
		if (data != null) {
			intent.putStringArrayListExtra(EXTRA_DATA, new ArrayList<String>(data));
		}
		context.sendBroadcast(intent);
	}
}

package com.welmerex.im.imManger;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.imgroup.YuntxGroupChange;
import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.response.GetIMGroupResponse;

/**
 * Conversions between the IM server's values and the app's local ones.
 */
public class FhimUtils {

	public static final int MESSAGE_CAN_REVOKE = 0;
	public static final int MESSAGE_TIME_OUT = 1;
	public static final int MESSAGE_INVALID = 2;

	/** A sent message can be recalled for this long. */
	private static final long REVOKE_TIME_MS = 2 * 60 * 1000;

	/** Local session ids of groups carry this prefix, so they never equal a person's IM account. */
	private static final String GROUP_PREFIX = "g";

	public static String getLocStringGroupId(long groupId) {
		return GROUP_PREFIX + groupId;
	}

	public static Long getLongGroupId(String locGroupId) {
		if (TextUtils.isEmpty(locGroupId)) {
			return 0L;
		}
		String id = locGroupId.startsWith(GROUP_PREFIX) ? locGroupId.substring(GROUP_PREFIX.length()) : locGroupId;
		try {
			return Long.valueOf(id);
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	/** The group properties sent with a change: notice (the stored one when notice is empty), type, rename. */
	public static String createGroupProp(GetIMGroupResponse.IMGroupInfo group, String notice) {
		JsonObject prop = new JsonObject();
		prop.addProperty("notice", TextUtils.isEmpty(notice) ? group.declared : notice);
		prop.addProperty("type", group.isdiscuss);
		prop.addProperty("rename", group.reName);
		return prop.toString();
	}

	/** The user is no longer a member of the changed group: drops it locally. */
	public static void omparecIncludeme(IMCommCallbacks.GroupInfo group) {
		if (!omparecIncludemeOnly(group)) {
			YuntxGroupChange.exitImGroup(Global.getInstance().getContext(), "", getLocStringGroupId(group.groupId), 0,
					null);
		}
	}

	/** Whether the user is among the group's members. */
	public static boolean omparecIncludemeOnly(IMCommCallbacks.GroupInfo group) {
		if (group == null || group.members == null) {
			return false;
		}
		for (int member : group.members) {
			if (String.valueOf(member).equals(GlobalConfig.im_account)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the user may recall the message: own, stored, and sent less than two minutes ago. */
	public static int isMsgCanRevoke(String messageId) {
		String[] senderAndTime = YuntxMsgManger.getInstance(Global.getInstance().getContext())
				.getMessageSenderAndTime(messageId);
		if (senderAndTime == null || !GlobalConfig.im_account.equals(senderAndTime[0])) {
			return MESSAGE_INVALID;
		}
		long time;
		try {
			time = Long.parseLong(senderAndTime[1]);
		} catch (NumberFormatException e) {
			return MESSAGE_INVALID;
		}
		return System.currentTimeMillis() - time <= REVOKE_TIME_MS ? MESSAGE_CAN_REVOKE : MESSAGE_TIME_OUT;
	}
}

// Stand-in for the FHIM SDK the gaea FHIM facade (ExMobFHIMEngine) loads by name, an outside SDK this
// build does not carry: settings are kept as given, logins answer -1 and every group request is answered
// through the facade's reply methods as failed ({"code":-1}); nothing is sent.
package com.welmerex.fhim;

import android.content.Context;

import com.welmerex.gaea.export.fhim.ExMobFHIMEngine;

import org.json.JSONObject;

public class SdkFHIMEngine {

	static final String FAILED = "{\"code\":-1,\"msg\":\"IM service not available\"}";
	public static String appName;
	private static JSONObject settings;

	public static void init(Context context, String name) {
		appName = name;
	}

	public static void logout() {
	}

	public static void setSettingInfo(String json, Context context) throws Exception {
		settings = new JSONObject(json);
	}

	public static JSONObject getSettingInfo() {
		return settings;
	}

	public static void login(String json, Context context) {
		ExMobFHIMEngine.onLoginResp(-1);
	}

	public static void processImMessage(Context context, String json, String fromPush, String type) {
	}

	public static String getUnreadMessageNumber(Context context) {
		return "{\"count\":0}";
	}

	public static Boolean clearGroupMessage(String groupId, Context context) {
		return Boolean.FALSE;
	}

	public static Boolean clearMemberMessage(String memberId, Context context) {
		return Boolean.FALSE;
	}

	public static void createGroup(String json, Context context) {
		ExMobFHIMEngine.createGroupRsp(FAILED);
	}

	public static void modifyGroup(String json, Context context) {
		ExMobFHIMEngine.modifyGroupRsp(FAILED);
	}

	public static void deleteGroup(String json, Context context) {
		ExMobFHIMEngine.deleteGroupRsp(FAILED);
	}

	public static void inviteGroupMember(String json, Context context) {
		ExMobFHIMEngine.inviteGroupMemberRsp(FAILED);
	}

	public static void deleteGroupMember(String json, Context context) {
		ExMobFHIMEngine.removerMemberRsp(FAILED);
	}

	public static void setGroupBlockStatus(String json, Context context) {
		ExMobFHIMEngine.setGroupBlockStatusRsp(FAILED);
	}

	public static void getGroupInfo(String json, Context context) {
		ExMobFHIMEngine.getGroupInfoRsp(FAILED);
	}

	public static void groupExists(String json, Context context) {
		ExMobFHIMEngine.groupExistsRsp(FAILED);
	}

	public static void getOwnGroup(Context context) {
		ExMobFHIMEngine.getOwnGroupRsp(FAILED);
	}
}

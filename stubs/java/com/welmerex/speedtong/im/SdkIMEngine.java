// Stand-in for the IM SDK the gaea IM facade (ExMobIMEngine) loads by name, an outside SDK this build
// does not carry: the package name, photo path and context are kept as given, every request is answered
// through the facade's reply methods as failed ({"code":-1}), logins with -1, and nothing is sent.
package com.welmerex.speedtong.im;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.export.im.ExMobIMEngine;

import org.json.JSONObject;

public class SdkIMEngine {

	static final String FAILED = "{\"code\":-1,\"msg\":\"IM service not available\"}";
	public static String packageName;
	public static String photoPath;
	public static Context context;

	public static JSONObject getAccount() {
		return new JSONObject();
	}

	public static void loadSettingInfo(String ip, String port, String imIconUrl, String imDataUrl, Boolean vibrate,
			Boolean sound, String lvsIp, String lvsPort, String fileIp, String filePort) {
	}

	public static void setPackageName(String name) {
		packageName = name;
	}

	public static void setPhotoPath(String path) {
		photoPath = path;
	}

	public static void setContext(Context c) {
		context = c;
	}

	public static void login(String account, Context c) {
		ExMobIMEngine.onLoginResp(-1);
	}

	public static void autoLogin(Context c) {
		ExMobIMEngine.onAutoLoginResp(-1);
	}

	public static void logout() {
	}

	public static void refreshImData() {
		ExMobIMEngine.onRefreshResp(-1);
	}

	public static String getUnreadMessageNumber(Context c) {
		return "{\"count\":0}";
	}

	public static void getGroupMembers(String groupId, Context c) {
		ExMobIMEngine.getGroupMembersRsp(FAILED);
	}

	public static void getGroupInfo(String groupId, Context c) {
		ExMobIMEngine.getGroupInfoRsp(FAILED);
	}

	public static void getOwnGroup(Context c) {
		ExMobIMEngine.getOwnGroupRsp(FAILED);
	}

	public static void searchGroupById(String groupId, Context c) {
		ExMobIMEngine.searchGroupRsp(FAILED, Boolean.TRUE);
	}

	public static void searchGroupByName(String name, Context c) {
		ExMobIMEngine.searchGroupRsp(FAILED, Boolean.FALSE);
	}

	public static void createGroup(String name, Context c) {
		ExMobIMEngine.createGroupRsp(FAILED);
	}

	public static void quitGroup(String groupId, Context c) {
		ExMobIMEngine.quitGroupRsp(FAILED);
	}

	public static void joinGroup(String groupId, Context c) {
		ExMobIMEngine.joinGroupRsp(FAILED);
	}

	public static void deleteGroupMember(String json, Context c) {
		ExMobIMEngine.removerMemberRsp(FAILED);
	}

	public static void forbidGroupMember(String json, Context c) {
		ExMobIMEngine.forbidGroupMemberRsp(FAILED);
	}

	public static void allowGroupMember(String json, Context c) {
		ExMobIMEngine.allowGroupMemberRsp(FAILED);
	}

	public static void inviteGroupMember(String json, Context c) {
		ExMobIMEngine.inviteGroupMemberRsp(FAILED);
	}

	public static void modifyGroup(String json, Context c) {
		ExMobIMEngine.modifyGroupRsp(FAILED);
	}

	public static void setGroupRule(String json, Context c) {
		ExMobIMEngine.setGroupRuleRsp(FAILED);
	}

	public static void setPersonInfo(String json, Context c) {
		ExMobIMEngine.setPersonInfoRsp(FAILED);
	}

	public static void getGroupMember(String json, Context c) {
		ExMobIMEngine.getGroupMemberRsp(FAILED);
	}

	public static void getPersonInfo(Context c) {
		ExMobIMEngine.getPersonInfoRsp(FAILED);
	}

	public static void deleteGroup(String groupId, Context c) {
		ExMobIMEngine.deleteGroupRsp(FAILED);
	}

	public static void clearMediaStoreLocalCache() {
		ExMobIMEngine.clearMediaStoreLocalCacheRsp(-1);
	}

	public static Boolean clearMemberMessage(String userId, Context c) {
		return Boolean.FALSE;
	}

	public static Boolean clearGroupMessage(String groupId, Context c) {
		return Boolean.FALSE;
	}

	public static void sendText(String json, Context c) {
		ExMobIMEngine.sendMessageRsp(FAILED);
	}

	public static void sendImage(String userId, String path, String nickName, Context c) {
		ExMobIMEngine.sendMessageRsp(FAILED);
	}

	public static void handleReceiver(Context c, Intent intent) {
	}

	public static void startService(Context c) {
	}

	public static void startChatRoom(String id, Context c) {
	}

	public static void changeToBackground(Context c) {
	}
}

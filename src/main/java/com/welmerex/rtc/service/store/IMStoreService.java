package com.welmerex.rtc.service.store;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.imsdk.network.impl.ApiResponse;
import com.welmerex.mos.contact.config.GlobalConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The IM session: login/logout and the group requests, sent to the IM server API in the
 * background; results come back on the main thread.
 */
public class IMStoreService {

	public static final IMStoreService instance = new IMStoreService();

	/** Result of a login: the server's status (200 ok) and message. */
	public interface LoginCallback {
		void onResult(int result, String msg);
	}

	private final ExecutorService io = Executors.newSingleThreadExecutor();
	private final Gson gson = new Gson();
	private volatile boolean loggedIn;
	private volatile boolean loginWanted;

	private IMStoreService() {
	}

	private String head() {
		return "{userId:" + IMCommService.instance.getUserId() + ",sec:" + IMCommService.instance.getUserSec();
	}

	private static String ids(int[] members) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < members.length; i++) {
			sb.append(i == 0 ? "" : ",").append(members[i]);
		}
		return sb.append(']').toString();
	}

	private static String str(String s) {
		return new Gson().toJson(s == null ? "" : s);
	}

	private interface Reply {
		void on(ApiResponse rsp);
	}

	private void call(final String uri, final String body, final Reply reply) {
		io.execute(new Runnable() {
			@Override
			public void run() {
				final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest(uri, body);
				IMCommService.instance.setLastReceiveMsgTimestamp();
				IMCommService.instance.runOnUI(new Runnable() {
					@Override
					public void run() {
						reply.on(rsp);
					}
				});
			}
		});
	}

	/** Logs in with the IM account and password of the contact login; keeps the session secret. */
	public void login(final LoginCallback callback) {
		loginWanted = true;
		call("/user/Login", "{userId:" + IMCommService.instance.getUserId() + ",password:" + str(GlobalConfig.im_password)
				+ ",terminalType:2}", new Reply() {
			public void on(ApiResponse rsp) {
				if (rsp.result == 200 && rsp.rspJson != null && rsp.rspJson.has("sec")) {
					IMCommService.instance.setUserSec(rsp.rspJson.get("sec").getAsString());
					loggedIn = true;
				} else {
					if (rsp.result == 200) {
						rsp.result = 502;
					}
					loggedIn = false;
				}
				if (callback != null) {
					callback.onResult(rsp.result, rsp.msg);
				}
			}
		});
	}

	/** Ends the session on the server and forgets it here. */
	public void logout() {
		loginWanted = false;
		if (loggedIn) {
			call("/user/Logout", head() + "}", new Reply() {
				public void on(ApiResponse rsp) {
				}
			});
		}
		loggedIn = false;
		IMCommService.instance.setUserSec("");
	}

	/** Back in the foreground: a wanted session that was lost is logged in again. */
	public void onAppBecomeForeground() {
		if (loginWanted && !loggedIn) {
			login(null);
		}
	}

	public void reqCreateGroup(boolean isEmptyName, String groupName, int[] members, int groupType, String declare,
			String todo, final IMStoreCallback.GroupCreateCallback callback) {
		call("/group/Create", head() + ",name:" + str(groupName) + ",emptyName:" + isEmptyName + ",type:" + groupType
				+ ",notice:" + str(declare) + ",todo:" + str(todo) + ",members:" + ids(members) + "}", new Reply() {
			public void on(ApiResponse rsp) {
				long gid = rsp.result == 200 && rsp.rspJson != null && rsp.rspJson.has("groupId")
						? rsp.rspJson.get("groupId").getAsLong() : 0;
				callback.onGroupCreateResult(rsp.result, gid);
			}
		});
	}

	public void reqDeleteGroup(final Long groupId, final IMStoreCallback.DeleteGroupCallback callback) {
		call("/group/Delete", head() + ",groupId:" + groupId + "}", new Reply() {
			public void on(ApiResponse rsp) {
				callback.onResult(rsp.result, groupId);
			}
		});
	}

	public void reqAddGroupMember(final Long groupId, int[] members, final IMStoreCallback.GroupAddMemberCallback callback) {
		call("/group/AddMembers", head() + ",groupId:" + groupId + ",members:" + ids(members) + "}", new Reply() {
			public void on(ApiResponse rsp) {
				callback.onGroupAddMember(rsp.result, groupId);
			}
		});
	}

	public void reqRemoveGroupMember(final Long groupId, int[] members,
			final IMStoreCallback.GroupRemoveMemberCallback callback) {
		call("/group/RemoveMembers", head() + ",groupId:" + groupId + ",members:" + ids(members) + "}", new Reply() {
			public void on(ApiResponse rsp) {
				callback.onGroupRemoveMember(rsp.result, groupId);
			}
		});
	}

	/** The ids of the user's groups, each with its last update time. */
	public void getGroups(final IMCommCallbacks.GetGroupsCallback callback) {
		call("/group/GetGroups", head() + "}", new Reply() {
			public void on(ApiResponse rsp) {
				long[] groups = new long[0];
				long[] lastupdates = new long[0];
				if (rsp.result == 200 && rsp.rspJson != null && rsp.rspJson.has("groups")) {
					JsonArray g = rsp.rspJson.getAsJsonArray("groups");
					JsonArray u = rsp.rspJson.has("lastupdates") ? rsp.rspJson.getAsJsonArray("lastupdates") : new JsonArray();
					groups = new long[g.size()];
					lastupdates = new long[g.size()];
					for (int i = 0; i < g.size(); i++) {
						groups[i] = g.get(i).getAsLong();
						lastupdates[i] = i < u.size() ? u.get(i).getAsLong() : 0;
					}
				}
				callback.onResult(rsp.result, rsp.msg, groups, lastupdates);
			}
		});
	}

	public void getGroupDetail(Long groupId, final IMCommCallbacks.GetGroupInfoCallback callback) {
		call("/group/GetGroupInfo", head() + ",groupId:" + groupId + "}", new Reply() {
			public void on(ApiResponse rsp) {
				IMCommCallbacks.GroupInfo info = null;
				if (rsp.result == 200 && rsp.rspJson != null && rsp.rspJson.has("group")) {
					JsonObject group = rsp.rspJson.getAsJsonObject("group");
					info = gson.fromJson(group, IMCommCallbacks.GroupInfo.class);
					if (info.members == null) {
						info.members = new int[0];
					}
					if (info.block_status == null) {
						info.block_status = new int[0];
					}
				}
				callback.onResult(rsp.result, rsp.msg, info);
			}
		});
	}

	/** Sets the group's name and properties (notice, type, rename). */
	public void reqSetGroupProp(final Long groupId, String name, String prop,
			final IMStoreCallback.SetGroupNameCallback callback) {
		call("/group/SetProp", head() + ",groupId:" + groupId + ",name:" + str(name) + ",prop:" + str(prop) + "}",
				new Reply() {
					public void on(ApiResponse rsp) {
						callback.onResult(rsp.result, groupId);
					}
				});
	}

	public void reqSetGroupOwner(final Long groupId, String name, String owner, String prop,
			final IMStoreCallback.SetGroupNameCallback callback) {
		call("/group/SetOwner", head() + ",groupId:" + groupId + ",name:" + str(name) + ",owner:" + str(owner) + ",prop:"
				+ str(prop) + "}", new Reply() {
			public void on(ApiResponse rsp) {
				callback.onResult(rsp.result, groupId);
			}
		});
	}

	/** Turns a discussion into a group. */
	public void reqDisToGroup(final Long groupId, String name, String prop,
			final IMStoreCallback.SetGroupNameCallback callback) {
		call("/group/DisToGroup", head() + ",groupId:" + groupId + ",name:" + str(name) + ",prop:" + str(prop) + "}",
				new Reply() {
					public void on(ApiResponse rsp) {
						callback.onResult(rsp.result, groupId);
					}
				});
	}

	/** status 1: no notifications from the group for the user; 0: notify. */
	public void reqSetGroupBlockStatus(final Long groupId, int status,
			final IMStoreCallback.SetGroupBlockStatusCallback callback) {
		call("/group/SetBlockStatus", head() + ",groupId:" + groupId + ",status:" + status + "}", new Reply() {
			public void on(ApiResponse rsp) {
				callback.onResult(rsp.result, groupId);
			}
		});
	}
}

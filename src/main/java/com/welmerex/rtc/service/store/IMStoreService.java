/*
 * Runs the IM session against the server API. Every request is queued on one background thread,
 * and its answer is handed to the UI thread, where it reaches the caller's callback or the
 * listener. Login stores the session secret that head() writes into each later request body;
 * logout and a 401 from a fetch end the session. Outgoing messages get a rising localseq and are
 * posted only while logged in. File messages are uploaded first and posted when the upload
 * finishes. Receiving does one fetch at start and then a fetch on a timer, and deliver() advances
 * maxMsgId so each message is passed on once.
 */
package com.welmerex.rtc.service.store;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.imsdk.network.IMCommUploadListener;
import com.welmerex.imsdk.network.impl.ApiResponse;
import com.welmerex.imsdk.network.impl.MediaUploadImpl;
import com.welmerex.imsdk.network.impl.MsgApiImpl;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.rtc.service.store.dataobj.DialogKey;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The IM session: login/logout, messages and the group requests, sent to the IM server API in the
 * background; results come back on the main thread. Messages are posted to /msg/SendMsg (files
 * first go up in slices to /media/store); new messages are fetched from /msg/GetOfflineMsgs
 * (those with a msgid above max_msgid), once after login and then every few seconds while logged in.
 */
public class IMStoreService {

	/**
	 * The one shared session object; the constructor is private, so every caller goes through this
	 * instance.
	 */
	public static final IMStoreService instance = new IMStoreService();

	/** Result of a login: the server's status (200 ok) and message. */
	public interface LoginCallback {
		void onResult(int result, String msg);
	}

	/**
	 * A single worker thread runs the requests in the order they were queued. Request bodies are
	 * built on the caller's thread, so head() reads the secret at call time, not when the request
	 * is sent.
	 */
	private final ExecutorService io = Executors.newSingleThreadExecutor();
	private final Gson gson = new Gson();
	/**
	 * Written by replies on the UI thread and read by callers and the timer thread, so it is
	 * volatile.
	 */
	private volatile boolean loggedIn;
	/**
	 * Set by login and cleared by logout; onAppBecomeForeground logs in again only while it is
	 * set.
	 */
	private volatile boolean loginWanted;
	/**
	 * Each user copies it into a local before the null check, so a setListener call from another
	 * thread between the check and the call cannot produce a null call.
	 */
	private volatile IMStoreBasicListener listener;
	private final MsgApiImpl msgApi = new MsgApiImpl();
	/**
	 * Created on first use in sendFile and used only inside the UI-thread runnable there.
	 */
	private MediaUploadImpl uploader;
	/**
	 * Last localseq handed out; read and written only inside synchronized nextLocalseq.
	 */
	private long lastLocalseq;
	/**
	 * Highest msgid delivered so far; fetches ask for messages above it, and logout sets it back
	 * to 0.
	 */
	private volatile long maxMsgId;
	/** The last fetch reached the server. */
	private volatile boolean connected = true;
	/**
	 * Non-null only while receiving; startReceiving and stopReceiving guard it with the instance
	 * lock.
	 */
	private Timer poller;
	/** Files being sent, by localseq; a stopped one is not sent when its upload ends. */
	private final Set<String> stoppedFiles = new HashSet<String>();

	/** Message kinds (the wire "mime"). */
	public static final int MIME_TEXT = 1, MIME_IMAGE = 2, MIME_FILE = 3, MIME_VOICE = 4, MIME_EMOJI = 5,
			MIME_SHARE = 6, MIME_CLOUDFILE = 7, MIME_NOTICE = 8, MIME_READREPLY = 9, MIME_REVISE = 10,
			MIME_FHEMOJI = 11, MIME_VOICECALL = 12, MIME_VIDEOCALL = 13;
	/** How often new messages are fetched while logged in. */
	private static final long POLL_MS = 3000;

	private IMStoreService() {
	}

	/**
	 * Opens a request body with the user id and the session secret and leaves it unclosed; each
	 * caller appends its own fields and the closing brace.
	 */
	private String head() {
		return "{userId:" + IMCommService.instance.getUserId() + ",sec:" + IMCommService.instance.getUserSec();
	}

	/**
	 * Writes the ids as a JSON array, so {3, 8} gives [3,8] and an empty array gives [].
	 */
	private static String ids(int[] members) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < members.length; i++) {
			sb.append(i == 0 ? "" : ",").append(members[i]);
		}
		return sb.append(']').toString();
	}

	/**
	 * Quotes and escapes the text as a JSON string literal; null is written as an empty quoted
	 * string, so no field is ever written as null.
	 */
	private static String str(String s) {
		return new Gson().toJson(s == null ? "" : s);
	}

	/**
	 * Receives the raw response on the UI thread.
	 */
	private interface Reply {
		void on(ApiResponse rsp);
	}

	/**
	 * The request is sent on the io thread, and reply.on is posted to the UI thread, so replies
	 * may update UI state directly.
	 */
	private void call(final String uri, final String body, final Reply reply) {
		io.execute(new Runnable() {
			@Override
			public void run() {
				final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest(uri, body);
				// Every answer updates IMCommService's receive timestamp, whether the request
				// succeeded or not.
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
		// The password goes through str() so it is quoted and escaped, unlike the numeric user id.
		call("/user/Login", "{userId:" + IMCommService.instance.getUserId() + ",password:" + str(GlobalConfig.im_password)
				+ ",terminalType:2}", new Reply() {
			public void on(ApiResponse rsp) {
				// Success needs status 200 and a sec field. The secret is stored before loggedIn
				// is set, so requests built after this reply carry it.
				if (rsp.result == 200 && rsp.rspJson != null && rsp.rspJson.has("sec")) {
					IMCommService.instance.setUserSec(rsp.rspJson.get("sec").getAsString());
					loggedIn = true;
				} else {
					if (rsp.result == 200) {
						// A 200 answer without a secret is reported as 502, so the callback never
						// sees success without a session.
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
		// The server logout is sent only for a live session. head() is evaluated here, before the
		// secret is cleared below, so the request still carries the old secret.
		if (loggedIn) {
			call("/user/Logout", head() + "}", new Reply() {
				public void on(ApiResponse rsp) {
				}
			});
		}
		// Local state is dropped at once, without waiting for the answer, and the timer is stopped
		// so no fetch runs without a session.
		loggedIn = false;
		stopReceiving();
		// The next session starts fetching from msgid 0 again.
		maxMsgId = 0;
		IMCommService.instance.setUserSec("");
	}

	/** Back in the foreground: a wanted session that was lost is logged in again. */
	public void onAppBecomeForeground() {
		// Only a session that was asked for and then lost is restored, such as one ended by a 401
		// in deliver. Receiving is restarted after a successful login because deliver stopped the
		// timer.
		if (loginWanted && !loggedIn) {
			login(new LoginCallback() {
				public void onResult(int result, String msg) {
					if (result == 200 && loggedIn) {
						startReceiving();
					}
				}
			});
		}
	}

	public void reqCreateGroup(boolean isEmptyName, String groupName, int[] members, int groupType, String declare,
			String todo, final IMStoreCallback.GroupCreateCallback callback) {
		call("/group/Create", head() + ",name:" + str(groupName) + ",emptyName:" + isEmptyName + ",type:" + groupType
				+ ",notice:" + str(declare) + ",todo:" + str(todo) + ",members:" + ids(members) + "}", new Reply() {
			public void on(ApiResponse rsp) {
				// The id is 0 when the status is not 200 or the answer lacks groupId; callback
				// must not be null.
				long gid = rsp.result == 200 && rsp.rspJson != null && rsp.rspJson.has("groupId")
						? rsp.rspJson.get("groupId").getAsLong() : 0;
				callback.onGroupCreateResult(rsp.result, gid);
			}
		});
	}

	public void reqDeleteGroup(final Long groupId, final IMStoreCallback.DeleteGroupCallback callback) {
		// The callback gets the status and the groupId that was passed in; the answer body is not
		// read. The other group requests below work the same way.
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
				// Both arrays start empty, so a failed answer gives two empty arrays, never null.
				long[] groups = new long[0];
				long[] lastupdates = new long[0];
				if (rsp.result == 200 && rsp.rspJson != null && rsp.rspJson.has("groups")) {
					JsonArray g = rsp.rspJson.getAsJsonArray("groups");
					JsonArray u = rsp.rspJson.has("lastupdates") ? rsp.rspJson.getAsJsonArray("lastupdates") : new JsonArray();
					groups = new long[g.size()];
					lastupdates = new long[g.size()];
					for (int i = 0; i < g.size(); i++) {
						groups[i] = g.get(i).getAsLong();
						// lastupdates is matched to groups by index, and a shorter or missing list
						// is padded with 0: groups [5,6] with lastupdates [100] give [100,0].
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
					// Gson maps the group object onto GroupInfo, and missing lists become empty
					// arrays so readers need no null check. info stays null when the request
					// failed.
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

	/** Who hears about messages and the connection (FhimMessageListener). */
	public void setListener(IMStoreBasicListener listener) {
		this.listener = listener;
	}

	private synchronized long nextLocalseq() {
		long now = System.currentTimeMillis();
		// Follows the clock but never repeats or goes back. Two calls in the same millisecond,
		// 1000, give 1000 and then 1001, and a clock that was set back still gives lastLocalseq +
		// 1.
		lastLocalseq = now > lastLocalseq ? now : lastLocalseq + 1;
		return lastLocalseq;
	}

	private IMCommNormalMessage newMessage(DialogKey key, int mime, String content, String userdata) {
		IMCommNormalMessage msg = new IMCommNormalMessage();
		msg.localseq = nextLocalseq();
		// user1 is always the sender. For a group, receiver is 0 and group holds the id; for a
		// chat, group is 0.
		msg.sender = key.user1;
		msg.senderName = GlobalConfig.user_displayname;
		msg.receiver = key.isGroup ? 0 : key.user2;
		msg.group = key.isGroup ? key.groupId : 0;
		msg.time = System.currentTimeMillis();
		msg.mime = String.valueOf(mime);
		msg.content = content == null ? "" : content;
		// An empty userdata becomes null, so the two cases are sent the same way.
		msg.userdata = userdata == null || userdata.length() == 0 ? null : userdata;
		msg.privatemsg = key.isPrivate;
		msg.isencrypt = key.isEncrypt ? 1 : 0;
		// Records whether a session existed when the message was built.
		msg.isimconnect = loggedIn;
		return msg;
	}

	/** Posts the message when logged in; the result reaches the listener's IMStore_onMsgSent. */
	private IMCommNormalMessage send(final IMCommNormalMessage msg) {
		// Without a session the message comes back unsent, with isimconnect false, and nothing
		// about it ever reaches the listener.
		if (!loggedIn) {
			msg.isimconnect = false;
			return msg;
		}
		// The post is queued behind the other io requests. The returned object is the same one
		// later updated: msgid is filled in on the UI thread, and only on status 200.
		io.execute(new Runnable() {
			public void run() {
				msgApi.sendMsg(msg, new IMCommCallbacks.SendMsgCallback() {
					public void onResult(final int retCode, final String message, final long msgId) {
						IMCommService.instance.runOnUI(new Runnable() {
							public void run() {
								if (retCode == 200) {
									msg.msgid = msgId;
								}
								IMStoreBasicListener l = listener;
								if (l != null) {
									l.IMStore_onMsgSent(msg, retCode, message);
								}
							}
						});
					}
				});
			}
		});
		return msg;
	}

	/**
	 * Plain messages: the content is sent exactly as given, under the chosen mime.
	 */
	private IMCommNormalMessage sendText(DialogKey key, int mime, String content, String userdata) {
		return send(newMessage(key, mime, content, userdata));
	}

	/**
	 * A message carrying a file: the file goes up first (progress to the listener), then the
	 * message is sent with the file's name, size, key and slice keys in its content (JSON).
	 */
	private IMCommNormalMessage sendFile(DialogKey key, int mime, String filePath, JsonObject info, String userdata) {
		// A null path becomes an empty File, which is not a file. So a null, missing or directory
		// path returns null and nothing is sent.
		final File file = new File(filePath == null ? "" : filePath);
		if (!file.isFile()) {
			return null;
		}
		// name and size are added to the caller's info object, which becomes the content until the
		// upload adds fileid and slices.
		info.addProperty("name", file.getName());
		info.addProperty("size", file.length());
		final IMCommNormalMessage msg = newMessage(key, mime, info.toString(), userdata);
		// parsedObject carries the local file path on the returned message.
		msg.parsedObject = file.getPath();
		// While offline, the message returns with its file description, and the file is not
		// uploaded.
		if (!loggedIn) {
			msg.isimconnect = false;
			return msg;
		}
		final JsonObject content = info;
		// The upload starts on the UI thread, the only thread that touches uploader.
		IMCommService.instance.runOnUI(new Runnable() {
			public void run() {
				if (uploader == null) {
					uploader = new MediaUploadImpl();
				}
				String taskId = uploader.uploadFile(file.getPath(), new IMCommUploadListener() {
					public void onUploadProcess(String taskId, long fileSize, long uploadedSize) {
						IMStoreBasicListener l = listener;
						// Progress is a whole percent, so 512 of 2048 bytes gives 25. Reports with
						// fileSize 0 are skipped, which avoids dividing by zero.
						if (l != null && fileSize > 0) {
							l.IMStore_onMsgSendProgress(msg, (int) (uploadedSize * 100 / fileSize), uploadedSize);
						}
					}

					public void onUploadFinished(String taskId, int result, String errmsg, String[] sliceHashs) {
						// A stop request for this localseq is consumed here: the id leaves the
						// set, and the message is dropped without any listener call.
						synchronized (stoppedFiles) {
							if (stoppedFiles.remove("" + msg.localseq)) {
								return;
							}
						}
						// A failed upload is reported as the send result with the upload's status,
						// and the message is never posted.
						if (result != 200) {
							IMStoreBasicListener l = listener;
							if (l != null) {
								l.IMStore_onMsgSent(msg, result, errmsg);
							}
							return;
						}
						// The task id becomes fileid and the slice hashes are kept in order.
						// send() then checks loggedIn again, so a logout during the upload leaves
						// the message unsent.
						content.addProperty("fileid", taskId);
						JsonArray slices = new JsonArray();
						for (String slice : sliceHashs) {
							slices.add(slice);
						}
						content.add("slices", slices);
						msg.content = content.toString();
						send(msg);
					}
				});
				// A null task id means the upload never started, so the listener hears status 5009
				// at once.
				if (taskId == null) {
					IMStoreBasicListener l = listener;
					if (l != null) {
						l.IMStore_onMsgSent(msg, 5009, "file unreadable");
					}
				}
			}
		});
		// Returned before the upload has started; its content is completed later on this same
		// object.
		return msg;
	}

	public IMCommNormalMessage sendTextMessageToUser(DialogKey key, String content, String userdata) {
		return sendText(key, MIME_TEXT, content, userdata);
	}

	public IMCommNormalMessage sendNoticeToUser(DialogKey key, String content, String userdata) {
		return sendText(key, MIME_NOTICE, content, userdata);
	}

	public IMCommNormalMessage sendCloudFileMessageToUser(DialogKey key, String content, String userdata) {
		return sendText(key, MIME_CLOUDFILE, content, userdata);
	}

	public IMCommNormalMessage sendShareMessageToUser(DialogKey key, String content, String userdata) {
		return sendText(key, MIME_SHARE, content, userdata);
	}

	public IMCommNormalMessage sendVoiceCallMessageToUser(DialogKey key, String content, String userdata) {
		return sendText(key, MIME_VOICECALL, content, userdata);
	}

	public IMCommNormalMessage sendVideoCallMessageToUser(DialogKey key, String content, String userdata) {
		return sendText(key, MIME_VIDEOCALL, content, userdata);
	}

	/** One of the app's own emojis, by its code: content {"emojicode":..}. */
	public IMCommNormalMessage sendFhEmojiImageFileToUser(DialogKey key, String emojicode) {
		JsonObject content = new JsonObject();
		// The code is added through Gson, so it is escaped inside the JSON content.
		content.addProperty("emojicode", emojicode);
		return sendText(key, MIME_FHEMOJI, content.toString(), null);
	}

	/** A recall: content names the message to delete. */
	public IMCommNormalMessage send_reviseMessageToUser(DialogKey key, String content, String userdata) {
		return sendText(key, MIME_REVISE, content, userdata);
	}

	/** A read receipt: content names the reader and the message read. */
	public IMCommNormalMessage send_readreplyMessageToUser(DialogKey key, String content, String userdata) {
		return sendText(key, MIME_READREPLY, content, userdata);
	}

	public IMCommNormalMessage sendImageFileToUser(DialogKey key, String imagePath, String smallImagePath) {
		JsonObject info = new JsonObject();
		// Only the thumbnail's file name goes into the content; only imagePath is uploaded.
		if (smallImagePath != null) {
			info.addProperty("thumbnail", new File(smallImagePath).getName());
		}
		return sendFile(key, MIME_IMAGE, imagePath, info, null);
	}

	public IMCommNormalMessage sendEmojiImageFileToUser(DialogKey key, String imagePath, String firstFrame) {
		JsonObject info = new JsonObject();
		if (firstFrame != null) {
			info.addProperty("thumbnail", new File(firstFrame).getName());
		}
		return sendFile(key, MIME_EMOJI, imagePath, info, null);
	}

	public IMCommNormalMessage sendVoiceFileToUser(DialogKey key, int duration, String filePath) {
		JsonObject info = new JsonObject();
		info.addProperty("duration", duration);
		return sendFile(key, MIME_VOICE, filePath, info, null);
	}

	public IMCommNormalMessage sendDocumentToUser(DialogKey key, String filePath, String userdata) {
		return sendFile(key, MIME_FILE, filePath, new JsonObject(), userdata);
	}

	/** A file sent again: a new message for the stored one's file. */
	public IMCommNormalMessage resendDocumentToUser(DialogKey key, String filePath, String userdata, YuntxBaseMsg old) {
		return sendDocumentToUser(key, filePath, userdata);
	}

	/**
	 * A forwarded file: its description starts from the original's (remote, as stored); the copy at
	 * filePath goes up again and gives its own name, size, file id and slices.
	 */
	public IMCommNormalMessage sendTransDocumentToUser(DialogKey key, String filePath, String remote, String userdata) {
		JsonObject info;
		// If remote does not parse to a JSON object, an empty description is used. The copy's name
		// and size then replace the original's, and the upload replaces fileid and slices.
		try {
			info = JsonParser.parseString(remote).getAsJsonObject();
		} catch (Exception e) {
			info = new JsonObject();
		}
		return sendFile(key, MIME_FILE, filePath, info, userdata);
	}

	/** Stops a file message (by localseq) whose upload is under way: it is not sent. */
	public void stopSendFileMessage(String messageId) {
		// The id must be the localseq as a decimal string, the form onUploadFinished looks up. The
		// stop only has an effect if it arrives before the upload finishes.
		synchronized (stoppedFiles) {
			stoppedFiles.add(messageId);
		}
	}

	/** Tells the peer that the user is typing (status 1) or stopped (0). */
	public void sendInputStatus(int peer, boolean typing, final IMCommCallbacks.InputStatusCallback callback) {
		call("/msg/InputStatus", head() + ",peer:" + peer + ",status:" + (typing ? 1 : 0) + "}", new Reply() {
			public void on(ApiResponse rsp) {
				// callback may be null; the request is still sent.
				if (callback != null) {
					callback.onResult(rsp.result, rsp.msg);
				}
			}
		});
	}

	/** Marks the user's own received messages as read on the server. */
	public void setSeltMsgRead(final long[] msgids, final IMCommCallbacks.SetMsgReadedCallback callback) {
		// Runs on the io thread behind the other requests; the result goes to the UI thread, and
		// callback may be null.
		io.execute(new Runnable() {
			public void run() {
				msgApi.setMsgReaded(msgids, new IMCommCallbacks.SetMsgReadedCallback() {
					public void onResult(final int retCode, final String message) {
						IMCommService.instance.runOnUI(new Runnable() {
							public void run() {
								if (callback != null) {
									callback.onResult(retCode, message);
								}
							}
						});
					}
				});
			}
		});
	}

	/**
	 * After login: fetches the messages that came while offline (IMStore_onGetOfflineMsgs), then
	 * keeps fetching new ones (IMStore_onNewMsg each) while logged in.
	 */
	public void startReceiving() {
		// The first fetch is marked offline, so its batch goes to IMStore_onGetOfflineMsgs.
		// Calling this again repeats that fetch but keeps a single timer.
		fetch(true);
		synchronized (this) {
			if (poller == null) {
				// A daemon timer, so it does not keep the process alive. It only queues fetches on
				// io, and it skips them while logged out.
				poller = new Timer("im-receive", true);
				poller.schedule(new TimerTask() {
					public void run() {
						if (loggedIn) {
							fetch(false);
						}
					}
				}, POLL_MS, POLL_MS);
			}
		}
	}

	private synchronized void stopReceiving() {
		if (poller != null) {
			// Fetches already queued on io still run and are delivered after the timer is
			// cancelled.
			poller.cancel();
			poller = null;
		}
	}

	private void fetch(final boolean offline) {
		io.execute(new Runnable() {
			public void run() {
				// maxMsgId is read when the task runs, so two queued fetches may ask from the same
				// point; deliver drops what was already passed on.
				msgApi.getOfflineMsgs(maxMsgId, new IMCommCallbacks.GetOfflineMsgsCallback() {
					public void onResult(final int retCode, String message, final List<IMCommNormalMessage> msgs) {
						IMCommService.instance.runOnUI(new Runnable() {
							public void run() {
								deliver(offline, retCode, msgs);
							}
						});
					}
				});
			}
		});
	}

	/**
	 * The answer of a fetch. A 401 means the session was ended (the account logged in elsewhere):
	 * receiving stops and the listener hears of the kick-off. A lost connection (501) and its
	 * return are reported once each.
	 */
	private void deliver(boolean offline, int retCode, List<IMCommNormalMessage> msgs) {
		IMStoreBasicListener l0 = listener;
		// Only the first 401 of a session acts: it clears loggedIn, so later 401s fall through to
		// the handling below. loginWanted stays set, so onAppBecomeForeground can log in again.
		if (retCode == 401 && loggedIn) {
			loggedIn = false;
			stopReceiving();
			if (l0 != null) {
				l0.IMStore_onKickoff("");
			}
			return;
		}
		// connected starts true. The first 501 reports the loss once, and the next 200 reports the
		// return once; other codes leave it unchanged.
		if (retCode == 501 && connected) {
			connected = false;
			if (l0 != null) {
				l0.IMStore_onConnectionClosed();
			}
		} else if (retCode == 200 && !connected) {
			connected = true;
			if (l0 != null) {
				l0.IMStore_onConnectResult(true);
			}
		}
		// Only messages above the mark pass, and the mark moves to the largest id seen. With
		// maxMsgId 10 and ids 9, 11 and 13, the fresh list is 11 and 13, and the mark becomes 13.
		List<IMCommNormalMessage> fresh = new ArrayList<IMCommNormalMessage>();
		long max = maxMsgId;
		for (IMCommNormalMessage msg : msgs) {
			if (msg.msgid > maxMsgId) {
				fresh.add(msg);
				max = Math.max(max, msg.msgid);
			}
		}
		// The mark advances even when there is no listener, so those messages are not fetched
		// again.
		maxMsgId = max;
		IMCommNormalMessage.sort(fresh);
		IMStoreBasicListener l = listener;
		if (l == null) {
			return;
		}
		// The offline batch is handed over whole, whatever the status. Timed fetches pass messages
		// on only on 200, one call per message.
		if (offline) {
			l.IMStore_onGetOfflineMsgs(fresh);
		} else if (retCode == 200) {
			for (IMCommNormalMessage msg : fresh) {
				l.IMStore_onNewMsg(msg);
			}
		}
	}
}

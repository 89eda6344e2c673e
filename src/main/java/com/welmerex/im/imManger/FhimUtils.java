package com.welmerex.im.imManger;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gzgas.mobileark.R;
import com.welmerex.common.components.httpclient.OkHttpClient;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.imgroup.YuntxGroupChange;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.adapter.im.ImMessageListAdapter;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.rtc.service.store.dataobj.DialogKey;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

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

	/** The conversation of a send from im_account to sessionId (a person's account or "g" + group id). */
	public static DialogKey getSendMsgDialog(String im_account, String sessionId) {
		int me = Utils.parseToInt(im_account, Integer.MAX_VALUE);
		if (YuntxImUtil.isGroupMessage(sessionId)) {
			return DialogKey.group(me, getLongGroupId(sessionId));
		}
		return DialogKey.user(me, Utils.parseToInt(sessionId, Integer.MAX_VALUE));
	}

	public static boolean isGroup(long group) {
		return group != 0;
	}

	/** The local session id of a message: "g" + group, else the other person's account. */
	public static String getSessionid(IMCommNormalMessage msg) {
		if (isGroup(msg.group)) {
			return getLocStringGroupId(msg.group);
		}
		return "" + msg.getPeerId(Utils.parseToInt(GlobalConfig.im_account, 0));
	}

	public static YuntxBaseMsg IMCommToBaseMsg(IMCommNormalMessage msg, int state) {
		return IMCommToBaseMsg(msg, state, false);
	}

	/**
	 * The stored form of a server message. state 1: received (unread unless the server says
	 * read); 0 and 2: the user's own message, in its sending state. Its id is the server msgid,
	 * or the local sequence before the server gave one.
	 */
	public static YuntxBaseMsg IMCommToBaseMsg(IMCommNormalMessage msg, int state, boolean offline) {
		YuntxBaseMsg base = new YuntxBaseMsg();
		boolean group = isGroup(msg.group);
		base.setGroup(group);
		base.setMessageid("" + (msg.msgid != 0 ? msg.msgid : msg.localseq));
		base.setFhimLocReqId("" + msg.localseq);
		base.setSessionid(getSessionid(msg));
		boolean mine = IMUtil.isSelfimAcount("" + msg.sender);
		if (group) {
			base.setSessionname(msg.groupName != null ? msg.groupName : "" + YuntxImUtil.groupNameHashmap.get(getLocStringGroupId(msg.group)));
		} else {
			// one's own message: the receiver's name, or the name known for that person
			EnterDetailInfo other = ImMessageListAdapter.persondetail.get("" + msg.receiver);
			base.setSessionname(!mine ? msg.senderName : TextUtils.isEmpty(msg.receiverName) && other != null
					? other.mName : msg.receiverName);
		}
		base.setFrom("" + msg.sender);
		base.setSendername(msg.senderName == null ? "" : msg.senderName);
		base.setTo(group ? getLocStringGroupId(msg.group) : "" + msg.receiver);
		base.setTimestamp(msg.time);
		base.setPrivatemsg(msg.privatemsg);
		base.setIsencrypt(msg.isencrypt);
		base.setTerminaltype(msg.terminalType);
		base.setDecryptErr(msg.decryptErr);
		base.setEncryptContent(msg.encryptContent);
		base.setUserdata(msg.userdata == null ? "" : msg.userdata);
		int mime = ContentParser.getMimeType(msg);
		base.setMessagebodytype(mime == IMStoreService.MIME_IMAGE || mime == IMStoreService.MIME_FILE
				|| mime == IMStoreService.MIME_VOICE ? mime : mime == IMStoreService.MIME_EMOJI
						? YuntxBaseMsg.MessageBodyType_Emoji_Self : mime == IMStoreService.MIME_FHEMOJI
								? YuntxBaseMsg.MessageBodyType_Emoji_FH : YuntxBaseMsg.MessageBodyType_Text);
		base.setText(msg.content);
		if (base.getMessagebodytype() != YuntxBaseMsg.MessageBodyType_Text) {
			try {
				JsonObject info = new JsonParser().parse(msg.content).getAsJsonObject();
				base.setFilename(info.has("name") ? info.get("name").getAsString() : "");
				base.setFilelength(info.has("size") ? info.get("size").getAsString() : "");
				base.setDuration(info.has("duration") ? info.get("duration").getAsString() : "");
				// a file keeps its description (name, slices) to be fetched again (downloadDocument), a
				// built-in emoji its code (forwarded again by it), which names it
				base.setRemotepath(mime == IMStoreService.MIME_FILE || mime == IMStoreService.MIME_FHEMOJI ? msg.content
						: info.has("fileid") ? info.get("fileid").getAsString() : "");
				base.setText(info.has("text") ? info.get("text").getAsString()
						: info.has("emojicode") ? info.get("emojicode").getAsString()
								: mime == IMStoreService.MIME_EMOJI ? Utils.getString(R.string.im_chat_emoji_item) : base.getFilename());
			} catch (Exception e) {
				// not a file description: shown as text
			}
			if (msg.parsedObject instanceof String) {
				base.setLocalpath((String) msg.parsedObject);
			}
		}
		if (state == 1) {
			base.setMessagestate(YuntxBaseMsg.ECMESSAGESTATE_RECEIVESUCCESS);
			base.setIsread(msg.readed ? 1 : 0);
			base.setIsServerRead(msg.readed ? 1 : 0);
			base.setOtherIsRead(YuntxBaseMsg.MSGOTHER_NONE);
		} else {
			base.setMessagestate(msg.sendingStatus == IMCommNormalMessage.SEND_SENDING ? YuntxBaseMsg.ECMESSAGESTATE_SENDINGORRECEIVE
					: msg.sendingStatus == IMCommNormalMessage.SEND_FAILURE ? YuntxBaseMsg.ECMESSAGESTATE_SENDFAIL
							: YuntxBaseMsg.ECMESSAGESTATE_SENDSUCCESS);
			base.setIsread(1);
			base.setOtherIsRead(group ? YuntxBaseMsg.MSGOTHER_NONE : YuntxBaseMsg.MSGOTHER_UNREAD);
		}
		return base;
	}

	/** The user's own message got its server id: the stored copy (under its local sequence) takes it. */
	public static void saveRevokeMsg(IMCommNormalMessage msg) {
		if (msg.msgid != 0 && msg.localseq != 0) {
			YuntxMsgManger.getInstance(Global.getInstance().getContext()).updateMessages("messageid = ?", "messageid = ?",
					new Object[] { "" + msg.msgid, "" + msg.localseq });
		}
	}

	/** The server has the session's messages as read: so does the local store. */
	public static void reSetSelMsgRead(String sessionId, int isPrivate) {
		YuntxMsgManger.getInstance(Global.getInstance().getContext()).updateMessages("isread = 1, isServerRead = 1",
				"sessionid = ? AND privatemsg = ?", new Object[] { sessionId, isPrivate });
		MessageManger.refreshNotice();
	}

	/** The user answered in the session, so its messages count as read, here and on the server. */
	public static void setMsgReadandFhimAck(String sessionId, int isPrivate) {
		List<YuntxBaseMsg> unread = new ArrayList<YuntxBaseMsg>();
		for (YuntxBaseMsg m : YuntxMsgManger.getInstance(Global.getInstance().getContext()).getMessages(sessionId,
				sessionId.startsWith(GROUP_PREFIX), isPrivate)) {
			if (m.getIsread() == YuntxBaseMsg.UNREAD) {
				unread.add(m);
			}
		}
		YuntxMsgManger.getInstance(Global.getInstance().getContext()).updateMessages("isread = 1", "sessionid = ? AND privatemsg = ?",
				new Object[] { sessionId, isPrivate });
		MessageManger.refreshNotice();
		if (!unread.isEmpty()) {
			long[] msgids = new long[unread.size()];
			for (int i = 0; i < msgids.length; i++) {
				msgids[i] = Long.parseLong(unread.get(i).getMessageid());
			}
			ImCoreHelperManger.getInstance().sendMsgselfReaded(sessionId, msgids, isPrivate);
		}
	}

	/** The user read these messages on another device. */
	public static void receiverSelMsgRead(int user, long[] msgids) {
		if (!IMUtil.isSelfimAcount("" + user) || msgids == null) {
			return;
		}
		for (long id : msgids) {
			YuntxMsgManger.getInstance(Global.getInstance().getContext()).updateMessages("isread = 1, isServerRead = 1",
					"messageid = ?", new Object[] { "" + id });
		}
		MessageManger.refreshNotice();
	}

	/**
	 * A received file, image, emoji or voice message: its slices are fetched from the IM server's media
	 * store (GET /media/get?id=slice) into the session's folder; the stored message gets the
	 * local path and download status (2 done, 3 failed).
	 */
	public static void FhimDownload(final IMCommNormalMessage msg) {
		int mime = ContentParser.getMimeType(msg);
		if (mime != IMStoreService.MIME_IMAGE && mime != IMStoreService.MIME_FILE && mime != IMStoreService.MIME_VOICE
				&& mime != IMStoreService.MIME_EMOJI || IMUtil.isSelfimAcount("" + msg.sender)) {
			return;
		}
		final JsonObject info;
		try {
			info = new JsonParser().parse(msg.content).getAsJsonObject();
		} catch (Exception e) {
			return;
		}
		if (!info.has("slices") || !info.has("name")) {
			return;
		}
		final String sessionId = getSessionid(msg);
		final String messageId = "" + msg.msgid;
		IMCommService.instance.getDownloadThreadMng().getIdleHandler().post(new Runnable() {
			public void run() {
				String dir = mime(msg) == IMStoreService.MIME_IMAGE || mime(msg) == IMStoreService.MIME_EMOJI
						? IMUtil.getImageSavePath(sessionId)
						: mime(msg) == IMStoreService.MIME_VOICE ? IMUtil.getAudioSavePath(sessionId)
								: IMUtil.getImFileSavePath(sessionId);
				File file = new File(dir, new File(info.get("name").getAsString()).getName());
				// fetched beside its place and moved there whole: a chat waiting for the file opens all of it
				File part = new File(file.getPath() + ".part");
				int status = 2;
				try {
					FileOutputStream out = new FileOutputStream(part);
					try {
						JsonArray slices = info.getAsJsonArray("slices");
						for (int i = 0; i < slices.size(); i++) {
							String url = IMCommService.instance.getIMServerApiUrl() + "/media/get?id=" + slices.get(i).getAsString()
									+ "&user=" + IMCommService.instance.getUserId() + "&sec=" + IMCommService.instance.getUserSec();
							Response rsp = OkHttpClient.getInstance().newCall(new Request.Builder().url(url).build()).execute();
							try {
								if (!rsp.isSuccessful()) {
									throw new IOException("slice answered " + rsp.code());
								}
								out.write(rsp.body().bytes());
							} finally {
								rsp.close();
							}
						}
					} finally {
						out.close();
					}
					if (!part.renameTo(file)) {
						throw new IOException("not moved to " + file);
					}
				} catch (Exception e) {
					status = 3;
					part.delete();
				}
				YuntxMsgManger.getInstance(Global.getInstance().getContext()).updateMessages(
						"localpath = ?, mediadownloadstatus = ?", "messageid = ?",
						new Object[] { status == 2 ? file.getPath() : "", "" + status, messageId });
				MessageManger.refreshNotice();
			}
		});
	}

	private static int mime(IMCommNormalMessage msg) {
		return ContentParser.getMimeType(msg);
	}
	/** Told when downloadImage ends: result 0 saved, -1 failed (err says why). */
	public interface DownLoadImageListener {
		void onFinished(int result, String err);
	}

	/**
	 * Downloads an image a channel message names (remotePath: a URL, or a media id of the IM
	 * server's store) into rootPath, named after the remote path's last part, "small_" before
	 * it for a thumbnail; the listener is told on the download thread.
	 */
	public static void downloadImage(final boolean small, final String remotePath, String messageId, String sessionId,
			final String rootPath, final DownLoadImageListener listener) {
		new Thread("channel-image") {
			@Override
			public void run() {
				String name = remotePath.substring(Math.max(remotePath.lastIndexOf('/'), remotePath.lastIndexOf('=')) + 1);
				File file = new File(rootPath, (small ? "small_" : "") + name);
				String url = remotePath.startsWith("http") ? remotePath
						: IMCommService.instance.getIMServerApiUrl() + "/media/get?id=" + remotePath + "&user="
								+ IMCommService.instance.getUserId() + "&sec=" + IMCommService.instance.getUserSec();
				int result = 0;
				String err = null;
				try {
					file.getParentFile().mkdirs();
					Response rsp = OkHttpClient.getInstance().newCall(new Request.Builder().url(url).build()).execute();
					try {
						if (!rsp.isSuccessful()) {
							throw new IOException("image answered " + rsp.code());
						}
						FileOutputStream out = new FileOutputStream(file);
						try {
							out.write(rsp.body().bytes());
						} finally {
							out.close();
						}
					} finally {
						rsp.close();
					}
				} catch (Exception e) {
					result = -1;
					err = e.getMessage();
					file.delete();
				}
				if (listener != null) {
					listener.onFinished(result, err);
				}
			}
		}.start();
	}
}

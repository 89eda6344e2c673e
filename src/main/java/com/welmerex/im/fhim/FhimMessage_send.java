/*
 * Sends every kind of outgoing chat message (text, notice, image, file, voice, video, cloud file,
 * share card, call records, emoji, read receipts and retractions) through IMStoreService. Nearly
 * every send method follows one path: build a DialogKey with FhimUtils.getSendMsgDialog, stop with
 * a toast if toastImacountError rejects it, log an analytics event, set the key's privacy and
 * encryption flags, and call the matching store-service method. A returned message gets
 * sendingStatus 1, or -1 when isimconnect is false. Its localseq is recorded in
 * FhimMessageListener.sendMessagesMap, and it is usually converted and posted to MessageManger so
 * the chat shows it. File sends also track localseq in fileSendingMap, and the HTML5 text send
 * keeps its listener in sendMessagesMapHtml5.
 */
package com.welmerex.im.fhim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imManger.MessageManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.utils.FileUtil;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.rtc.service.store.dataobj.DialogKey;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;

import java.io.File;

public class FhimMessage_send {

	/**
	 * Log tag used only by the document, short-video and resend paths to print the message
	 * returned by the store service.
	 */
	private static final String TAG = FhimMessage_send.class.getSimpleName();
	/**
	 * Application context taken from Global once, when the class is initialised; it feeds the
	 * analytics agent and the pad-or-phone check, while the toasts fetch the context again each
	 * time.
	 */
	private static Context mCcontext = Global.getInstance().getContext();

	/**
	 * Lazily created shared instance; all state the send methods touch is static or lives in other
	 * singletons, so callers reach this class only through getInstance.
	 */
	private static FhimMessage_send instance = null;

	private FhimMessage_send() {
	}

	/**
	 * Returns the shared instance, creating it on the first call that finds the field still null.
	 */
	public static FhimMessage_send getInstance() {
		if (instance == null) {
			synchronized  (FhimMessage_send.class) { 
				instance = new FhimMessage_send();
			}
		}
		return instance;
	}

	/**
	 * 发送文本消息
	 * 
	 * @param im_account
	 *            我的im账号
	 * @param sessionId
	 *            我发给谁的im_account
	 * @param content
	 *            文本
	 * @param userdate
	 *            userdate
	 * @param isPrivate
	 *            isPrivate
	 */
	public void sendTextMessage(String im_account, String sessionId,
			String content, String userdate, int isPrivate) {
		// Resolves the conversation key from the sender's account and the target session; for
		// one-to-one chats its user ids are checked on the next line.
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(im_account, sessionId);

		// A rejected key has already shown the invalid-account toast, so the method returns before
		// any analytics event or network call.
		if (toastImacountError(dialogKey)) {
			return;
		}

		// The privacy flag goes onto the key, and encryption is derived from that same flag rather
		// than passed in separately.
		dialogKey.isPrivate = isPrivate;
		dialogKey.isEncrypt = IMUtil.isEncryptMsg(isPrivate);

		// Only text whose userdate marks it as a location is counted, under a group or one-to-one
		// location event; ordinary text logs no event. The last argument names the chat screen,
		// which is the pad fragment on tablets.
		if (YuntxImUtil.isLocationMessage(userdate)) {
			if (YuntxImUtil.isGroupMessage(sessionId)) {

				MobileArkUAAAgent.getInstance(mCcontext).onEvent(
						"MP_GROUPLOCATION_SEND",
						UAANickNames.MP_GROUPLOCATION_SEND,
						ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
								: "MessageChatActivity");
			} else {
				MobileArkUAAAgent.getInstance(mCcontext).onEvent(
						"MP_LOCATION_SEND",
						UAANickNames.MP_LOCATION_SEND,
						ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
								: "MessageChatActivity");
			}
		}
		// The store service builds and sends the message; a null result means nothing was queued,
		// which leads to the toast below.
		IMCommNormalMessage msg = IMStoreService.instance
				.sendTextMessageToUser(dialogKey, content, userdate);
		// Status 1 marks the bubble as sending; when the IM link was down at send time it is
		// flipped to -1 so the UI shows a failure at once.
		if (msg != null) {
			msg.sendingStatus = 1;
			if (!msg.isimconnect) {
				msg.sendingStatus = -1;
			}
			// The local sequence number is stored as a string key, e.g. localseq 42 becomes "42"
			// mapped to "true", so the listener side can recognise this message when it comes
			// back.
			FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true");

			// The store message is converted to the app's base message type, and the group flag of
			// the message picks the group or one-to-one route before it is posted to the chat UI.
			MessageManger
					.postReceiveMessage(FhimUtils.IMCommToBaseMsg(msg, 0),
							FhimUtils.isGroup(msg.group));
		} else {
			toastNotSendMessage();
		}

	}

	/**
	 * Text send for HTML5 callers that reports problems through a SendMessageListener. Unlike
	 * sendTextMessage it leaves the key's privacy and encryption flags untouched. The listener
	 * must be non-null, since every failure path calls it.
	 */
	public void sendTextMessageHtml5(String im_account, String sessionId,
			String content, String userdate ,SendMessageListener listener) {
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(im_account, sessionId);

		if (toastImacountError(dialogKey)) {
			return;
		}

		if (YuntxImUtil.isLocationMessage(userdate)) {
			if (YuntxImUtil.isGroupMessage(sessionId)) {

				MobileArkUAAAgent.getInstance(mCcontext).onEvent(
						"MP_GROUPLOCATION_SEND",
						UAANickNames.MP_GROUPLOCATION_SEND,
						ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
								: "MessageChatActivity");
			} else {
				MobileArkUAAAgent.getInstance(mCcontext).onEvent(
						"MP_LOCATION_SEND",
						UAANickNames.MP_LOCATION_SEND,
						ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
								: "MessageChatActivity");
			}
		}
		IMCommNormalMessage msg = IMStoreService.instance
				.sendTextMessageToUser(dialogKey, content, userdate);
		if (msg != null) {
			msg.sendingStatus = 1;
			if (!msg.isimconnect) {
				msg.sendingStatus = -1;
				// onFailed fires immediately when the link is down, but the message is still
				// registered and posted below, so the listener can be found again later by its
				// localseq.
				listener.onFailed("error: msg is imnotconnect");
			}
			// The listener is kept under the same string form of localseq as sendMessagesMap, so
			// both maps can be looked up with one key.
			FhimMessageListener.sendMessagesMapHtml5.put("" + msg.localseq, listener);
			FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true");
			MessageManger
					.postReceiveMessage(FhimUtils.IMCommToBaseMsg(msg, 0),
							FhimUtils.isGroup(msg.group));			
		} else {
			toastNotSendMessage();
			// Both the toast and the listener report a null result; here the listener gets a
			// different error text from the disconnected case.
			listener.onFailed("error: msg is null");
		}

	}

	/**
	 * 发送通知类型的文本消息
	 * 
	 * @param im_account
	 * @param sessionId
	 * @param content
	 * @param userdate
	 */
	public void sendNoticeTextMessage(String im_account, String sessionId,
			String content, String userdate) {
		// Notice messages skip analytics, skip the privacy and encryption flags and are never
		// posted to MessageManger; a successful send is only registered in sendMessagesMap.
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(im_account, sessionId);
		if (toastImacountError(dialogKey)) {
			return;
		}
		IMCommNormalMessage msg = IMStoreService.instance.sendNoticeToUser(
				dialogKey, content, userdate);
		if (msg != null) {
			msg.sendingStatus = 1;
			if (!msg.isimconnect) {
				msg.sendingStatus = -1;
			}
			FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true"); // 区分是自己发送的，还是别人发的
		} else {
			toastNotSendMessage();
		}
	}

	/**
	 * 发送图片消息
	 * 
	 * @param im_account
	 * @param sessionId
	 * @param filePath
	 * @param isOrigal
	 *            是否是原图 true原图 false非原图
	 * @param isPrivate
	 */
	public void sendImageMessage(String im_account, String sessionId,
			String filePath, boolean isOrigal, int isPrivate) {
		// Image send: the picture is stored locally, a small preview image is prepared, and both
		// paths go to the store service.
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(im_account, sessionId);
		if (toastImacountError(dialogKey)) {
			return;
		}

		// Group sessions log the group image event; all others log the one-to-one image event.
		if (YuntxImUtil.isGroupMessage(sessionId)) {

			MobileArkUAAAgent.getInstance(mCcontext).onEvent(
					"MP_GROUPIMAGE_SEND",
					UAANickNames.MP_GROUPIMAGE_SEND,
					ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		} else {
			MobileArkUAAAgent.getInstance(mCcontext).onEvent(
					"MP_IMAGE_SEND",
					UAANickNames.MP_IMAGE_SEND,
					ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		}

		dialogKey.isPrivate = isPrivate;
		dialogKey.isEncrypt = IMUtil.isEncryptMsg(isPrivate);
		// saveImageLocal returns the path used for all later steps, so the preview and the upload
		// image are built from the stored file, not from the caller's original path.
		String imagePath = YuntxImUtil.saveImageLocal(sessionId, filePath, true);	
		// The return value of createSmallImage is not used here; only the upload image from the
		// next call is passed to the store service.
		YuntxImUtil.createSmallImage(imagePath, sessionId);
		String uploadSmallImage = YuntxImUtil.createUploadSmallImage(imagePath,
				sessionId);
		IMCommNormalMessage msg = IMStoreService.instance
				.sendImageFileToUser(dialogKey, imagePath, uploadSmallImage);
		if (msg != null) {
			msg.sendingStatus = 1;
			if (!msg.isimconnect) {
				msg.sendingStatus = -1;
			}
			FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true");

			MessageManger
					.postReceiveMessage(FhimUtils.IMCommToBaseMsg(msg, 0),
							FhimUtils.isGroup(msg.group));
		} else {
			toastNotSendMessage();
		}

	}

	/**
	 * 发送文件消息
	 * 
	 * @param im_account
	 * @param sessionId
	 * @param filePath
	 *            文件路径
	 * @param isEncrypt
	 */
	public void sendFileMessage(String im_account, String sessionId,
			String filePath,boolean isEncrypt) {
		// File send: copies the file into the session's IM file folder, refuses missing or empty
		// copies, then sends it with userdata that marks it as a file and carries group
		// information.
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(im_account, sessionId);
		if (toastImacountError(dialogKey)) {
			return;
		}

		if (YuntxImUtil.isGroupMessage(sessionId)) {
			MobileArkUAAAgent.getInstance(mCcontext).onEvent(
					"MP_GROUPFILE_SEND",
					UAANickNames.MP_GROUPFILE_SEND,
					ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		} else {
			MobileArkUAAAgent.getInstance(mCcontext).onEvent(
					"MP_FILE_SEND",
					UAANickNames.MP_FILE_SEND,
					ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		}
		// Here encryption comes straight from the caller's flag instead of being derived from a
		// privacy level.
		dialogKey.isEncrypt = isEncrypt;
		File file = new File(filePath);
		// The target is the session's save folder plus the bare file name; e.g. a source
		// /sdcard/a/report.pdf becomes <save folder>report.pdf.
		String destfilePath = IMUtil.getImFileSavePath(sessionId)
				+ file.getName();
		File destfile = new File(destfilePath);
		// Copying is skipped when the file already sits at its target path, so a file is never
		// copied onto itself.
		if (!filePath.equals(destfilePath)) {
			FileUtil.copyFile(file, destfile);
		}
		// A missing or zero-length copy stops the send with a toast that shows the file name in
		// braces; no store call is made, so nothing is registered or posted.
		if(!destfile.exists()||destfile.length()<=0){
			Toast.makeText(Global.getInstance().getContext(), "{"+file.getName()+"}"+"为空文件或其他异常，无法发送，已取消发送", Toast.LENGTH_LONG).show();
			return;
		}
		// Userdata starts from an empty string, gets the file marker, and then gets this session's
		// group information.
		String userdata = YuntxImUtil.setFileFromUserData("");
		userdata = YuntxImUtil.setGroupUserData(userdata, sessionId);
		IMCommNormalMessage msg = IMStoreService.instance.sendDocumentToUser(
				dialogKey, filePath, userdata);
		Log.d(TAG, "sendDocument msg=" + msg);
		if (msg != null) {
			FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true");
			// fileSendingMap holds true for each file still in flight; it is removed again when
			// the link is down because no transfer will run.
			FhimMessageListener.fileSendingMap.put(msg.localseq, true);
			msg.sendingStatus = 1;
			if (!msg.isimconnect) {
				FhimMessageListener.fileSendingMap.remove(msg.localseq);
				msg.sendingStatus = -1;
			}
			MessageManger.postReceiveMessage(FhimUtils.IMCommToBaseMsg(msg, 0),
					FhimUtils.isGroup(msg.group));
		} else {
			toastNotSendMessage();
		}
	}

	/**
	 * 重发文件消息
	 * 
	 * @param im_account
	 * @param sessionId
	 * @param baseMsg
	 *            单条文件消息
	 */
	public void sendFileMessage_Resend(String im_account, String sessionId,
			YuntxBaseMsg baseMsg) {
		// Resend of an existing file message: the encryption flag and the local path come from the
		// stored message instead of the caller.
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(im_account, sessionId);
		if (toastImacountError(dialogKey)) {
			return;
		}

		if (YuntxImUtil.isGroupMessage(sessionId)) {
			MobileArkUAAAgent.getInstance(mCcontext).onEvent(
					"MP_GROUPFILE_SEND",
					UAANickNames.MP_GROUPFILE_SEND,
					ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		} else {
			MobileArkUAAAgent.getInstance(mCcontext).onEvent(
					"MP_FILE_SEND",
					UAANickNames.MP_FILE_SEND,
					ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		}

		// Encryption is on only when the stored flag equals 1; any other value sends unencrypted.
		dialogKey.isEncrypt = baseMsg.getIsencrypt() == 1 ? true : false;
		File file = new File(baseMsg.getLocalpath());
		String destfilePath = IMUtil.getImFileSavePath(sessionId)
				+ file.getName();
		File destfile = new File(destfilePath);
		// Unlike the first send, the copy also requires the target to be absent, so a resend never
		// overwrites a copy that is already there; there is no empty-file check on this path.
		if (!baseMsg.getLocalpath().equals(destfilePath) && !destfile.exists()) {
			FileUtil.copyFile(file, destfile);
		}

		String userdata = YuntxImUtil.setFileFromUserData("");
		userdata = YuntxImUtil.setGroupUserData(userdata, sessionId);
		IMCommNormalMessage msg = IMStoreService.instance.resendDocumentToUser(
				dialogKey, baseMsg.getLocalpath(), userdata, baseMsg);
		Log.d(TAG, "sendDocument msg=" + msg);
		// The resent message is not posted as a new chat entry. When the link is down,
		// updateMsgAftersendResult refreshes the existing entry with status -1; a null result
		// gives no toast.
		if (msg != null) {
			FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true");
			FhimMessageListener.fileSendingMap.put(msg.localseq, true);
			msg.sendingStatus = 1;
			if (!msg.isimconnect) {
				FhimMessageListener.fileSendingMap.remove(msg.localseq);
				msg.sendingStatus = -1;
				MessageManger.getInstance().updateMsgAftersendResult(
						FhimUtils.IMCommToBaseMsg(msg, 0),
						FhimUtils.isGroup(msg.group));
			}
		}
	}

	/**
	 * 发送文件取消操作
	 * 
	 * @param messageId
	 *            单条信息messageId
	 */
	public void stopSendMessage_File(String messageId) {
		// Cancels an in-progress file transfer, identified by its message id.
		IMStoreService.instance.stopSendFileMessage(messageId);
	}

	/**
	 * 传输文件
	 */
	public void sendMessage_FileTrans(String im_account, String sessionId,
			String filePath, String transconent,boolean isEncrypt) {
		// Forwarded-file send: like sendFileMessage, but the copied path and the transfer content
		// string go to sendTransDocumentToUser, and there is no empty-file check.
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(im_account, sessionId);

		if (toastImacountError(dialogKey)) {
			return;
		}

		if (YuntxImUtil.isGroupMessage(sessionId)) {
			MobileArkUAAAgent.getInstance(mCcontext).onEvent(
					"MP_GROUPFILE_SEND",
					UAANickNames.MP_GROUPFILE_SEND,
					ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		} else {
			MobileArkUAAAgent.getInstance(mCcontext).onEvent(
					"MP_FILE_SEND",
					UAANickNames.MP_FILE_SEND,
					ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		}

		dialogKey.isEncrypt = isEncrypt;
		File file = new File(filePath);
		String destfilePath = IMUtil.getImFileSavePath(sessionId)
				+ file.getName();
		File destfile = new File(destfilePath);
		if (!filePath.equals(destfilePath)) {
			FileUtil.copyFile(file, destfile);
		}

		String userdata = YuntxImUtil.setFileFromUserData("");
		userdata = YuntxImUtil.setGroupUserData(userdata, sessionId);
		IMCommNormalMessage msg = IMStoreService.instance
				.sendTransDocumentToUser(dialogKey, destfilePath, transconent,
						userdata);
		Log.d(TAG, "sendDocument msg=" + msg);
		if (msg != null) {
			FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true");
			FhimMessageListener.fileSendingMap.put(msg.localseq, true);
			msg.sendingStatus = 1;
			if (!msg.isimconnect) {
				FhimMessageListener.fileSendingMap.remove(msg.localseq);
				msg.sendingStatus = -1;
			}
			MessageManger.postReceiveMessage(FhimUtils.IMCommToBaseMsg(msg, 0),
					FhimUtils.isGroup(msg.group));
		} else {
			toastNotSendMessage();
		}
	}

	/**
	 * 发送语音消息
	 * 
	 * @param im_account
	 * @param sessionId
	 * @param audioLen
	 * @param filePath
	 * @param isPrivate
	 */
	public void sendVoiceMessage(String im_account, String sessionId,
			int audioLen, String filePath, int isPrivate) {
		// Voice send: the recording path and its length in audioLen are handed to the store
		// service unchanged, with privacy and encryption set from isPrivate.
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(im_account, sessionId);
		if (toastImacountError(dialogKey)) {
			return;
		}

		if (YuntxImUtil.isGroupMessage(sessionId)) {
			MobileArkUAAAgent.getInstance(mCcontext).onEvent(
					"MP_GROUPVOICE_SEND",
					UAANickNames.MP_GROUPVOICE_SEND,
					ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		} else {
			MobileArkUAAAgent.getInstance(mCcontext).onEvent(
					"MP_VOICE_SEND",
					UAANickNames.MP_VOICE_SEND,
					ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		}

		dialogKey.isPrivate = isPrivate;
		dialogKey.isEncrypt = IMUtil.isEncryptMsg(isPrivate);
		IMCommNormalMessage msg = IMStoreService.instance
				.sendVoiceFileToUser(dialogKey, audioLen, filePath);
		if (msg != null) {
			msg.sendingStatus = 1;
			if (!msg.isimconnect) {
				msg.sendingStatus = -1;
			}
			FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true");

			MessageManger
					.postReceiveMessage(FhimUtils.IMCommToBaseMsg(msg, 0),
							FhimUtils.isGroup(msg.group));
		} else {
			toastNotSendMessage();
		}
	}

	/**
	 * 发送短视频消息
	 * 
	 * @param im_account
	 * @param sessionId
	 * @param filePath
	 * @param path
	 */
	public void sendShortVideoMessage(String im_account, String sessionId,
			String filePath, String path) {
		// Short-video send: a thumbnail is made from path, turned into userdata, and sent as a
		// document together with the video at filePath.
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(im_account, sessionId);
		if (toastImacountError(dialogKey)) {
			return;
		}

		if (YuntxImUtil.isGroupMessage(sessionId)) {

			MobileArkUAAAgent.getInstance(mCcontext).onEvent(
					"MP_GROUPVOIDE_SEND",
					UAANickNames.MP_GROUPVOIDE_SEND,
					ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		} else {
			MobileArkUAAAgent.getInstance(mCcontext).onEvent(
					"MP_VOIDE_SEND",
					UAANickNames.MP_VOIDE_SEND,
					ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		}

		// Encryption is always derived from privacy level 0 here, whatever the conversation's
		// privacy.
		dialogKey.isEncrypt = IMUtil.isEncryptMsg(0);
		// path is overwritten with the thumbnail that createSmallVideoImage produces from it, and
		// that thumbnail is the bitmap encoded into userdata.
		path = YuntxImUtil.createSmallVideoImage(path, sessionId);
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		String userdate = YuntxImUtil.bitmaptoString(bitmap);
		IMCommNormalMessage msg = IMStoreService.instance.sendDocumentToUser(
				dialogKey, filePath, userdate);
		Log.d(TAG, "sendDocument msg=" + msg);
		if (msg != null) {
			msg.sendingStatus = 1;
			if (!msg.isimconnect) {
				msg.sendingStatus = -1;
			}
			FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true"); // 区分是自己发送的，还是别人发的

			MessageManger
					.postReceiveMessage(FhimUtils.IMCommToBaseMsg(msg, 0),
							FhimUtils.isGroup(msg.group));
		} else {
			toastNotSendMessage();
		}

	}

	/**
	 * 发送视频文件消息
	 * 
	 * @param im_account
	 * @param sessionId
	 * @param fileFullPath
	 *            视频文件
	 * @param smallFileFullPath
	 *            第一帧图片文件
	 * @param duration
	 *            时长
	 * @param isTrans
	 *            true表示拷贝文件 false表示不用拷贝文件
	 */
	public void sendVideoMessage(String im_account, String sessionId,
			String fileFullPath, String smallFileFullPath, String duration,
			boolean isTrans) {
		// Video-file send: the duration and the first-frame image are packed into userdata, and
		// the video is sent as a document.
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(im_account, sessionId);
		if (toastImacountError(dialogKey)) {
			return;
		}

		if (YuntxImUtil.isGroupMessage(sessionId)) {

			MobileArkUAAAgent.getInstance(mCcontext).onEvent(
					"MP_GROUPVIDEOFILE_SEND",
					UAANickNames.MP_GROUPVIDEOFILE_SEND,
					ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		} else {
			MobileArkUAAAgent.getInstance(mCcontext).onEvent(
					"MP_VIDEOFILE_SEND",
					UAANickNames.MP_VIDEOFILE_SEND,
					ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		}

		// When isTrans is true the first-frame image is copied into the session's image folder and
		// the video into its file folder, each only when the paths differ; the send below still
		// uses the caller's paths.
		if (isTrans) {
			File copySmallPath = new File(smallFileFullPath);
			String smalldestPath = IMUtil.getImageSavePath(sessionId)
					+ copySmallPath.getName();
			File smallDestPath = new File(smalldestPath);
			if (!smallFileFullPath.equals(smalldestPath)) {
				FileUtil.copyFile(copySmallPath, smallDestPath);
			}

			File file = new File(fileFullPath);
			String destfilePath = IMUtil.getImFileSavePath(sessionId)
					+ file.getName();
			File destfile = new File(destfilePath);
			if (!fileFullPath.equals(destfilePath)) {
				FileUtil.copyFile(file, destfile);
			}
		}

		// As with short video, encryption is derived from privacy level 0.
		dialogKey.isEncrypt = IMUtil.isEncryptMsg(0);
		Bitmap bitmap = BitmapFactory.decodeFile(smallFileFullPath);
		// The first-frame bitmap and the duration string are combined into one userdata value.
		String userdate = YuntxImUtil.vedioBitmaptoString(bitmap, duration);
		IMCommNormalMessage msg = IMStoreService.instance.sendDocumentToUser(
				dialogKey, fileFullPath, userdate);
		if (msg != null) {
			if (!msg.isimconnect) {
				msg.sendingStatus = -1;
			}
			FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true"); // 区分是自己发送的，还是别人发的

			MessageManger
					.postReceiveMessage(FhimUtils.IMCommToBaseMsg(msg, 0),
							FhimUtils.isGroup(msg.group));
		} else {
			toastNotSendMessage();
		}

	}

	/**
	 * 发送云盘消息
	 * 
	 * @param im_account
	 * @param sessionId
	 * @param content
	 * @param userdate
	 * @param isPrivate
	 */
	public void sendMessage_cloudFile(String im_account, String sessionId,
			String content, String userdate, int isPrivate) {
		// Cloud-file send: content is passed through as it is, and userdata carries the file
		// marker and group information.
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(im_account, sessionId);

		if (toastImacountError(dialogKey)) {
			return;
		}
		if (YuntxImUtil.isGroupMessage(sessionId)) {

			MobileArkUAAAgent.getInstance(mCcontext).onEvent(
					"MP_GROUPCLOUDFILE_SEND",
					UAANickNames.MP_GROUPCLOUDFILE_SEND,
					ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		} else {
			MobileArkUAAAgent.getInstance(mCcontext).onEvent(
					"MP_CLOUDFILE_SEND",
					UAANickNames.MP_CLOUDFILE_SEND,
					ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		}

		dialogKey.isPrivate = isPrivate;
		// Cloud-file messages are always sent unencrypted, even though the privacy flag is still
		// copied onto the key.
		dialogKey.isEncrypt = false;
		String usedata = YuntxImUtil.setFileFromUserData("");
		usedata = YuntxImUtil.setGroupUserData(usedata, sessionId);
		IMCommNormalMessage msg = IMStoreService.instance
				.sendCloudFileMessageToUser(dialogKey, content, usedata);
		if (msg != null) {
			msg.sendingStatus = 1;
			if (!msg.isimconnect) {
				msg.sendingStatus = -1;
			}
			FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true"); // 区分是自己发送的，还是别人发的

			MessageManger
					.postReceiveMessage(FhimUtils.IMCommToBaseMsg(msg, 0),
							FhimUtils.isGroup(msg.group));
		} else {
			toastNotSendMessage();
		}

	}

	/**
	 * 发送图文混排分享信息
	 * 
	 * @param im_account
	 * @param sessionId
	 * @param content
	 * @param userdate
	 * @param isPrivate
	 */
	public void sendMessage_share(String im_account, String sessionId,
			String content, String userdate, int isPrivate) {
		// Mixed text-and-image share: the privacy flag sets encryption, and userdata is sent
		// encoded.
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(im_account, sessionId);
		if (toastImacountError(dialogKey)) {
			return;
		}

		if (YuntxImUtil.isGroupMessage(sessionId)) {
			MobileArkUAAAgent.getInstance(mCcontext).onEvent(
					"MP_GROUPSHARE_SEND",
					UAANickNames.MP_GROUPSHARE_SEND,
					ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		} else {
			MobileArkUAAAgent.getInstance(mCcontext).onEvent(
					"MP_SHARE_SEND",
					UAANickNames.MP_SHARE_SEND,
					ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		}

		dialogKey.isPrivate = isPrivate;
		dialogKey.isEncrypt = IMUtil.isEncryptMsg(isPrivate);
		// 将userdate转成base64；
		String base64userdate = Utils.base64Encode(userdate);
		// content is sent unchanged; only userdata is encoded, so the receiving side has to decode
		// that field alone.
		IMCommNormalMessage msg = IMStoreService.instance
				.sendShareMessageToUser(dialogKey, content, base64userdate);
		if (msg != null) {
			msg.sendingStatus = 1;
			if (!msg.isimconnect) {
				msg.sendingStatus = -1;
			}
			FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true"); // 区分是自己发送的，还是别人发的

			MessageManger
					.postReceiveMessage(FhimUtils.IMCommToBaseMsg(msg, 0),
							FhimUtils.isGroup(msg.group));
		} else {
			toastNotSendMessage();
		}

	}

	/**
	 * 发送语音通话消息
	 * 
	 * @param im_account
	 * @param sessionId
	 * @param content
	 * @param isPrivate
	 */
	public void sendMessage_VoiceCall(String im_account, String sessionId,
			String content, int isPrivate) {
		// Voice-call record message: an analytics event is logged only for one-to-one sessions,
		// and userdata is always empty. A null result shows no toast.
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(im_account, sessionId);

		if (toastImacountError(dialogKey)) {
			return;
		}
		if (!YuntxImUtil.isGroupMessage(sessionId)) {
			MobileArkUAAAgent.getInstance(mCcontext).onEvent(
					"MP_VOICECALL_SEND",
					UAANickNames.MP_VOICECALL_SEND,
					ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		}
		dialogKey.isPrivate = isPrivate;
		dialogKey.isEncrypt = IMUtil.isEncryptMsg(isPrivate);
		IMCommNormalMessage msg = IMStoreService.instance
				.sendVoiceCallMessageToUser(dialogKey, content, "");
		if (msg != null) {
			msg.sendingStatus = 1;
			if (!msg.isimconnect) {
				msg.sendingStatus = -1;
			}
			FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true"); // 区分是自己发送的，还是别人发的

			MessageManger
					.postReceiveMessage(FhimUtils.IMCommToBaseMsg(msg, 0),
							FhimUtils.isGroup(msg.group));
		}

	}

	/**
	 * 发送视频通话消息
	 * 
	 * @param im_account
	 * @param sessionId
	 * @param content
	 * @param isPrivate
	 */
	public void sendMessage_VideoCall(String im_account, String sessionId,
			String content, int isPrivate) {
		// Video-call record message: it logs the same analytics event as the short-video send,
		// only for one-to-one sessions, and shows no toast on a null result.
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(im_account, sessionId);
		if (toastImacountError(dialogKey)) {
			return;
		}
		if (!YuntxImUtil.isGroupMessage(sessionId)) {

			MobileArkUAAAgent.getInstance(mCcontext).onEvent(
					"MP_VOIDE_SEND",
					UAANickNames.MP_VOIDE_SEND,
					ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		}
		dialogKey.isPrivate = isPrivate;
		dialogKey.isEncrypt = IMUtil.isEncryptMsg(isPrivate);
		IMCommNormalMessage msg = IMStoreService.instance
				.sendVideoCallMessageToUser(dialogKey, content, "");
		if (msg != null) {
			msg.sendingStatus = 1;
			if (!msg.isimconnect) {
				msg.sendingStatus = -1;
			}
			FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true"); // 区分是自己发送的，还是别人发的

			MessageManger
					.postReceiveMessage(FhimUtils.IMCommToBaseMsg(msg, 0),
							FhimUtils.isGroup(msg.group));
		}

	}

	/**
	 * 发送emoji
	 * 
	 * @param im_account
	 * @param sessionId
	 * @param filePath
	 *            图片路径
	 * @param content
	 *            content
	 * @param firstFramePath
	 *            第一帧路径
	 * @param isPrivate
	 *            是否是隐私消息
	 */
	public void sendMessage_emoji(String im_account, String sessionId,
			String filePath, String content, String firstFramePath,
			int isPrivate) {

		// Emoji or animated-image send: the image is saved locally, and large files also carry a
		// copied first-frame image.
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(im_account, sessionId);
		if (toastImacountError(dialogKey)) {
			return;
		}

		if (YuntxImUtil.isGroupMessage(sessionId)) {

			MobileArkUAAAgent.getInstance(mCcontext).onEvent(
					"MP_GROUPIMAGE_SEND",
					UAANickNames.MP_GROUPIMAGE_SEND,
					ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		} else {
			MobileArkUAAAgent.getInstance(mCcontext).onEvent(
					"MP_IMAGE_SEND",
					UAANickNames.MP_IMAGE_SEND,
					ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		}

		dialogKey.isPrivate = isPrivate;
		dialogKey.isEncrypt = IMUtil.isEncryptMsg(isPrivate);
		// This two-argument saveImageLocal differs from the image send, which passes an extra
		// true.
		String imagePath = YuntxImUtil.saveImageLocal(sessionId, filePath);
		File attach = new File(filePath);
		String firstFrame = "";
		// 较大的图片附带第一帧
		if (attach.length() > 512000 && !TextUtils.isEmpty(firstFramePath)) {
			firstFrame = IMUtil.getGifFirstFrameSavePath(sessionId,
					attach.getName());
			// The frame is copied only when the supplied path is not already the target and the
			// target file does not exist yet, so an earlier copy is reused.
			if (!firstFrame.equals(firstFramePath)) {
				File firstFile = new File(firstFrame);
				if (!firstFile.exists()) {
					FileUtil.copyFile(new File(firstFramePath), new File(
							firstFrame));
				}
			}
		}
		IMCommNormalMessage msg = IMStoreService.instance
				.sendEmojiImageFileToUser(dialogKey, imagePath, firstFrame);
		if (msg != null) {
			msg.sendingStatus = 1;
			if (!msg.isimconnect) {
				msg.sendingStatus = -1;
			}
			FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true"); // 区分是自己发送的，还是别人发的

			MessageManger
					.postReceiveMessage(FhimUtils.IMCommToBaseMsg(msg, 0),
							FhimUtils.isGroup(msg.group));
		} else {
			toastNotSendMessage();
		}

	}

	/**
	 * 发送FhEmoji消息
	 * 
	 * @param im_account
	 * @param sessionId
	 * @param content
	 * @param isPrivate
	 */
	public void sendMessage_FhEmoji(String im_account, String sessionId,
			String content, int isPrivate) {
		// FhEmoji send: only content goes to the store service, with no local file handling;
		// analytics reuse the image-send events.
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(im_account, sessionId);
		if (toastImacountError(dialogKey)) {
			return;
		}

		if (YuntxImUtil.isGroupMessage(sessionId)) {

			MobileArkUAAAgent.getInstance(mCcontext).onEvent(
					"MP_GROUPIMAGE_SEND",
					UAANickNames.MP_GROUPIMAGE_SEND,
					ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		} else {
			MobileArkUAAAgent.getInstance(mCcontext).onEvent(
					"MP_IMAGE_SEND",
					UAANickNames.MP_IMAGE_SEND,
					ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		}

		dialogKey.isPrivate = isPrivate;
		dialogKey.isEncrypt = IMUtil.isEncryptMsg(isPrivate);
		IMCommNormalMessage msg = IMStoreService.instance
				.sendFhEmojiImageFileToUser(dialogKey, content);

		if (msg != null) {
			msg.sendingStatus = 1;
			if (!msg.isimconnect) {
				msg.sendingStatus = -1;
			}
			FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true"); // 区分是自己发送的，还是别人发的

			MessageManger
					.postReceiveMessage(FhimUtils.IMCommToBaseMsg(msg, 0),
							FhimUtils.isGroup(msg.group));
		} else {
			toastNotSendMessage();
		}

	}

	/**
	 * 发送正在输入
	 * 
	 * @param im_account
	 * @param sessionId
	 * @param content
	 * @param userdate
	 */
	public void sendMessage_input(String im_account, String sessionId,
			String content, String userdate) {
		// The typing notice is addressed only by sessionId parsed as an int; a value that does not
		// parse, such as "abc", becomes Integer.MAX_VALUE.
		IMStoreService.instance.sendInputStatus(Utils.parseToInt(sessionId,
				Integer.MAX_VALUE), true, null);
	}

	/**
	 * 设置自己操作的消息为已读消息
	 * 
	 * @param messageIds
	 */
	public void sendMessage_MessageSeltRead(String sessiond,
			long[] messageIds,final int isPrivate) {
		// Marks the listed messages as read on the server; only result code 200 resets the local
		// read state for that session and privacy level, and other codes are ignored.
		IMStoreService.instance.setSeltMsgRead(messageIds,
				new IMCommCallbacks.SetMsgReadedCallback() {
					@Override
					public void onResult(int resultCode, String errorMsg) {
						if (resultCode == 200){
							FhimUtils.reSetSelMsgRead(sessiond,isPrivate);
						}
					}
				});
	}

	/**
	 * 设置他人已读时候，发送一条隐藏消息
	 * 
	 * @param sessionId
	 * @param messageId
	 */
	public void sendMessage_MessageOtherRead(String sessionId,
			String messageId, int isPrivate) {

		// Read receipt for someone else's message: it is built from the current account held in
		// GlobalConfig, sent as a hidden message, and neither registered nor posted.
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(
				GlobalConfig.im_account, sessionId);
		if (toastImacountError(dialogKey)) {
			return;
		}

		dialogKey.isPrivate = isPrivate;
		// Builds a brace-wrapped payload with unquoted keys; e.g. account 1001 and message id m9
		// give {reader:"1001",msgid:"m9"}.
		String newcontent = "{reader:\"" + GlobalConfig.im_account
				+ "\",msgid:\"" + messageId + "\"}";
		IMStoreService.instance.send_readreplyMessageToUser(dialogKey,
				newcontent, "");
	}

	/**
	 * 服务端删除发送的消息内容
	 * 
	 * @param messageId
	 */
	public void sendMessage_ReviseSelfMessage(String sessionId,
			String messageId, int isPrivate) {
		// Asks the server to delete one of your own sent messages by sending a command message to
		// the session.
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(
				GlobalConfig.im_account, sessionId);
		if (toastImacountError(dialogKey)) {
			return;
		}

		dialogKey.isPrivate = isPrivate;
		String delete = "delete";
		// For message id m9 the payload is {msgid:"m9",command:"delete"}.
		String newcontent = "{msgid:\"" + messageId + "\",command:\"" + delete
				+ "\"}";
		IMCommNormalMessage  msg = IMStoreService.instance
				.send_reviseMessageToUser(dialogKey, newcontent, "");
		// The command message is registered as sent by this client but is not posted to the chat
		// UI.
		if (msg != null) {
			FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true"); // 区分是自己发送的，还是别人发的
		}
	}

	/**
	 * 校验sessionid
	 * 
	 * @param dialogKey
	 * @return true 异常，false正常
	 */
	private boolean toastImacountError(DialogKey dialogKey) {
		// Returns true and shows the invalid-account toast only for one-to-one keys in which
		// either user id is 0 or Integer.MAX_VALUE (e.g. user2 == 0). Group keys always pass.
		boolean isErrorImacount = false;
		if (!dialogKey.isGroup && (dialogKey.user1 == Integer.MAX_VALUE
				|| dialogKey.user2 == Integer.MAX_VALUE
				|| dialogKey.user1 == 0 || dialogKey.user2 == 0)) {
			isErrorImacount = true;
			Toast.makeText(Global.getInstance().getContext(), "im账号无效，稍后再试", Toast.LENGTH_LONG).show();
		}
		return isErrorImacount;
	}

	/**
	 * toast消息无法发送
	 */
	private void toastNotSendMessage() {
		// Generic toast saying the message cannot be sent, shown by most send methods when the
		// store service returns null.
		Toast.makeText(Global.getInstance().getContext(), "抱歉，此条消息无法发送", Toast.LENGTH_LONG)
				.show();
	}
}

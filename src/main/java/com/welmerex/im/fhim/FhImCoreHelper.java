/*
 * Most methods forward one-to-one to a singleton service. The state shared with the rest of the
 * app is the static flags in YuntxConstant and the broadcasts sent at each login step. Login is
 * the only flow with its own order: the connecting flag is raised and broadcast, the store
 * listener is attached and the login request is sent. On the answer the flags are cleared and
 * success or failure is announced. A successful login starts a group refresh before receiving
 * begins.
 */
package com.welmerex.im.fhim;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.welmerex.Logger.ImLogUtil;
import com.welmerex.im.imbase.BaseImCoreHelper;
import com.welmerex.im.imbase.ImCoreHelper;
import com.welmerex.im.imgroup.CreatGroupListener;
import com.welmerex.im.imgroup.GetAllGroupIdListener;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.util.Utils;

/**
 * ImCoreHelper of the fhim server: the session through IMStoreService, the group operations
 * through FhGroupManger, messages, receipts and recalls through FhimMessage_send; incoming
 * messages reach FhimMessageListener.
 */
class FhImCoreHelper extends BaseImCoreHelper implements ImCoreHelper {

	/**
	 * Broadcasts carry only an action and no extras; they are skipped while the global context is
	 * not yet set.
	 */
	private void broadcast(String action) {
		Context context = Global.getInstance().getContext();
		if (context != null) {
			context.sendBroadcast(new Intent(action));
		}
	}

	@Override
	public void initImSdk() {
		// Resets the stored user secret to an empty string before any login.
		IMCommService.instance.setUserSec("");
	}

	@Override
	public void imLogin() {
		// Raised and broadcast before the request so the UI can show a connecting state while it
		// runs.
		YuntxConstant.isImConnecting = true;
		broadcast("im_connectingload");
		// Attaches the event listener before the request is sent, so events that follow a quick
		// login already reach it.
		FhImloginUtil.listen();
		IMStoreService.instance.login(new IMStoreService.LoginCallback() {
			@Override
			public void onResult(int result, String msg) {
				ImLogUtil.getInstance().getLogger().d("im login " + result + " " + msg);
				// Called for every result, success or not, before the flags change.
				loginResulet();
				YuntxConstant.isImConnecting = false;
				YuntxConstant.isNeedShowConnect = false;
				// Sent again after the flags are cleared, so a receiver reading them sees that
				// connecting has ended.
				broadcast("im_connectingload");
				// Only 200 counts as success; any other code, already logged with msg, is
				// announced as a failed login.
				if (result == 200) {
					YuntxConstant.isLogedOutByOther = false;
					broadcast("im_isloginsuccessed");
					// A group refresh with no handler and an empty refresh id, started before
					// loginOk turns on receiving.
					FhGroupManger.getInstance().getAllGroup(null, "");
					FhImloginUtil.loginOk();
				} else {
					broadcast("im_isloginedfailed");
				}
			}
		});
	}

	@Override
	public void imLogout() {
		// Ends the store session only; the YuntxConstant flags are left as they are.
		IMStoreService.instance.logout();
	}

	@Override
	public void imReLogin() {
		// Logout comes first so that the login which follows starts from a closed session and runs
		// the whole flag and broadcast sequence again.
		IMStoreService.instance.logout();
		imLogin();
	}

	@Override
	public void createGroup(boolean isEmptyName, String groupName, String groupDeclare, int groupTpye,
			int groupPermission, boolean isDismiss, int groupcontent, String[] member, Handler mHandler,
			String[] names) {
		// Forwards the name flag, name, declaration, members, dismiss flag and handler, with an
		// empty string as the fourth argument.
		FhGroupManger.getInstance().doCreateGroup(isEmptyName, groupName, groupDeclare, "", member, isDismiss, mHandler);
	}

	@Override
	public void delGroup(String groupId, Handler mHandler) {
		FhGroupManger.getInstance().delGroup(groupId, mHandler);
	}

	@Override
	public void addGroupMember(String groupId, String reason, int confirm, String[] members, Handler mGroupHandler,
			Handler uiHandler) {
		FhGroupManger.getInstance().addGroupMembers(groupId, reason, confirm, members, mGroupHandler, uiHandler);
	}

	@Override
	public void removeGroupMember(String groupid, String member, Handler mHandler) {
		FhGroupManger.getInstance().rmoveGroupMember(groupid, member, mHandler);
	}

	@Override
	public void getAllGroup(Handler mHandler, String refreshGroupId) {
		FhGroupManger.getInstance().getAllGroup(mHandler, refreshGroupId);
	}

	@Override
	public void getGroupInfo(String groupid, Handler mHandler, String refreshGroupId) {
		// The final false is passed to the group manager on every info request.
		FhGroupManger.getInstance().getGroupDetail(groupid, mHandler, refreshGroupId, false);
	}

	@Override
	public void quitGroup(String groupId, Handler mHandler) {
		FhGroupManger.getInstance().quitGroup(groupId, mHandler);
	}

	@Override
	public void changeGroupName(Context mContext, String groupId, String newName,
			GetIMGroupResponse.IMGroupInfo groupInfo, Handler mHandler) {
		FhGroupManger.getInstance().changeGroupName(mContext, groupId, newName, groupInfo, mHandler);
	}

	@Override
	public void changeGroupNotice(Context mContext, String groupId, String newNotice,
			GetIMGroupResponse.IMGroupInfo groupInfo, Handler mHandler) {
		FhGroupManger.getInstance().changeGroupNotice(mContext, groupId, newNotice, groupInfo, mHandler);
	}

	@Override
	public void changeGroupOwner(Context mContext, String groupId, String toOwner, String ownerName,
			GetIMGroupResponse.IMGroupInfo groupInfo, Handler mHandler) {
		FhGroupManger.getInstance().changeGroupeOwner(mContext, groupId, toOwner, ownerName, groupInfo, mHandler);
	}

	@Override
	public void changeDiscussToGroup(Context mContext, String groupId, GetIMGroupResponse.IMGroupInfo groupInfo,
			Handler mHandler) {
		FhGroupManger.getInstance().changeDiscussToGroup(mContext, groupId, groupInfo, mHandler);
	}

	@Override
	public void changeGroupDisturb(String groupId, int status, Handler handler) {
		FhGroupManger.getInstance().changeGroupDisaturb(groupId, status, handler);
	}

	@Override
	public void outCreateGroup(String groupName, String groupNotice, String todoParam, String[] member,
			CreatGroupListener Listener) {
		// The listener-based form of group creation; no Handler is involved.
		FhGroupManger.getInstance().outCreateGroup(groupName, groupNotice, todoParam, member, Listener);
	}

	@Override
	public void outGetAllGroupId(GetAllGroupIdListener Listener) {
		// Fetches group ids only, answered through the listener.
		FhGroupManger.getInstance().outGetAllGroupOnly(Listener);
	}

	@Override
	public void sendMessage_Txt(String im_account, String sessionId, String content, String userdate, int isPrivate) {
		// isPrivate is passed on unchanged, as in the other send methods that take it.
		FhimMessage_send.getInstance().sendTextMessage(im_account, sessionId, content, userdate, isPrivate);
	}

	@Override
	public void sendMessage_Txt_html(String im_account, String sessionId, String content, String userdate,
			SendMessageListener listener) {
		// The listener form of a text send; its result goes to the given SendMessageListener
		// rather than to a Handler.
		FhimMessage_send.getInstance().sendTextMessageHtml5(im_account, sessionId, content, userdate, listener);
	}

	@Override
	public void sendMessage_Notice(String im_account, String sessionId, String content, String userdate) {
		FhimMessage_send.getInstance().sendNoticeTextMessage(im_account, sessionId, content, userdate);
	}

	@Override
	public void sendMessage_Image(String im_account, String sessionid, String filePath, boolean isOrigal,
			int isPrivate) {
		FhimMessage_send.getInstance().sendImageMessage(im_account, sessionid, filePath, isOrigal, isPrivate);
	}

	@Override
	public void sendMessage_Voice(String im_account, String sessionid, int time, String filePath, int isPrivate) {
		FhimMessage_send.getInstance().sendVoiceMessage(im_account, sessionid, time, filePath, isPrivate);
	}

	@Override
	public void sendMessage_File(String im_account, String sessionid, String filePath, boolean isEncryptFile) {
		FhimMessage_send.getInstance().sendFileMessage(im_account, sessionid, filePath, isEncryptFile);
	}

	@Override
	public void stopSendMessage_File(String filePath) {
		// Keyed by file path, so it targets the send started with that same path.
		FhimMessage_send.getInstance().stopSendMessage_File(filePath);
	}

	@Override
	public void sendMessage_ResendFile(String im_account, String sessionid, YuntxBaseMsg mgr) {
		// Resends from the stored message instead of from a path.
		FhimMessage_send.getInstance().sendFileMessage_Resend(im_account, sessionid, mgr);
	}

	@Override
	public void sendMessage_FileTrans(String im_account, String sessionid, String filePath, String contnet,
			boolean isEncrypt) {
		FhimMessage_send.getInstance().sendMessage_FileTrans(im_account, sessionid, filePath, contnet, isEncrypt);
	}

	@Override
	public void sendMessage_ShortVideo(String im_account, String sessionid, String filePath, String thumbnailPath) {
		FhimMessage_send.getInstance().sendShortVideoMessage(im_account, sessionid, filePath, thumbnailPath);
	}

	@Override
	public void sendMessage_ShortVideoTrans(String im_account, String sessionid, String filePath,
			String thumbnailPath, String content) {
		// Sent through the general video path as a forwarded video (last argument true) with an
		// empty duration.
		FhimMessage_send.getInstance().sendVideoMessage(im_account, sessionid, filePath, thumbnailPath, "", true);
	}

	@Override
	public void sendMessage_Video(String im_account, String sessionid, String filePath, String thumbnailPath,
			String duration, boolean isTrans) {
		// The duration is passed as text, exactly as received.
		FhimMessage_send.getInstance().sendVideoMessage(im_account, sessionid, filePath, thumbnailPath, duration, isTrans);
	}

	@Override
	public void sendMessage_Share(String im_account, String sessionId, String content, String userData,
			int isPrivate) {
		FhimMessage_send.getInstance().sendMessage_share(im_account, sessionId, content, userData, isPrivate);
	}

	@Override
	public void sendMessage_cloudfile(String im_account, String sessionId, String content, String userData,
			int isPrivate) {
		FhimMessage_send.getInstance().sendMessage_cloudFile(im_account, sessionId, content, userData, isPrivate);
	}

	@Override
	public void sendMessage_emoji(String im_account, String sessionid, String filePath, String content,
			String firstFramePath, int isPrivate) {
		FhimMessage_send.getInstance().sendMessage_emoji(im_account, sessionid, filePath, content, firstFramePath, isPrivate);
	}

	@Override
	public void sendMessage_FhEmoji(String im_account, String sessionid, String content, int isPrivate) {
		FhimMessage_send.getInstance().sendMessage_FhEmoji(im_account, sessionid, content, isPrivate);
	}

	@Override
	public void sendMessage_voiceCall(String im_account, String sessionId, String content, int isPrivate) {
		FhimMessage_send.getInstance().sendMessage_VoiceCall(im_account, sessionId, content, isPrivate);
	}

	@Override
	public void sendMessage_videoCall(String im_account, String sessionid, String content, int isPrivate) {
		FhimMessage_send.getInstance().sendMessage_VideoCall(im_account, sessionid, content, isPrivate);
	}

	/** Fetches a received file again from the slices its stored description (remotepath) names. */
	@Override
	public void downloadDocument(YuntxBaseMsg notice) {
		// Rebuilds a server-style message from the stored one so FhimDownload can fetch it; the
		// stored remote path is the file's JSON description with its slices.
		IMCommNormalMessage msg = new IMCommNormalMessage();
		msg.mime = "" + IMStoreService.MIME_FILE;
		msg.content = notice.getRemotepath();
		// The stored id must be numeric, or Long.parseLong throws.
		msg.msgid = Long.parseLong(notice.getMessageid());
		// Unparsable accounts become 0.
		msg.sender = Utils.parseToInt(notice.getFrom(), 0);
		msg.receiver = Utils.parseToInt(notice.getTo(), 0);
		// For a group session the "g" prefix is stripped back to the numeric id; 0 marks a person
		// chat.
		msg.group = notice.isGroup() ? FhimUtils.getLongGroupId(notice.getSessionid()) : 0;
		// FhimDownload skips messages sent by the user and descriptions that lack slices or a
		// name, so such calls end without a download.
		FhimUtils.FhimDownload(msg);
	}

	@Override
	public void sendMessageInput(String im_account, String sessionId, String content, String userdate) {
		FhimMessage_send.getInstance().sendMessage_input(im_account, sessionId, content, userdate);
	}

	@Override
	public void setMsgOtherReaded(String sessionid, String messageId, int isPrivate) {
		FhimMessage_send.getInstance().sendMessage_MessageOtherRead(sessionid, messageId, isPrivate);
	}

	@Override
	public void setMsgSelfReaded(String sessiond, long[] msgids, int isPrivate) {
		// Takes an array of numeric ids, where the other-read call above takes a single message
		// id.
		FhimMessage_send.getInstance().sendMessage_MessageSeltRead(sessiond, msgids, isPrivate);
	}

	@Override
	public void sendReviseMessage(String sessionId, String messageId, int isPrivate) {
		FhimMessage_send.getInstance().sendMessage_ReviseSelfMessage(sessionId, messageId, isPrivate);
	}
}

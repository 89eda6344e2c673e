/*
 * Defines the IM operations a back end must supply: SDK setup and session control, sending each
 * kind of message, managing groups, and read, typing and revoke messages. ImCoreHelperManger
 * forwards each of its public calls to an implementation of this interface obtained from
 * FhImCoreHelperFactory. Most group operations report back through an Android Handler passed in by
 * the caller. outCreateGroup and outGetAllGroupId use listener objects instead, and
 * sendMessage_Txt_html uses a SendMessageListener.
 */
package com.welmerex.im.imbase;

import android.content.Context;
import android.os.Handler;

import com.welmerex.im.fhim.SendMessageListener;
import com.welmerex.im.imgroup.CreatGroupListener;
import com.welmerex.im.imgroup.GetAllGroupIdListener;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mos.contact.response.GetIMGroupResponse;

public  interface ImCoreHelper {

	/**
	 * 规范IM的初始化
	 * */
	void initImSdk();
	/**
	 * The manager exposes these as imLogin, imLogout and imreLogin and adds no checks of its own
	 * around them.
	 */
	void imLogin();
	void imLogout();
	void imReLogin();
	
	/**
	 * The manager passes the isPrivate int through unchanged, here and in the other send methods,
	 * except that its sendMessage_Share always supplies 0.
	 */
	void sendMessage_Txt(String im_account, String sessionId,
            String content, String userdate, int isPrivate);
	
	//html发送
	void sendMessage_Txt_html(String im_account, String sessionId,
            String content, String userdate, SendMessageListener listener);
	
	
	void sendMessage_Notice(
	            String im_account, String sessionId,
	            String content, String userdate);
		
	void sendMessage_Image(String im_account, String sessionid,
            String filePath, boolean isOrigal, int isPrivate);

	void sendMessage_Voice(String im_account, String sessionid,
            int time, String filePath, int isPrivate);
	
	/**
	 * The manager's three-argument sendMessage_File overload calls this with isEncryptFile set to
	 * false.
	 */
	void sendMessage_File(String im_account, String sessionid,
            String filePath,boolean isEncryptFile);
	
	/**
	 * Identifies the transfer by file path alone, with no account or session argument.
	 */
	void stopSendMessage_File(String filePath);
	
	/**
	 * Takes an existing YuntxBaseMsg in place of a file path.
	 */
	void sendMessage_ResendFile(String im_account, String sessionid,YuntxBaseMsg mgr);
	
	/**
	 * The manager always calls this with isEncrypt set to false.
	 */
	void sendMessage_FileTrans(String im_account, String sessionid,
            String filePath, String contnet,boolean isEncrypt);
	
	void sendMessage_ShortVideo(String im_account, String sessionid,
            String filePath, String thumbnailPath);
	
	void sendMessage_ShortVideoTrans(String im_account, String sessionid,
            String filePath, String thumbnailPath, String content);
	
	
	void sendMessage_Video(String im_account, String sessionid,
            String filePath, String thumbnailPath, String duration,
            boolean isTrans);
	
	void sendMessage_Share(
			String im_account, String sessionId,
            String content, String userData, int isPrivate);
	
	void sendMessage_cloudfile(
			String im_account, String sessionId,
            String content, String userData, int isPrivate);
	
	void sendMessage_emoji(
			String im_account, String sessionid, String filePath,
			String content, String firstFramePath, int isPrivate);
	
	void sendMessage_FhEmoji(
			String im_account, String sessionid, String content,
			int isPrivate);
	
	void sendMessage_voiceCall(
			String im_account, String sessionId,
            String content,int isPrivate);
	
	void sendMessage_videoCall(
			String im_account, String sessionid,
            String content,int isPrivate);
	void downloadDocument(YuntxBaseMsg notice);
	
	/**
	 * The result reaches the caller through mHandler; the manager passes member and names exactly
	 * as given, with no length check.
	 */
	void createGroup(boolean isEmptyName, String groupName,
            String groupDeclare, int groupTpye, int groupPermission,
            boolean isDismiss, int groupcontent, String[] member,
            Handler mHandler, String[] names);
	
	void delGroup(String groupId, Handler mHandler);
	
	/**
	 * Takes two handlers, one named for group work and one for the UI, and the manager passes both
	 * straight through from its caller.
	 */
	void addGroupMember(String groupId, String reason, int confirm,
            String[] members, Handler mGroupHandler,Handler uiHandler);
	
	void removeGroupMember(String groupid, String member, Handler mHandler);

	void getAllGroup(Handler mHandler,String refreshGroupId);
	
	void getGroupInfo(
			String groupid,
            Handler mHandler,String refreshGroupId);

	void quitGroup(String groupId, Handler mHandler);

	void changeGroupName(Context mContext,
			String groupId,
            String newName ,
            GetIMGroupResponse.IMGroupInfo groupInfo, Handler mHandler);
	
	void changeGroupNotice(Context mContext,
			String groupId,
            String newNotice,
            GetIMGroupResponse.IMGroupInfo groupInfo,Handler mHandler);
	
	void changeGroupOwner(Context mContext,
			String groupId,
            String toOwner, String ownerName,
            GetIMGroupResponse.IMGroupInfo groupInfo, Handler mHandler);
	
	void changeDiscussToGroup(Context mContext,String groupId,GetIMGroupResponse.IMGroupInfo groupInfo,
            Handler mHandler);
	
	void changeGroupDisturb(
			String groupId,
			int status, Handler handler);
	
	/**
	 * Listener-based counterparts to the Handler-based group calls; the manager exposes them under
	 * the same names.
	 */
	void outCreateGroup(String groupName,
            String groupNotice, String todoParam, String[] member,
            CreatGroupListener Listener);
	
	void outGetAllGroupId(GetAllGroupIdListener Listener);

	void sendMessageInput(String im_account, String sessionId,
            String content, String userdate);
	
	/**
	 * The manager skips this call when sessionid is null or empty.
	 */
	void setMsgOtherReaded(
			String sessionid, String messageId, int isPrivate);
	
	/**
	 * Takes several message ids at once as a long array; the manager forwards it with no session
	 * check.
	 */
	void setMsgSelfReaded(
			String sessiond, long msgids[], int isPrivate);
	
	/**
	 * The manager calls this only after FhimUtils.isMsgCanRevoke reports that the message can be
	 * revoked.
	 */
	void sendReviseMessage(String sessionId, String messageId, int isPrivate);
	
}

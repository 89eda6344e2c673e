/*
 * Acts as the single entry point through which the app drives IM: a lazily created singleton whose
 * public methods forward to the ImCoreHelper that FhImCoreHelperFactory produces. Each forwarding
 * call fetches a helper from the factory through getImCoreHelper rather than reusing one.
 * initImData also compares the stored IM type with GlobalConfig.im_isusable and deletes stored
 * messages when it has changed. Some wrappers fill in arguments themselves: the current account
 * from GlobalConfig.im_account, fixed userdata, or false or 0 flags. The read and revoke wrappers
 * return early on an empty session id.
 */
package com.welmerex.im.imbase;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.welmerex.Logger.ImLogUtil;
import com.welmerex.im.fhim.FhImCoreHelperFactory;
import com.welmerex.im.fhim.SendMessageListener;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imdb.ImMsgModify;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.imgroup.CreatGroupListener;
import com.welmerex.im.imgroup.GetAllGroupIdListener;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.gzgas.mobileark.R;

public class ImCoreHelperManger {
	/**
	 * Created on the first getInstance call and then reused; the private constructor means only
	 * this class can create it.
	 */
	private static ImCoreHelperManger instance=null;
	/**
	 * Overwritten by each getImCoreHelper call with the factory's latest result.
	 */
	private static ImCoreHelper mImCoreHelper = null;
	/**
	 * Public flag read outside this class; initImData sets it to true when im_isusable is "3", and
	 * nothing in this class sets it to false.
	 */
	public static boolean isFhim = true;
	public static boolean ishttps=false;
	/**
	 * Preference key under which initImData records the IM type it last saw; DEFAULTTPYE is
	 * returned when nothing has been stored yet.
	 */
	private static String IMTYPE = "im_type";
	private final String DEFAULTTPYE="1";
	private ImCoreHelperManger() {
		
	}
	/**
	 * The synchronized second check means two threads that both saw a null instance in getInstance
	 * still create only one manager.
	 */
	private static synchronized void syncInit() {
        if (instance == null) {
        	instance = new ImCoreHelperManger();
        }
    }
     
    /**
     * The unsynchronized first check lets later calls skip the lock once the instance exists.
     */
    public static ImCoreHelperManger getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }
	
	/**
	 * Asks the factory on every call and stores the result, so each forwarding method below uses
	 * whatever helper the factory returns at that moment.
	 */
	public ImCoreHelper getImCoreHelper(){
		mImCoreHelper = FhImCoreHelperFactory.getInstance().produce();
		return mImCoreHelper;
	}
	/***
	 * 初始化IM sdk*/
	public void initImsdk(){ 
			getImCoreHelper().initImSdk();
	}
	/***
	 * 初始化 im的数据库或其他数据；im类型变化时清空im消息
	 */
	public void initImData(){
		if("3".equals(GlobalConfig.im_isusable)){
			  isFhim = true;
		}
		SharedPreferencesHelper sph = SharedPreferencesHelper
				.getInstance(Global.getInstance().getContext());
		// Reads the type saved on an earlier call; when nothing is stored it gets "1", so any
		// other current type triggers the wipe below.
		String imType=sph.getString(IMTYPE, DEFAULTTPYE);
		// Example: stored "1" and im_isusable "3" differ, so all stored IM data is deleted; the
		// next call reads "3", finds a match and keeps the messages.
		if(!imType.equals(GlobalConfig.im_isusable)){
			ImLogUtil.getInstance().getLogger().d("initImData清空im消息"+imType+GlobalConfig.im_isusable);
			YuntxMsgManger.getInstance(Global.getInstance().getContext()).deleteAllData(0, null);
		}
		// Written only after the comparison, because saving first would make the stored and
		// current values always equal and the wipe could never run.
		sph.putString(IMTYPE, GlobalConfig.im_isusable);
		
		// Runs on every call, whether or not the IM type changed.
		ImMsgModify.deletePrivateHisMessage(1);
		
		
	}
	/**
	 * 登录
	 **/
	public void imLogin() {
		getImCoreHelper().imLogin();
	}
	/**
	 * 登出
	 **/
	public void imLogout() {
		getImCoreHelper().imLogout();
	}
	public void imreLogin(){
		getImCoreHelper().imReLogin();
	}
	
	/***
	 * 发送text
	 * */
	public void sendMessage_Txt(String im_account, String sessionId,
            String content, String userdate, int isPrivate){
		getImCoreHelper().sendMessage_Txt(im_account, sessionId, content, userdate, isPrivate);
	}
	
	public void sendMessage_Text_html(String sessionId,String content,SendMessageListener listener){
		// Sends as the current account from GlobalConfig.im_account with the fixed userdata
		// "sendbyhtml5", and passes the listener through.
		getImCoreHelper().sendMessage_Txt_html(GlobalConfig.im_account, sessionId, content,
                "sendbyhtml5",listener);
	}
	
	
	public void sendMessage_Notice(
            String im_account, String sessionId,
            String content, String userdate){
		getImCoreHelper().sendMessage_Notice(im_account, sessionId, content, userdate);
	}
		
	public void sendMessage_Image(String im_account, String sessionid,
            String filePath, boolean isOrigal, int isPrivate){
		getImCoreHelper().sendMessage_Image(im_account, sessionid, filePath, isOrigal, isPrivate);
	}

	public void sendMessage_Voice(String im_account, String sessionid,
            int time, String filePath, int isPrivate){
		getImCoreHelper().sendMessage_Voice(im_account, sessionid, time, filePath, isPrivate);
	}
	public void sendMessage_File(String im_account, String sessionid,
            String filePath, boolean isEncryptFile){
		getImCoreHelper().sendMessage_File(im_account, sessionid, filePath, isEncryptFile);
	}
	
	public void stopSendMessage_File(String filePath){
		getImCoreHelper().stopSendMessage_File(filePath);
	}
	
	public void sendMessage_ResendFile(String im_account, String sessionid,
			YuntxBaseMsg mgr){
		getImCoreHelper().sendMessage_ResendFile(im_account, sessionid, mgr);
	}
	
	
	public void sendMessage_File(String im_account, String sessionid,
            String filePath) {
		// Overload for unencrypted files: forwards with isEncryptFile set to false.
		getImCoreHelper().sendMessage_File(im_account, sessionid, filePath, false);
	}
	public void sendMessage_FileTrans(String im_account, String sessionid,
            String filePath, String contnet){
		// This wrapper has no encryption parameter and always passes false.
		getImCoreHelper().sendMessage_FileTrans(im_account, sessionid, filePath, contnet, false);
	}
	public void sendMessage_ShortVideo(String im_account, String sessionid,
            String filePath, String thumbnailPath){
		getImCoreHelper().sendMessage_ShortVideo(im_account, sessionid, filePath, thumbnailPath);
	}
	public void sendMessage_ShortVideoThrans(String im_account, String sessionid,
            String filePath, String thumbnailPath, String content){
		// Named Thrans here, but forwards to sendMessage_ShortVideoTrans on the helper.
		getImCoreHelper().sendMessage_ShortVideoTrans(im_account, sessionid, filePath, thumbnailPath, content);
	}
	public void sendMessage_Video(String im_account, String sessionid,
            String filePath, String thumbnailPath, String duration,
            boolean isTrans){
		getImCoreHelper().sendMessage_Video(im_account, sessionid, filePath, thumbnailPath, duration, isTrans);
	}
	
	/***
	 * 分享消息，以当前im账号发送
	 */
	public void sendMessage_Share(
			String sessionId,
            String content, String userData){
		// Always sends from GlobalConfig.im_account with isPrivate 0, so callers cannot choose the
		// sender or the privacy flag.
		getImCoreHelper().sendMessage_Share(GlobalConfig.im_account, sessionId, content, userData, 0);
	}
	

	
	public void sendMessage_cloudfile(
			String im_account, String sessionId,
            String content, String userData, int isPrivate){
		getImCoreHelper().sendMessage_cloudfile(im_account, sessionId, content, userData, isPrivate);
	}
	
	public void sendMessage_emoji(
			String im_account, String sessionid, String filePath,
			String content, String firstFramePath, int isPrivate){
		getImCoreHelper().sendMessage_emoji(im_account, sessionid, filePath, content, firstFramePath, isPrivate);
	}
	
	public void sendMessage_FhEmoji(
			String im_account, String sessionid, String content,
			int isPrivate){
		getImCoreHelper().sendMessage_FhEmoji(im_account, sessionid, content, isPrivate);
	}
	public void sendMessage_VoiceCall(
			String im_account, String sessionId,
            String content,int isPrivate){
		getImCoreHelper().sendMessage_voiceCall(im_account, sessionId, content, isPrivate);
	}
	public void sendMessage_VideoCall(
			String im_account, String sessionid,
            String content,int isPrivate){
		getImCoreHelper().sendMessage_videoCall(im_account, sessionid, content, isPrivate);
	}
	
	public void downloadDocument(YuntxBaseMsg notice){
		getImCoreHelper().downloadDocument(notice);
	}
	
	/*************群组的操作************************/
	public void doCreateGroup(boolean isEmptyName, String groupName,
            String groupDeclare, int groupTpye, int groupPermission,
            boolean isDismiss, int groupcontent, String[] member,
            Handler mHandler, String[] names){
		// Several group wrappers have names that differ from the helper's: doCreateGroup calls
		// createGroup, getGroupDetail calls getGroupInfo, quitTheGroup calls quitGroup and
		// changeNoDisturb calls changeGroupDisturb.
		getImCoreHelper().createGroup(isEmptyName, groupName, groupDeclare, groupTpye, groupPermission, isDismiss, groupcontent, member, mHandler, names);
	}
	public void delGroup(String groupId, Handler mHandler){
		getImCoreHelper().delGroup(groupId, mHandler);
	}
	
	public void addGroupMember(String groupId, String reason, int confirm,
            String[] members, Handler mGroupHandler,Handler uiHandler){
		getImCoreHelper().addGroupMember(groupId, reason, confirm, members, mGroupHandler,uiHandler);
	}
	
	public void removeGroupMember(String groupid, String member, Handler mHandler){
		getImCoreHelper().removeGroupMember(groupid, member, mHandler);
	}

	public void getAllGroup(Handler mHandler,String refreshGroupId){
		getImCoreHelper().getAllGroup(mHandler,refreshGroupId);
	}
	
	public void getGroupDetail(
			String groupid,
            Handler mHandler,String refreshGroupId){
		getImCoreHelper().getGroupInfo(groupid, mHandler,refreshGroupId);
	}

	public void quitTheGroup(String groupId, Handler mHandler){
		getImCoreHelper().quitGroup(groupId, mHandler);
	}

	public void changeGroupName(Context mContext,
			String groupId,
            String newName ,
            GetIMGroupResponse.IMGroupInfo groupInfo, Handler mHandler){
		getImCoreHelper().changeGroupName(mContext, groupId, newName, groupInfo, mHandler);
	}
	public void changeGroupNotice(Context mContext,
			String groupId,
            String newNotice,
            GetIMGroupResponse.IMGroupInfo groupInfo,Handler mHandler){
		getImCoreHelper().changeGroupNotice(mContext, groupId, newNotice, groupInfo, mHandler);
	}
	public void changeGroupOwner(Context mContext,
			String groupId,
            String toOwner, String ownerName,
            GetIMGroupResponse.IMGroupInfo groupInfo, Handler mHandler){
		getImCoreHelper().changeGroupOwner(mContext, groupId, toOwner, ownerName, groupInfo, mHandler);
	}
	/**
	 * @des 讨论组转群
	 * **/
	public void changeDiscussToGroup(Context mContext,String groupId,GetIMGroupResponse.IMGroupInfo groupInfo,
            Handler mHandler){
		getImCoreHelper().changeDiscussToGroup(mContext,groupId,groupInfo,mHandler);
	}
	/****
	 * @des 改变群的消息免打扰
	 * 
	 * */
	public void changeNoDisturb(
			String groupId,
			int status, Handler handler){
		getImCoreHelper().changeGroupDisturb(groupId, status, handler);
	}
	
	/*************群组的操作结束************************/
	
	/*************对外提供***************************/
	
	public void outCreateGroup(String groupName,
            String groupNotice, String todoParam, String[] member,
            CreatGroupListener Listener){
		// Results come back through the listener rather than through a Handler.
		getImCoreHelper().outCreateGroup(groupName, groupNotice, todoParam, member, Listener);
	}
	
	public void outGetAllGroupId(GetAllGroupIdListener Listener){
		getImCoreHelper().outGetAllGroupId(Listener);
	}
	/**
	 * 发送正在输入状态消息
	 * */
	public void sendMessageInput(String im_account, String sessionId,
            String content, String userdate){
		getImCoreHelper().sendMessageInput(im_account, sessionId, content, userdate);
	}
	/**
	 * 单聊已读 的发送
	 */
	public void sendMsgOtherReaded(String sessionid, String messageId,
			int isPrivate) {
		// A null or empty session id ends the call before the helper is fetched, so no read
		// message is sent.
		if(TextUtils.isEmpty(sessionid))
			return;
		getImCoreHelper().setMsgOtherReaded(sessionid, messageId, isPrivate);
		return;
	}
	/**
	 * 群组已读*/
	public void sendMsgselfReaded(String sessiond,long msgids[],int isPrivate){
		// Unlike sendMsgOtherReaded, this makes no session id check; every argument goes straight
		// to the helper.
		getImCoreHelper().setMsgSelfReaded(sessiond, msgids, isPrivate);
	}
	/**
	 * 撤回自己发送的消息
	 * */
	public void sendMsgevokeSelfMessage(String sessionId, String messageId,
			int isPrivate) {
		// Same early return as for read messages: an empty or null session id means no revoke
		// attempt and no toast.
		if(TextUtils.isEmpty(sessionId))
			return;
		// Only MESSAGE_CAN_REVOKE leads to a revoke request; a timeout or an invalid message is
		// reported to the user with a short toast instead.
		int flag = FhimUtils.isMsgCanRevoke(messageId);
		if(flag == FhimUtils.MESSAGE_CAN_REVOKE){
			getImCoreHelper().sendReviseMessage(sessionId, messageId, isPrivate);
		}else if(flag == FhimUtils.MESSAGE_TIME_OUT){
			// The toast uses the context held by Global, so no Activity reference is needed here.
			Toast.makeText(Global.getInstance().getContext(), R.string.im_revoke_time_out, Toast.LENGTH_SHORT).show();
		}else if(flag == FhimUtils.MESSAGE_INVALID){
			Toast.makeText(Global.getInstance().getContext(), R.string.im_revoke_invalid, Toast.LENGTH_SHORT).show();
		}
		// A flag that matches none of the three constants reaches this line with no request and no
		// message shown.
		return;
	}

	
}

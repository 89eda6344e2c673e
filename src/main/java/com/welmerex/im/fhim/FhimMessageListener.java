/*
 * Routes callbacks from the IM store into local storage, UI broadcasts and other modules. Send
 * results update the stored message and any waiting HTML5 listener. New messages are deduplicated
 * and filtered, and are either buffered, handed to the message manager or passed to outside
 * destinations. Offline batches are processed on a worker thread, merged with online messages
 * buffered while the batch was pending, and end the loading state. Connection, login and kickoff
 * callbacks set flags in YuntxConstant and send broadcasts so screens can show status. Two
 * Handlers run deferred steps: resendHand handles resend and group refresh, and mToastHandler
 * handles toasts and notice refresh.
 */
package com.welmerex.im.fhim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.welmerex.Logger.ImLogUtil;
import com.welmerex.sprite.sdk.utils.Log;
import de.greenrobot.event.EventBus;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imManger.MessageManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.OtherMessageInputEvent;
import com.welmerex.im.iminfo.ReadReplyMessageEvent;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.imout.FhimMessageToOut;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.im.yuntx.voip.YuntxVoIPHelper;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.mobileark.biz.DownloadFile;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.rtc.service.store.IMStoreBasicListener;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;
import com.gzgas.mobileark.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FhimMessageListener {
	private static final String TAG = FhimMessageListener.class.getSimpleName();
	/**
	 * Read once when the class initializes, so Global must already hold a context by the time this
	 * class is first used.
	 */
	private static Context mContext = Global.getInstance().getContext();
	public static boolean imLoginStaus = false;
	/**
	 * One-shot flag: the first time offline loading ends, getOffMessageStartOrEnd clears it and
	 * calls FhimMessageToOut.imInitOk.
	 */
	public static boolean isFirstLoginOk = true;
	/**
	 * Keyed by localseq as a string. A value of "true" makes onNewMsg drop the echo of our own
	 * send and remove the entry. For a successful type 3 send it selects the update with
	 * conversion flag 0.
	 */
	public static HashMap<String,String> sendMessagesMap = new HashMap<String, String>();
	/**
	 * Keyed by localseq as a string; each entry is removed after its single onSuccess or onFailed
	 * call.
	 */
	public static HashMap<String, SendMessageListener> sendMessagesMapHtml5 = new HashMap<String, SendMessageListener>();
	/**
	 * Keyed by localseq. A false value suppresses progress updates, while an absent or true value
	 * allows them. The entry is removed when a type 3 send result arrives.
	 */
	public static HashMap<Long, Boolean> fileSendingMap = new HashMap<Long, Boolean>();
	public static HashMap<Long, Boolean> fileDownloadingMap = new HashMap<Long, Boolean>();
	public static HashMap<String, DownloadFile> YunpandownloadFileMap = new HashMap<String, DownloadFile>();
	/**
	 * The codes are shared by both handlers: resendHand acts on ResandMessage, GetAllGroup and
	 * GetAllGroupAnddelNotice, and mToastHandler acts on the toast and RefreshNotice codes.
	 */
	public final static int ResandMessage =1;
	public final static int ShowToastMessage =2;
	public final static int GetAllGroupAnddelNotice =3;
	public final static int RefreshNotice =4;
	public final static int RefreshNotice2 =5;
	public final static int RefreshNotice3 =6;
	public final static int RefreshNotice4 =7;
	public final static int GetAllGroup =8;
	/**
	 * Holds messages that arrive while GETOFFMESSAGESTATE is 1; thrradeOfficeMessage merges them
	 * into the offline batch and then clears the list.
	 */
	public static List<IMCommNormalMessage> onLineMessageList = new ArrayList<IMCommNormalMessage>();
	/**
	 * Holds the msgids of the latest offline batch. onNewMsg drops any message whose msgid is
	 * present, and each new batch clears and refills the map.
	 */
	public static HashMap<Long, Long> offLineMsgIdMap = new HashMap<Long, Long>();
	/**
	 * The no-argument Handler binds to the Looper of the thread that initializes this class, so
	 * that thread must have one.
	 */
	private static Handler resendHand = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ResandMessage:
				MessageManger.getInstance().reSendMessage();
				break;
			case GetAllGroup:
				// getAllGroup runs on a new thread rather than on the handler's thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						FhGroupManger.getInstance().getAllGroup(null,null);
					}
				}).start();
				break;
			case GetAllGroupAnddelNotice:
				FhGroupManger.getInstance().getAllGroupOnly();
				break;	
			default:
				break;
			}
		}
	};
	/**
	 * Every store callback lands here and runs on whichever thread the store uses to call it.
	 */
	@SuppressWarnings("unused")
	static IMStoreBasicListener mStoreEventListener = new IMStoreBasicListener() {

	@Override
	public void IMStore_onDialogChanged() {

	}

	@Override
	public void IMStore_onGetOfflineMsgs(List<IMCommNormalMessage> messageOff) {
		// Returns at once; the batch is processed on a new thread.
		thrradeOfficeMessage(messageOff);

	}

	@Override
	public void IMStore_onInputStatusChanged(int userid,int status) {
		// Re-posts the input status through EventBus so any subscriber can react.
		EventBus.getDefault().post(new OtherMessageInputEvent(userid,status));
	}

	@Override
	public void IMStore_onMsgOtherRead(int user, long[] msgids) {
		//接收对方已读回执消息
		//user:谁读了消息  msgid： 消息id
	}

	@Override
	public void IMStore_onMsgReadedChanged(int user, long[] msgids) {
		//通知已读回执下发
		//user：谁设置已读 msgid：消息id
		FhimUtils.receiverSelMsgRead(user, msgids);
	}

	@Override
	public void IMStore_onMsgSendProgress(IMCommNormalMessage msg, int sendproc,
			long transedsize) {
		//消息发送进度通知
		//msg:要发送的消息  sendproc:发送进度百分比（0-100）  transedsize:已发字节大小
		if(!fileSendingMap.containsKey(msg.localseq) ||  fileSendingMap.get(msg.localseq)){
			// If localseq 42 maps to false in fileSendingMap, nothing happens. Otherwise the
			// stored row is updated and refresh_progress_action is broadcast with isComplete false
			// and the 0 to 100 percentage as a float.
			YuntxMsgManger.getInstance(mContext).updateMsgProgress(""+msg.localseq, sendproc, 1, transedsize, 0, null);
			Intent it = new Intent();
			it.setAction("refresh_progress_action");
			it.putExtra("issend", true);
			it.putExtra("messageid", ""+msg.localseq);
			it.putExtra("isComplete", false);
			it.putExtra("progress",(float)sendproc);
			mContext.sendBroadcast(it);
		}
	}
	@Override
	public void IMStore_onMsgSent(IMCommNormalMessage msg, int respcode,
			String errcode) {
		//消息发送结果通知，respcode为200时成功，其他失败
		//msg:消息  respcode：消息发送返回的服务器结果  errcode：错误消息
		FhimUtils.saveRevokeMsg(msg);
		Log.d(TAG, "===msg sent, result="+respcode+", msg: "+msg);
		// Stays true unless a file-specific branch below has already written the result.
		boolean isNeedUpdeDb= true;
		// Status 0 and the current time are set first; a failure then overwrites the status with
		// -1.
		msg.sendingStatus = 0;
		msg.time = System.currentTimeMillis();
		if(respcode != 200){
			msg.sendingStatus = -1;
			//消息发送不成功
			ImLogUtil.getInstance().getLogger().d(TAG+msg.localseq+"_fhim消息发送失败"+errcode);
			SendMessageListener listener = sendMessagesMapHtml5.get("" + msg.localseq);
			if (listener != null) {
				listener.onFailed("error：send failed");
				sendMessagesMapHtml5.remove("" + msg.localseq);
			}
			// For this result code, errcode is shown as a long toast through mToastHandler.
			if(respcode ==5015){
				android.os.Message message = new android.os.Message();
				message.obj=errcode;
				message.what=ShowToastMessage;
				mToastHandler.sendMessage(message);
			}
		}else{
			//消息发送成功
			if(!msg.content.contains("{reader:"))
				FhimUtils.setMsgReadandFhimAck(FhimUtils.getSessionid(msg),msg.privatemsg);
			SendMessageListener listener = sendMessagesMapHtml5.get("" + msg.localseq);
			if (listener != null) {
				listener.onSuccess();
				sendMessagesMapHtml5.remove("" + msg.localseq);
			}
			// A successful type 10 send goes to message_Revoke and returns early, skipping the
			// file and database updates below.
			if(ContentParser.getMimeType(msg)==10){
				MessageManger.getInstance().message_Revoke(msg.content,msg,true);
				return;
			}
		}
		// For type 3 the sending entry is removed on any result. A success marked "true" updates
		// with flag 0, and code 5010 uses the file-specific update. Any other failure falls
		// through to the generic update.
		if(ContentParser.getMimeType(msg)==3){
			fileSendingMap.remove(msg.localseq);
			if(respcode == 200){//文件发送成功
				if("true".equals(sendMessagesMap.get(""+msg.localseq))){
					isNeedUpdeDb = false;
					YuntxBaseMsg baseMsg = FhimUtils.IMCommToBaseMsg(msg,0);
					FhGroupManger.getInstance().setDiscusName(baseMsg);
					MessageManger.getInstance().updateMsgAftersendResult(baseMsg,FhimUtils.isGroup(msg.group));
				}
			}else if( respcode == 5010){
				isNeedUpdeDb = false;
				MessageManger.getInstance().updateMsgAftersendResult_File(FhimUtils.IMCommToBaseMsg(msg,0),FhimUtils.isGroup(msg.group),respcode);
			}
		}
		// This is the generic update with conversion flag 2. A failed text send (respcode 500)
		// reaches it with status -1, after its HTML5 listener has been failed. Content holding
		// "{reader:" or the received-file string is never stored here.
		if(isNeedUpdeDb && !msg.content.contains("{reader:") && !msg.content.contains(Utils.getString(R.string.im_message_anotherreceivedfile))){
			YuntxBaseMsg baseMsg = FhimUtils.IMCommToBaseMsg(msg,2);
			FhGroupManger.getInstance().setDiscusName(baseMsg);
			MessageManger.getInstance().updateMsgAftersendResult(baseMsg,FhimUtils.isGroup(msg.group));
		}
	}

	@Override
	public void IMStore_onMsgReadedChanged() {
	}

	@Override
	public void IMStore_onNewMsg() {

	}
	/**
	 * 新消息处理
	 * @param msg
	 */
	@Override
	public void IMStore_onNewMsg(final IMCommNormalMessage msg) {
		// Any incoming message clears stale error or connecting flags and tells the UI.
		checkNetShow();
		if(offLineMsgIdMap.containsKey(msg.msgid))//去除重复消息
			return;
		// A value of 1 means an offline fetch is still pending, so the message waits to be merged
		// in thrradeOfficeMessage.
		if(FhImloginUtil.GETOFFMESSAGESTATE == 1){
			//离线消息收取中，先缓存在线消息
			onLineMessageList.add(msg);
		}else{
			// Type 9 updates read state through modifyOhterMsgRead, stamped with the current time.
			if(ContentParser.getMimeType(msg)==9){
				MessageManger.getInstance().modifyOhterMsgRead(msg,msg.privatemsg,msg.content,""+msg.receiver,true,false,System.currentTimeMillis());
			}else if(FhimMessageToOut.isSysnotice(msg)){
                List<YuntxBaseMsg> yuntxBaseMsgList = new ArrayList<YuntxBaseMsg>();
                if(FhimMessageToOut.needToChannel(msg)){
                    yuntxBaseMsgList.add(FhimUtils.IMCommToBaseMsg(msg,1));
                    FhimMessageToOut.sendToChannel(yuntxBaseMsgList);
                }else{
                    List<String> quanziList = new ArrayList<String>();
                    if(FhimMessageToOut.needToQuanzi(msg)){
                        quanziList.add(msg.userdata);
                        FhimMessageToOut.sendToQuanzi(quanziList);
                    }else{
						List<String> myFavoritesList = new ArrayList<String>();
                        if(FhimMessageToOut.needToMyFavorites(msg)){
							myFavoritesList.add(msg.userdata);
							FhimMessageToOut.sendToMyFavorites(myFavoritesList);
						}
                    }
                }
			}else if(ContentParser.getMimeType(msg)==10){
				MessageManger.getInstance().message_Revoke(msg.content,msg,true);
			}else if(ContentParser.getMimeType(msg)==8 && StringUtils.isEmpty(msg.content)){
				//类型8且内容为空时不处理
			}else if(ContentParser.getMimeType(msg)==12 && ActivityUtil.isPad(Global.getInstance().getContext())){
				//类型12在平板上不处理
			}else{
				// The marker is consumed once, so a later message with the same localseq is
				// processed normally.
				if("true".equals(sendMessagesMap.get(""+msg.localseq))){
					sendMessagesMap.remove(""+msg.localseq);
				}else{
					// The time is replaced with local receipt time, and attachments are requested
					// through FhimDownload.
					if(!isMysendmessage(msg)){
						msg.time = System.currentTimeMillis();
						MessageManger.postReceiveMessage(FhimUtils.IMCommToBaseMsg(msg,1),FhimUtils.isGroup(msg.group));
						FhimUtils.FhimDownload(msg);
					}
				}
				// Only one-to-one messages produce a read-reply event; types 3 and 4 post false
				// and every other type posts true.
				if(ContentParser.getMimeType(msg)!=9
						&& ContentParser.getMimeType(msg)!=10
						&& ContentParser.getMimeType(msg)!=8 && !FhimUtils.isGroup(msg.group)){
					if(ContentParser.getMimeType(msg)==4 || ContentParser.getMimeType(msg)==3){
						EventBus.getDefault().post(new ReadReplyMessageEvent(msg.sender,msg.msgid,false,msg.privatemsg));
					}else{
						EventBus.getDefault().post(new ReadReplyMessageEvent(msg.sender,msg.msgid,true,msg.privatemsg));
					}
				}
			}
		}
	}

	@Override
	public void IMStore_onSelfStatusChange(int im_status, int p2p_status,
			int forward) {
		System.out.println("fhimOnMessage14"+im_status);
		// im_status 1 stores true for ECISONLINE and forward 1 stores true for MOBILEDISTURB; any
		// other value stores false. Disturb settings are then reloaded and a broadcast is sent.
		SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance(Global.getInstance().getContext());
		if(im_status == 1){
			sph.putBoolean(IMUtil.PCONLINE_ECISONLINE, true);
		}else{
			sph.putBoolean(IMUtil.PCONLINE_ECISONLINE, false);
		}
		if (forward == 1) {
			sph.putBoolean(IMUtil.PCONLINE_MOBILEDISTURB, true);
		}else{
			sph.putBoolean(IMUtil.PCONLINE_MOBILEDISTURB, false);
		}
		IMUtil.getAllDisturb();
		Intent in = new Intent();
		in.setAction("im_ecispconlinechange");
		Global.getInstance().getContext().sendBroadcast(in);
	}
	@Override
	public void IMStore_onOnlineStatusChanged() {
		//在线状态改变通知
	}

	@Override
	public void IMStore_onConnecting() {
		//开始连接
		imConnectStartOrEnd(true);
	}

	@Override
	public void IMStore_onConnectResult(boolean result) {
		//连接结果
		if(result){
			connectSuc("onConnectResult");
		}else{
			connectFail("onConnectResult");
		}
	}

	@Override
	public void IMStore_onConnectionClosed() {
		//连接断开
		connectFail("onConnectionClosed()");
	}

	@Override
	public void IMStore_onLoginResult(int result, String err) {
		//登录结果
		if(result == 200){//成功
			// GetAllGroup is posted with zero delay, so the group fetch runs on the handler's next
			// turn after connectSuc.
			imLoginStaus= true;
			resendHand.sendEmptyMessageDelayed(GetAllGroup, 0);
			connectSuc("onLoginResult");
		}else{
			connectFail("onLoginResult");
		}
		
	}

	@Override
	public void IMStore_onGetOfflineMsgs() {
		//获取离线消息结果通知
	}

	@Override
	public void IMStore_onKickoff(String reason) {
		ononKickoff(reason);
	}

	@Override
	public void IMStore_onGroupChanged(long groupid) {
		// The numeric group id is converted to its local string form before the group manager sees
		// it.
		FhGroupManger.getInstance().groupChanged(FhimUtils.getLocStringGroupId(groupid));
	}
};
	/**
	 * Resets the failure counter and every error flag and ends the connecting state before
	 * broadcasting success.
	 */
	public static void connectSuc(String type){
		ImLogUtil.getInstance().getLogger().d(TAG+":connect"+type+"fhim连接成功");
		YuntxConstant.imFailedNumber = 0;
		imConnectStartOrEnd(false);
		YuntxConstant.isLoinedFailed =false;
		YuntxConstant.isLogedOutByOther =false;
		YuntxConstant.isLogSuc = true;
		YuntxConstant.isnetbroken =false;
		Intent intent = new Intent();
		intent.setAction("im_isloginsuccessed");
		mContext.sendBroadcast(intent);
	}
	/**
	 * Sets the state to 2 so new messages are no longer buffered. Failure is broadcast only on the
	 * fourth consecutive failure: the counter goes 1, 2, 3 silently, then 4 exceeds 3, triggers
	 * the broadcast and resets to 0. connectSuc also resets it.
	 */
	public static void connectFail(String type) {
		FhImloginUtil.GETOFFMESSAGESTATE = 2;
		ImLogUtil.getInstance().getLogger().d(TAG+":connectFail"+type+"fhim连接失败");
		imConnectStartOrEnd(false);
		YuntxConstant.isLoinedFailed =true;
		YuntxConstant.isLogSuc=false;
		Intent intent = new Intent();
		YuntxConstant.imFailedNumber++;
		if(YuntxConstant.imFailedNumber>3){
			YuntxConstant.imFailedNumber = 0;
			intent.setAction("im_isloginedfailed");
			mContext.sendBroadcast(intent);			
		}
	}
	/**
	 * Like resendHand, this Handler binds to the initializing thread's Looper, so toasts and
	 * broadcasts posted from callback threads run there.
	 */
	static Handler mToastHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ShowToastMessage:
				String tip = (String)msg.obj;
				Toast.makeText(Global.getInstance().getContext(), tip, Toast.LENGTH_LONG).show();
			break;
			case RefreshNotice:
				// Re-queues as RefreshNotice2, which sends the notice broadcast on a later turn.
				mToastHandler.sendEmptyMessageDelayed(RefreshNotice2,0);
				break;
			case RefreshNotice2:
				Intent intent1 = new Intent();
				intent1.setAction("com.fh.im.notice");
				YuntxImUtil.mContext.sendBroadcast(intent1);
				break;
			case RefreshNotice3:
				Intent intent3 = new Intent();
				intent3.setAction("com.fh.im.notice");
				YuntxImUtil.mContext.sendBroadcast(intent3);
				// After the notice broadcast, the offline-loading state is ended, which may also
				// trigger the one-time imInitOk.
				getOffMessageStartOrEnd(false);
				break;
			case RefreshNotice4:
				getAllGroupAnddelNotice();
				// Schedules the group refresh and passes RefreshNotice3 with this handler to
				// delNoticeMsgBySessionid.
				YuntxMsgManger.getInstance(Global.getInstance().getContext()).delNoticeMsgBySessionid("wozhishiyigeceshi", true, RefreshNotice3, mToastHandler, 0);
				break;
			}
		}
	};
	/**
	 * reason must be non-null because equals is called on it.
	 */
	public static void ononKickoff(String reason) {
		FhImloginUtil.GETOFFMESSAGESTATE = 2;
		YuntxVoIPHelper.isYuntxLogin = false;
		// For "del" the saved password is cleared, and LoginActivity is started with auto-login
		// off from the current activity, which must exist. Every other activity is then popped.
		if(reason.equals("del")){
			ImLogUtil.getInstance().getLogger().d(TAG+":ononKickoff delim用户被删除");
			Utils.savePasswordInfo("");
			Activity mActivity = ActivityManager.getScreenManager().currentActivity();
			Intent intent = new Intent(mActivity, LoginActivity.class);
			intent.putExtra("needAutoLogin", false);
			mActivity.startActivity(intent);
			ActivityManager.getScreenManager().popAllActivityExceptOne(LoginActivity.class);
		}else{
			// Any other reason is treated as a login elsewhere: the flag is set and
			// is_LogedOutByOther is broadcast.
			ImLogUtil.getInstance().getLogger().d(TAG+":ononKickofffhim账号异地登陆");
			YuntxConstant.isLogedOutByOther =true;
			YuntxConstant.isLogSuc=false;
			Intent intent = new Intent();
			intent.setAction("is_LogedOutByOther");
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * Returns true only for messages from our own account that match at least one rule. Example:
	 * an own type 3 message with terminalType 2 returns true, while one with terminalType 1 whose
	 * receiver is also our own account returns false unless another rule matches.
	 */
	public static boolean isMysendmessage(IMCommNormalMessage msg) {
		boolean isaway = false;
		if (IMUtil.isSelfimAcount("" + msg.sender)) {
			// 自己账号发送的消息
			// 判断消息类型
			if (YuntxImUtil.jsonisfriend(msg.userdata)) {
				// 好友申请
				if(msg.terminalType != 3)
					isaway = true;
			}
			if(YuntxImUtil.jsonisGonggao(msg.userdata) && !IMUtil.isSelfimAcount(""+msg.receiver)){
				isaway = true;
			}
			if(YuntxImUtil.isFileDownloadData(msg.userdata) && ContentParser.getMimeType(msg) ==1 && msg.terminalType ==2)
			{//文件下载状态数据
				isaway = true;
			}
			if(ContentParser.getMimeType(msg) ==3 && (msg.terminalType !=1 || !IMUtil.isSelfimAcount(""+msg.receiver)))
			{
				isaway = true;
			}
		}
		return isaway;
	}
	/**
	 * Mutates the caller's list by appending buffered messages and removing system notices, so
	 * msgs must be a modifiable list.
	 */
	public static void thrradeOfficeMessage(final List<IMCommNormalMessage> msgs){
		ImLogUtil.getInstance().getLogger().d("listener messageOffsize"+msgs.size());
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Switched to 2 first so that later online messages are handled directly instead
				// of buffered.
				FhImloginUtil.GETOFFMESSAGESTATE = 2;
				offLineMsgIdMap.clear();
				for(int i= 0 ;i<msgs.size();i++){
					offLineMsgIdMap.put(msgs.get(i).msgid, msgs.get(i).msgid);
				}
				// Buffered online messages are appended only when the batch lacks their msgid.
				for(IMCommNormalMessage msg:onLineMessageList){
					if(!offLineMsgIdMap.containsKey(msg.msgid))//去除重复消息
						msgs.add(msg);
				}
				onLineMessageList.clear();
				final List<YuntxBaseMsg> channelMsgList = new ArrayList<YuntxBaseMsg>();
				final List<String> quanziList = new ArrayList<String>();
				final List<String> myFavoritesList = new ArrayList<String>();
				// Each system notice may go to several destinations and is then removed; i-- keeps
				// the next element from being skipped.
				for(int i= 0 ;i<msgs.size();i++){
					if(FhimMessageToOut.isSysnotice(msgs.get(i))){
						if(FhimMessageToOut.needToChannel(msgs.get(i)))
							channelMsgList.add(FhimUtils.IMCommToBaseMsg(msgs.get(i),1,true));
						if(FhimMessageToOut.needToQuanzi(msgs.get(i))){
							quanziList.add(msgs.get(i).userdata);//报文
						}
						if(FhimMessageToOut.needToMyFavorites(msgs.get(i))){
							myFavoritesList.add(msgs.get(i).userdata);//报文
						}
						msgs.remove(msgs.get(i));
						i--;
					}
				}
				// Each destination gets its own thread so one slow target does not delay the
				// others.
				if(channelMsgList.size()>0){
					new Thread(){
						public void run(){
							FhimMessageToOut.sendToChannel(channelMsgList);
						}
					}.start();
				}
				if(quanziList.size()>0){
					new Thread(){
						public void run(){
							FhimMessageToOut.sendToQuanzi(quanziList);
						}
					}.start();
				}
				if(myFavoritesList.size()>0){
					new Thread(){
						public void run(){
							FhimMessageToOut.sendToMyFavorites(myFavoritesList);
						}
					}.start();
				}
				// When nothing is left, loading is ended here because the last-index trigger in
				// the loop below never fires.
				if(msgs.size()<1){
					getOffMessageStartOrEnd(false);
					getAllGroupAnddelNotice();
				}
				
				List<YuntxBaseMsg> imOffMessageList = new ArrayList<YuntxBaseMsg>();
				for(int i= 0 ;i<msgs.size();i++){
					// A message is kept unless it meets one of these: private while the
					// private-message policy is "0", type 9 or 10, type 8 with empty content, type
					// 12 on a tablet, or our own send.
					if((!"0".equals(GlobalSet.policy.privatemsg) || 1 != msgs.get(i).privatemsg)
							&& ContentParser.getMimeType(msgs.get(i))!=9 && ContentParser.getMimeType(msgs.get(i))!=10 && (ContentParser.getMimeType(msgs.get(i))!=8 || !StringUtils.isEmpty(msgs.get(i).content))
							&& (ContentParser.getMimeType(msgs.get(i))!=12 || !ActivityUtil.isPad(Global.getInstance().getContext())) && !isMysendmessage(msgs.get(i))){
						// The time comes from the first ten digits of msgid, in seconds: msgid
						// 17000000001234 gives 1700000000, stored as 1700000000000 ms. A msgid
						// shorter than ten digits makes substring throw.
						msgs.get(i).time =Long.parseLong((""+msgs.get(i).msgid).substring(0,10)) *1000;
						imOffMessageList.add(FhimUtils.IMCommToBaseMsg(msgs.get(i),1,true));
					}	
				}
				if(imOffMessageList.size()>0){
					MessageManger.postReceiveMessageOffTrans(imOffMessageList);
				}
				List<IMCommNormalMessage> listRepaly = new ArrayList<IMCommNormalMessage>();
				for(int i= 0 ;i<msgs.size();i++){
					if(ContentParser.getMimeType(msgs.get(i))==10){
						MessageManger.getInstance().message_Revoke(msgs.get(i).content,msgs.get(i),false);
					}
					// On the last index only, notice cleanup is requested with RefreshNotice4 and
					// mToastHandler, which later ends loading.
					if(i==msgs.size()-1){
						YuntxMsgManger.getInstance(Global.getInstance().getContext()).delNoticeMsgBySessionid("wozhishiyigeceshi", true, RefreshNotice4, mToastHandler, 0);
					}
					if(ContentParser.getMimeType(msgs.get(i))==9){
						msgs.get(i).time =Long.parseLong((""+msgs.get(i).msgid).substring(0,10)) *1000;
						listRepaly.add(msgs.get(i));
					}
					FhimUtils.FhimDownload(msgs.get(i));
				}
				// Called even when listRepaly is empty.
				MessageManger.getInstance().modifyOhterMsgReadTrans(listRepaly);
				//2秒后重发未发送的消息
				resendHand.sendEmptyMessageDelayed(ResandMessage, 2000);
			}
		});
		// The caller's callback returns before any of this work finishes.
		thread.start();
	}
	
	/**
	 * Shared by the connect callbacks; ending the connecting state also clears isNeedShowConnect.
	 */
	private static void imConnectStartOrEnd(boolean isConnect){
		ImLogUtil.getInstance().getLogger().d("im连接中"+isConnect);
		YuntxConstant.isImConnecting = isConnect;
		if(!isConnect)
			YuntxConstant.isNeedShowConnect= false;
		Intent intent = new Intent();
		intent.setAction("im_connectingload");
		mContext.sendBroadcast(intent);
	}
	/**
	 * Both this and imConnectStartOrEnd send im_connectingload; receivers tell them apart by the
	 * YuntxConstant flags.
	 */
	public static void getOffMessageStartOrEnd(boolean isLoading){
		ImLogUtil.getInstance().getLogger().d("消息收取中"+isLoading);
		YuntxConstant.isLoadOffMessage = isLoading;
		if(!isLoading)
			YuntxConstant.isNeedShowLoadMessage= false;
		Intent intent = new Intent();
		intent.setAction("im_connectingload");
		mContext.sendBroadcast(intent);
		if(!isLoading && isFirstLoginOk){
			isFirstLoginOk = false;
			FhimMessageToOut.imInitOk();
		}
	}

	/**
	 * Sends each broadcast only when some flag was actually set, so repeated messages do not flood
	 * receivers.
	 */
	private static void checkNetShow(){
		if(YuntxConstant.isLoinedFailed || YuntxConstant.isLogedOutByOther || YuntxConstant.isnetbroken){
			YuntxConstant.isLoinedFailed =false;
			YuntxConstant.isLogedOutByOther =false;
			YuntxConstant.isnetbroken =false;
			Intent intent = new Intent();
			intent.setAction("im_isloginsuccessed");
			mContext.sendBroadcast(intent);	
		}
		if(YuntxConstant.isImConnecting || YuntxConstant.isLoadOffMessage){
			YuntxConstant.isImConnecting = false;
			YuntxConstant.isLoadOffMessage = false;
			Intent intent = new Intent();
			intent.setAction("im_connectingload");
			mContext.sendBroadcast(intent);
		}
	}
	/**
	 * The group fetch runs two seconds later on resendHand as getAllGroupOnly.
	 */
	private static void getAllGroupAnddelNotice() {
		resendHand.sendEmptyMessageDelayed(GetAllGroupAnddelNotice, 2000);
	}
}

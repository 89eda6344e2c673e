/*
 * Hand-builds request bodies with unquoted keys, carrying the user's id and sec, and sends them
 * through IMCommService.iothread_sendApiRequest, which returns its ApiResponse directly to the
 * calling thread. It covers three operations: sending a message, fetching offline messages, and
 * marking messages read. sendMsg and getOfflineMsgs wait on FhImDataEncryptListener callbacks for
 * the message's serialized text or decrypted content. Results reach callbacks mostly through
 * runOnUI, though some paths call them directly on the current thread.
 */
package com.welmerex.imsdk.network.impl;

import com.welmerex.Logger.ImLogUtil;
import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.im.fhim.FhImDataEncryptListener;
import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.imsdk.network.IMCommService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

//发送消息给指定用户or指定群组, 成功后回调listener
public class MsgApiImpl {

	/**
	 * getOfflineMsgs resets both counters to 0. None of the methods here otherwise read or change
	 * them.
	 */
	public static int outNum = 0;
	public static int putNum = 0;
	public void sendMsg(final IMCommNormalMessage msg, final IMCommCallbacks.SendMsgCallback callback) {
		final StringBuilder reqBody = new StringBuilder(256);
		// Produces text such as {userId:42,sec:abc, followed by the serialized message fields. The
		// closing brace is added once the serialized text arrives.
		reqBody.append("{userId:").append(IMCommService.instance.getUserId());
		reqBody.append(",sec:").append(IMCommService.instance.getUserSec());
		reqBody.append(',');
		// The body is completed and sent only inside onFinish, so the request runs on whatever
		// thread msg.toString calls back on.
		msg.toString(new FhImDataEncryptListener() {
			@Override
			public void onFinish(String data) {
				reqBody.append(data);
				reqBody.append("}");
				final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest("/msg/SendMsg", reqBody.toString());
				long msgId = 0;
				// msgid is read only when result is 200. Any other result reports msgId 0.
				if(rsp.result == 200)
					msgId = rsp.rspJson.get("msgid").getAsLong();
				final long finalMsgId = msgId;
				Log.d("fhim", "sendDocumentToUser3");
				if(callback != null) {
					IMCommService.instance.runOnUI(new Runnable() {
						public void run() {
							callback.onResult(rsp.result, rsp.msg, finalMsgId);
						}
					});
				}
			}
			@Override
			public void onFailed(String s) {
				// On a serialization failure no request is sent. The callback gets 5015, the
				// failure text and the message's own msgid, and is called directly rather than
				// through runOnUI.
				IMCommService.instance.setLastReceiveMsgTimestamp();
				if(callback != null)
					callback.onResult(5015, s, msg.msgid);
			}
		});

	}

    //获取离线消息列表, 成功后回调callback
	//max_msgid: 要拉取的最大的消息id
    public void getOfflineMsgs(long max_msgid, final IMCommCallbacks.GetOfflineMsgsCallback callback) {
    	final StringBuilder reqBody = new StringBuilder(256);
    	reqBody.append("{userId:").append(IMCommService.instance.getUserId());
    	reqBody.append(",sec:").append(IMCommService.instance.getUserSec());
		reqBody.append(",max_msgid:").append(max_msgid);
    	reqBody.append("}");
		ImLogUtil.getInstance().getLogger().d("MsgapiImpl getOfflineMsgs net start "+System.currentTimeMillis());
		final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest("/msg/GetOfflineMsgs", reqBody.toString());
		ImLogUtil.getInstance().getLogger().d("MsgapiImpl getOfflineMsgs net end "+System.currentTimeMillis());
		final List<IMCommNormalMessage> msgs = new ArrayList<IMCommNormalMessage>();
		putNum = 0;
		outNum = 0;
		if(rsp.result == 200) {
			final JsonArray msgArray = rsp.rspJson.get("offline_msgs").getAsJsonArray();
			JsonArray readedArray = rsp.rspJson.get("readed").getAsJsonArray();
			ImLogUtil.getInstance().getLogger().d("MsgapiImpl getOfflineMsgs analysis start" +System.currentTimeMillis());
			// Messages are parsed only when both arrays have equal length, pairing offline_msgs[i]
			// with readed[i]. Each listener carries its readed flag as mTag, where 1 means read.
			if(msgArray.size() == readedArray.size()){
				for(int i=0;i<msgArray.size();i++){
					JsonObject o = (JsonObject)msgArray.get(i);
					final int readed = readedArray.get(i).getAsInt();
					final IMCommNormalMessage msg = new IMCommNormalMessage();
					msg.fromJson(o, new FhImDataEncryptListener(readed) {
						@Override
						public void onFinish(String data) {
							msg.readed = mTag == 1;
							msgs.add(msg);
							// Decryption may finish out of order, so msgs fills in completion
							// order. The callback fires when its size reaches the array size, and
							// a failed decrypt still adds the message so that count is reached.
							if(msgs.size() == msgArray.size() && callback != null) {
								IMCommService.instance.runOnUI(new Runnable() {
									public void run() {
										callback.onResult(rsp.result, rsp.msg, msgs);
										ImLogUtil.getInstance().getLogger().d("MsgapiImpl getOfflineMsgs analysis end"+System.currentTimeMillis());
									}
								});
							}
						}
						@Override
						public void onFailed(String _msg) {
							ImLogUtil.getInstance().getLogger().d("decrypt text failed :"+_msg);
							msg.readed = mTag == 1;
							msgs.add(msg);
							if(msgs.size() == msgArray.size() && callback != null) {
								IMCommService.instance.runOnUI(new Runnable() {
									public void run() {
										callback.onResult(rsp.result, rsp.msg, msgs);
										ImLogUtil.getInstance().getLogger().d("MsgapiImpl getOfflineMsgs analysis end"+System.currentTimeMillis());
									}
								});
							}
						}
					});
				}
			}

			// If either array is empty the callback runs at once on the calling thread, not
			// through runOnUI, with the still-empty list.
			if(msgArray.size() == 0 || readedArray.size() == 0) {
				if(callback != null)
					callback.onResult(rsp.result, rsp.msg, msgs);
				ImLogUtil.getInstance().getLogger().d("MsgapiImpl getOfflineMsgs analysis end"+System.currentTimeMillis());
			}
		}else {
			if(callback != null)
				callback.onResult(rsp.result, rsp.msg, msgs);
			ImLogUtil.getInstance().getLogger().d("MsgapiImpl getOfflineMsgs result error"+System.currentTimeMillis());
		}
    }
    
    //设置消息已读. callback成功后回调
	public void setMsgReaded(long[] ids, final IMCommCallbacks.SetMsgReadedCallback callback) {
		final StringBuilder reqBody=new StringBuilder(256);
		reqBody.append("{userId:").append(IMCommService.instance.getUserId());
		reqBody.append(",sec:").append(IMCommService.instance.getUserSec());
		reqBody.append(",msgids:[");
		// Ids are comma-joined without a trailing comma: {1,2,3} gives msgids:[1,2,3], and an
		// empty array sends msgids:[].
		if(ids.length > 0) {
			reqBody.append(ids[0]);
		}
		for(int i=1;i<ids.length;i++) {
			reqBody.append(',').append(ids[i]);
		}
		reqBody.append("]}");
		final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest("/msg/SetMsgReaded", reqBody.toString());
		if(callback != null) {
			IMCommService.instance.runOnUI(new Runnable() {
				public void run() {
					callback.onResult(rsp.result, rsp.msg);
				}
			});
		}
	}

}

/*
 * Base service that sends HTTP requests through LightHttpClient and routes each response back as a
 * Handler message, with what set to the response's message number. Subclasses override
 * initHandler(Message) to act on results. Responses flagged as session timeouts are filtered out
 * before that hook is called.
 */
package com.welmerex.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.welmerex.mobileark.net.HttpHandler;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.net.rsp.more.LocationReportRsp;

/**
 * @description 基类的service。用作http请求和handler的处理。
 */
public  class BaseService extends Service{
	
	private final static String TAG = BaseService.class.getSimpleName();
	private HttpHandler httpMsgHandler;
	private Handler mHandler;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * @return the mHandler
	 */
	public Handler getmHandler() {
		return mHandler;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Both handlers are rebuilt on every start. mHandler stays null until this runs, so
		// subclasses must call super.onStartCommand before sendHttpMsg.
		httpMsgHandler = new HttpHandler(getBaseContext());
		initHandler();
		return super.onStartCommand(intent, flags, startId);
	}
	
	public void sendHttpMsg(final BaseRequest request, final ResponseMsg response){
		try {
			new LightHttpClient().sendHttpMsg(request,
	                response, new LightHttpClient.HttpClientListener() {

	                    @Override
	                    public void onReceiveRsp(boolean alreadyParsed) {

	                        // The same response object that was passed in is posted, and
	                        // alreadyParsed is ignored. Subclasses therefore read results from
	                        // msg.obj.
	                        Message msg = new Message();
	                        msg.what = response.getMsgno();
	                        msg.obj = response ;
	                        mHandler.sendMessage(msg);
	                    }
	                });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initHandler(){
		// The no-argument Handler binds to the looper of the thread running onStartCommand, the
		// service's main thread. handleMessage therefore runs there.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				boolean isSessionTimeOut = isSessionTimeOut(msg);
				if (!isSessionTimeOut) {
					initHandler(msg);
				}
			}
		};
	}
	
	public void initHandler(Message msg){
		
	}
	
	public static boolean isSessionTimeOut(Message msg) {
		// 位置上报的响应不做会话超时判断
		if (msg.obj instanceof BaseJsonResponseMsg && !(msg.obj instanceof LocationReportRsp)) {
			BaseJsonResponseMsg bd = (BaseJsonResponseMsg) msg.obj;
			if (bd.isSessionTimeOut()) {
				return true;
			}
		}
		return false;
	}
	
}

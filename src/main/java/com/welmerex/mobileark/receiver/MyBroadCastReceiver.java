/*
 * Turns an app-install broadcast into a Handler message. The broadcast action must be this app's
 * package name plus APP_INSTALL_STR, and its "data" extra must be a PushAppInstall, which is then
 * posted to whatever Handler was set.
 */
package com.welmerex.mobileark.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.welmerex.push.util.PushAppInstall;

import java.io.Serializable;

public class MyBroadCastReceiver extends BroadcastReceiver{
	private static final String TAG  = MyBroadCastReceiver.class.getSimpleName(); 
	/**
	 * Appended to the running app's package name in onReceive to build the action this receiver
	 * accepts.
	 */
	public final static String APP_INSTALL_STR = ".com.fh.mobileark.appinstall";
	public final static String IM_STATE_CHANGED = "com.fh.im.statechanged";
	
	private PushAppInstall appPush;
	/**
	 * This stays null until setmHander is called, and a matching broadcast that arrives earlier is
	 * dropped after appPush is stored.
	 */
	private Handler mHander;

	public void setmHander(Handler mHander) {
		this.mHander = mHander;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = context.getApplicationInfo().packageName+APP_INSTALL_STR;
		
		// The built action must end with the incoming action. An exact match passes, and so does
		// the bare suffix .com.fh.mobileark.appinstall.
		if(action.endsWith(intent.getAction())){
			Serializable obj = intent.getSerializableExtra("data");
			if (obj != null && obj instanceof PushAppInstall) {
				appPush = (PushAppInstall) obj;
				if(mHander != null){
					Message msg = new Message();
					// The receiving Handler has to recognise what == 134 to pick up the
					// PushAppInstall in obj.
					msg.what = 134;
					msg.obj = appPush;
					mHander.sendMessage(msg);
				}
			}
		}
		
	}
}

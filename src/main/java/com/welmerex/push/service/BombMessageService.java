/*
 * Responds to a remote wipe. When the "is_safeused" preference is "true", it uninstalls every
 * installed widget through MobiDMAgent. It then clears personal data on a worker thread, and a
 * second later stops the service and ends the process.
 */
package com.welmerex.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.mobiark.mdm.MobiDMAgent;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.Utils;

import java.util.List;

/**
 * 接收到 bomb 消息的响应  执行删除操作
 *
 */
public class BombMessageService extends Service{

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		progressBomMessage();
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	private void progressBomMessage() {
		Log.d("BombMessageService", "bomb短信收到");
		String is_safeused = ActivityUtil.getPreference(getBaseContext(), "is_safeused", "false");
		// The preference is stored as a string, and only the exact value "true" triggers the
		// uninstall loop.
		if (is_safeused.equals("true")) {
			List<AppDataInfo> arrayUnload = AppManager.getInstance().getInstalledWidgets();
          
	        MobiDMAgent dma = MobiDMAgent.getMobiDMAgent(getApplicationContext());
			if(arrayUnload != null && arrayUnload.size() > 0){
				for(int i=0;i<arrayUnload.size();i++){
					dma.mdmUnInstallApplication(arrayUnload.get(i).appid_, arrayUnload.get(i).appid_, false);
				}
				
			}
		}

		// This Handler is created on the service thread, so the stop and exit run there only after
		// the worker thread has posted the message.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				stopSelf();
				System.exit(0);
			}
		};
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				Log.d("BombMessageService", "开始删除数据");
				Utils.clearPersonData(getApplicationContext());
				Log.d("BombMessageService", "删除数据结束");
				// The 1000 ms delay runs only after clearPersonData returns, so the exit never
				// cuts the wipe short.
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}).start();
	}
}

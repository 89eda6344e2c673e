/*
 * Carries out a pushed app install or uninstall. It receives a PushAppInstall under "data". For an
 * install, it asks the server for a download URL through the inherited sendHttpMsg path, and when
 * the response returns to initHandler it starts the download. The appPush field carries the app
 * from the request to that handler. For an uninstall, it calls the MDM agent directly with the
 * appid.
 */
package com.welmerex.push.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Message;

import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.export.MdmAgent;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.net.event.app.GetAppDownloadUrlForPushEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.app.GetAppDownloadUrlForPushRsp;
import com.welmerex.push.util.PushAppInstall;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class SamsungPushInstallService extends BaseService {
    private final static String TAG = SamsungPushInstallService.class.getSimpleName();
	PushAppInstall appPush = null;
    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
    public void onCreate() {
        super.onCreate();
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // super runs first because it creates mHandler, which the response callback from
        // sendHttpMsg posts to.
        int result = super.onStartCommand(intent, flags, startId);
        doSamsungAppInstall(intent);
        stopSelf();
        return result;
    }
	
	
	private void doSamsungAppInstall(Intent intent) {
		Serializable serializable = intent
				.getSerializableExtra("data");
		// Extras that are missing or of another type are ignored.
		if (serializable!=null&&serializable instanceof PushAppInstall) {
			PushAppInstall app = (PushAppInstall) serializable;
			if ((app).isInstall()) {
				GetAppDownloadUrlForPushEvent appReq = new GetAppDownloadUrlForPushEvent();
				GetAppDownloadUrlForPushRsp appRsp = new GetAppDownloadUrlForPushRsp();
				// Only the most recent install request is kept. initHandler reads the appid from
				// here when the URL response arrives.
				appPush = app;
				SharedPreferences editor = getBaseContext().getSharedPreferences(
						"normal", 0);
				String appid = app.getAppid();
				// An empty appid sends no request, so no download follows.
				if (StringUtils.isNotEmpty(appid)) {
					appReq.appid_ = appid;
					appReq.apptype = app.getAppType();
					// The esn is read from key "normal" in the "normal" preferences and falls back
					// to AppConstant.ESN.
					appReq.esn = editor.getString("normal",AppConstant.ESN);
					sendHttpMsg(appReq, appRsp);
				}
			}else if (app.isUnInstall()){

				MdmAgent mdm = MAEngineManager.getInstance().getMdmAgent();
				mdm.mdmUnInstallApplication(app.getAppid());
			}
		}
		
	}
	
	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case 1035:// 获取推送应用的下载地址
			if (msg.obj instanceof GetAppDownloadUrlForPushRsp) {
				GetAppDownloadUrlForPushRsp cir = (GetAppDownloadUrlForPushRsp) msg.obj;
				if (cir.isOK()) {
					String downUrl = cir.downloadurl;
					// A null downloadurl or no pending app means nothing is downloaded.
					if (downUrl != null && appPush != null) {
						AppDataInfo item = new AppDataInfo();
						item.appid_ = appPush.getAppid();
						// serversion_ is blanked before parseAppDataInfo fills the item from the
						// response, so nothing else about the item is set by hand.
						item.serversion_ = "";
						cir.parseAppDataInfo(item);
						AppBiz.doDownloadApp(this, item, true, false, false,
								false);
					}
				} else {
					cir.getResultmessage();
				}
			}
			break;
		default:
			break;
		}
	}
}

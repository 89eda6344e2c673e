/*
 * Forwards screen-off and screen-on broadcasts as "screenOff" and "screenOn" events to the app
 * component of every page in the app named by appid, looked up through mContext. Screen-on is
 * forwarded only when FHActivityUtil reports this package as the top app. Both mContext and appid
 * must be set before broadcasts arrive.
 */
package com.welmerex.sprite.way.locus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.sprite.sdk.common.FHActivityUtil;
import com.welmerex.sprite.sdk.component.singleton.FHAppComponent;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.engine.FHPageInstance;
import com.welmerex.sprite.sdk.engine.FHPageManager;

public class ScreenListenerReceiver extends BroadcastReceiver{
	public Context mContext;
	public String appid;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts without an action are ignored.
		if (intent == null || intent.getAction() == null) {
			return;
		}
		
		if (intent.getAction().equalsIgnoreCase("android.intent.action.SCREEN_OFF")) {
			FHPageManager pageManager = FHApplicationInfoManager.getInstance()
					.getApplicationInfoByAppId(mContext,appid).getFHPageManager();
			for (FHPageInstance page : pageManager.pages) {
				FHAppComponent app = page.jsEngine.getAppComponent();
				// Pages whose engine has no app component are skipped silently.
				if (app != null) {
					app.fireEvent("screenOff");
				}
			}
			
		} else if (intent.getAction()
				.equalsIgnoreCase("android.intent.action.SCREEN_ON")) {
			boolean isTop = FHActivityUtil.isAppTop(context,
					context.getPackageName());
			if (!isTop) {
				return;
			}

			FHPageManager pageManager = FHApplicationInfoManager.getInstance()
					.getApplicationInfoByAppId(mContext,appid).getFHPageManager();
			for (FHPageInstance page : pageManager.pages) {
				FHAppComponent app = page.jsEngine.getAppComponent();
				if (app != null) {
					app.fireEvent("screenOn");
				}
			}
		}

	}

}

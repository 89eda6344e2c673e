/*
 * Handles Huawei push events and acts on notification clicks. For an opened notification or a
 * clicked notification button, the "pushMsg" extra is parsed as a JSON array and a type string is
 * read from it. Most handled types refresh a message category through MainService and forward the
 * click to NotificationMessageClickManager with a matching action. An app-install message either
 * starts the install service or is forwarded with its data. Other types are only logged, and every
 * event that does not return early is passed on to the superclass.
 */
package com.welmerex.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welmerex.Logger.ArkPushLogUtil;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.export.MdmAgent;
import com.welmerex.mobileark.service.MainService;
import com.welmerex.push.service.SamsungPushInstallService;
import com.welmerex.push.util.NotificationMessageClickManager;
import com.welmerex.push.util.PushAppInstall;
import com.welmerex.push.util.PushBiz;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;
import com.huawei.hms.support.api.push.PushReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

public class HwEventReceiver extends PushReceiver {
	
	private final String TAG = HwEventReceiver.class.getSimpleName();

	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		// Passes push messages to the superclass unchanged.
		return super.onPushMsg(context, msg, bundle);
	}

	@Override
	public void onEvent(Context context, Event event, Bundle extras) {
		// Built only for the debug log below.
		String content = "收到通知附加消息： " +  extras.getString("pushMsg");
		Log.d("HW  onEvent---"+content);
	      if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
	            try {
					String msgStr = extras.getString("pushMsg");
					// The extra must be a JSON array of objects; any other shape throws, and the
					// catch below logs it.
					JSONArray ja = new JSONArray(msgStr);
					String type = null;
					
					// Every element is scanned, and the last one holding "type" wins; e.g.
					// [{"type":"a"},{"type":"b"}] gives "b".
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = (JSONObject) ja.get(i);
						if(jo.has("type")){
							type = jo.getString("type");
						}
					}
					
					// Returning here also skips super.onEvent.
					if(type == null){
			    		ArkPushLogUtil.getInstance().getLogger().e("hw push type string null");
						return ;
					}
					
					NotificationMessageClickManager manager = NotificationMessageClickManager.getInstance(context);
		    				
					// Types are matched exactly; the ones that refresh messages pass category
					// codes 102, 103, 104 or 101.
					if(type.equals("ark_mdm")){
			    		ArkPushLogUtil.getInstance().getLogger().d("hw received click: MDM");
						PushBiz.mdmCommand();
					}else if(type.equals("ark_notify")){
			    		ArkPushLogUtil.getInstance().getLogger().d("hw received click: SYS_MSG");
						MainService.refreshMessages(context, "102");
						manager.onNotificationMessageClick(manager.notifyAction, null);
					}else if(type.equals("im_message")){
			    		ArkPushLogUtil.getInstance().getLogger().d("hw received click: FHIM");
						manager.onNotificationMessageClick(manager.imPushAction, null);
					}else if(type.equals("ark_doc")){
			    		ArkPushLogUtil.getInstance().getLogger().d("hw received click: DOC");
					}else if(type.equals("ark_alarm")){
			    		ArkPushLogUtil.getInstance().getLogger().d("hw received click: ALARM");
					}else if(type.equals("ark_appinstall")){
			    		ArkPushLogUtil.getInstance().getLogger().d("hw received click: APP_INSTALL");
						String appid = null;
						String apptype = null;
						String appversion = null;
						String title = null;
						String titlehead = null;
						// The else-if chain takes at most one field per element; e.g.
						// {"appid":"x","title":"y"} sets only appid, so each field needs its own
						// object.
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = (JSONObject) ja.get(i);
							if(jo.has("appid")){
								appid = jo.getString("appid");
							}else if(jo.has("apptype")){
								apptype = jo.getString("apptype");
							}else if(jo.has("appversion")){
								appversion = jo.getString("appversion");
							}else if(jo.has("title")){
								title = jo.getString("title");
							}else if(jo.has("titlehead")){
								titlehead = jo.getString("titlehead");
							}
						}
						// Unless StringUtil.areNotEmpty accepts all five values, an error is
						// logged and the method returns without calling super.onEvent.
						if(!StringUtil.areNotEmpty(appid, apptype, appversion, title, titlehead)){
				    		ArkPushLogUtil.getInstance().getLogger().e("hw push app install param null");
							return ;
						}
						PushAppInstall push = new PushAppInstall(appid, apptype, appversion, title, titlehead, type);
						if(push != null){
				    		MdmAgent mdmAgent = MAEngineManager.getInstance().getMdmAgent();
							// When the MDM agent reports it can be used, the install data goes to
							// SamsungPushInstallService as the "data" extra; otherwise it is
							// serialized into a bundle and forwarded as an install notification
							// click.
							if (mdmAgent.safeCanUsed(context)) {
								Intent intent = new Intent();
								intent.setClass(context,
										SamsungPushInstallService.class);
								intent.putExtra("data", push);
								context.startService(intent);
							}else{
								Bundle b = new Bundle();
								b.putSerializable("data", push);
								manager.onNotificationMessageClick(manager.appInstallNotifyAction, b);
							}
						}
					}else if(type.equals("im_notify")){
			    		ArkPushLogUtil.getInstance().getLogger().d("hw received click: IM");
					}else if(type.equals("ark_event")){
			    		ArkPushLogUtil.getInstance().getLogger().d("hw received click: REMIND");
						MainService.refreshMessages(context, "103");
						manager.onNotificationMessageClick(manager.notifyEventAction, null);
					}else if(type.equals("ark_affiche")){
			    		ArkPushLogUtil.getInstance().getLogger().d("hw received click: NOTICE");
						MainService.refreshMessages(context, "104");
						manager.onNotificationMessageClick(manager.noticeAction, null);
					}else if(type.equals("ark_cms")){
			    		ArkPushLogUtil.getInstance().getLogger().d("hw received click: CHANNEL");
						MainService.refreshMessages(context, "101");
						// Channel clicks carry a bundle built from the whole message array.
						manager.onNotificationMessageClick(manager.channelAction, NotificationMessageClickManager.channelBundle(ja));
					}else if(type.equals("ark_suggestions")){
			    		ArkPushLogUtil.getInstance().getLogger().d("hw received click: SUGGESTION");
						manager.onNotificationMessageClick(manager.suggestionAction, null);
					}else if(type.equals("ark_circle")){
						ArkPushLogUtil.getInstance().getLogger().d("hw received click: CIRCLE");
						manager.onNotificationMessageClick(manager.circlePushAction, null);
					}else if(type.equals("sprite")){
						ArkPushLogUtil.getInstance().getLogger().d("hw received click: SPRITE");
					}else{
			    		ArkPushLogUtil.getInstance().getLogger().d("hw received click: EXMOBI");
					}
				} catch (Exception e) {
					ArkPushLogUtil.getInstance().getLogger().e(e);
				}
	        }
		// Also reached for events other than notification clicks.
		super.onEvent(context, event, extras);
	}

}

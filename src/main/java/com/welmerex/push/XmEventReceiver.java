/*
 * Handles clicks on Xiaomi push notifications: onReceive filters the broadcast down to a
 * MiPushMessage and passes it to onNotificationMessageClicked, which parses the message content as
 * JSON and branches on its "type" field. Most branches refresh one message category through
 * MainService and then fire the matching action on the shared NotificationMessageClickManager. The
 * app-install branch builds a PushAppInstall from the payload. It then either starts
 * SamsungPushInstallService or hands the install to the click manager, depending on the MDM agent.
 */
package com.welmerex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welmerex.Logger.ArkPushLogUtil;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.export.MdmAgent;
import com.welmerex.mobileark.service.MainService;
import com.welmerex.push.service.SamsungPushInstallService;
import com.welmerex.push.util.NotificationMessageClickManager;
import com.welmerex.push.util.PushAppInstall;
import com.welmerex.push.util.PushBiz;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class XmEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ArkPushLogUtil.getInstance().getLogger().d("xm push message onReceive");
        // A null intent or one without a "pushtype" extra is only logged, and nothing is
        // dispatched.
        if(intent != null && intent.hasExtra("pushtype")){
            String type = intent.getStringExtra("pushtype");
            ArkPushLogUtil.getInstance().getLogger().d("xm push message type=" + type);
            if(!TextUtils.isEmpty(type)){
                // The match ignores case, so "xiaomi" is accepted too. Any other non-empty type is
                // logged and dropped.
                if("XIAOMI".equalsIgnoreCase(type)){
                    // The message travels as a Serializable extra under "mipushmessage". If that
                    // extra is missing, the null check in onNotificationMessageClicked stops the
                    // work.
                    MiPushMessage message = (MiPushMessage)intent.getSerializableExtra("mipushmessage");
                    onNotificationMessageClicked(context, message);
                }else{
                    ArkPushLogUtil.getInstance().getLogger().d("xm push onReceive 2");
                }
            }
        }else{
            ArkPushLogUtil.getInstance().getLogger().d("xm push onReceive 3");
        }
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        if(miPushMessage == null){
            ArkPushLogUtil.getInstance().getLogger().e("xm push message is null");
            return;
        }
        try{
	        // The content must be a JSON object text. A parse failure, or a payload without
	        // "type", throws JSONException and lands in the catch at the end, so no action runs.
	        JSONObject obj = new JSONObject(miPushMessage.getContent());
	        ArkPushLogUtil.getInstance().getLogger().d("xm push message = " + obj);
            String typeString=obj.getString("type");
            if(typeString == null){
                ArkPushLogUtil.getInstance().getLogger().e("xm push type string null");
                return;
            }
            NotificationMessageClickManager clickManager=NotificationMessageClickManager.getInstance(context);
            // Type names are compared with case-sensitive equals, so only these exact strings pick
            // a branch.
            if(typeString.equals("ark_mdm")) {
                ArkPushLogUtil.getInstance().getLogger().d("xm received click: MDM");
                PushBiz.mdmCommand();
            }else if(typeString.equals("ark_notify")) {
                ArkPushLogUtil.getInstance().getLogger().d("xm received click: SYS_MSG");
                // Each message category passes its own code string to refreshMessages before the
                // click action fires, so the list is refreshed first.
                MainService.refreshMessages(context, "102");
                clickManager.onNotificationMessageClick(clickManager.notifyAction, null);
            }else if(typeString.equals("im_message")) {
                ArkPushLogUtil.getInstance().getLogger().d("xm received click: FHIM");
                clickManager.onNotificationMessageClick(clickManager.imPushAction,null);
            }else if(typeString.equals("ark_doc")) {
                ArkPushLogUtil.getInstance().getLogger().d("xm received click: DOC");
            }else if(typeString.equals("ark_alarm")) {
                ArkPushLogUtil.getInstance().getLogger().d("xm received click: ALARM");
            }else if(typeString.equals("ark_appinstall")){
            	ArkPushLogUtil.getInstance().getLogger().d("xm received click: APP_INSTALL");
                // All five keys must be present. If any is missing, getString throws and nothing
                // is installed or shown.
                PushAppInstall push = new PushAppInstall(obj.getString("appid")
                        , obj.getString("apptype"), obj.getString("appversion")
                        , obj.getString("title"), obj.getString("titlehead"), typeString) ;
                if(push == null){
                	return;
                }
                MdmAgent mdm = MAEngineManager.getInstance().getMdmAgent();
                // When the agent's safeCanUsed check passes, the install goes to
                // SamsungPushInstallService as a Serializable "data" extra. Otherwise the click
                // manager receives the same object in a bundle.
                boolean supportSamsungsafe = mdm.safeCanUsed(context);
                if (supportSamsungsafe) {
                	Intent intent = new Intent();
                	intent.setClass(context, SamsungPushInstallService.class);
                	intent.putExtra("data", push);
                	context.startService(intent);
                } else {
                	Bundle bundle = new Bundle();
                	bundle.putSerializable("data", push);
                	clickManager.onNotificationMessageClick(clickManager.appInstallNotifyAction, bundle);
                }
            }else if(typeString.equals("im_notify")) {
                ArkPushLogUtil.getInstance().getLogger().d("xm received click: IM");
            }else if(typeString.equals("ark_event")) {
                ArkPushLogUtil.getInstance().getLogger().d("xm received click: REMIND");
                MainService.refreshMessages(context, "103");
                clickManager.onNotificationMessageClick(clickManager.notifyEventAction, null);
            }else if(typeString.equals("ark_affiche")) {
                ArkPushLogUtil.getInstance().getLogger().d("xm received click: NOTICE");
                MainService.refreshMessages(context, "104");
                clickManager.onNotificationMessageClick(clickManager.noticeAction, null);
            }else if(typeString.equals("ark_cms")) {
                ArkPushLogUtil.getInstance().getLogger().d("xm received click: CHANNEL");
                MainService.refreshMessages(context, "101");
                // The whole payload object is wrapped as a one-element JSONArray, so channelBundle
                // receives the same array form for a single push.
                clickManager.onNotificationMessageClick(clickManager.channelAction, NotificationMessageClickManager.channelBundle(new JSONArray().put(obj)));
            }else if(typeString.equals("ark_suggestions")) {
                ArkPushLogUtil.getInstance().getLogger().d("xm received click: SUGGESTION");
                clickManager.onNotificationMessageClick(clickManager.suggestionAction, null);
            }else if(typeString.equals("ark_circle")) {
                ArkPushLogUtil.getInstance().getLogger().d("hw received click: CIRCLE");
                clickManager.onNotificationMessageClick(clickManager.circlePushAction, null);
            }else{
                // Types with no branch here, including "ark_doc", "ark_alarm" and "im_notify", are
                // only logged.
                ArkPushLogUtil.getInstance().getLogger().d("xm received click: EXMOBI");
            }
        } catch (Exception e) {
            // Every exception, including those thrown inside the handlers, is logged and
            // swallowed, so the broadcast always completes.
            ArkPushLogUtil.getInstance().getLogger().e(e);
        }
    }

}

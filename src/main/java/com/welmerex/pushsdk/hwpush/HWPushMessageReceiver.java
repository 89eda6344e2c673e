/*
 * Turns Huawei push callbacks into the SDK's own behaviour. onToken stores the token and belongId
 * in preferences and tells PushManager to use the "HUAWEI" push service, or "TCP" when either
 * value is empty. It also disconnects the shared HWPushControler client. Pass-through messages and
 * notification clicks are each wrapped in a serializable PushMessage and broadcast only to the
 * app's own package. Both use the action made of the package name plus
 * ".com.welmerex.sdk.push.message", and they are told apart by messageeven (1 or 2) and the from
 * string.
 */
package com.welmerex.pushsdk.hwpush;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welmerex.pushsdk.PushManager;
import com.welmerex.pushsdk.PushMessage;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.pushsdk.utils.Utils;
import com.huawei.hms.support.api.push.PushReceiver;

import java.util.Set;

public class HWPushMessageReceiver extends PushReceiver {
    /**
     * 接收push的eTag
     */
    public static final int RECEIVE_PUSH_MSG = 0x100;
    /**
     * 接收token的tag
     */
    public static final int RECEIVE_TOKEN_MSG = 0x101;
    /**
     * 收到通知消息的tag
     */
    public static final int RECEIVE_NOTIFY_CLICK_MSG = 0x102;
    /**
     * 收到标签、地理位置上报反馈的tag
     */
    public static final int RECEIVE_TAG_LBS_MSG = 0x103;


    /**
     * Empty hook that onPushMsg calls with RECEIVE_PUSH_MSG and the decoded text; a subclass can
     * override it to display messages.
     */
    public void showPushMessage(final int tag, final String msg) {

    }

    /**
     * 获取到 Push Token 后保存并启动对应的推送服务，失败时改用TCP推送。
     */
    @Override
    public void onToken(Context context, String token, Bundle extras) {

        // belongId is read from the extras Bundle. Both it and the token must be non-empty for the
        // Huawei service to be chosen.
        String belongId = extras.getString("belongId");
        String content = "获取token和belongId成功，token = " + token + "," + "belongId = " + belongId;
        Log.d("HW  onToken---" + content);

        Set<String> keys = extras.keySet();
        for (String key : keys) {
            Log.d("HW  key=" + key + ":value=" + extras.get(key));
        }
        // The controller's client is closed on every token callback, whether or not the token is
        // usable.
        HWPushControler.getPushInstance().disconnect();
        if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(belongId)) {
            Utils.savePreference(context, "hwtoken", token);
            Utils.savePreference(context, "hwbelongid", belongId);
            PushManager.getPushInstance().startPushService("HUAWEI",
                    context, null);
        }else{
            Log.e("获取token或belongId失败,token = " + token + "," + "belongId = " + belongId);
        	PushManager.getPushInstance().startPushService("TCP", context, null);
        }
    }

    /**
     * 收到透传消息后以广播转发给应用。
     */
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {

        // Any exception in decoding, parsing or broadcasting is printed and swallowed, and the
        // method still returns false.
        try {
            // 获取消息内容
            String content = new String(msg, "UTF-8");
        	Log.d("HW  onPushMsg---收到一条Push消息： " + content);
            showPushMessage(RECEIVE_PUSH_MSG, content);
            String type=Utils.pasermessagetype(content);
            // The type from Utils.pasermessagetype is appended after a "##1##" separator; for
            // example, body abc with type X becomes abc##1##X. That combined string is what the
            // messagecontent extra and the PushMessage carry.
            content = content+"##1##"+type;
            Log.d("new p = " + content);
        	
            PushMessage mPushMessage = new PushMessage();
            mPushMessage.setMessageeven(1);
            mPushMessage.setFrom("HUWWEIPASSTHROUGH");
            mPushMessage.setMessageinfo(content);
            Intent intent = new Intent();
            intent.setAction(context.getApplicationContext().getPackageName()
                    + ".com.welmerex.sdk.push.message");
            intent.putExtra("messagecontent", content);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("pushmessageinfo", mPushMessage);
            intent.putExtras(mBundle);
            intent.putExtra("pushtype", "HUAWEI");
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the app even when it is in
            // the stopped state, and setPackage limits delivery to this app.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            
            // The userdefaultnotify preference counts as true only for the exact string "true"; it
            // is logged but does not change what this method does.
            String needdefaultNotify = (String) Utils.getPreference(context,
                    "userdefaultnotify", "false");
            
            boolean userdefaultNotify = "true".equals(needdefaultNotify);
            Log.d("needdefaultnotify = " + userdefaultNotify);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 默认返回false，交给SDK处理
        return false;
    }

    /*
    * 通知被点击（或点击通知按钮）时取消该通知，并以广播转发附加消息。
    * */
    @Override
    public void onEvent(Context context, Event event, Bundle extras) {

        Log.d("HW  onEvent---" + event.name());
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A missing pushNotifyId defaults to 0, and in that case nothing is cancelled.
            // Otherwise the opened notification is removed.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String content = "收到通知附加消息： " + extras.getString("pushMsg");
            Log.d("HW  onEvent---"+ content);
            
            PushMessage mPushMessage = new PushMessage();
            // messageeven 2 and the notify id mark this broadcast as a notification click, as
            // opposed to the pass-through message type 1 sent by onPushMsg.
            mPushMessage.setMessageeven(2);
            mPushMessage.setFrom("HUWWEICLICK");
            mPushMessage.setNotifyid(notifyId);
            mPushMessage.setMessageinfo(extras.getString("pushMsg"));
            Intent intent = new Intent();
            intent.setAction(context.getApplicationInfo().packageName
                    + ".com.welmerex.sdk.push.message");
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("pushmessageinfo", mPushMessage);
            intent.putExtras(mBundle);
            intent.putExtra("pushtype", "HUAWEI");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
        // Every event, including the two handled above, is still passed to the base PushReceiver.
        super.onEvent(context, event, extras);
    }

    /**
     * 接收消息的时候触发
     */
    @Override
    public void onPushMsg(Context context, byte[] msg, String token) {
        // Only delegates to the base class; message handling lives in the Bundle overload.
        super.onPushMsg(context, msg, token);
    }

    /**
     * 跟服务的链接状态发生变化时，客户端需要通过重写该方法获取状态
     *
     * @param context
     * @param pushState true表示服务已经建立连接，false表示连接断开
     */
    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
    }

    @Override
    public void onToken(Context context, String token) {
        // This token overload only delegates to the base class; storing the token and choosing a
        // push service happen in the Bundle overload.
        super.onToken(context, token);
    }

}

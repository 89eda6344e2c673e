/*
 * Turns a tapped push notification into navigation. The caller passes a broadcast action string
 * and its extras to onNotificationMessageClick, which matches the action against eleven
 * package-prefixed names built once in the constructor and runs that kind's branch. Most branches
 * close a running ExMobi app and call PushBiz.startTopActivity with a page id. Then, only while
 * ActivityManager still holds a main activity, they either drive the tablet MainPadActivity
 * (switch to the message tab, open a page by id) or start a phone activity with
 * FLAG_ACTIVITY_NEW_TASK. The single shared instance keeps the Context from its first getInstance
 * call. channelBundle builds the extras a channel tap reads.
 */
package com.welmerex.push.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.welmerex.Logger.ArkPushLogUtil;
import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.channel.ui.ContentListActivity;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.activity.im.SysMsgActivity;
import com.welmerex.mobileark.ui.activity.im.notice.NoticeActivity;
import com.welmerex.mobileark.ui.activity.im.remind.RemindUndoActivity;
import com.welmerex.mobileark.ui.activity.more.MineFeedbackActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleMessageActivity;
import com.welmerex.mobileark.watchdog.service.WatchDogMySelfActivity;
import com.welmerex.sprite.FHSpriteUtil;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import java.io.File;
import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMessageClickManager {
	
	/**
	 * Lazily created by getInstance; once set it is never replaced, so every caller shares one
	 * instance.
	 */
	private static NotificationMessageClickManager mInstance = null;
	/**
	 * Each action field holds the application package name plus a fixed suffix and is compared
	 * with equals in onNotificationMessageClick. For example, package a.b gives notifyAction
	 * "a.b.com.welmerex.notify.broadcast.flag".
	 */
	public String notifyAction;
	public String noticeAction;
	public String channelAction;
	public String notifyEventAction;
	public String notifyAlarmAction;
	public String suggestionAction;
	public String appInstallNotifyAction;
	public String exmobiPushAction;
	public String spritePushAction;
	public String imPushAction;
	public String circlePushAction;
	/**
	 * Used for every startActivity, toast and ExMobi call. Intents started through it carry
	 * FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an Activity.
	 */
	private Context context;
	
	/**
	 * Double-checked creation under the class lock. The context argument matters only on the first
	 * call; later calls return the existing instance and ignore their argument.
	 */
	public static NotificationMessageClickManager getInstance(Context context) {
		if (mInstance == null) {
			synchronized (NotificationMessageClickManager.class) {
				if (mInstance == null) {
					mInstance = new NotificationMessageClickManager(context);
				}
			}
		}
		return mInstance;
	}
	
	private NotificationMessageClickManager() {
		
	}
	
	private NotificationMessageClickManager(Context context) {
		this.context = context;
		// imPushAction and circlePushAction use different suffix patterns from the rest, so
		// senders must use exactly these strings for a branch to match.
		notifyAction = context.getApplicationInfo().packageName +".com.welmerex.notify.broadcast.flag";
		noticeAction = context.getApplicationInfo().packageName +".com.welmerex.notice.broadcast.flag";
		channelAction = context.getApplicationInfo().packageName +".com.welmerex.channel.broadcast.flag";
		notifyEventAction = context.getApplicationInfo().packageName +".com.welmerex.notify.broadcast.flag.event";
		notifyAlarmAction = context.getApplicationInfo().packageName +".com.welmerex.notify.broadcast.flag.alarm";
		suggestionAction = context.getApplicationInfo().packageName +".com.welmerex.suggestion.broadcast.flag";
		appInstallNotifyAction = context.getApplicationInfo().packageName +".com.welmerex.appinstall.broadcast.flag";
		exmobiPushAction = context.getApplicationInfo().packageName +".com.welmerex.exmobipush.broadcast.flag";
		spritePushAction = context.getApplicationInfo().packageName +".com.welmerex.spritepush.broadcast.flag";
		imPushAction = context.getApplicationInfo().packageName + ".im.online.notifybrocast";
		circlePushAction = context.getApplicationInfo().packageName + ".com.welmerex.quanzi.broadcast.flag";
	}
	
	/** A channel push tap's bundle: the channel code that the vendor payload's objects carry as "channelid" */
	public static Bundle channelBundle(JSONArray payload) throws JSONException {
		// The result is empty when the array is empty or no object has "channelid".
		Bundle bundle = new Bundle();
		// getJSONObject throws JSONException if an element is not an object, and that exception
		// propagates to the caller.
		for (int i = 0; i < payload.length(); i++) {
			// A later match overwrites an earlier one. For
			// [{"channelid":"c1"},{},{"channelid":"c2"}] the bundle holds channelCode "c2".
			if (payload.getJSONObject(i).has("channelid"))
				bundle.putString("channelCode", payload.getJSONObject(i).getString("channelid"));
		}
		return bundle;
	}

	public void onNotificationMessageClick(String action, Bundle bundle) {
		
		// The field is the receiver of equals, so a null or unknown action matches no branch and
		// the method returns with no effect.
		if (notifyAction .equals(action)) {
			ArkPushLogUtil.getInstance().getLogger().d("clicked: SYS_MSG");
			// isInit is checked first so getRunningExmobiAppId is only asked once ExMobi is set
			// up. A running ExMobi app is closed before native navigation.
			if(ExmobiUtil.isInit() && ExmobiUtil.getRunningExmobiAppId()!=null){
				ExmobiUtil.exit(context);
			}
			// This call runs whether or not a main activity exists. When the main activity is
			// gone, it is the only navigation this branch performs.
			PushBiz.startTopActivity(context, null, "mobileark_pushlist");
			Activity mainActivity = ActivityManager.getScreenManager().getMainActivity();
			if(mainActivity!=null){//如果主页已被回收，只弹出通知
				Activity currentActivity =  ActivityManager.getScreenManager().currentActivity();
				// On a tablet, nothing more happens when there is no current activity or the
				// current one is WatchDogMySelfActivity.
				if(ActivityUtil.isPad(context)){
					if(currentActivity!=null && !(currentActivity instanceof WatchDogMySelfActivity)){ //如果不是私密空间就去启动新的页面
						if(currentActivity instanceof MainPadActivity){
							final MainPadActivity padMainAct = (MainPadActivity) currentActivity;
							ActivityUtil.startPageById(padMainAct, "mobileark_pushlist", null);
						}else{
							// After popping every activity except MainPadActivity, the main
							// activity is read again because the stack has changed. The page is
							// opened only if that activity really is a MainPadActivity.
							ActivityManager.getScreenManager().popAllActivityExceptOne(MainPadActivity.class);
							Activity mainActivity2 = ActivityManager.getScreenManager().getMainActivity();
							if(mainActivity2 instanceof MainPadActivity){
								MainPadActivity mainPad = (MainPadActivity)mainActivity2;
								mainPad.selectTab("message");
								ActivityUtil.startPageById(mainPad, "mobileark_pushlist", null);
							}
						}
					}
				}else{
					//如果显示的是SysMsgActivity就不启新的页面
					if(currentActivity==null || !(currentActivity instanceof SysMsgActivity)){
						// On a phone, SysMsgActivity is started only when it is not already the
						// current activity, so repeated taps do not stack copies.
						Intent in = new Intent(context,SysMsgActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(in);
					}
				}
			}
		}
		else if (noticeAction .equals(action)) {
			ArkPushLogUtil.getInstance().getLogger().d("clicked: NOTICE");
			if(ExmobiUtil.isInit() && ExmobiUtil.getRunningExmobiAppId()!=null){
				ExmobiUtil.exit(context);
			}
			PushBiz.startTopActivity(context, null, "mobileark_pushnoticelist");
			Activity mainActivity = ActivityManager.getScreenManager().getMainActivity();
			if(mainActivity!=null){
				Activity currentActivity =  ActivityManager.getScreenManager().currentActivity();
				if(ActivityUtil.isPad(context)){
					if(currentActivity!=null && !(currentActivity instanceof WatchDogMySelfActivity)){
						// Unlike the system-message branch, this path also switches to the message
						// tab before opening the notice list page.
						if(currentActivity instanceof MainPadActivity){
							final MainPadActivity padMainAct = (MainPadActivity) currentActivity;
							padMainAct.selectTab("message");
							ActivityUtil.startPageById(padMainAct, "mobileark_pushnoticelist", null);
						}else{
							ActivityManager.getScreenManager().popAllActivityExceptOne(MainPadActivity.class);
							Activity mainActivity2 = ActivityManager.getScreenManager().getMainActivity();
							if(mainActivity2 instanceof MainPadActivity){
								MainPadActivity mainPad = (MainPadActivity)mainActivity2;
								mainPad.selectTab("message");
								ActivityUtil.startPageById(mainPad, "mobileark_pushnoticelist", null);
							}
						}
					}
				}else{
					if(currentActivity==null || !(currentActivity instanceof NoticeActivity)){
						Intent in = new Intent(context,NoticeActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(in);
					}
				}
				
			}
		}
		else if (channelAction .equals(action)) {
			ArkPushLogUtil.getInstance().getLogger().d("clicked: CHANNEL");
			if(ExmobiUtil.isInit() && ExmobiUtil.getRunningExmobiAppId()!=null){
				ExmobiUtil.exit(context);
			}
			// In this branch the bundle must not be null. The code is read under "channelCode",
			// the key channelBundle writes, and is forwarded under that key to startTopActivity.
			String channelCode = bundle.getString("channelCode");
			Bundle cbundle = new Bundle();
			cbundle.putString("channelCode", channelCode);
			PushBiz.startTopActivity(context, cbundle, "mobileark_channelnoticelist");
			Activity mainActivity = ActivityManager.getScreenManager().getMainActivity();
			if(mainActivity!=null){
				Activity currentActivity =  ActivityManager.getScreenManager().currentActivity();
				if(ActivityUtil.isPad(context)){
					if(currentActivity!=null && !(currentActivity instanceof WatchDogMySelfActivity)){
						if(currentActivity instanceof MainPadActivity){
							final MainPadActivity padMainAct = (MainPadActivity) currentActivity;
							padMainAct.selectTab("message");
							// On a tablet, the channel code is passed as the page argument instead
							// of inside a bundle.
							ActivityUtil.startPageById(padMainAct, "mobileark_channelnoticelist", channelCode);
						}else{
							ActivityManager.getScreenManager().popAllActivityExceptOne(MainPadActivity.class);
							Activity mainActivity2 = ActivityManager.getScreenManager().getMainActivity();
							if(mainActivity2 instanceof MainPadActivity){
								MainPadActivity mainPad = (MainPadActivity)mainActivity2;
								mainPad.selectTab("message");
								ActivityUtil.startPageById(mainPad, "mobileark_channelnoticelist", channelCode);
							}
						}
					}
				}else{
					if(currentActivity==null || !(currentActivity instanceof ContentListActivity)){
						Intent in = new Intent(context,ContentListActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The phone intent carries the code under the lower-case key
						// "channelcode", not the key read above.
						in.putExtra("channelcode", channelCode);
						context.startActivity(in);
					}
				}
			}
		}
		else if (appInstallNotifyAction .equals(action)) {
			ArkPushLogUtil.getInstance().getLogger().d("clicked: APP_INSTALL");
			if(ExmobiUtil.isInit() && ExmobiUtil.getRunningExmobiAppId()!=null){
				ExmobiUtil.exit(context);
			}
			// Only a PushAppInstall payload triggers the install. A missing payload or a value of
			// another type is ignored without any message.
			Serializable serializableExtra = bundle.getSerializable("data");
			if(serializableExtra!=null){
				if(serializableExtra instanceof PushAppInstall){
					PushAppInstall appInstall = (PushAppInstall) serializableExtra;
					PushBiz.doAppInstall(context, appInstall);
				}
			}
		}
		else if (notifyEventAction .equals(action)) {
			ArkPushLogUtil.getInstance().getLogger().d("clicked: REMIND");
			// Unlike most branches, this one starts ExMobi if needed instead of closing it, using
			// the configured server URLs and the tablet flag.
			if(!ExmobiUtil.isInit()){
				ExmobiUtil.init(context,GlobalSet.BCS_URL,GlobalSet.BCSSSL_URL,ActivityUtil.isPad(context));
			}
			// While an ExMobi app is running, the user gets a toast instead of navigation. If the
			// app is in the background, the top activity holding the event list is also brought
			// up.
			if(ExmobiUtil.getRunningExmobiAppId()!=null){
				if(ActivityUtil.isAppOnForeground(context)){//应用在前台
					Toast.makeText(context, Utils.getString(R.string.push_has_new_remind), Toast.LENGTH_LONG).show();
				}else{//在后台
					PushBiz.startTopActivity(context, null, "mobileark_pusheventlist");
					Toast.makeText(context, Utils.getString(R.string.push_has_new_remind), Toast.LENGTH_LONG).show();
				}
			}else{
				PushBiz.startTopActivity(context, null, "mobileark_pusheventlist");
				Activity mainActivity = ActivityManager.getScreenManager().getMainActivity();
				if(mainActivity!=null){
					Activity currentActivity =  ActivityManager.getScreenManager().currentActivity();
					if(ActivityUtil.isPad(context)){
						if(currentActivity!=null){
							// MainPadActivity is tested before the WatchDogMySelfActivity
							// exclusion, so the main tablet screen opens the page directly without
							// popping the stack.
							if(currentActivity instanceof MainPadActivity){
								final MainPadActivity padMainAct = (MainPadActivity) currentActivity;
								ActivityUtil.startPageById(padMainAct, "mobileark_pusheventlist", null);
							}else if(!(currentActivity instanceof WatchDogMySelfActivity)){
								ActivityManager.getScreenManager().popAllActivityExceptOne(MainPadActivity.class);
								Activity mainActivity2 = ActivityManager.getScreenManager().getMainActivity();
								if(mainActivity2 instanceof MainPadActivity){
									MainPadActivity mainPad = (MainPadActivity)mainActivity2;
									mainPad.selectTab("message");
									ActivityUtil.startPageById(mainPad, "mobileark_pusheventlist", null);
								}
							}
						}
					}else{
						// The phone path starts RemindUndoActivity only when it is not already
						// showing.
						if(currentActivity==null || !(currentActivity instanceof RemindUndoActivity)){
							Intent in = new Intent(context,RemindUndoActivity.class);
							in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(in);
						}
					}
				}
			}
		}
		else if (notifyAlarmAction .equals(action)) {
			ArkPushLogUtil.getInstance().getLogger().d("clicked: ALARM");
			// An alarm tap only brings the app forward, with no extras and no page id.
			PushBiz.startTopActivity(context, null, null);
		}
		else if (exmobiPushAction .equals(action)) {
			ArkPushLogUtil.getInstance().getLogger().d("clicked: EXMOBI");
			if(!ExmobiUtil.isInit()){
				ExmobiUtil.init(context,GlobalSet.BCS_URL,GlobalSet.BCSSSL_URL,ActivityUtil.isPad(context));
			}
			if(ExmobiUtil.getRunningExmobiAppId()!=null){
				if(ActivityUtil.isAppOnForeground(context)){//应用在前台
					Toast.makeText(context, Utils.getString(R.string.push_has_new_exmobi), Toast.LENGTH_LONG).show();
				}else{//在后台
					PushBiz.startTopActivity(context, null, "mobileark_pusheventlist");
					Toast.makeText(context, Utils.getString(R.string.push_has_new_exmobi), Toast.LENGTH_LONG).show();
				}
			}else{
				PushBiz.startTopActivity(context, null, "mobileark_pusheventlist");
				// In this branch the bundle's "data" must hold an ExmobiPush. Its message type,
				// push id and content are handed to ExMobi to open the matching page.
				final ExmobiPush pushdata = (ExmobiPush) bundle.getSerializable("data");
				ExmobiUtil.openPushPage(context, pushdata.pushmsgtype, pushdata.pushId, pushdata.msgcontent);
			}
		}
		else if (spritePushAction .equals(action)) {
			ArkPushLogUtil.getInstance().getLogger().d("clicked: SPRITE");
			if(ExmobiUtil.isInit() && ExmobiUtil.getRunningExmobiAppId()!=null){
				ExmobiUtil.exit(context);
			}
			// "data" is expected to be a JSON object string naming the target app under "app".
			final String pushdata = bundle.getString("data");
			try {
				if(pushdata==null || !StringUtils.isEmpty(pushdata)){
					// When no main activity exists, the raw string is passed to startTopActivity
					// under "content" and nothing is parsed here.
					if (ActivityManager.getScreenManager().getMainActivity()==null) {
						Bundle DATA = new Bundle();
						DATA.putString("content", pushdata);
						PushBiz.startTopActivity(context, DATA, "mobileark_openspriteapp");
					} else {
						PushBiz.startTopActivity(context, null, "mobileark_openspriteapp");
						// Parsing errors and a missing "app" key throw. The catch below only logs
						// them, so the tap then does nothing further.
						JSONObject jsonObject = new JSONObject(pushdata);
						String appId = jsonObject.getString("app");
						if (StringUtils.isEmpty(appId)) {
							Toast.makeText(context, "appId 不能为空!",Toast.LENGTH_LONG).show();
							return;
						}
						// An app counts as installed only if app.json exists in its installed
						// folder, which is looked up with the id and "1".
						String mAppJsonPath = Utils.getAppDirectory(
								AppUtils.getAppInstalledFolderName(appId,"1"))
								.concat("app.json");
						File file = new File(mAppJsonPath);
						if (!file.exists()) {
							Toast.makeText(context,appId + " 应用未安装!", Toast.LENGTH_LONG).show();
							return;
						}
						// The message sent on has the shape {"type":"notification","data":<parsed
						// payload>}. For example, a payload {"app":"x1"} becomes
						// {"type":"notification","data":{"app":"x1"}}.
						JSONObject param = new JSONObject();
						param.put("type", "notification");
						param.put("data", jsonObject);
						// A running app receives the message through the current activity.
						// Otherwise the app is opened with the same message as its start
						// parameter.
						if (FHSpriteUtil.isRunningApp(context, appId) != null) {
							FHSpriteUtil.pushMessage(ActivityManager
									.getScreenManager().currentActivity(), param);
						} else {
							ArkPushLogUtil.getInstance().getLogger().d("received: SPRITE openApp");
							FHSpriteUtil.openApp( ActivityManager.getScreenManager().currentActivity(), appId,
									mAppJsonPath, param, null);
						}
					}
				}
			} catch (Exception e) {
				ArkPushLogUtil.getInstance().getLogger().d("exception: SPRITE " + e.getMessage());
			}
		}
		else if (imPushAction .equals(action)) {
			ArkPushLogUtil.getInstance().getLogger().d("clicked: IM");
			if(ExmobiUtil.isInit() && ExmobiUtil.getRunningExmobiAppId()!=null){
				ExmobiUtil.exit(context);
			}
			PushBiz.startTopActivity(context, null, "mobileark_messagechat");
			Activity mainActivity = ActivityManager.getScreenManager().getMainActivity();
			if(mainActivity!=null){//如果主页已被回收，只弹出通知
				Activity currentActivity =  ActivityManager.getScreenManager().currentActivity();
				if(ActivityUtil.isPad(context)){
					if(currentActivity!=null){
						// When the current screen is the main tablet screen or
						// WatchDogMySelfActivity, only the message tab is selected and the stack
						// is left untouched.
						if(currentActivity instanceof MainPadActivity || currentActivity instanceof WatchDogMySelfActivity){ //私密空间
							if(mainActivity instanceof MainPadActivity){
								final MainPadActivity mainPad = (MainPadActivity)mainActivity;
								mainPad.selectTab("message");
							}
						}else{
							// From any other tablet screen, everything above MainPadActivity is
							// popped first, then its message tab is selected.
							ActivityManager.getScreenManager().popAllActivityExceptOne(MainPadActivity.class);
							Activity mainActivity2 = ActivityManager.getScreenManager().getMainActivity();
							if(mainActivity2 instanceof MainPadActivity){
								MainPadActivity mainPad = (MainPadActivity)mainActivity2;
								mainPad.selectTab("message");
							}
						}
					}
				}else{
					if(currentActivity!=null){
						// The phone path mirrors the tablet logic with MainActivity. An open
						// MessageChatActivity is left alone, so a chat in progress is not closed.
						if(currentActivity instanceof MainActivity || currentActivity instanceof WatchDogMySelfActivity){ //私密空间
							if(mainActivity instanceof MainActivity){
								final MainActivity main = (MainActivity)mainActivity;
								main.selectTab("message");
							}
						}else{
							if(!(currentActivity instanceof MessageChatActivity)){
								ActivityManager.getScreenManager().popAllActivityExceptOne(MainActivity.class);
								Activity mainActivity2 = ActivityManager.getScreenManager().getMainActivity();
								if(mainActivity2 instanceof MainActivity){
									MainActivity main = (MainActivity)mainActivity2;
									main.selectTab("message");
								}
							}
						}
					}
				}
			}
		}
		else if (suggestionAction .equals(action)) {
			ArkPushLogUtil.getInstance().getLogger().d("clicked: SUGGESTION");
			if(ExmobiUtil.isInit() && ExmobiUtil.getRunningExmobiAppId()!=null){
				ExmobiUtil.exit(context);
			}
			PushBiz.startTopActivity(context, null, "mobileark_suggestion");
			Activity mainActivity = ActivityManager.getScreenManager().getMainActivity();
			if(mainActivity!=null){//如果主页已被回收，只弹出通知
				Activity currentActivity =  ActivityManager.getScreenManager().currentActivity();
				if(ActivityUtil.isPad(context)){
					if(currentActivity!=null){
						// The tablet suggestion page is opened on the existing main activity
						// without popping when the current screen is main or
						// WatchDogMySelfActivity.
						if(currentActivity instanceof MainPadActivity || currentActivity instanceof WatchDogMySelfActivity){ //私密空间
							if(mainActivity instanceof MainPadActivity){
								final MainPadActivity padMainAct = (MainPadActivity) mainActivity;
								ActivityUtil.startPageById(padMainAct, "mobileark_suggestion", null);
							}
						}else{
							ActivityManager.getScreenManager().popAllActivityExceptOne(MainPadActivity.class);
							Activity mainActivity2 = ActivityManager.getScreenManager().getMainActivity();
							if(mainActivity2 instanceof MainPadActivity){
								MainPadActivity mainPad = (MainPadActivity)mainActivity2;
								ActivityUtil.startPageById(mainPad, "mobileark_suggestion", null);
							}
						}
					}
				}else{
					if(currentActivity!=null){
						// If the feedback screen is already current, it is refreshed in place
						// instead of starting a second copy.
						if(currentActivity instanceof MineFeedbackActivity){
							((MineFeedbackActivity)currentActivity).refresh();
						}else{
							Intent it2 = new Intent(context, MineFeedbackActivity.class);
							it2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(it2);
						}
					}
				}
			}
		}
		else if (circlePushAction .equals(action)) {
			ArkPushLogUtil.getInstance().getLogger().d("clicked: CIRCLE");
			if(ExmobiUtil.isInit() && ExmobiUtil.getRunningExmobiAppId()!=null){
				ExmobiUtil.exit(context);
			}
			PushBiz.startTopActivity(context, null, "mobileark_quanzi");
			if(ActivityManager.getScreenManager().getMainActivity()!=null){
				Activity currentActivity =  ActivityManager.getScreenManager().currentActivity();
				// On a tablet nothing follows startTopActivity. On a phone, an open
				// CircleMessageActivity is refreshed; otherwise a new one is started.
				if(!ActivityUtil.isPad(context)){
					if(currentActivity!=null){
						if(currentActivity instanceof CircleMessageActivity){
							((CircleMessageActivity)currentActivity).refresh();
						}else{
							Intent it2 = new Intent(context, CircleMessageActivity.class);
							it2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(it2);
						}
					}
				}
			}
		}
	}
}

/*
 * Receives push SDK events and turns them into app actions. A pass-through message arrives as one
 * string "content##pushid##type", and its type picks a branch. A branch may run an MDM command,
 * refresh a message category through MainService, or build a Notify, PushAppInstall or ExmobiPush
 * from the content and hand it to PushBiz or to SamsungPushInstallService. Clicks on
 * vendor-delivered notifications are routed by their from value to a Huawei or Xiaomi handler;
 * these parse JSON, read the same type keys and forward to NotificationMessageClickManager
 * actions. Each override calls its superclass method first.
 */
package com.welmerex.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gzgas.mobileark.R;
import com.welmerex.Logger.ArkPushLogUtil;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.export.MdmAgent;
import com.welmerex.mobileark.service.MainService;
import com.welmerex.push.service.SamsungPushInstallService;
import com.welmerex.push.util.ExmobiPush;
import com.welmerex.push.util.NotificationMessageClickManager;
import com.welmerex.push.util.Notify;
import com.welmerex.push.util.PushAppInstall;
import com.welmerex.push.util.PushBiz;
import com.welmerex.pushsdk.MessageChannelEventBReceiver;
import com.welmerex.pushsdk.PushMessage;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields, so each callback works only from its arguments and from static or singleton
 * helpers.
 */
public class PushSDKMessageEventReceiver extends MessageChannelEventBReceiver {

	/**
	 * Splits the raw message on "##" and acts only on exactly three parts. For example,
	 * "{...}##42##ark_event" gives content "{...}", pushid "42" and type "ark_event". String.split
	 * drops trailing empty parts, so "abc##1##" yields two parts and is ignored, as is any content
	 * that itself contains "##".
	 */
	@Override
	public void onReceivePassThroughMessage(Context context,
			PushMessage messageinfo) {
		super.onReceivePassThroughMessage(context, messageinfo);
		String message = messageinfo.getMessageinfo();
		// StringUtils.isNotEmpty is false for both null and "", so such messages are dropped
		// without logging.
		if (StringUtils.isNotEmpty(message)) {
			// content##pushid##type
			String[] split = message.split("##");
			if (split.length == 3) {
				String typeString = split[2];
				String pushid = split[1];
				// Type matching is exact and case-sensitive. Any type not listed here reaches the
				// final else and is treated as an Exmobi push.
				if (typeString.equals("ark_mdm")) {
					// MDM
					ArkPushLogUtil.getInstance().getLogger().d("received: MDM");
					// The MDM branch uses neither the content nor the pushid.
					PushBiz.mdmCommand();
				} else if (typeString.equals("ark_notify")) {
					// SYS_MSG
					ArkPushLogUtil.getInstance().getLogger()
							.d("received: SYS_MSG");
					// The category code passed here is the same one the click handlers pass for
					// "ark_notify". The refresh runs before the notification is built.
					MainService.refreshMessages(context, "102");
					// Unlike the "ark_event" branch below, the parsed Notify gets no pushid or
					// notify type here.
					Notify notify = Notify.parse(split[0]);
					PushBiz.showNotification(notify, context);
				} else if (typeString.equals("im_message")) {
					// FHIM
					ArkPushLogUtil.getInstance().getLogger()
							.d("received: FHIM");
					PushBiz.fhIM(context, split[0], pushid);
				} else if (typeString.equals("ark_doc")) {
					// DOC
					ArkPushLogUtil.getInstance().getLogger().d("received: DOC");
				} else if (typeString.equals("ark_alarm")) {
					// ALARM
					ArkPushLogUtil.getInstance().getLogger()
							.d("received: ALARM");
					// The app_name resource is passed to PushBiz.doAlarm as a label, along with
					// the content and pushid.
					String appName = context.getString(R.string.app_name);
					PushBiz.doAlarm(context, split[0], appName, pushid);
				} else if (typeString.equals("ark_appinstall")) {
					// APP_INSTALL
					ArkPushLogUtil.getInstance().getLogger()
							.d("received: APP_INSTALL");
					// If parsing yields null, the branch does nothing at all.
					PushAppInstall appInstall = PushAppInstall.parse(split[0]);
					if (appInstall != null) {
						// Overwrites the type with "appinstall". The click handlers instead pass
						// the raw type "ark_appinstall" to PushAppInstall.
						appInstall.setType("appinstall");
						// 判断是否为三星或华为设备
						MdmAgent mdm = MAEngineManager.getInstance()
								.getMdmAgent();
						boolean supportSamsungsafe = mdm.safeCanUsed(context);

						boolean supportHuawei = false;
						// Huawei support needs both conditions: the device is managed and the
						// device reports EMUI.
						if (mdm.isDeviceManaged(context) && mdm.isEMUI(context)) {
							supportHuawei = true;
						}

						// On either supported device, the install goes to
						// SamsungPushInstallService with the object under the "data" extra.
						// Otherwise the user only sees a notification.
						if (supportSamsungsafe || supportHuawei) {
							Intent intent = new Intent();
							intent.setClass(context,
									SamsungPushInstallService.class);
							intent.putExtra("data", appInstall);
							context.startService(intent);
						} else {
							PushBiz.showNotification(appInstall, context);
						}
					}
				} else if (typeString.equals("im_notify")) {
					// IM
					ArkPushLogUtil.getInstance().getLogger().d("received: IM");
					// Note the argument order content, context, pushid, which differs from
					// PushBiz.fhIM above.
					PushBiz.imPushBiz(split[0], context, pushid);
				} else if (typeString.equals("ark_event")) {
					// REMIND
					ArkPushLogUtil.getInstance().getLogger()
							.d("received: REMIND");
					MainService.refreshMessages(context, "103");
					// A null parse result skips the notification entirely. Otherwise the pushid
					// and the EVENT type are attached before display.
					Notify notify = Notify.parse(split[0]);
					if (notify != null) {
						notify.setPushid(pushid);
						notify.setNotifyType(Notify.NOTIFY_TYPE.EVENT);
						PushBiz.showNotification(notify, context);
					}
				} else if (typeString.equals("ark_affiche")) {
					// NOTICE
					ArkPushLogUtil.getInstance().getLogger()
							.d("received: NOTICE");
					MainService.refreshMessages(context, "104");
					// Starts from the default notice resource. A successful parse replaces it with
					// optString("title"), which gives "" when the key is absent, so valid JSON
					// without a title shows an empty title. Invalid JSON keeps the default.
					String title = context.getResources().getString(
							com.gzgas.mobileark.R.string.push_has_new_notice);
					try {
						JSONObject json = new JSONObject(split[0]);
						title = json.optString("title");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The title head is always the fixed notice resource, whatever the content
					// says.
					Notify notify = new Notify();
					notify.setTitle(title);
					notify.setTitleHead(context.getResources().getString(
							com.gzgas.mobileark.R.string.push_has_new_notice_content));
					notify.setNotifyType(Notify.NOTIFY_TYPE.NOTICE);
					PushBiz.showNotification(notify, context);
				} else if (typeString.equals("ark_cms")) {
					// CHANNEL
					ArkPushLogUtil.getInstance().getLogger()
							.d("received: CHANNEL");
					MainService.refreshMessages(context, "101");
					// If the content is not valid JSON, both parses fail and the notification is
					// still shown, with no title, head or channel id.
					Notify notify = new Notify();
					try {
						JSONObject json = new JSONObject(split[0]);
						notify.setTitle(json.optString("title"));
						notify.setTitleHead(json.optString("titlehead"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						JSONObject json = new JSONObject(split[0]);
						notify.setArg1(json.optString("channelid"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					notify.setNotifyType(Notify.NOTIFY_TYPE.CHANNEL);
					PushBiz.showNotification(notify, context);
				} else if (typeString.equals("ark_suggestions")) {
					// SUGGESTION
					ArkPushLogUtil.getInstance().getLogger()
							.d("received: SUGGESTION");
					// Ignores the content and pushid and uses only fixed resource strings.
					Notify notify = new Notify();
					notify.setTitleHead(context.getResources().getString(
							com.gzgas.mobileark.R.string.push_has_new_suggenstion));
					notify.setTitle(context.getResources().getString(
							com.gzgas.mobileark.R.string.push_has_new_suggenstion_content));
					notify.setNotifyType(Notify.NOTIFY_TYPE.SUGGESTION);
					PushBiz.showNotification(notify, context);
				} else if (typeString.equals("ark_circle")) {
					// CIRCLE
					ArkPushLogUtil.getInstance().getLogger()
							.d("received: CIRCLE");
					// Same JSON handling as the channel branch but with no channel id, so invalid
					// JSON still shows an empty notification.
					Notify notify = new Notify();
					try {
						JSONObject json = new JSONObject(split[0]);
						notify.setTitle(json.optString("title"));
						notify.setTitleHead(json.optString("titlehead"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					notify.setNotifyType(Notify.NOTIFY_TYPE.QUANZI);
					PushBiz.showNotification(notify, context);
				} else if (typeString.equals("sprite")) {
					// SPRITE
					ArkPushLogUtil.getInstance().getLogger()
							.d("received: SPRITE");
					// Builds a wrapper object with type, app, titlehead, title and content, and
					// passes it as arg1 text. Inside content, the "param" array of "key=value"
					// strings is replaced by an object.
					Notify notify = new Notify();
					JSONObject json = new JSONObject();
					try {
						json.put("type", typeString);
						JSONObject contentJson = new JSONObject(split[0]);
						json.put("app", contentJson.optString("app"));
						json.put("titlehead", contentJson.optString("titlehead"));
						json.put("title", contentJson.optString("title"));
						notify.setTitle(json.optString("title"));
						notify.setTitleHead(json.optString("titlehead"));
						// JSONObject.get throws when "param" is absent. The empty catch then
						// leaves the wrapper with only the fields put so far and no "content", and
						// the notification is still shown.
						Object jsonobj = contentJson.get("param");
						JSONArray ja;
						if (jsonobj == null || !(jsonobj instanceof JSONArray))
						{
							ja = new JSONArray();
							ArkPushLogUtil.getInstance().getLogger()
									.d("spritepush消息 param节点不是数组!");
						} else {
							ja = (JSONArray) jsonobj;
						}
						// "key=value" entries become fields of one object
						JSONObject paramJson = new JSONObject();
						// Each entry splits at its first "=". For example,
						// ["a=1","b=x=y","=z","c"] becomes {"a":"1","b":"x=y"}. "=z" has index 0
						// and "c" has index -1, so both are skipped. A repeated key keeps its last
						// value.
						for (int i = 0; i < ja.length(); i++) {
							String param = ja.get(i).toString();
							int index = param.indexOf("=");
							if (index > 0) {
								String key = param.substring(0, index);
								String value = param.substring(index + 1);
								paramJson.put(key, value);
							}
						}
						contentJson.put("param", paramJson);
						json.put("content", contentJson);
					} catch (JSONException e) {
					}
					// Set even after a JSONException, so arg1 always holds whatever the wrapper
					// reached.
					notify.setArg1(json.toString());
					notify.setNotifyType(Notify.NOTIFY_TYPE.SPRITE);
					PushBiz.showNotification(notify, context);
				} else {
					// EXMOBI
					ArkPushLogUtil.getInstance().getLogger()
							.d("received: EXMOBI");
					// The constructor takes the parts in reverse order: type, pushid, content.
					ExmobiPush exmobiPush = new ExmobiPush(split[2], split[1],
							split[0]);
					PushBiz.showNotification(exmobiPush, context);
				}
			}
		}
	}

	/**
	 * Only the from values "XIOAMICLICK" and "HUWWEICLICK" are handled. Any other click does
	 * nothing beyond the superclass call.
	 */
	@Override
	public void onNotificationMessageClicked(Context context,
			PushMessage message) {
		super.onNotificationMessageClicked(context, message);
		if ("XIOAMICLICK".equals(message.getFrom())) {
			onNotificationMessageXiaoMiClicked(context, message.getMessageinfo());
		} else if ("HUWWEICLICK".equals(message.getFrom())) {
			onNotificationMessageHuaWeiClicked(context, message.getMessageinfo());
		}
	}

	/**
	 * Adds nothing beyond the superclass behaviour.
	 */
	@Override
	public void onNotificationMessageArrived(Context context, PushMessage message) {
		super.onNotificationMessageArrived(context, message);
	}

	/**
	 * Expects a JSON array whose elements are objects, for example
	 * [{"type":"ark_cms"},{"channelid":"7"}]. Any parse or cast failure, including a non-object
	 * element, is caught at the end and only logged.
	 */
	public void onNotificationMessageHuaWeiClicked(Context context, String miPushMessage) {
		String content = "收到通知附加消息： " + miPushMessage;
		Log.d("HW  onEvent---" + content);
		try {
			JSONArray jdarray = new JSONArray(miPushMessage);
			String typeString = null;
			// Scans every element, so if several carry "type" the last one wins.
			for (int i = 0; i < jdarray.length(); i++) {
				JSONObject obj = (JSONObject) jdarray.get(i);
				if (obj.has("type")) {
					typeString = obj.getString("type");
				}
			}
			// A payload without any "type" key is logged as an error and ignored.
			if (typeString == null) {
				ArkPushLogUtil.getInstance().getLogger().e("hw push type string null");
				return;
			}
			// Used by most branches to open the screen tied to each action field. The MDM branch
			// and the log-only branches leave it unused.
			NotificationMessageClickManager clickMangager = NotificationMessageClickManager.getInstance(context);
			if (typeString.equals("ark_mdm")) {
				// MDM
				ArkPushLogUtil.getInstance().getLogger().d("hw received click: MDM");
				PushBiz.mdmCommand();
			} else if (typeString.equals("ark_notify")) {
				// SYS_MSG
				ArkPushLogUtil.getInstance().getLogger().d("hw received click: SYS_MSG");
				MainService.refreshMessages(context, "102");
				clickMangager.onNotificationMessageClick(clickMangager.notifyAction, null);
			} else if (typeString.equals("im_message")) {
				// FHIM
				ArkPushLogUtil.getInstance().getLogger().d("hw received click: FHIM");
				clickMangager.onNotificationMessageClick(clickMangager.imPushAction, null);
			} else if (typeString.equals("ark_doc")) {
				// DOC
				ArkPushLogUtil.getInstance().getLogger().d("hw received click: DOC");
			} else if (typeString.equals("ark_alarm")) {
				// ALARM
				ArkPushLogUtil.getInstance().getLogger().d("hw received click: ALARM");
			} else if (typeString.equals("ark_appinstall")) {
				// APP_INSTALL
				ArkPushLogUtil.getInstance().getLogger().d("hw received click: APP_INSTALL");
				// Because of the else-if chain, each element contributes only its first matching
				// key in this order. For example, {"appid":"1","title":"t"} yields appid only, and
				// title must come from another element.
				String appid = null, apptype = null, appversion = null, title = null, titlehead = null;
				for (int i = 0; i < jdarray.length(); i++) {
					JSONObject obj = (JSONObject) jdarray.get(i);
					if (obj.has("appid")) {
						appid = obj.getString("appid");
					} else if (obj.has("apptype")) {
						apptype = obj.getString("apptype");
					} else if (obj.has("appversion")) {
						appversion = obj.getString("appversion");
					} else if (obj.has("title")) {
						title = obj.getString("title");
					} else if (obj.has("titlehead")) {
						titlehead = obj.getString("titlehead");
					}
				}

				// If StringUtil.areNotEmpty rejects any of the five collected values, the click is
				// logged and dropped.
				if (!StringUtil.areNotEmpty(appid, apptype, appversion, title, titlehead)) {
					ArkPushLogUtil.getInstance().getLogger().e("hw push app install param null");
					return;
				}
				PushAppInstall appInstall = new PushAppInstall(appid, apptype, appversion, title, titlehead, typeString);
				if (appInstall != null) {
					MdmAgent mdm = MAEngineManager.getInstance().getMdmAgent();
					// Only the Samsung check applies on click; the EMUI check used for
					// pass-through messages is not repeated here.
					if (mdm.safeCanUsed(context)) {
						Intent intent = new Intent();
						intent.setClass(context, SamsungPushInstallService.class);
						intent.putExtra("data", appInstall);
						context.startService(intent);
					} else {
						// Without that support, the PushAppInstall travels as a Serializable under
						// "data" to the install notification action.
						Bundle appInstallBundle = new Bundle();
						appInstallBundle.putSerializable("data", appInstall);
						clickMangager.onNotificationMessageClick(clickMangager.appInstallNotifyAction, appInstallBundle);
					}
				}
			} else if (typeString.equals("im_notify")) {
				// IM
				ArkPushLogUtil.getInstance().getLogger().d("hw received click: IM");
			} else if (typeString.equals("ark_event")) {
				// REMIND
				ArkPushLogUtil.getInstance().getLogger().d("hw received click: REMIND");
				MainService.refreshMessages(context, "103");
				clickMangager.onNotificationMessageClick(clickMangager.notifyEventAction, null);
			} else if (typeString.equals("ark_affiche")) {
				// NOTICE
				ArkPushLogUtil.getInstance().getLogger().d("hw received click: NOTICE");
				MainService.refreshMessages(context, "104");
				clickMangager.onNotificationMessageClick(clickMangager.noticeAction, null);
			} else if (typeString.equals("ark_cms")) {
				// CHANNEL
				ArkPushLogUtil.getInstance().getLogger().d("hw received click: CHANNEL");
				MainService.refreshMessages(context, "101");
				// The whole array is handed over so the channel details can be read from whichever
				// element holds them.
				clickMangager.onNotificationMessageClick(clickMangager.channelAction, NotificationMessageClickManager.channelBundle(jdarray));
			} else if (typeString.equals("ark_suggestions")) {
				// SUGGESTION
				ArkPushLogUtil.getInstance().getLogger().d("hw received click: SUGGESTION");
				clickMangager.onNotificationMessageClick(clickMangager.suggestionAction, null);
			} else if (typeString.equals("ark_circle")) {
				// CIRCLE
				ArkPushLogUtil.getInstance().getLogger().d("hw received click: CIRCLE");
				clickMangager.onNotificationMessageClick(clickMangager.circlePushAction, null);
			} else if (typeString.equals("sprite")) {
				// SPRITE
				ArkPushLogUtil.getInstance().getLogger().d("hw received click: SPRITE");
			} else {
				// EXMOBI
				ArkPushLogUtil.getInstance().getLogger().d("hw received click: EXMOBI");
			}
		} catch (Exception e) {
			// Every failure ends here, so a bad payload never escapes the click callback.
			ArkPushLogUtil.getInstance().getLogger().e(e);
		}
	}

	/**
	 * The Xiaomi payload is one flat JSON object rather than an array. The type keys match the
	 * Huawei handler, except that "sprite" has no branch and falls to the final log-only else.
	 */
	public void onNotificationMessageXiaoMiClicked(Context context, String miPushMessage) {
		if (miPushMessage == null) {
			ArkPushLogUtil.getInstance().getLogger().e("xm push message is null");
			return;
		}
		try {
			JSONObject jdarray = null;
			jdarray = new JSONObject(miPushMessage);
			ArkPushLogUtil.getInstance().getLogger().d("xm push message = " + jdarray);
			// getString throws JSONException when "type" is absent, which the catch below logs.
			String typeString = jdarray.getString("type");
			if (typeString == null) {
				ArkPushLogUtil.getInstance().getLogger().e("xm push type string null");
				return;
			}
			NotificationMessageClickManager clickMangager = NotificationMessageClickManager.getInstance(context);
			if (typeString.equals("ark_mdm")) {
				// MDM
				ArkPushLogUtil.getInstance().getLogger().d("xm received click: MDM");
				PushBiz.mdmCommand();
			} else if (typeString.equals("ark_notify")) {
				// SYS_MSG
				ArkPushLogUtil.getInstance().getLogger().d("xm received click: SYS_MSG");
				MainService.refreshMessages(context, "102");
				clickMangager.onNotificationMessageClick(clickMangager.notifyAction, null);
			} else if (typeString.equals("im_message")) {
				// FHIM
				ArkPushLogUtil.getInstance().getLogger().d("xm received click: FHIM");
				clickMangager.onNotificationMessageClick(clickMangager.imPushAction, null);
			} else if (typeString.equals("ark_doc")) {
				// DOC
				ArkPushLogUtil.getInstance().getLogger().d("xm received click: DOC");
			} else if (typeString.equals("ark_alarm")) {
				// ALARM
				ArkPushLogUtil.getInstance().getLogger().d("xm received click: ALARM");
			} else if (typeString.equals("ark_appinstall")) {
				// APP_INSTALL
				ArkPushLogUtil.getInstance().getLogger().d("xm received click: APP_INSTALL");
				// Each getString throws if its key is missing, aborting the click through the
				// catch. Unlike the Huawei path, empty strings are accepted.
				PushAppInstall appInstall = new PushAppInstall(jdarray.getString("appid"), jdarray.getString("apptype"),
						jdarray.getString("appversion"), jdarray.getString("title"), jdarray.getString("titlehead"),
						typeString);
				if (appInstall != null) {
					MdmAgent mdm = MAEngineManager.getInstance().getMdmAgent();
					boolean supportSamsungsafe = mdm.safeCanUsed(context);
					if (supportSamsungsafe) {
						Intent intent = new Intent();
						intent.setClass(context, SamsungPushInstallService.class);
						intent.putExtra("data", appInstall);
						context.startService(intent);
					} else {
						Bundle appInstallBundle = new Bundle();
						appInstallBundle.putSerializable("data", appInstall);
						clickMangager.onNotificationMessageClick(clickMangager.appInstallNotifyAction, appInstallBundle);
					}
				}
			} else if (typeString.equals("im_notify")) {
				// IM
				ArkPushLogUtil.getInstance().getLogger().d("xm received click: IM");
			} else if (typeString.equals("ark_event")) {
				// REMIND
				ArkPushLogUtil.getInstance().getLogger().d("xm received click: REMIND");
				MainService.refreshMessages(context, "103");
				clickMangager.onNotificationMessageClick(clickMangager.notifyEventAction, null);
			} else if (typeString.equals("ark_affiche")) {
				// NOTICE
				ArkPushLogUtil.getInstance().getLogger().d("xm received click: NOTICE");
				MainService.refreshMessages(context, "104");
				clickMangager.onNotificationMessageClick(clickMangager.noticeAction, null);
			} else if (typeString.equals("ark_cms")) {
				// CHANNEL
				ArkPushLogUtil.getInstance().getLogger().d("xm received click: CHANNEL");
				MainService.refreshMessages(context, "101");
				// Wraps the single object in a one-element array so channelBundle receives the
				// same shape as in the Huawei handler.
				clickMangager.onNotificationMessageClick(clickMangager.channelAction, NotificationMessageClickManager.channelBundle(new JSONArray().put(jdarray)));
			} else if (typeString.equals("ark_suggestions")) {
				// SUGGESTION
				ArkPushLogUtil.getInstance().getLogger().d("xm received click: SUGGESTION");
				clickMangager.onNotificationMessageClick(clickMangager.suggestionAction, null);
			} else if (typeString.equals("ark_circle")) {
				// CIRCLE
				ArkPushLogUtil.getInstance().getLogger().d("hw received click: CIRCLE");
				clickMangager.onNotificationMessageClick(clickMangager.circlePushAction, null);
			} else {
				// EXMOBI
				ArkPushLogUtil.getInstance().getLogger().d("xm received click: EXMOBI");
			}
		} catch (Exception e) {
			// Parse errors and any exception thrown by the actions are only logged here.
			ArkPushLogUtil.getInstance().getLogger().e(e);
		}
	}

}

/*
 * Receives push broadcasts and dispatches them by type. When the action is the running app's
 * package name followed by the SDK push suffix, the "messagecontent" extra is split into body,
 * push id and type. Most types build a Notify and pass it to PushBiz.showNotification. Some first
 * ask MainService to refresh a message count with a type code. Other types hand the raw body to a
 * PushBiz helper, and any unmatched type becomes an ExMobi notification. Every other action is
 * treated as a click on a shown notification.
 */
package com.welmerex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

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

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收推送消息的广播接收器，按推送类型分发处理并显示通知
 */
public class PushBroadcastReceiver extends BroadcastReceiver{
	/**
	 * The public action constants start with a dot, so they form full actions only when appended
	 * to a package name, as SDK_PUSH_MESSAGE is in onReceive.
	 */
	public static final String NOTIFY_MESSAGE = ".com.welmerex.notify.broadcast.flag";
	public static final String NOTIFY_ALARM_MESSAGE = ".com.welmerex.notify.broadcast.flag.alarm";
	public static final String NOTIFY_EVENT_MESSAGE = ".com.welmerex.notify.broadcast.flag.event";
	public static final String CHANNEL_MESSAGE = ".com.welmerex.channel.broadcast.flag";
	public static final String NOTICE_MESSAGE = ".com.welmerex.notice.broadcast.flag";
	public static final String SUGGESTION_MESSAGE = ".com.welmerex.suggestion.broadcast.flag";
	public static final String QUANZI_MESSAGE = ".com.welmerex.quanzi.broadcast.flag";
	public static final String EXMOBIPUSH_MESSAGE = ".com.welmerex.exmobipush.broadcast.flag";
	public static final String APPINSTALL_MESSAGE = ".com.welmerex.appinstall.broadcast.flag";
	public static final String SPRITEPUSH_MESSAGE = ".com.welmerex.spritepush.broadcast.flag";
	public static final String IM_ONLINE_NOTIFYBROCAST = ".im.online.notifybrocast";
	private static final String SDK_PUSH_MESSAGE = ".com.welmerex.sdk.push.message";

	public void onReceive(final Context context, final Intent intent) {
		// The expected action is built from the running package, so the same receiver code works
		// in any host app; for a package "a.b" it is "a.b" followed directly by the suffix.
		String action_message = context.getApplicationInfo().packageName + SDK_PUSH_MESSAGE;
		if (action_message.equals(intent.getAction())) {
			String message = intent.getStringExtra("messagecontent");
			// A missing or empty content extra makes the broadcast do nothing.
			if (StringUtils.isNotEmpty(message)) {
				// 消息格式：内容##pushid##类型
				String[] args = message.split("##");
				// Exactly three parts are required. For example, "{...}##42##ark_notify" gives
				// args {body, "42", "ark_notify"}. A body that itself contains "##" gives more
				// parts and is dropped. String.split also removes trailing empty parts, so
				// "body##42##" yields two parts and is dropped too.
				if (args.length == 3) {
					String typeString = args[2];
					String pushid = args[1];

					// Type matching is exact and case-sensitive, and any type not listed here
					// falls through to the ExMobi branch at the end.
					if (typeString.equals("ark_mdm")) {// 管控指令
						ArkPushLogUtil.getInstance().getLogger().d("received: MDM");
						// The MDM command uses neither the body nor the push id.
						PushBiz.mdmCommand();

					} else if (typeString.equals("ark_notify")) {// 系统消息
						ArkPushLogUtil.getInstance().getLogger().d("received: SYS_MSG");
						MainService.refreshMessages(context,"102"); // 刷新消息的数量

						Notify notify = Notify.parse(args[0]);
						PushBiz.showNotification(notify, context);
					} else if (typeString.equals("im_message")) {// IM飞信
						ArkPushLogUtil.getInstance().getLogger().d("received: FHIM");
						PushBiz.fhIM(context, args[0], pushid);
					} else if (typeString.equals("ark_doc")) {// 电子商务
						ArkPushLogUtil.getInstance().getLogger().d("received: DOC");

					} else if (typeString.equals("ark_alarm")) {// 报警消息
						ArkPushLogUtil.getInstance().getLogger().d("received: ALARM");
						String appName = context.getString(R.string.app_name);
						PushBiz.doAlarm(context, args[0],appName, pushid);
					} else if (typeString.equals("ark_appinstall")) {// 应用安装
						ArkPushLogUtil.getInstance().getLogger().d("received: APP_INSTALL");
						PushAppInstall appInstall = PushAppInstall.parse(args[0]);
						if (appInstall != null) {
							appInstall.setType("appinstall");
							MdmAgent mdmAgent = MAEngineManager.getInstance().getMdmAgent();
							// The push id is not passed on in this branch. A device where the
							// Samsung safe API can be used, or a managed EMUI device, gets the
							// install through SamsungPushInstallService; any other device only
							// gets a notification for the user to act on.
							boolean issamsung = mdmAgent.safeCanUsed(context);
							boolean ishuawei = false;
							if (mdmAgent.isDeviceManaged(context) && mdmAgent.isEMUI(context)) {
								ishuawei = true;
							}

							if (issamsung || ishuawei) {
								// The incoming intent is reused, so its original extras, including
								// "messagecontent", reach the service along with the parsed
								// install info under "data".
								intent.setClass(context, SamsungPushInstallService.class);
								intent.putExtra("data", appInstall);
								context.startService(intent);
							} else {
								PushBiz.showNotification(appInstall, context);
							}
						}
					} else if (typeString.equals("im_notify")) {// IM消息
						ArkPushLogUtil.getInstance().getLogger().d("received: IM");
						PushBiz.imPushBiz(args[0], context, pushid);
					}else if(typeString.equals("ark_event")) {
						ArkPushLogUtil.getInstance().getLogger().d("received: REMIND");
						MainService.refreshMessages(context,"103"); // 刷新消息的数量
						Notify notify = Notify.parse(args[0]);

						// This is the only branch that stamps the push id onto a parsed Notify.
						if (notify != null) {
							notify.setPushid(pushid);
							notify.setNotifyType(Notify.NOTIFY_TYPE.EVENT);
							PushBiz.showNotification(notify, context);
						}
					}else if (typeString.equals("ark_affiche")) {// 公告
						ArkPushLogUtil.getInstance().getLogger().d("received: NOTICE");
						MainService.refreshMessages(context,"104"); // 刷新消息的数量
						// The resource text is kept as the title only if the body is not valid
						// JSON; a JSON body without "title" yields an empty title from optString.
						String title = context.getResources().getString(com.gzgas.mobileark.R.string.push_has_new_notice);
						try {
							JSONObject jo = new JSONObject(args[0]);
							title = jo.optString("title");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Notify notify = new Notify();
						notify.setTitle(title);
						notify.setTitleHead(context.getResources().getString(com.gzgas.mobileark.R.string.push_has_new_notice_content));
						notify.setNotifyType(Notify.NOTIFY_TYPE.NOTICE);
						PushBiz.showNotification(notify, context);

					} else if (typeString.equals("ark_cms")) {// 大众信息
						ArkPushLogUtil.getInstance().getLogger().d("received: CHANNEL");
						MainService.refreshMessages(context,"101"); // 刷新消息的数量

						// 大众信息只提示消息，不处理
						Notify notify = new Notify();
						// If the body is not JSON, the notification is still shown with title,
						// head and channel id left unset.
						try {
							JSONObject jo = new JSONObject(args[0]);
							notify.setTitle(jo.optString("title"));
							notify.setTitleHead(jo.optString("titlehead"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							JSONObject jo = new JSONObject(args[0]);
							notify.setArg1(jo.optString("channelid"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						notify.setNotifyType(Notify.NOTIFY_TYPE.CHANNEL);
						PushBiz.showNotification(notify, context);
					} else if (typeString.equals("ark_suggestions")) {// 表示建议反馈的推送type
						ArkPushLogUtil.getInstance().getLogger().d("received: SUGGESTION");
						// The body is ignored; both lines of text come from string resources.
						Notify notify = new Notify();
						notify.setTitleHead(context.getResources().getString(com.gzgas.mobileark.R.string.push_has_new_suggenstion));
						notify.setTitle(
								context.getResources().getString(com.gzgas.mobileark.R.string.push_has_new_suggenstion_content));
						notify.setNotifyType(Notify.NOTIFY_TYPE.SUGGESTION);
						// 建议反馈，只显示通知，不处理
						PushBiz.showNotification(notify, context);
					} else if (typeString.equals("ark_circle")) {// 圈子
						ArkPushLogUtil.getInstance().getLogger().d("received: CIRCLE");
						// 圈子不刷新消息数量，只提示消息
						Notify notify = new Notify();
						try {
							JSONObject jo = new JSONObject(args[0]);
							notify.setTitle(jo.optString("title"));
							notify.setTitleHead(jo.optString("titlehead"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						notify.setNotifyType(Notify.NOTIFY_TYPE.QUANZI);
						PushBiz.showNotification(notify, context);
					} else if (typeString.equals("sprite")) { //精灵
						ArkPushLogUtil.getInstance().getLogger().d("received: SPRITE");
						Notify notify = new Notify();
						// arg1 ends up holding a wrapper {type, app, titlehead, title, content},
						// where content is the original body with its "param" array turned into an
						// object.
						JSONObject json = new JSONObject();
						try {
							json.put("type", typeString);
							JSONObject content = new JSONObject(args[0]);
							json.put("app", content.optString("app"));
							json.put("titlehead", content.optString("titlehead"));
							json.put("title", content.optString("title"));
							notify.setTitle(json.optString("title"));
							notify.setTitleHead(json.optString("titlehead"));

							// content.get throws when "param" is absent. Control then jumps to the
							// catch, and json keeps only the fields already put, with no
							// "content".
							Object param = content.get("param");
							JSONArray jsonArray = null;
							if (null != param && param instanceof JSONArray) {
								jsonArray = (JSONArray) param;
							} else {
								jsonArray = new JSONArray();
								ArkPushLogUtil.getInstance().getLogger().d("spritepush消息 param节点不是数组!");
							}
							//把json数组转换成json对象
							JSONObject jmessage = new JSONObject();
							for (int i = 0; i < jsonArray.length(); i++) {
								String keyAndValue = jsonArray.get(i).toString();
								// Each entry is split at its first '='. For example, "a=b=c" gives
								// key "a" with value "b=c". Entries with no '=' or starting with
								// '=' (index 0) are skipped, and a repeated key keeps its last
								// value.
								int index = keyAndValue.indexOf("=");
								if (index > 0) {
									String key = keyAndValue.substring(0, index);
									String value = keyAndValue.substring(index + 1);
									jmessage.put(key, value);
								}
							}
							// The array under "param" is replaced in place by the key/value object
							// before content is nested into json.
							content.put("param", jmessage);
							json.put("content", content);
						} catch (JSONException e) {
						}
						// This runs whether or not parsing succeeded, so arg1 holds whatever json
						// had at that point.
						notify.setArg1(json.toString());
						notify.setNotifyType(Notify.NOTIFY_TYPE.SPRITE);
						PushBiz.showNotification(notify, context);
					}
					else{// 其他类型按ExMobi推送显示通知
						ArkPushLogUtil.getInstance().getLogger().d("received: EXMOBI");
						// The constructor receives the type, push id and body, in that order.
						ExmobiPush exmobi = new ExmobiPush(args[2], args[1], args[0]);

						PushBiz.showNotification(exmobi, context);
					}
				}
			}
		}
		else{	// 通知消息点击事件
			// Every action other than the SDK push action lands here. getExtras returns null when
			// the intent carries no extras.
			NotificationMessageClickManager.getInstance(context).onNotificationMessageClick(intent.getAction(),intent.getExtras());
		}
	}
}

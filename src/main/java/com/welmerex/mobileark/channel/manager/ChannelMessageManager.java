/*
 * Turns incoming IM messages into channel content. onNewMessage decodes a Base64 header in each
 * message's userdata to get a channel code and a type, and ignores channels that ChannelDB does
 * not hold. Text ("1") and image ("2") items are gathered and, after the loop, stored in ChannelDB
 * in one batch, followed by task "200" and an ADD broadcast. Type "3" fetches its content over
 * HTTP and stores and broadcasts it in the reply callback, the image download callback sends its
 * own REFRESH broadcast, and type "0" only triggers a message refresh. doAlarm throttles
 * notifications through a lastAlarmTime shared by all calls.
 */
package com.welmerex.mobileark.channel.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welmerex.Logger.ChannelLogUtil;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.channel.db.ChannelDB;
import com.welmerex.mobileark.channel.http.GetContentByIdEvent;
import com.welmerex.mobileark.channel.http.GetContentByIdRsp;
import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.channel.object.ContentInfo;
import com.welmerex.mobileark.channel.ui.ContentListActivity;
import com.welmerex.mobileark.crpto.util.MD5Util;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.pad.fragment.message.ContentPadFragment;
import com.welmerex.mobileark.service.MainService;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.IMUtil;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ChannelMessageManager {
	private static ChannelMessageManager mInstance;
	private Context mContext;
	public static final String CHANNEL_ON_NEW_IM_MESSAGE_ACTION = "";

	public enum ChannelNewMessageAction {
		ADD, REFRESH
	}

	private ChannelMessageManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Only the context from the first call is kept; contexts passed on later calls are ignored.
	 */
	public static ChannelMessageManager getInstance(Context cx) {
		if (mInstance == null) {
			synchronized (ChannelMessageManager.class) {
				if (mInstance == null) {
					mInstance = new ChannelMessageManager(cx);
				}
			}
		}
		return mInstance;
	}

	public void onNewMessage(List<YuntxBaseMsg> yuntxBaseMsgList) {
		ArrayList<CMSChannelInfo> infos = new ArrayList<CMSChannelInfo>();
		ArrayList<ContentInfo> contentInfos = new ArrayList<ContentInfo>();
		// An exception while handling one message is caught inside the loop, so the rest of the
		// batch still runs.
		for (YuntxBaseMsg msg : yuntxBaseMsgList) {
			ChannelLogUtil.getInstance().getLogger().d("get message from im, Sender: " + msg.getSendername());
			try {
				JSONObject info = new JSONObject(msg.getUserdata());
				String channel = info.getJSONObject("sysnotice").getString("channel");
				// The decoded header must look like "channelCode:abc,msgtype:1", which gives the
				// parts "channelCode:abc" and "msgtype:1", so channelCode "abc" and type "1".
				String channelinfo = Utils.base64Decode(channel);
				String[] infos1 = channelinfo.split(",");

				// Exactly one comma is allowed; a value that contains a comma makes the message be
				// skipped.
				if (infos1.length != 2)
					continue;
				String channelCode = null;
				String type = null;

				String[] info1 = infos1[0].split(":");
				String[] info2 = infos1[1].split(":");
				// The second part's length is not checked here. A "msgtype" with no colon throws
				// on info2[1], and the outer catch logs it and drops the message.
				if (info1.length == 2 && info1[0].equals("channelCode") && info2[0].equals("msgtype")) {
					channelCode = info1[1];
					type = info2[1];
				}

				// A malformed header skips only this message, and later messages in the batch are
				// still processed.
				if (channelCode == null || type == null)
					continue;

				ChannelDB channelDH = ChannelDB.getInstance();
				// Messages for channels not stored locally are dropped without a log.
				if (channelDH.hasChannel(channelCode)) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒SSS", Locale.getDefault());

					if ("1".equals(type)) {
						CMSChannelInfo info_ = new CMSChannelInfo();
						ContentInfo contentInfo = new ContentInfo();
						// The message timestamp doubles as the content id, so two messages with
						// the same timestamp share an id.
						contentInfo.mId = "" + msg.getTimestamp();
						contentInfo.type = "1";
						contentInfo.mPublishTime = dateFormat.format(new Date(msg.getTimestamp()));
						// For text messages the body itself is Base64 and is stored decoded as the
						// summary.
						contentInfo.mSummary = Utils.base64Decode(msg.getText());
						contentInfo.channelCode = channelCode;
						info_.mContentInfos.add(contentInfo);
						contentInfos.add(contentInfo);
						infos.add(info_);
						doAlarm(channelCode);
					}
					if ("2".equals(type)) {
						final String rootPath = AppConstant.getChannelPicTempRootPath(mContext);
						// Both the thumbnail and the full-image paths must resolve under the temp
						// root. For example, a file name "../x.png" resolves outside the root, and
						// the message is skipped.
						if (!isInsideFolder(rootPath, rootPath + "small_" + msg.getFilename())
								|| !isInsideFolder(rootPath, rootPath + msg.getFilename())) {
							ChannelLogUtil.getInstance().getLogger().d("invalid image file name: " + msg.getFilename());
							continue;
						}

						CMSChannelInfo info_ = new CMSChannelInfo();
						final ContentInfo contentInfo = new ContentInfo();
						contentInfo.channelCode = channelCode;
						contentInfo.type = "2";
						contentInfo.mId = "" + msg.getTimestamp();
						contentInfo.mPublishTime = dateFormat.format(new Date(msg.getTimestamp()));
						// For images mSummary holds the local thumbnail path and mOriginalUrl the
						// full-image path, not text or a URL.
						contentInfo.mSummary = rootPath + "small_" + msg.getFilename();
						contentInfo.mOriginalUrl = rootPath + msg.getFilename();
						contentInfo.mExtra.put("content", msg.getRemotepath()).put("messageid", msg.getMessageid()).put("sessionid", msg.getSessionid());
						//单条发布文本图片的
						FhimUtils.downloadImage(true, msg.getRemotepath(), msg.getMessageid(), msg.getSessionid(), rootPath, new FhimUtils.DownLoadImageListener() {
							@Override
							public void onFinished(int result, String err) {
								File file = new File(contentInfo.mSummary);
								// The thumbnail is renamed to the MD5 of its path string, not of
								// its bytes, keeping the file in the same root.
								file.renameTo(new File(rootPath + MD5Util.createDigestStr(contentInfo.mSummary.getBytes())));
								sendChannelNewMessageBroadcast(ChannelNewMessageAction.REFRESH, contentInfo.mId, null);
							}
						});
						info_.mContentInfos.add(contentInfo);
						contentInfos.add(contentInfo);
						infos.add(info_);
						doAlarm(channelCode);
					}
					if ("3".equals(type)) {
						// The message text is passed to the request. The item does not join the
						// batch; it is stored and broadcast only when the HTTP reply succeeds.
						GetContentByIdEvent req = new GetContentByIdEvent(mContext, msg.getText());
						final GetContentByIdRsp rsp = new GetContentByIdRsp(channelCode);
						try {
							LightHttpClient mHttpClient = new LightHttpClient();
							mHttpClient.sendHttpMsg(req, rsp, new LightHttpClient.HttpClientListener() {
								@Override
								public void onReceiveRsp(boolean isEncoded) {
									if (rsp.isOK()) {
										ChannelDB.getInstance().updateContent(rsp.contentList);
										ChannelDB.getInstance().updateLatestContent(rsp.list, true);
										sendChannelNewMessageBroadcast(ChannelNewMessageAction.ADD, null, rsp.list);
									} else {
										ChannelLogUtil.getInstance().getLogger().d(rsp.getResultmessage());
									}
								}
							});
						} catch (Exception e) {
							ChannelLogUtil.getInstance().getLogger().e(e);
						}
						// The alarm fires as soon as the request is sent, without waiting for the
						// reply.
						doAlarm(channelCode);
					}
					if ("0".equals(type)) {
						// Type "0" carries no content and raises no alarm; it only asks the
						// service to refresh.
						MainService.refreshMessages(mContext, "101");
					}
				}
			} catch (Exception e) {
				ChannelLogUtil.getInstance().getLogger().e(e);
			}
		}
		// The batch is written only when a text or image item was collected. Type "3" and "0"
		// messages alone never reach this block.
		if (infos.size() != 0) {
			ChannelDB.getInstance().updateLatestContent(infos, true);
			ChannelDB.getInstance().updateContent(contentInfos);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			MainService.doTask(ActivityManager.getScreenManager().getMainActivity(), "200", bundle);
			sendChannelNewMessageBroadcast(ChannelNewMessageAction.ADD, null, infos);
		}
	}

	/**
	 * The extras contentId and infos are added only when non-empty, so receivers must allow them
	 * to be absent.
	 */
	private void sendChannelNewMessageBroadcast(ChannelNewMessageAction action, String contentId, ArrayList<CMSChannelInfo> infos) {
		Intent intent = new Intent();
		intent.setAction(CHANNEL_ON_NEW_IM_MESSAGE_ACTION);
		intent.putExtra("action", action);
		if(StringUtil.isNotEmpty(contentId)) {
			intent.putExtra("contentId", contentId);
		}
		if(infos != null && infos.size() > 0) {
			intent.putExtra("infos", infos);
		}
		mContext.sendBroadcast(intent);
	}

	/**
	 * Both paths are canonicalized, so "..", "." and links are resolved before the compare.
	 */
	private static boolean isInsideFolder(String base, String path) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String targetPath = new File(path).getCanonicalPath();
		// The trailing separator stops sibling folders from matching, so the base "/a/b" accepts
		// "/a/b/c" but not "/a/bc".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

	/**
	 * Holds the time of the last shown notification, shared across all messages and channels.
	 */
	private long lastAlarmTime = 0;

	private void doAlarm(String channelCode) {
		Activity activity = ActivityManager.getScreenManager().currentActivity();
		//我们暂时认为消息是实时进入会话界面，不需要报警。
		if (activity instanceof ContentListActivity && channelCode.equals(((ContentListActivity) activity).channelCode)) {
			return;
		}
		// On the pad layout the content fragment's static channel code decides the same thing.
		if (ActivityManager.getScreenManager().getMainActivity() instanceof MainPadActivity && channelCode.equals(ContentPadFragment.channelCode)) {
			return;
		}
		long now = new Date().getTime();
		// At most one alert per 10,000 ms. Suppressed calls leave the stamp alone, so calls at 0
		// s, 5 s and 11 s alert at 0 s and 11 s.
		if (now - lastAlarmTime > 10 * 1000) {
			lastAlarmTime = now;
			IMUtil.notifyType(activity);
		}
		return;
	}

}

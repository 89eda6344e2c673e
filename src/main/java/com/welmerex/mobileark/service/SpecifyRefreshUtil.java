/*
 * Rebuilds the conversation-list entries for one kind of message from local databases and pushes
 * them into the IM message store. SpecifyRefresh reads a Bundle, and either takes a ready
 * ArkMessageItem or picks a local reader by type code. It then posts the matching EventBus refresh
 * event and hands every collected item to ImMsgModify.setAllArkMesage in one call. The channel,
 * system-message, remind and notice readers also take a firstLoad flag: when it is true, an entry
 * is built even without unread messages, and null is returned when no latest record exists. The
 * circle reader keeps its last accepted timestamp in SharedPreferences, so repeated or older
 * circle updates are dropped.
 */
package com.welmerex.mobileark.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.welmerex.Logger.MainServiceLogUtil;
import de.greenrobot.event.EventBus;
import com.welmerex.im.imdb.ImMsgModify;
import com.welmerex.im.iminfo.ArkMessageItem;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.im.notify.db.NotifyDb;
import com.welmerex.im.remind.db.RemindDb;
import com.welmerex.mobileark.channel.db.ChannelDB;
import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.channel.object.ContentInfo;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.mobileark.net.obj.PushMessageInfo;
import com.welmerex.mobileark.net.obj.RemindEventInfo;
import com.welmerex.mobileark.service.event.EventRefreshChannel;
import com.welmerex.mobileark.service.event.EventRefreshNotice;
import com.welmerex.mobileark.service.event.EventRefreshRemind;
import com.welmerex.mobileark.service.event.EventRefreshSysMsg;
import com.welmerex.push.db.PushMsgManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * 功能描述 : 指定种类局部刷新统一管理类
 */
public class SpecifyRefreshUtil {

	/**
	 * Type codes read from the Bundle "type" key. The first ArkMessageItem constructor argument
	 * uses its own numbering: 2 for channels, 1 for system messages, 3 for reminds, 4 for notices
	 * and 5 for circle.
	 */
	public static final int TYPE_REFRESH_CHANNEL_LOCAL = 1;
	public static final int TYPE_REFRESH_SYSMSG_LOCAL = 2;
	public static final int TYPE_REFRESH_REMIND_LOCAL = 3;
	public static final int TYPE_REFRESH_NOTICE_LOCAL = 4;
	public static final int TYPE_REFRESH_CIRCLE_LOCAL = 5;
	
	
	/**
	 * A "message" item in the Bundle takes precedence: it is stored as is, the type key is never
	 * read and no refresh event is posted.
	 */
	public static void SpecifyRefresh(Bundle b) {
		ArrayList<ArkMessageItem> items = new ArrayList<ArkMessageItem>();
		// 局部消息优先
		ArkMessageItem nSM = (ArkMessageItem) b
				.getSerializable("message");
		if (null != nSM) {			
		} else {
			// 没有则寻找种类参数
			int type = b.getInt("type", -1);
			// -1 is the default returned when "type" is absent, so a Bundle with neither key stops
			// here without touching the message store.
			if (type == -1) {
				MainServiceLogUtil.getInstance().getLogger()
						.e("D_TASK：TASK 200 " + "bundle params is null");
				return;
			} else {
				// Each branch posts its refresh event even when its reader found nothing, so
				// listeners are notified regardless of data. The circle branch posts no event.
				switch (type) {
				case TYPE_REFRESH_CHANNEL_LOCAL:
					// Called with firstLoad false, so the reader's null return, which only happens
					// on first load, cannot reach addAll on this path.
					items.addAll(SpecifyRefreshUtil
							.getChannelMessageWithLocalData(false, b));
					EventBus.getDefault().post(
							new EventRefreshChannel());
					break;
				case TYPE_REFRESH_SYSMSG_LOCAL:
					nSM = SpecifyRefreshUtil
							.getSysMsgMessageWithLocalData(false);
					EventBus.getDefault().post(
							new EventRefreshSysMsg());
					break;
				case TYPE_REFRESH_REMIND_LOCAL:
					nSM = SpecifyRefreshUtil
							.getRemindMessageWithLocalData(false);
					EventBus.getDefault().post(
							new EventRefreshRemind());
					break;
				case TYPE_REFRESH_NOTICE_LOCAL:
					nSM = SpecifyRefreshUtil.getNoticeMessageWithLocalData(false);
					EventBus.getDefault().post(
							new EventRefreshNotice());
					break;
				case TYPE_REFRESH_CIRCLE_LOCAL:
					nSM = getCircleMessageWithLocalData(b);
					break;
				// An unknown type is only logged and falls through to the empty-items path below,
				// which logs "finished with no data".
				default:
					MainServiceLogUtil.getInstance().getLogger()
							.e("D_TASK：TASK 200 " + "bundle type is illegal");
					break;
				}
			}
		}
		if (null != nSM) {
			items.add(nSM);
		}
		// Items are stored only when at least one was produced, so an empty refresh leaves the
		// existing list entries alone.
		if (items.size() > 0) {
			ImMsgModify.setAllArkMesage(items);
			MainServiceLogUtil.getInstance().getLogger()
					.d("D_TASK：TASK 200 " + "finished");
		} else {
			MainServiceLogUtil.getInstance().getLogger()
					.d("D_TASK：TASK 200 " + "finished with no data");
		}
	}

	/**
	 * Builds type-2 (channel) entries. With no "channelcode" it rescans every channel, otherwise
	 * only the named one. "needupdate" forces the named channel's entry even when it has no unread
	 * count.
	 */
	public static List<ArkMessageItem> getChannelMessageWithLocalData(boolean firstLoad,
			Bundle b) {
		String channelCode = b
				.getString("channelcode", null);
		boolean needUpDate = b.getBoolean("needupdate",
				false);
		ChannelDB channelDB = ChannelDB.getInstance();
		// The unread flag only feeds the final log line and does not change the result.
		boolean hNu = channelDB.hasUnread();
		
		List<ArkMessageItem> channelItems = new ArrayList<ArkMessageItem>();
		List<ContentInfo> contentList = new ArrayList<ContentInfo>();
		if (channelCode == null) {
			// 如果前端没有指定的频道，则都刷新
			List<YuntxNoticeMsg> ynmList = ImMsgModify.getAllChannelList();
			// IM channel sessions whose channel is no longer in ChannelDB get a placeholder entry
			// (count -1, empty title, join false) keyed by session id.
			for (YuntxNoticeMsg ynm : ynmList) {
				if (ChannelDB.getInstance().queryChannelInfo(ynm.getSessionid()) == null) {
					ArkMessageItem nArkMessageItem = new ArkMessageItem(
							2, -1, -1, "", false, true);
					nArkMessageItem.messageId = ynm.getSessionid();
					nArkMessageItem.join = false;
					channelItems.add(nArkMessageItem);
				}
			}
			List<CMSChannelInfo> joinChannelsList = channelDB
					.queryChannel("0");
			// Channels queried with "0" that already have an IM session also get a placeholder
			// entry. Their content comes in below through the single combined joined-content
			// record.
			for (CMSChannelInfo info : joinChannelsList) {
				if (ImMsgModify.isExistNoticeBySessionId(info.channelCode)) {
					ArkMessageItem nArkMessageItem = new ArkMessageItem(
							2, -1, -1, "", false, true);
					nArkMessageItem.messageId = info.channelCode;
					nArkMessageItem.join = false;
					channelItems.add(nArkMessageItem);
				}
			}
			// 订阅号
			List<CMSChannelInfo> unJoinChannelsList = channelDB
					.queryChannel("1");
			// All "0" channels share one aggregated ContentInfo. It is listed on first load, when
			// its count is non-zero, or when the "woshidingyuehao" session already exists.
			ContentInfo joinLatestContentInfo = channelDB.getJoinedLastContent();
			if (firstLoad || joinLatestContentInfo.num != 0
					|| ImMsgModify.isExistNoticeBySessionId("woshidingyuehao")) {
				contentList.add(joinLatestContentInfo);
			}
			for (CMSChannelInfo cInfo : unJoinChannelsList) {
				ContentInfo info = channelDB.queryLatestContent(cInfo.channelCode);
				// A "1" channel is skipped only when all three are true: not first load, zero
				// count and no existing session. Otherwise it is listed with its name and logo
				// copied into mAuthor and mOriginalUrl.
				if (!firstLoad && info.num == 0
						&& !ImMsgModify.isExistNoticeBySessionId(info.channelCode)) {
					continue;
				}
				info.mAuthor = cInfo.channelName;
				info.mOriginalUrl = cInfo.logoUrl;
				contentList.add(info);
			}
		} else {
			// 刷指定的频道
			CMSChannelInfo cInfo = channelDB.queryChannelInfo(channelCode);
			// An unknown channel code gets both a placeholder for that code and the aggregated
			// joined-content record.
			if (cInfo == null) {
				ArkMessageItem nArkMessageItem = new ArkMessageItem(
						2, -1, -1, "", false, true);
				nArkMessageItem.messageId = channelCode;
				nArkMessageItem.join = false;
				channelItems.add(nArkMessageItem);
				contentList.add(channelDB.getJoinedLastContent());
			} else {
				if (cInfo.showType.equals("0")) {
					// 已订阅
					ContentInfo joinLatestContentInfo = channelDB.getJoinedLastContent();
					if (needUpDate || firstLoad || joinLatestContentInfo.num != 0
							|| ImMsgModify.isExistNoticeBySessionId("woshidingyuehao")) {
						contentList.add(joinLatestContentInfo);
					}
				} else {
					// 未订阅
					ContentInfo info = channelDB.queryLatestContent(channelCode);
					if (needUpDate || firstLoad
							|| info.num != 0
							|| ImMsgModify.isExistNoticeBySessionId(info.channelCode)) {
						info.mAuthor = cInfo.channelName;
						info.mOriginalUrl = cInfo.logoUrl;
						contentList.add(info);
					}
				}
			}
		}
		// publish times are on the 24-hour clock, as ChannelMessageManager writes them
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分",
				Locale.getDefault());
		// Each ContentInfo becomes one entry. If the publish time is missing or fails to parse,
		// sortTime stays -1.
		for (ContentInfo contentInfo : contentList) {
			String title = null;
			long sortTime = -1;
			if(contentInfo != null){
				 title = contentInfo.mTitle;
				try {
					if(contentInfo.mPublishTime != null) {
						Date date = sdf.parse(contentInfo.mPublishTime);
						sortTime = date.getTime();
					}
				} catch (Exception e) {
					MainServiceLogUtil.getInstance().getLogger()
							.e(e);
				}
			} else {
				// On first load a null record aborts the whole call with null, discarding entries
				// already collected.
				if(firstLoad){
					MainServiceLogUtil.getInstance().getLogger()
							.d("SR_TASK：TASK GOT_C FIRST NO DATA");
					return null;
				}
			}
			ArkMessageItem item = new ArkMessageItem(
					2, contentInfo.num, sortTime, title, false,
					false);
			item.join = true;
			// A non-empty mAuthor, set above only for "1" channels, turns the entry into a
			// per-channel row keyed by channelCode with the channel name as title and join false.
			// Without it the row stays the combined join=true entry.
			if (StringUtil.isNotEmpty(contentInfo.mAuthor)) {
				item.messageId = contentInfo.channelCode;
				item.headUrl = contentInfo.mOriginalUrl;
				item.title = contentInfo.mAuthor;
				item.join = false;
			}
			channelItems.add(item);
		}
		// On a pad, an empty result is replaced by one zero-count joined entry, so the channel row
		// is still shown.
		if (channelItems.size() == 0) {
			if (ActivityUtil.isPad(Global.getInstance().getContext())) {
				ArkMessageItem item = new ArkMessageItem(
						2, 0, -1, null, false,
						false);
				item.join = true;
				channelItems.add(item);
			}
		}
		MainServiceLogUtil
				.getInstance()
				.getLogger()
				.d("SR_TASK：TASK GOT_C size " + channelItems.size() + " NEW "
						+ (hNu ? 1 : -1));
		return channelItems;
	}

	/**
	 * Builds the type-1 entry from PushMsgManager. It is produced when this is a first load, there
	 * is at least one unread message, or the "woshixitongxiaoxi" session exists; otherwise null is
	 * returned.
	 */
	public static ArkMessageItem getSysMsgMessageWithLocalData(boolean firstLoad) {
		int numS = PushMsgManager.getInstance(
				Global.getInstance().getContext()).getUnReadMsgCount();
		long sortTime = -1;
		ArkMessageItem smsItem = null;
		if (firstLoad //first load data
				|| numS >= 1 
				|| ImMsgModify.isExistNoticeBySessionId("woshixitongxiaoxi")) {
			String title = null;
			PushMessageInfo pmi = PushMsgManager.getInstance(
					Global.getInstance().getContext())
					.getLatestMsg();
			// The latest message supplies the title and, through the "yyyy-MM-dd HH:mm:ss"
			// pattern, the sort time. A parse failure only logs, leaving sortTime at -1.
			if (pmi != null) {
				title = pmi.getTitle();
				SimpleDateFormat sf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					java.util.Date d = sf.parse(pmi.getMessagetime());
					sortTime = d.getTime();
				} catch (Exception e) {
					MainServiceLogUtil.getInstance().getLogger()
							.e(e);
				}
			} else {
				if(firstLoad){
					MainServiceLogUtil.getInstance().getLogger()
							.d("SR_TASK：TASK GOT_S FIRST NO DATA");
					return null;
				}
			}
			// When no latest message exists outside first load, the entry still appears with a
			// null title, and the last argument becomes true.
			smsItem = new ArkMessageItem(1,
					numS, sortTime, title, false, title == null);
		}
		MainServiceLogUtil.getInstance().getLogger()
		.d("SR_TASK：TASK GOT_S " + (smsItem == null ? -1 : 1) + " NEW "
				+ numS);
		return smsItem;
	}

	/**
	 * Builds the type-3 entry. It follows the same three-way condition as the system-message
	 * reader, using RemindDb's unread count and the "woshidaiban" session.
	 */
	public static ArkMessageItem getRemindMessageWithLocalData(boolean firstLoad) {
		RemindDb remindDB = RemindDb.getInstance();
		int numR = remindDB.getUnreadNum();
		long sortTime = -1;
		ArkMessageItem remindItem = null;
		if (firstLoad //first load data
				|| numR >= 1 
				|| ImMsgModify.isExistNoticeBySessionId("woshidaiban")) {
			ArrayList<RemindEventInfo> remindList = remindDB.queryAllRemind();
			String title = null;
			// Element 0 of queryAllRemind is treated as the newest. Its timeseconds string is used
			// directly as the sort time.
			if (remindList.size() != 0) {
				title = remindList.get(0).title;
				sortTime = Long.valueOf(remindList.get(0).timeseconds);
			} else {
				if(firstLoad){
					MainServiceLogUtil.getInstance().getLogger()
							.d("SR_TASK：TASK GOT_R FIRST NO DATA");
					return null;
				}
			}
			remindItem = new ArkMessageItem(3, numR,
					sortTime, title, false, title == null);
		}
		MainServiceLogUtil.getInstance().getLogger()
		.d("SR_TASK：TASK GOT_R " + (remindItem == null ? -1 : 1) + " NEW "
				+ numR);
		return remindItem;
	}

	/**
	 * Builds the type-4 entry. The unread count is the size of the unread-notice list, so it is 0
	 * when the list is empty.
	 */
	public static ArkMessageItem getNoticeMessageWithLocalData(boolean firstLoad) {
		NotifyDb notifyDb = NotifyDb.getInstance();
		int numN = notifyDb.queryUnreadNotify().size();
		long sortTime = -1;
		ArkMessageItem notifyItem = null;
		if (firstLoad //first load data
				|| numN >=  1
				|| ImMsgModify.isExistNoticeBySessionId("woshigonggao")) {
			String title = null;
			NotifyEventInfo noteItem = notifyDb.getLatestNotice();
			// A notice without a non-empty noticeuuid is handled like a missing notice: null on
			// first load, otherwise an entry with a null title.
			if (noteItem != null
					&& StringUtils.isNotEmpty(noteItem.noticeuuid)) {
				title = noteItem.title;
				SimpleDateFormat sf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					java.util.Date d = sf.parse(noteItem.noticeTime);
					sortTime = Long.valueOf(d.getTime());
				} catch (Exception e) {
					MainServiceLogUtil.getInstance().getLogger()
							.e(e);
				}
			} else {
				if(firstLoad){
					MainServiceLogUtil.getInstance().getLogger()
							.d("SR_TASK：TASK GOT_N FIRST NO DATA");
					return null;
				}
			}
			notifyItem = new ArkMessageItem(4, numN,
					sortTime, title, false, title == null);
		}
		MainServiceLogUtil.getInstance().getLogger()
		.d("SR_TASK：TASK GOT_N " + (notifyItem == null ? -1 : 1) + " NEW "
				+ numN);
		return notifyItem;
	}

	/**
	 * All three Bundle strings must be present. A missing one is logged and returns null, so
	 * SpecifyRefresh stores nothing for the circle type.
	 */
	public static ArkMessageItem getCircleMessageWithLocalData(Bundle bundle) {
		String onlyDots = bundle.getString("onlyDots");
		String time = bundle.getString("time");
		String circleName = bundle.getString("text");
		if(onlyDots != null && time != null && circleName != null){
			// Only the exact string "true" selects the dot-only entry (count 0, sort time -1,
			// fifth argument true). That path skips the timestamp check and does not update the
			// stored value.
			if(onlyDots.equals("true")){
				ArkMessageItem item = new ArkMessageItem(
						5, 0, -1, null, true,
						false);
				return item;
			} else {
				Context context = Global.getInstance().getContext();
				SharedPreferences spf = context.getSharedPreferences("CircleMsgTs", Context.MODE_PRIVATE);
				// 0 is the default when nothing is stored yet, so the first circle update with a
				// positive time is always accepted.
				long allTs = spf.getLong("allTs", 0l);
				// 只有比已记录的时间戳更新的消息才刷新
				if(allTs < Long.valueOf(time)) {
					SharedPreferences.Editor editor = spf.edit();
					editor.putLong("allTs", Long.valueOf(time));
					// commit writes synchronously before the entry is returned, so a following
					// call already compares against the new timestamp.
					editor.commit();
					ArkMessageItem item = new ArkMessageItem(
							5, 1, Long.valueOf(time), circleName, false,
							false);
					return item;
				} else {
					MainServiceLogUtil.getInstance().getLogger()
					.d("D_TASK: getCWL: not refresh");
					return null;
				}
			}
		} else {
			MainServiceLogUtil.getInstance().getLogger()
			.e("D_TASK: getCWL: error null param");
			return null;
		}
	}

}

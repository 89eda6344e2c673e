/*
 * Refreshes message sources from the server and gathers summary ArkMessageItems for them.
 * doRefresh chooses sources from the task code: channels, system messages, reminders, notices and,
 * except on tablets, work-group circle messages. It starts each fetch and registers the fetch's
 * name in a list shared by the callbacks. Each fetch runs on its own thread or through Handler
 * callbacks, stores what the server returns through the matching database helper, builds its item
 * from local data, posts an EventBus event and reports back through RefreshCallback. The callback
 * that empties the list hands all collected items to callUi.
 */
package com.welmerex.mobileark.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welmerex.Logger.MainServiceLogUtil;
import de.greenrobot.event.EventBus;
import com.welmerex.im.imdb.ImMsgModify;
import com.welmerex.im.iminfo.ArkMessageItem;
import com.welmerex.im.notify.db.NotifyDb;
import com.welmerex.mobileark.channel.db.ChannelDB;
import com.welmerex.mobileark.channel.http.GetChannelListEvent;
import com.welmerex.mobileark.channel.http.GetChannelListRsp;
import com.welmerex.mobileark.channel.http.GetContentEvent;
import com.welmerex.mobileark.channel.http.GetContentListRsp;
import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.channel.object.ContentInfo;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.GetEventListEvent;
import com.welmerex.mobileark.net.event.GetMessageListEvent;
import com.welmerex.mobileark.net.event.GetNoticeListEvent;
import com.welmerex.mobileark.net.obj.PushMessageInfo;
import com.welmerex.mobileark.net.rsp.GetMessageListRsp;
import com.welmerex.mobileark.net.rsp.more.GetEventListRsp;
import com.welmerex.mobileark.net.rsp.more.GetNoticeListRsp;
import com.welmerex.mobileark.service.event.EventRefreshChannel;
import com.welmerex.mobileark.service.event.EventRefreshNotice;
import com.welmerex.mobileark.service.event.EventRefreshRemind;
import com.welmerex.mobileark.service.event.EventRefreshSysMsg;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupMessageinfo;
import com.welmerex.mos.workgroup.response.GetWorkGroupMsgListResponse;
import com.welmerex.push.db.PushMsgManager;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageRefreshManager {

	/**
	 * Shared by every fetch started from this instance; MainService creates a new manager for each
	 * refresh.
	 */
	LightHttpClient client = new LightHttpClient();

	/**
	 * Returns an empty result at once when the "mrs" module is not licensed. Otherwise it fetches
	 * and saves the channel list, then fetches content and attaches each content item to every
	 * channel with the same channelCode before saving both. Each path shown ends in a single
	 * onFinish call.
	 */
	private void getChannel(final boolean firstInit,
			final RefreshCallback callback) {
		new Thread() {
			public void run() {
				final ChannelDB db = ChannelDB.getInstance();

				if (MenuUtil.isLicenseModule(Global.getInstance().getContext(),
						"mrs")) { // Channel perm
					GetChannelListEvent req = new GetChannelListEvent();
					final GetChannelListRsp rsp = new GetChannelListRsp();
					client.sendHttpMsg(req, rsp, new LightHttpClient.HttpClientListener() {
						@Override
						public void onReceiveRsp(boolean res) {
							if (rsp.isOK()) {
								final ArrayList<CMSChannelInfo> channelList = rsp
										.getList();
								db.updateChannel(channelList);
								GetContentEvent contentReq = new GetContentEvent();
								final GetContentListRsp contentRsp = new GetContentListRsp();
								client.sendHttpMsg(contentReq, contentRsp,
										new LightHttpClient.HttpClientListener() {
											@Override
											public void onReceiveRsp(
													boolean result) {
												ArrayList<ContentInfo> tmpContentList = contentRsp
														.getList();
												// When the content request fails the channel list is
												// already saved but gets no content attached; the
												// summary below is still built from local data.
												if (result
														&& null != channelList
														&& null != tmpContentList) {
													// Compares every channel with every content item. A
													// content item whose code matches no channel is
													// still saved by updateContent but attached to none.
													for (CMSChannelInfo channelinfo : channelList) {
														for (ContentInfo contentinfo : tmpContentList) {
															if (channelinfo.channelCode
																	.equals(contentinfo.channelCode)) {
																if (channelinfo.mContentInfos == null) {
																	channelinfo.mContentInfos = new ArrayList<ContentInfo>();
																}
																channelinfo.mContentInfos
																		.add(contentinfo);
															}
														}
													}
													db.updateLatestContent(
															channelList, true);
													db.updateContent(tmpContentList);
													MainServiceLogUtil
															.getInstance()
															.getLogger()
															.d("R_TASK: getC: finish");
												} else {
													MainServiceLogUtil
															.getInstance()
															.getLogger()
															.e("R_TASK: getC: "
																	+ contentRsp.getResultcode()
																	+ " "
																	+ contentRsp.getResultmessage());
												}

												// The summary comes from SpecifyRefreshUtil with a
												// fresh empty Bundle, whether or not the content
												// request succeeded.
												List<ArkMessageItem> res = new ArrayList<ArkMessageItem>();
												res.addAll(SpecifyRefreshUtil
														.getChannelMessageWithLocalData(
																firstInit,
																new Bundle()));

												EventBus.getDefault()
														.post(new EventRefreshChannel());
												callback.onFinish(res);
											}
										});
							} else {
								MainServiceLogUtil.getInstance().getLogger()
										.e("R_TASK: getC: " + rsp.getResultcode()
												+ " " + rsp.getResultmessage());
								callback.onFinish(new ArrayList<ArkMessageItem>());
							}
						}
					});
				} else {
					callback.onFinish(new ArrayList<ArkMessageItem>());
				}
			}
		}.start();
	}

	/**
	 * Sends NotifyDb's stored timestamp with each request. While the server reports more pages,
	 * run() is called again on the callback's thread, which builds a new request from the
	 * timestamp as it stands then. Only the last page builds the summary, posts EventRefreshNotice
	 * and calls onFinish.
	 */
	private void getNotice(final boolean firstInit,
			final RefreshCallback callback) {
		new Thread() {
			public void run() {
				GetNoticeListEvent reqNotice = new GetNoticeListEvent();
				reqNotice.setTimeStamp(NotifyDb.getInstance().getTimeStamp());
				final GetNoticeListRsp rspNotice = new GetNoticeListRsp();
				client.sendHttpMsg(reqNotice, rspNotice,
						new LightHttpClient.HttpClientListener() {

							@Override
							public void onReceiveRsp(boolean result) {
								if (rspNotice.isOK()) {
									if (rspNotice.hasMore()) {
										run();
									} else {
										MainServiceLogUtil.getInstance()
												.getLogger()
												.d("R_TASK: getN: finish");

										List<ArkMessageItem> res = new ArrayList<ArkMessageItem>();
										ArkMessageItem msg = SpecifyRefreshUtil
												.getNoticeMessageWithLocalData(firstInit);
										if (msg != null) {
											res.add(msg);
										}

										EventBus.getDefault().post(
												new EventRefreshNotice());
										callback.onFinish(res);
									}
								} else {
									MainServiceLogUtil
											.getInstance()
											.getLogger()
											.e("R_TASK: getN: "
													+ rspNotice.getResultcode()
													+ " "
													+ rspNotice.getResultmessage());
									callback.onFinish(new ArrayList<ArkMessageItem>());
								}
							}
						});
			}
		}.start();
	}

	/**
	 * Unlike the other fetches, a failed request is only logged. The summary is still built from
	 * local data, EventRefreshRemind is still posted and onFinish still receives the item.
	 */
	private void getRemind(final boolean firstInit,
			final RefreshCallback callback) {
		new Thread() {
			public void run() {

				GetEventListEvent req = new GetEventListEvent();
				final GetEventListRsp rsp = new GetEventListRsp();
				client.sendHttpMsg(req, rsp, new LightHttpClient.HttpClientListener() {

					@Override
					public void onReceiveRsp(boolean result) {
						if (!rsp.isOK()) {
							MainServiceLogUtil.getInstance().getLogger()
									.e("R_TASK: getR: " + rsp.getResultcode()
											+ " " + rsp.getResultmessage());
						}

						MainServiceLogUtil.getInstance().getLogger()
								.d("R_TASK: getR: finish");

						List<ArkMessageItem> res = new ArrayList<ArkMessageItem>();
						ArkMessageItem msg = SpecifyRefreshUtil
								.getRemindMessageWithLocalData(firstInit);
						if (msg != null) {
							res.add(msg);
						}
						EventBus.getDefault().post(new EventRefreshRemind());
						callback.onFinish(res);
					}
				});

			}
		}.start();
	}

	/**
	 * Each successful page is added to PushMsgManager before paging continues through run(). Pages
	 * saved before a later failure stay stored, even though onFinish then gets an empty list.
	 */
	private void getSystemMsg(final boolean firstInit,
			final RefreshCallback callback) {
		new Thread() {
			public void run() {
				GetMessageListEvent req = new GetMessageListEvent();
				final GetMessageListRsp rsp = new GetMessageListRsp();
				client.sendHttpMsg(req, rsp, new LightHttpClient.HttpClientListener() {
					@Override
					public void onReceiveRsp(boolean result) {
						if (rsp.isOK()) {
							ArrayList<PushMessageInfo> list = rsp.getList();
							PushMsgManager
									.getInstance(
											Global.getInstance().getContext())
									.addMsgList(list);

							if (rsp.isHasmore()) {
								run();
							} else {
								MainServiceLogUtil.getInstance().getLogger()
										.d("R_TASK: getS: finish");
								List<ArkMessageItem> res = new ArrayList<ArkMessageItem>();
								ArkMessageItem msg = SpecifyRefreshUtil
										.getSysMsgMessageWithLocalData(firstInit);
								if (msg != null) {
									res.add(msg);
								}
								EventBus.getDefault().post(
										new EventRefreshSysMsg());
								callback.onFinish(res);
							}
						} else {
							MainServiceLogUtil.getInstance().getLogger()
									.e("R_TASK: getS: " + rsp.getResultcode()
											+ " " + rsp.getResultmessage());
							callback.onFinish(new ArrayList<ArkMessageItem>());
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Runs on the calling thread rather than a new one. It needs either the "quanzi" page licence
	 * or the "quanzi" module licence; without them onFinish is called at once with an empty list
	 * while doRefresh still holds its lock. The first Handler receives the reply and the second
	 * receives the error.
	 */
	private void getCircleMsg(final RefreshCallback callback) {
		final List<ArkMessageItem> list = new ArrayList<ArkMessageItem>();
		if (MenuUtil.isLicensePage(Global.getInstance().getContext(), "quanzi")
				|| MenuUtil.isLicenseModule(Global.getInstance().getContext(),
						"quanzi")) {
			MainServiceLogUtil.getInstance().getLogger()
					.d("R_TASK: getCM : getCircleMsg ");
			MAWorkGroupManager.geWorkGroupMsgListfornet(new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Only the first entry of the reply feeds the summary: its time and title go
					// into the Bundle read by getCircleMessageWithLocalData, with onlyDots set to
					// "false".
					ArrayList<WorkGroupMessageinfo> workGroupMessageinfoList = (ArrayList<WorkGroupMessageinfo>) ((GetWorkGroupMsgListResponse) msg.obj).mWorkGroupMessageinfo;
					if (workGroupMessageinfoList.size() > 0) {

						MainServiceLogUtil
								.getInstance()
								.getLogger()
								.d("R_TASK: getCM : Title :"
										+ workGroupMessageinfoList.get(0).pushTitle
										+ " ts: "
										+ workGroupMessageinfoList.get(0).occurtime);

						Bundle param = new Bundle();
						param.putString("onlyDots", "false");
						param.putString("time",
								workGroupMessageinfoList.get(0).occurtime);
						param.putString("text",
								workGroupMessageinfoList.get(0).pushTitle);
						ArkMessageItem item = SpecifyRefreshUtil
								.getCircleMessageWithLocalData(param);
						if (item != null) {
							list.add(item);
						}

						callback.onFinish(list);
					} else {
						callback.onFinish(new ArrayList<ArkMessageItem>());
					}
				}

			}, new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					MainServiceLogUtil.getInstance().getLogger()
							.e("R_TASK: getCM : " + msg.obj.toString());
					callback.onFinish(new ArrayList<ArkMessageItem>());
				}
			}, "0", 1, 0L);
		} else {
			callback.onFinish(list);
		}
	}

	/**
	 * Each fetch calls onFinish once. Channels may pass several items and the other sources at
	 * most one; doRefresh relies on that single call to empty its task list.
	 */
	private interface RefreshCallback {
		void onFinish(List<ArkMessageItem> list);
	}

	/**
	 * Task code "100" starts every source and a single-source code starts one. A code that matches
	 * none starts nothing, and callUi is never reached. The task list and result list are local to
	 * each call, so separate refreshes share no state. Example: "100" on a phone registers five
	 * names; each callback removes its own name and adds its items, and whichever finishes fifth
	 * calls callUi with everything collected.
	 */
	public void doRefresh(final boolean firstInit, final String taskCode) {
		MainServiceLogUtil.getInstance().getLogger()
				.d("R_TASK: " + taskCode + " start");
		final List<String> REFRESH_ING_TASKS = new ArrayList<String>();
		final List<ArkMessageItem> res = new ArrayList<ArkMessageItem>();
		// The lock is held while every task is registered, so a callback on another thread blocks
		// until all names are in the list and cannot find it empty too early. getCircleMsg may
		// call back on this same thread, which the reentrant lock allows. Because circle is
		// registered last, the list can only empty there when circle is the only task.
		synchronized (REFRESH_ING_TASKS) {

		if (taskCode.equals(MainService.REFRESH_TASK_ALL_Message)
				|| taskCode.equals(MainService.REFRESH_TASK_CHANNEL)) {
			REFRESH_ING_TASKS.add(MainService.REFRESH_TASK_CHANNEL);
			MainServiceLogUtil.getInstance().getLogger()
					.d("R_TASK: " + taskCode + " added "
							+ MainService.REFRESH_TASK_CHANNEL + " TASK "
							+ REFRESH_ING_TASKS.size() + " remained");
			getChannel(firstInit, new RefreshCallback() {
				@Override
				public void onFinish(List<ArkMessageItem> list) {
					synchronized (REFRESH_ING_TASKS) {

					res.addAll(list);

					REFRESH_ING_TASKS.remove(MainService.REFRESH_TASK_CHANNEL);
					MainServiceLogUtil.getInstance().getLogger()
							.d("R_TASK: " + taskCode + " removed "
									+ MainService.REFRESH_TASK_CHANNEL
									+ " TASK " + REFRESH_ING_TASKS.size()
									+ " remained");
					// Whichever callback empties the list delivers the results, so the order in
					// which fetches finish does not matter.
					if (REFRESH_ING_TASKS.size() == 0) {
						callUi(taskCode, res);
					}
					}
				}
			});
		}

		if (taskCode.equals(MainService.REFRESH_TASK_ALL_Message)
				|| taskCode.equals(MainService.REFRESH_TASK_SYSMSG)) {
			REFRESH_ING_TASKS.add(MainService.REFRESH_TASK_SYSMSG);
			MainServiceLogUtil.getInstance().getLogger()
					.d("R_TASK: " + taskCode + " added "
							+ MainService.REFRESH_TASK_SYSMSG + " TASK "
							+ REFRESH_ING_TASKS.size() + " remained");
			getSystemMsg(firstInit, new RefreshCallback() {

				@Override
				public void onFinish(List<ArkMessageItem> list) {
					synchronized (REFRESH_ING_TASKS) {
					res.addAll(list);

					REFRESH_ING_TASKS.remove(MainService.REFRESH_TASK_SYSMSG);
					MainServiceLogUtil.getInstance().getLogger()
							.d("R_TASK: " + taskCode + " removed "
									+ MainService.REFRESH_TASK_SYSMSG + " TASK "
									+ REFRESH_ING_TASKS.size() + " remained");

					if (REFRESH_ING_TASKS.size() == 0) {
						callUi(taskCode, res);
					}
					}
				}
			});
		}

		if (taskCode.equals(MainService.REFRESH_TASK_ALL_Message)
				|| taskCode.equals(MainService.REFRESH_TASK_REMIND)) {
			REFRESH_ING_TASKS.add(MainService.REFRESH_TASK_REMIND);
			MainServiceLogUtil.getInstance().getLogger()
					.d("R_TASK: " + taskCode + " added "
							+ MainService.REFRESH_TASK_REMIND + " TASK "
							+ REFRESH_ING_TASKS.size() + " remained");
			getRemind(firstInit, new RefreshCallback() {

				@Override
				public void onFinish(List<ArkMessageItem> list) {
					synchronized (REFRESH_ING_TASKS) {
					res.addAll(list);
					REFRESH_ING_TASKS.remove(MainService.REFRESH_TASK_REMIND);
					MainServiceLogUtil.getInstance().getLogger()
							.d("R_TASK: " + taskCode + " removed "
									+ MainService.REFRESH_TASK_REMIND + " TASK "
									+ REFRESH_ING_TASKS.size() + " remained");
					if (REFRESH_ING_TASKS.size() == 0) {
						callUi(taskCode, res);
					}
					}
				}
			});
		}

		if (taskCode.equals(MainService.REFRESH_TASK_ALL_Message)
				|| taskCode.equals(MainService.REFRESH_TASK_NOTICE) ) {
			REFRESH_ING_TASKS.add(MainService.REFRESH_TASK_NOTICE);
			MainServiceLogUtil.getInstance().getLogger()
					.d("R_TASK: " + taskCode + " added "
							+ MainService.REFRESH_TASK_NOTICE + " TASK "
							+ REFRESH_ING_TASKS.size() + " remained");
			getNotice(firstInit, new RefreshCallback() {

				@Override
				public void onFinish(List<ArkMessageItem> list) {
					synchronized (REFRESH_ING_TASKS) {
					res.addAll(list);
					REFRESH_ING_TASKS.remove(MainService.REFRESH_TASK_NOTICE);
					MainServiceLogUtil.getInstance().getLogger()
							.d("R_TASK: " + taskCode + " removed "
									+ MainService.REFRESH_TASK_NOTICE + " TASK "
									+ REFRESH_ING_TASKS.size() + " remained");
					if (REFRESH_ING_TASKS.size() == 0) {
						callUi(taskCode, res);
					}
					}
				}
			});
		}

		// Circle messages are skipped on tablets, so on a pad "100" waits for four tasks and "105"
		// starts none, leaving callUi uncalled.
		if ((taskCode.equals(MainService.REFRESH_TASK_ALL_Message) || taskCode
				.equals(MainService.REFRESH_TASK_CIRCLE))
				&& !ActivityUtil.isPad(Global.getInstance().getContext())) {
			REFRESH_ING_TASKS.add(MainService.REFRESH_TASK_CIRCLE);
			MainServiceLogUtil.getInstance().getLogger()
					.d("R_TASK: " + taskCode + " added "
							+ MainService.REFRESH_TASK_CIRCLE + " TASK "
							+ REFRESH_ING_TASKS.size() + " remained");
			getCircleMsg(new RefreshCallback() {
				@Override
				public void onFinish(List<ArkMessageItem> list) {
					synchronized (REFRESH_ING_TASKS) {
					res.addAll(list);
					REFRESH_ING_TASKS.remove(MainService.REFRESH_TASK_CIRCLE);
					MainServiceLogUtil.getInstance().getLogger()
							.d("R_TASK: " + taskCode + " removed "
									+ MainService.REFRESH_TASK_CIRCLE
									+ " TASK " + REFRESH_ING_TASKS.size()
									+ " remained");
					if (REFRESH_ING_TASKS.size() == 0) {
						callUi(taskCode, res);
					}
					}
				}
			});
		}
		}
	}

	/**
	 * Hands the collected items to ImMsgModify only while the main activity exists; otherwise they
	 * are dropped and only the finish is logged.
	 */
	private void callUi(String taskCode, List<ArkMessageItem> res) {
		if (ActivityManager.getScreenManager().getMainActivity() != null) {
			ImMsgModify.setAllArkMesage(res);
		}
		MainServiceLogUtil.getInstance().getLogger()
				.d("R_TASK: " + taskCode + " finished");
	}
}

/*
 * Builds the list of recent chats for a forward screen and fills in person details that are not
 * yet cached. getChatForwardInfo reads the nearest notices and collects one-to-one session ids
 * missing from ImMessageListAdapter.persondetail. It fetches those through getPersonInfo, from the
 * local contact store or online through MemberHelper, caches them, and then converts every chat
 * into an OrgLinearChildBean. Results reach the caller's Handler as what 1111 with the bean list,
 * or as 1112 with whatever object the lookup sent.
 */
package com.welmerex.mos.contact.enterprise;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.manager.OrgLinearChildBean;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.adapter.im.ImMessageListAdapter;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetOnlineImMemberResponse;
import com.welmerex.util.YuntxImUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactForwardInfoHelper {
	private volatile static ContactForwardInfoHelper mInstance;

	private static Context mContext;

	private ContactForwardInfoHelper() {
	}

	/**
	 * The static context is replaced on every call, even after the instance exists, so later work
	 * uses the last context passed in. The instance itself is created once under double-checked
	 * locking on a volatile field.
	 */
	public static ContactForwardInfoHelper getInstance(Context cx) {
		mContext = cx;
		if (mInstance == null) {
			synchronized (MemberHelper.class) {
				if (mInstance == null) {
					mInstance = new ContactForwardInfoHelper();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 获取最近联系人信息
	 *
	 * @param callback
	 */
	public void getChatForwardInfo(final Handler callback) {
		List<YuntxNoticeMsg> chatList = YuntxMsgManger.getInstance(mContext).searchNearestNotice();
		StringBuilder im_accounts = new StringBuilder("");
		for (YuntxNoticeMsg item : chatList) {
			// Group chats are skipped here; missing ids are joined with a trailing comma, for
			// example "a,b,".
			if (item.getIsgroup() == 0 && !ImMessageListAdapter.persondetail.containsKey(item.getSessionid())) {
				// 没找到并且是个人的，需要获取用户详情
				im_accounts.append(item.getSessionid() + ",");
			}
		}
		//判断详情是否都已经获取， 没获取的话获取详情
		if (TextUtils.isEmpty(im_accounts)) {
			// Nothing is missing, so the list is built from the cache and sent straight to the
			// caller's handler.
			Message backmsg = new Message();
			backmsg.what = 1111;
			backmsg.obj = getChildItemBean(chatList);
			callback.sendMessage(backmsg);
		} else {
			// The no-argument Handler binds to the calling thread's Looper, so this path must run
			// on a thread that has one.
			getPersonInfo(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Message backmsg = new Message();
					switch (msg.what) {
						case 1111:
							ArrayList<EnterDetailInfo> result = (ArrayList<EnterDetailInfo>) msg.obj;
							// Fetched details are cached by im_account before the beans are built,
							// so getChildItemBean can find them. Ids the lookup did not return
							// still produce empty beans.
							for (EnterDetailInfo item : result) {
								ImMessageListAdapter.persondetail.put(item.im_account, item);
							}
							backmsg.what = 1111;
							backmsg.obj = getChildItemBean(chatList);
							break;
						case 1112:
							backmsg.what = 1112;
							backmsg.obj = msg.obj;
							break;
					}
					// A what other than 1111 or 1112 leaves backmsg with what 0, and it is still
					// sent.
					callback.sendMessage(backmsg);
					super.handleMessage(msg);
				}
			}, Global.getInstance().getPersonInfo().getAccount() + "@"
					+ Global.getInstance().getSettinfo().getEcid(), im_accounts.toString());
		}
	}

	/**
	 * 获取详细信息
	 *
	 * @param callback
	 * @param username
	 * @param im_accounts
	 */
	public void getPersonInfo(final Handler callback, String username,
							  String im_accounts) {
		if (!GlobalConfig.mdatatypeisonline) {
			// String.split drops trailing empty strings, so "a,b," yields ["a", "b"].
			String[] account = im_accounts.split(",");
			ArrayList<String> accountList = new ArrayList<String>();
			for (String item : account) {
				accountList.add(item);
			}
			ArrayList<EnterDetailInfo> memberList = ContactFrameworkManager
					.getContactInstance().getMembersByIMAccounts(accountList);
			Message backmsg = new Message();
			backmsg.what = 1111;
			backmsg.obj = memberList;
			callback.sendMessage(backmsg);
		} else {
			// In online mode the raw comma-joined ids and the account@ecid user name go to the
			// server lookup.
			MemberHelper.getOnlineImMember(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Message backmsg = new Message();
					switch (msg.what) {
						case 1111:
							backmsg.what = 1111;
							List<GetOnlineImMemberResponse.SimpleIMMemberData> slist =
									(List<GetOnlineImMemberResponse.SimpleIMMemberData>) msg.obj;
							ArrayList<EnterDetailInfo> backresult = new ArrayList<EnterDetailInfo>();

							if (null != slist && slist.size() > 0) {
								// The loop walks backward, so the result lists members in reverse
								// of the server's order.
								for (int i = slist.size() - 1; i >= 0; i--) {
									GetOnlineImMemberResponse.SimpleIMMemberData si = slist.get(i);
									EnterDetailInfo member = new EnterDetailInfo();
									member.mID = si.member_id;
									member.mName = si.displayname;
									member.mShortNamePY = si.jianpin;
									member.im_account = si.im_account;
									member.mPhoto = si.bigphoto;
									if (!TextUtils.isEmpty(si.full_name)) {
										// The regex matches a single backslash, and the last
										// segment becomes the department; "A\B\C" gives "C".
										String[] text = si.full_name.split("\\\\");
										member.mDepartment = text[text.length - 1];
									}
									// The photo is prefixed with the server base; mbigPhoto keeps
									// the full path and mPhoto gets "_min" before the last dot, so
									// ".../123.jpg" becomes ".../123_min.jpg".
									if (!TextUtils.isEmpty(member.mPhoto)) {
										member.mPhoto = Constants.PHOTOMOSURL
												+ member.mPhoto;
										member.mbigPhoto = member.mPhoto;
										member.mPhoto = member.mPhoto
												.substring(0, member.mPhoto
														.lastIndexOf("."))
												+ "_min"
												+ member.mPhoto.substring(member.mPhoto
												.lastIndexOf("."));
									}
									member.username = si.username;
									backresult.add(member);
								}
							}
							backmsg.obj = backresult;
							break;
						case 1112:
							backmsg.what = 1112;
							backmsg.obj = msg.obj;
							break;
					}
					callback.sendMessage(backmsg);
				}
			}, username, im_accounts);
		}
	}

	/**
	 * 转换为ChilefItembean
	 *
	 * @param chatList
	 * @return
	 */
	public List<OrgLinearChildBean> getChildItemBean(List<YuntxNoticeMsg> chatList) {
		// Produces exactly one bean per chat, in the same order. Person chats found in the cache
		// get type "2" and group chats get type "3". Person chats absent from the cache keep
		// default fields, and a group name is whatever groupNameHashmap holds for that session id.
		List<OrgLinearChildBean> backResult = new ArrayList<OrgLinearChildBean>();
		for (YuntxNoticeMsg item : chatList) {
			OrgLinearChildBean backItem = new OrgLinearChildBean();
			if (item.getIsgroup() == 0) {
				if (ImMessageListAdapter.persondetail.containsKey(item.getSessionid())) {
					EnterDetailInfo info = ImMessageListAdapter.persondetail
							.get(item.getSessionid());
					backItem.contactid = info.mID;
					backItem.im_account = info.im_account;
					backItem.displayname = info.mName;
					backItem.jianpin = info.mShortNamePY;

					backItem.photoUrl = info.mPhoto;
					backItem.type = "2";//个人 2 ;
				}
			} else if (item.getIsgroup() == 1) {
				backItem.contactid = item.getSessionid();//群ID
				backItem.displayname = YuntxImUtil.groupNameHashmap.get(item
						.getSessionid()); //群NAME
				backItem.type = "3";//群 3
			}
			backResult.add(backItem);
		}
		return backResult;
	}
}

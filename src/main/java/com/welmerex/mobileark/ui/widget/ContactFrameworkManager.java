/*
 * Keeps one shared contact-sync controller that logs the current user into the contact server,
 * brings the local contact database up to date step by step, and passes most contact, group and
 * friend calls straight on to MAContactManager. init stores the context, account and server host
 * and port. loginContact or updatacheckContact then start an asynchronous exchange whose replies
 * come back as numbered messages on mHandler. mHandler picks the next step from the three flags in
 * steps (group sync, member sync, privilege update), or it downloads the whole database or resets
 * it, and at the end reports to initsynccallback or synccallback. The flags loginstatus,
 * uppdatacheckstatus, isinitting, isdataonsync and hasdatachange carry the progress between
 * replies, and init must run before the other calls because it sets mcontext.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.imout.yuntxImGroup;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.MAContactManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.enterprise.MemberHelper;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;
import com.welmerex.mos.contact.response.GetFieldattrsResponse;
import com.welmerex.mos.contact.response.GetGroupResponse;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mos.contact.response.GetMyFriendResponse;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ContactFrameworkManager {

	/**
	 * View inflated by onViewCreated; it stays null until that runs with a non-null
	 * parentactivity.
	 */
	private View rootView;
	/**
	 * Last Context handed to init; tosyncdata passes it back to init when it starts a new sync.
	 */
	private Context parentactivity;
	/**
	 * Account passed to init. It is the username for the sync calls mHandler makes, and it is
	 * compared case-insensitively with the stored "username" preference to detect a change of
	 * user.
	 */
	private String account;
	private static ContactFrameworkManager contactManager;
	/**
	 * Action of the broadcast sent by notifyDatachange; the boolean extra "syncdatechange" says
	 * whether the finished sync changed any data.
	 */
	public static final String CONTACT_DATACHANGE_ACTION = "contact.datachange.notify";

	private static final String TAG = ContactFrameworkManager.class
			.getSimpleName();
	/**
	 * Organization name read from the "contact.organizationname" preference after a successful
	 * login (case 1000) and cleared by cleanData.
	 */
	private String mOrgName = "";
	/**
	 * Holds one of the CONTACTLOGINSTATUS_* values. init and cleanData reset it to 0. loginContact
	 * skips a full login when it is OK or OK_SYNCERROR and the caller does not force a relogin.
	 */
	private int loginstatus = 0;
	/**
	 * Progress of an update check. It is LOGINNING when loginContact chose an update check over a
	 * login and OK once reply 1090 arrives, and case 1092 reads it to pick which result to report.
	 */
	private int uppdatacheckstatus = 0;
	public final static int CONTACTLOGINSTATUS_NOLOGIN = 0;
	public final static int CONTACTLOGINSTATUS_LOGINNING = 1;
	public final static int CONTACTLOGINSTATUS_OK = 2;
	public final static int CONTACTLOGINSTATUS_ERROR = 3;
	public final static int CONTACTLOGINSTATUS_OK_SYNCERROR = 4;
	public final static int CONTACTLOGINSTATUS_OK_DATASYNCHING = 5;
	/**
	 * Three step flags parsed from a string of '0'/'1' characters: index 0 starts a group sync,
	 * index 1 a member sync, index 2 a privilege update. For example "011" gives {0, 1, 1}. The
	 * parse loops only over the string's characters, so a shorter string such as "1" sets only
	 * steps[0] and leaves the others as they were.
	 */
	private int[] steps = { 0, 0, 0 };

	/**
	 * Application context taken from the first init call that gets a non-null context; later init
	 * calls do not replace it. Every MAContactManager call in this class uses it.
	 */
	private Context mcontext;
	/**
	 * Retry counter for case 1001. The login is retried while it is below 2 and reset to 0 on
	 * success or after the last failure.
	 */
	private int logintimes = 0;
	/**
	 * True from initSyncFramework or tosyncdata until the first message that ends the sequence;
	 * while it is set, results go to initsynccallback.
	 */
	private boolean isinitting = false;
	private boolean hasinit = false;
	/**
	 * Set by tosyncdata and cleared when a sync ends. tosyncdata refuses to start a second sync
	 * while it is true.
	 */
	private boolean isdataonsync = false;
	/**
	 * Accumulates across the steps of one sync: replies with arg2 == 1 and cases 1048 to 1051 set
	 * it. It goes into the broadcast and into synccallback's arg2, and it is cleared by tosyncdata
	 * and at the end of case 1092.
	 */
	private boolean hasdatachange = false;

	/**
	 * Cleared to null when a sync starts and set to the current time when the sequence ends, on
	 * success and on the failure replies 1003, 1053, 1079 and 1005 alike.
	 */
	private Calendar lastSyncTime;
	/**
	 * Handler given to tosyncdata. It gets what=1 when the sync succeeds or what=-1 when it fails,
	 * with arg2 set to 1 if data changed or -1 if not. Each delivery sets the field back to null,
	 * so it fires at most once per sync.
	 */
	private Handler synccallback;
	/**
	 * Handler that gets the result of the first login and sync: 1000 or 1092 on success, 1001 or
	 * -1 on failure. Like synccallback, it is nulled after one delivery.
	 */
	private Handler initsynccallback;

	public int getLoginstatus() {
		return loginstatus;
	}

	public boolean isHasinit() {
		return hasinit;
	}

	public boolean isdataonsync() {
		return isdataonsync;
	}

	/**
	 * Null while a sync started by tosyncdata or initSyncFramework is still running; callers can
	 * use that to tell that no sync has finished yet.
	 */
	public Calendar getLastSyncTime() {
		return lastSyncTime;
	}

	public Handler getInitsynccallback() {
		return initsynccallback;
	}

	public void setInitsynccallback(Handler initsynccallback) {
		this.initsynccallback = initsynccallback;
	}

	private ContactFrameworkManager() {

	}

	/**
	 * Creates the shared instance on the first call with a plain null check and returns the same
	 * object afterwards.
	 */
	public static ContactFrameworkManager getContactInstance() {
		if (contactManager == null) {
			contactManager = new ContactFrameworkManager();
		}
		return contactManager;
	}

	/**
	 * Returns false and does nothing while another sync is running. Otherwise it stores the
	 * handler in both synccallback and initsynccallback and sets isinitting. Because of this,
	 * success on the case 1090 path reports only 1000 to the handler, while the paths in case 1000
	 * that finish directly can also send it what=1. It then runs init again with the context and
	 * account from the last init call before logging in.
	 */
	public boolean tosyncdata(Handler synccallback, boolean mustrelogin) {
		if (isdataonsync) {
			return false;
		}
		this.synccallback = synccallback;
		isdataonsync = true;
		hasdatachange = false;
		this.initsynccallback = synccallback;
		lastSyncTime = null;
		isinitting = true;
		init(parentactivity, account, GlobalSet.MOSSSL_URL);
		loginContact(mHandler, mustrelogin);
		return true;
	}

	/**
	 * Creates a Handler that only writes to the log the replies to friend-type, friend-list and
	 * online lookup requests, keyed by message code; the handler is not stored or passed on here.
	 */
	public void test() {

		ContactFrameworkManager.getContactInstance();

		Global.getInstance().getPersonInfo();

		Global.getInstance().getSettinfo();

		new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Each case casts msg.obj to the type that its request returns; the error codes
				// only log the object they carry.
				switch (msg.what) {

				case 1001:
					com.welmerex.sprite.sdk.utils.Log.d(TAG, "LOGIN_ERROR :" + msg.obj);
					break;
				case 1093:

					if (msg.obj != null) {
						FriendtypeHandleResponse.TypeInfo typeinfo = (FriendtypeHandleResponse.TypeInfo) msg.obj;
						com.welmerex.sprite.sdk.utils.Log.d(TAG, "typeinfo.typeid=" + typeinfo.typeid
								+ " : typeinfo.typename=" + typeinfo.typename);
					}

					break;

				case 1094:
					com.welmerex.sprite.sdk.utils.Log.d(TAG, "HANDLE_FRIENDTYPE_ERROR  ==" + msg.obj);
					break;
				case 1095:
					if (msg.obj != null) {
						// Code 1095 carries a whole list of friend types, while 1093 carries a
						// single one.
						List<FriendtypeHandleResponse.TypeInfo> typeinfos = (List<FriendtypeHandleResponse.TypeInfo>) msg.obj;
						for (FriendtypeHandleResponse.TypeInfo typeinfo : typeinfos) {

							com.welmerex.sprite.sdk.utils.Log.d(TAG, "typeinfo.typeid=" + typeinfo.typeid
									+ " : typeinfo.typename=" + typeinfo.typename
									+ " : typeinfo.deletable="
									+ typeinfo.deletable);

						}

					}
					break;

				case 1096:
					com.welmerex.sprite.sdk.utils.Log.d(TAG, "GET_FRIENDTYPE_ERROR  ==" + msg.obj);
					break;
				case 1097:
					if (msg.obj != null) {

						GetMyFriendResponse result = (GetMyFriendResponse) msg.obj;
						com.welmerex.sprite.sdk.utils.Log.d(TAG, "timestamp=" + result.timestamp);
						// The three lists in the reply (new, deleted and not yet handled friends)
						// can each be null and are checked on their own.
						if (result.new_list != null) {
							for (GetMyFriendResponse.FriendInfo friendfo : result.new_list) {
								com.welmerex.sprite.sdk.utils.Log.d(TAG, "friendfo.typeid=" + friendfo.typeid
										+ " : friendfo.friendid=" + friendfo.friendid
										+ " : friendfo.accloginid="
										+ friendfo.accloginid
										+ " : friendfo.reqloginid="
										+ friendfo.reqloginid
										+ " : friendfo.modifiedtime="
										+ friendfo.modifiedtime);
							}
						}

						if (result.delete_list != null) {
							for (GetMyFriendResponse.FriendInfo friendfo : result.delete_list) {
								com.welmerex.sprite.sdk.utils.Log.d(TAG, "friendfo.typeid=" + friendfo.typeid
										+ " : friendfo.friendid=" + friendfo.friendid
										+ " : friendfo.accloginid="
										+ friendfo.accloginid
										+ " : friendfo.reqloginid="
										+ friendfo.reqloginid
										+ " : friendfo.modifiedtime="
										+ friendfo.modifiedtime);
							}
						}

						if (result.undeallist != null) {
							for (GetMyFriendResponse.FriendInfo friendfo : result.undeallist) {
								com.welmerex.sprite.sdk.utils.Log.d(TAG, "friendfo.typeid=" + friendfo.typeid
										+ " : friendfo.friendid=" + friendfo.friendid
										+ " : friendfo.accloginid="
										+ friendfo.accloginid
										+ " : friendfo.reqloginid="
										+ friendfo.reqloginid
										+ " : friendfo.modifiedtime="
										+ friendfo.modifiedtime);
							}
						}

						ContactFrameworkManager contactInstance = ContactFrameworkManager
								.getContactInstance();

						PersonInfo personInfo_ = Global.getInstance()
								.getPersonInfo();

						OaSetInfo settinfo_ = Global.getInstance()
								.getSettinfo();

						// The local friend query is given the full "account@ecid" string as its
						// argument, the same form the login uses.
						ArrayList<GetMyFriendResponse.FriendInfo> list = contactInstance
								.queryIMFriendInfos(personInfo_.getAccount()
										+ "@" + settinfo_.getEcid());
						for (GetMyFriendResponse.FriendInfo friendfo : list) {
							com.welmerex.sprite.sdk.utils.Log.d(TAG, "local friendfo.typeid=" + friendfo.typeid
									+ " : friendfo.friendid=" + friendfo.friendid
									+ " : friendfo.accloginid="
									+ friendfo.accloginid
									+ " : friendfo.reqloginid="
									+ friendfo.reqloginid + " : friendfo.modifiedtime="
									+ friendfo.modifiedtime);
						}

					}
					break;
				case 1098:
					com.welmerex.sprite.sdk.utils.Log.d(TAG, "GET_MYFRIEND_ERROR  ==" + msg.obj);
					break;

				case 1099:

					if (msg.obj != null) {

						GetMyFriendResponse.FriendInfo friendfo = (GetMyFriendResponse.FriendInfo) msg.obj;
						com.welmerex.sprite.sdk.utils.Log.d(TAG, "friendfo.typeid=" + friendfo.typeid
								+ " : friendfo.friendid=" + friendfo.friendid
								+ " : friendfo.accloginid=" + friendfo.accloginid
								+ " : friendfo.reqloginid=" + friendfo.reqloginid
								+ " : friendfo.modifiedtime="
								+ friendfo.modifiedtime);
					}
					break;

				case 1100:

					com.welmerex.sprite.sdk.utils.Log.d(TAG, "ADDORDEL_MYFRIEND_ERROR  ==" + msg.obj);
					break;

				case 1101:

					if (msg.obj != null) {

						com.welmerex.sprite.sdk.utils.Log.d(TAG, "modifiedtime  ==" + msg.obj);
					}

					break;

				case 1102:

					com.welmerex.sprite.sdk.utils.Log.d(TAG, "ACCORREJECT_MYFRIEND_ERROR  ==" + msg.obj);
					break;

				case 1104:

					com.welmerex.sprite.sdk.utils.Log.d(TAG, "CHANGETYPE_MYFRIEND_ERROR  ==" + msg.obj);
					break;

				case 1105: {
					// A null list is skipped; an empty list logs nothing.
					List<GetOnlineGroupOrMemberResponse.GroupOrMemberData> list = (List<GetOnlineGroupOrMemberResponse.GroupOrMemberData>) msg.obj;
					if (list != null) {

						for (GetOnlineGroupOrMemberResponse.GroupOrMemberData gd : list) {

							com.welmerex.sprite.sdk.utils.Log.d(TAG, "GroupOrMemberData contactid ==" + gd.contactid);
							com.welmerex.sprite.sdk.utils.Log.d(TAG,
									"GroupOrMemberData displayname ==" + gd.displayname);
							com.welmerex.sprite.sdk.utils.Log.d(TAG, "GroupOrMemberData jianpin ==" + gd.jianpin);
							com.welmerex.sprite.sdk.utils.Log.d(TAG, "GroupOrMemberData photo ==" + gd.photo);
							com.welmerex.sprite.sdk.utils.Log.d(TAG, "GroupOrMemberData type ==" + gd.type);
						}
					}
					break;
				}

				case 1106:

					com.welmerex.sprite.sdk.utils.Log.d(TAG, "ONLINE_GET_ERROR  ==" + msg.obj);
					break;

				case 1107: {

					EnterDetailInfo obj = (EnterDetailInfo) msg.obj;

					com.welmerex.sprite.sdk.utils.Log.d(TAG, "ONLINE_GET_ERROR  ==" + msg.obj);
					break;
				}

				case 1108:

					com.welmerex.sprite.sdk.utils.Log.d(TAG, "ONLINE_GET_ERROR  ==" + msg.obj);
					break;

				case 1109: {
					List<EnterDetailInfo> lists = (List<EnterDetailInfo>) msg.obj;
					if (lists != null) {

						for (EnterDetailInfo gd : lists) {

							com.welmerex.sprite.sdk.utils.Log.d(TAG, "IMMEMBER mID ==" + gd.mID);
							com.welmerex.sprite.sdk.utils.Log.d(TAG, "IMMEMBER displayname ==" + gd.mName);
							com.welmerex.sprite.sdk.utils.Log.d(TAG, "IMMEMBER jianpin ==" + gd.mShortNamePY);
							com.welmerex.sprite.sdk.utils.Log.d(TAG, "IMMEMBER photo ==" + gd.mbigPhoto);
						}
					}

					break;
				}

				case 1110:

					com.welmerex.sprite.sdk.utils.Log.d(TAG, "ONLINE_IMMEMBER_ERROR  ==" + msg.obj);
					break;

				case 1111: {
					List<EnterDetailInfo> listm = (List<EnterDetailInfo>) msg.obj;
					if (listm != null) {

						for (EnterDetailInfo gd : listm) {

							com.welmerex.sprite.sdk.utils.Log.d(TAG, "IMMEMBER mID ==" + gd.mID);
							com.welmerex.sprite.sdk.utils.Log.d(TAG, "IMMEMBER displayname ==" + gd.mName);
							com.welmerex.sprite.sdk.utils.Log.d(TAG, "IMMEMBER jianpin ==" + gd.mShortNamePY);
							com.welmerex.sprite.sdk.utils.Log.d(TAG, "IMMEMBER photo ==" + gd.mbigPhoto);
						}
					}
					break;
				}

				case 1112:
					com.welmerex.sprite.sdk.utils.Log.d(TAG, "ONLINE_IMMEMBER_ERROR  ==" + msg.obj);
					break;

				default:
					break;
				}

			}

		};

	}

	/**
	 * Resets loginstatus to 0 (NOLOGIN), so the next loginContact does a full login. If the stored
	 * "username" preference matches the account, case ignored, the existing per-user file path is
	 * reused; otherwise a new private directory is created for this account.
	 */
	public void init(Context parentactivity, String account,
			String contactserverIP) {

		this.parentactivity = parentactivity;
		this.account = account;
		loginstatus = 0;

		if (mcontext == null && parentactivity != null) {
			mcontext = parentactivity.getApplicationContext();
		}

		Global.getInstance().getPersonInfo();

		Global.getInstance().getSettinfo();

		String temp = ActivityUtil.getPreference(parentactivity, "username",
				"", false);
		if (!TextUtils.isEmpty(temp) && temp.equalsIgnoreCase(account)) {
			GlobalConfig.initfilepath(parentactivity, account);
		} else {
			GlobalConfig.createPrivateDirByUser(parentactivity, account);
		}


		String orgip = null;
		if (!TextUtils.isEmpty(contactserverIP)) {

			orgip = contactserverIP;
			int reqUrl_startIndex = contactserverIP.indexOf("https://") + 8;
			String[] ipinfo = null;
			if (reqUrl_startIndex < contactserverIP.length()) {
				String oriIP = contactserverIP.substring(contactserverIP
						.indexOf("https://") + 8);
				if (oriIP.contains("/")) {

					oriIP = oriIP.substring(0, oriIP.lastIndexOf("/"));
				}
				int reqUrl_stopIndex = oriIP.length();
				if (oriIP.contains("/")) {
					reqUrl_stopIndex = oriIP.lastIndexOf("/");
				}
				// A URL with no port splits into one element, so the length check below skips
				// MAContactManager.init.
				ipinfo = oriIP.substring(0, reqUrl_stopIndex).split(":");
			}
			// MAContactManager is set up only when exactly a host and a port were found; it also
			// gets the full original URL.
			if (ipinfo != null && ipinfo.length == 2) {

				MAContactManager contactInstance = MAContactManager
						.getContactInstance(parentactivity);

				contactInstance.init(parentactivity, ipinfo[0], ipinfo[1], orgip);
			}

		}
		// hasinit is set even when no server URL was given, so getMembersByIMAccounts_OnLinetype
		// will query from now on.
		hasinit = true;
		MemberHelper.getInstance(parentactivity);
		// Registers the reaction to an invalid session: any message on this handler opens
		// LoginActivity with automatic login turned off and closes every other activity. Nothing
		// happens when no main activity is registered.
		MemberHelper.setsessionIdInvalidHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (ActivityManager.getScreenManager().getMainActivity() != null) {
					Intent intent = new Intent(
							ActivityManager.getScreenManager().getMainActivity(),
							LoginActivity.class);
					intent.putExtra("needAutoLogin", false);
					ActivityManager.getScreenManager().getMainActivity()
							.startActivity(intent);
					ActivityManager.getScreenManager().popAllActivityExceptOne(
							LoginActivity.class);
				}

			}
		});

	}

	/**
	 * True only when an account is set and the contact database file exists. The file path is the
	 * database directory joined to GlobalConfig.mDataFileName, and a '/' is added only when the
	 * directory lacks one, so "/data/db" and "/data/db/" give the same file.
	 */
	public boolean isContactcanuse() {
		boolean candoaction = false;
		if (!TextUtils.isEmpty(account)) {
			String filepath = MemberHelper.getInstance(mcontext).getDBPath().endsWith(
					"/") ? (MemberHelper.getInstance(mcontext).getDBPath() + GlobalConfig.mDataFileName)
					: (MemberHelper.getInstance(mcontext).getDBPath() + "/" + GlobalConfig.mDataFileName);
			com.welmerex.sprite.sdk.utils.Log.d(ContactFrameworkManager.class.getSimpleName(), "filepath=="
					+ filepath);
			if (new File(filepath).exists()) {
				candoaction = true;
			}

		}

		return candoaction;

	}

	/**
	 * Inflates the contact layout with no parent view. When parentactivity is null, rootView keeps
	 * its earlier value.
	 */
	public void onViewCreated() {

		if (parentactivity != null) {
			rootView = ((LayoutInflater) parentactivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.mobark_contact_framwork, null);
		}

		com.welmerex.sprite.sdk.utils.Log.d(TAG, "onViewCreated()");
	}

	/**
	 * Starts the first login and sync without calling init again and without checking
	 * isdataonsync. synccallback is left alone, so only the given callback gets the result,
	 * through initsynccallback.
	 */
	public void initSyncFramework(Handler callback, boolean mustrelogin) {

		this.initsynccallback = callback;
		lastSyncTime = null;
		isinitting = true;
		com.welmerex.sprite.sdk.utils.Log.d(TAG, "initSyncFramework");
		loginContact(mHandler, mustrelogin);
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * This and the other plain pass-through methods below use mcontext, which stays null until
	 * init has run with a non-null context.
	 */
	public void sycFrequentcontact(String account, Handler callback) {

		MAContactManager.getContactInstance(mcontext).sycIMFrequentcontact(
				account, callback);
	}

	public void getCustomGroups(final Handler mHandler,
			final String username, final String flag) {
		MAContactManager.getContactInstance(mcontext).getCustomGroups(mHandler,
				username, flag);
	}

	public void getCustomGroupsMembersOutside(final Handler mHandler,
			final String username, final String groupid) {
		MAContactManager.getContactInstance(mcontext).getCustomGroupsMembersOutside(
				mHandler, username, groupid);
	}

	public void getCustomGroupsMembersInside(final Handler mHandler,
			final String username, final String groupid) {
		MAContactManager.getContactInstance(mcontext).getCustomGroupsMembersInside(
				mHandler, username, groupid);
	}

	public void customGroupsAdd(final Handler mHandler, final String username,
			final String cgroupname, final String flag) {
		MAContactManager.getContactInstance(mcontext).customGroupsAdd(mHandler,
				username, cgroupname, flag);
	}

	public void customGroupsModify(final Handler mHandler,
			final String username, final String groupid, final String cgroupname) {
		MAContactManager.getContactInstance(mcontext).customGroupsModify(mHandler,
				username, groupid, cgroupname);
	}

	public void customGroupsDelete(final Handler mHandler,
			final String username, final String groupid) {
		MAContactManager.getContactInstance(mcontext).customGroupsDelete(mHandler,
				username, groupid);
	}

	public void customGroupsMemberHandle(final String username,
			final ArrayList<EnterDetailInfo> addmemberinfos,
			final Handler mHandler, final String groupid, final String type) {
		MAContactManager.getContactInstance(mcontext).customGroupsMemberHandle(
				username, addmemberinfos, mHandler, groupid, type);
	}

	public void customGroupsMemberOutHandle(final String username,
			final String addmemberid, final Handler mHandler,
			final String cgroupid, final String type, String displayname,
			String nickname, String phone, String sphone, String telephone,
			String stelephone, String mail, String smail, String title,
			String company, String caddress, String haddress) {

		MAContactManager.getContactInstance(mcontext).customGroupsMemberOutHandle(
				username, addmemberid, mHandler, cgroupid, type, displayname,
				nickname, phone, sphone, telephone, stelephone, mail, smail,
				title, company, caddress, haddress);
	}

	public void outChangeCustomGroupMember(final Handler notifyMe,
			final String username, final String groupid, final String memberids) {

		MAContactManager.getContactInstance(mcontext).outChangeCustomGroupMember(
				notifyMe, username, groupid, memberids);
	}

	public ArrayList<EnterDetailInfo> getAllIMFrequentcontactsMembers() {
		return MAContactManager.getContactInstance(mcontext)
				.getAllIMFrequentcontactsMembers();
	}

	public ArrayList<EnterDetailInfo> getAllIMFrequentcontactsMembersOnline() {
		return MAContactManager.getContactInstance(mcontext)
				.getAllIMFrequentcontactsMembersOnline();
	}

	public ArrayList<String> getALLChildMembersCountByGroupIDs(
			ArrayList<String> groupIDslist) {

		return MAContactManager.getContactInstance(mcontext)
				.getALLChildMembersCountByGroupIDs(groupIDslist);

	}

	public void addFrequentcontact(final String account,
			final ArrayList<EnterDetailInfo> addmemberinfos, Handler callback) {
		MAContactManager.getContactInstance(mcontext).addIMFrequentcontact(account,
				addmemberinfos, callback);

	}

	public void deleteFrequentcontact(String account,
			ArrayList<EnterDetailInfo> deletememberinfos, Handler callback) {
		MAContactManager.getContactInstance(mcontext).deleteIMFrequentcontact(
				account, deletememberinfos, callback);

	}

	public void sycALLIMGroup(String username, Handler callback, boolean islogin) {
	}

	/**
	 * The three limit and offset arguments go to the library unchanged; paging is done there.
	 */
	public ArrayList<EnterDetailInfo> getSomeMemberByKeyWord(String keyword,
			int countlimit, int startlimit, int scountlimit) {

		ArrayList<EnterDetailInfo> list = MAContactManager
				.getContactInstance(mcontext).getSomeMemberByKeyWord(keyword,
						countlimit, startlimit, scountlimit);
		return list;
	}

	public ArrayList<EnterDetailInfo> getSomeMemberforAndFriend(String keyword,
			int countlimit, int startlimit, int scountlimit) {

		ArrayList<EnterDetailInfo> list = MAContactManager
				.getContactInstance(mcontext).getSomeMemberforAndFriend(keyword,
						countlimit, startlimit, scountlimit);
		return list;
	}

	// The photo is always updated for the logged-in account, not the given username.
	public void updatePhoto(final String username, final Handler callback) {

		MAContactManager.getContactInstance(mcontext).updatePhoto(account, callback);
	}

	public void handleFriendType(Handler mHandler, String username,
			String typeid, String typename, String flag) {
		MAContactManager.getContactInstance(mcontext).handleFriendType(mHandler,
				username, typeid, typename, flag);
	}

	public void accorRejectFriend(Handler mHandler, String username,
			String reqloginid, String friendid, String typeid, String reqmsg,
			String flag) {
		MAContactManager.getContactInstance(mcontext).accorRejectFriend(mHandler,
				username, reqloginid, friendid, typeid, reqmsg, flag);
	}

	public boolean insertIMUndealFriendInfo(List<GetMyFriendResponse.FriendInfo> allDatas) {

		return MAContactManager.getContactInstance(mcontext)
				.insertIMUndealFriendInfo(allDatas);
	}

	public void changetypeFriend(Handler mHandler, String username,
			String friendid, String typeid, String oldtypeid) {
		MAContactManager.getContactInstance(mcontext).changetypeFriend(mHandler,
				username, friendid, typeid, oldtypeid);
	}

	/**
	 * Delegates to MAContactManager.getMyFriendType and passes the timestamp string as given; case
	 * 1095 calls it with "0" to fetch the full list.
	 */
	public void getMyFriends(Handler mHandler, String username, String timestamp) {
		MAContactManager.getContactInstance(mcontext).getMyFriendType(mHandler,
				username, timestamp);
	}

	public boolean updataOnlineStatus(HashMap<String, Boolean> onlineStatusMap) {

		return MAContactManager.getContactInstance(mcontext).updataOnlineStatus(
				onlineStatusMap);
	}

	public void addorDelFriend(Handler mHandler, String username,
			String accloginid, String friendid, String typeid, String flag,
			String reqmsg, String imaccount) {
		MAContactManager.getContactInstance(mcontext).addorDelFriend(mHandler,
				username, accloginid, friendid, typeid, flag, reqmsg, imaccount);
	}

	/**
	 * Callers inside this class pass 0 as the timestamp and this handler as the receiver.
	 */
	public void getFriendType(Handler mHandler, String username, long timestamp) {
		MAContactManager.getContactInstance(mcontext).getFriendType(mHandler,
				username, timestamp);
	}

	public ArrayList<EnterDetailInfo> getChildMembersByGroupID(String groupId) {

		return MAContactManager.getContactInstance(mcontext)
				.getChildMembersByGroupID(groupId);

	}

	/**
	 * Returns an empty list without querying when isContactcanuse finds no account or no database
	 * file; getChildMembersByGroupID next to it has no such check.
	 */
	public ArrayList<GetGroupResponse.GroupData> getChildGroupsByGroupID(String groupId) {
		if (isContactcanuse()) {
			return MAContactManager.getContactInstance(mcontext)
					.getChildGroupByGroupID(groupId);
		} else {
			return new ArrayList<GetGroupResponse.GroupData>();
		}
	}

	public List<GetGroupResponse.GroupData> getGroupInfoByMemberID(String memberId) {
		return MAContactManager.getContactInstance(mcontext)
				.getGroupInfoByMemberID(memberId);

	}

	/**
	 * Converts each record from the IM message store's group list into an IMGroupInfo. The group
	 * id is copied into both im_groupid and group_id, and numeric fields become strings with + "",
	 * so a count of 5 becomes "5". It returns null when the store gives null and an empty list
	 * when the store has no groups.
	 */
	public ArrayList<GetIMGroupResponse.IMGroupInfo> getAllIMGroups() {

		ArrayList<GetIMGroupResponse.IMGroupInfo> GroupList = new ArrayList<GetIMGroupResponse.IMGroupInfo>();

		List<YuntxGroupInfo> YuntxGroupInfoList = YuntxMsgManger.getInstance(mcontext).getGroupList();
		if (YuntxGroupInfoList != null) {
			for (YuntxGroupInfo groupInfo : YuntxGroupInfoList) {
				GetIMGroupResponse.IMGroupInfo mIMGroupInfo = new GetIMGroupResponse.IMGroupInfo();

				mIMGroupInfo.create_time = groupInfo.getCreatetime();
				mIMGroupInfo.count = groupInfo.getCount() + "";
				mIMGroupInfo.declared = groupInfo.getDeclared();
				mIMGroupInfo.im_groupid = groupInfo.getGroupid();
				mIMGroupInfo.group_id = groupInfo.getGroupid();
				mIMGroupInfo.disturb = groupInfo.getIsnodisturb() + "";
				mIMGroupInfo.name = groupInfo.getName();
				mIMGroupInfo.owner = groupInfo.getOwner();
				mIMGroupInfo.permission = groupInfo.getPermission() + "";
				GroupList.add(mIMGroupInfo);
			}
		} else {
			GroupList = null ;
		}
		
		return GroupList;
	}

	public int getALLChildMembersCountByGroupID(String groupId) {
		return MAContactManager.getContactInstance(mcontext)
				.getALLChildMembersCountByGroupID(groupId);
	}

	public int getALLMembersCount() {
		return MAContactManager.getContactInstance(mcontext).getALLMembersCount();

	}

	public ArrayList<EnterDetailInfo> getAllContactsMembers() {
		return MAContactManager.getContactInstance(mcontext)
				.getAllContactsMembers();
	}

	public ArrayList<String> getAllTempGroupUpdate() {
		return MAContactManager.getContactInstance(mcontext)
				.getAllTempGroupUpdate();
	}

	public EnterDetailInfo getMemberByMemberID(String memberID) {

		return MAContactManager.getContactInstance(mcontext).getMemberByMemberID(
				memberID);
	}

	public List<EnterDetailInfo.ExpendField> getMemberExpendByMemberID(String memberID) {

		return MAContactManager.getContactInstance(mcontext)
				.getMemberExpendByMemberID(memberID);
	}

	public EnterDetailInfo getMemberByUserID(String userID) {

		return MAContactManager.getContactInstance(mcontext).getContactInfo(userID);
	}

	public EnterDetailInfo getMemberByUsername(String username) {

		return MAContactManager.getContactInstance(mcontext).getMemberByUsername(
				username);
	}

	public ArrayList<GetFieldattrsResponse.FieldattrsData> getAllFieldattrs() {

		return MAContactManager.getContactInstance(mcontext).getAllFieldattrs();

	}

	/**
	 * Checks the account first and the ecid second. If either is empty, it sets the check status
	 * to ERROR and queues message 1091 with a localized error text on the given handler. Otherwise
	 * it asks the server whether the data changed for "account@ecid"; the reply goes to the same
	 * handler, and mHandler reads it as 1090 or 1091.
	 */
	public void updatacheckContact(Handler mHandler) {

		PersonInfo personInfo_ = Global.getInstance().getPersonInfo();

		OaSetInfo settinfo_ = Global.getInstance().getSettinfo();

		Message msg = new Message();

		msg.what = 1091;

		if (TextUtils.isEmpty(personInfo_.getAccount())) {
			com.welmerex.sprite.sdk.utils.Log.e(TAG, "loginContact Account is null!");
			uppdatacheckstatus = CONTACTLOGINSTATUS_ERROR;
			msg.obj = Utils.getString(R.string.contact_initinfo_missaccout);
			mHandler.sendMessage(msg);
		} else if (TextUtils.isEmpty(settinfo_.getEcid())) {
			com.welmerex.sprite.sdk.utils.Log.e(TAG, "loginContact Ecid is null!");
			uppdatacheckstatus = CONTACTLOGINSTATUS_ERROR;
			msg.obj = Utils.getString(R.string.contact_initinfo_missecid);
			mHandler.sendMessage(msg);
		} else {
			MAContactManager.getContactInstance(mcontext).updataCheck(mcontext,
					personInfo_.getAccount() + "@" + settinfo_.getEcid(), mHandler);
		}

	}

	/**
	 * The checks run in order: account, ecid, then password or secret token, where either one is
	 * enough. Every failed check queues 1001 on the handler. With mHandler, 1001 triggers up to
	 * two automatic retries, so a missing account is reported to the callback only after the third
	 * failed attempt.
	 */
	public void loginContact(Handler mHandler, boolean mustrelogin) {

		PersonInfo personInfo_ = Global.getInstance().getPersonInfo();

		OaSetInfo settinfo_ = Global.getInstance().getSettinfo();

		Message msg = new Message();

		com.welmerex.sprite.sdk.utils.Log.e(TAG, "loginContact loginstatus = " + loginstatus);

		msg.what = 1001;
		if (TextUtils.isEmpty(personInfo_.getAccount())) {
			com.welmerex.sprite.sdk.utils.Log.e(TAG, "loginContact Account is null!");
			loginstatus = CONTACTLOGINSTATUS_ERROR;
			msg.obj = Utils.getString(R.string.contact_initinfo_missaccout);
			mHandler.sendMessage(msg);
		} else if (TextUtils.isEmpty(settinfo_.getEcid())) {
			com.welmerex.sprite.sdk.utils.Log.e(TAG, "loginContact Ecid is null!");
			loginstatus = CONTACTLOGINSTATUS_ERROR;
			msg.obj = Utils.getString(R.string.contact_initinfo_missecid);
			mHandler.sendMessage(msg);
		} else if (TextUtils.isEmpty(personInfo_.getPassword())
				&& TextUtils.isEmpty(GlobalSet.secrettoken)) {
			com.welmerex.sprite.sdk.utils.Log.e(TAG, "loginContact Password and token is null!");
			loginstatus = CONTACTLOGINSTATUS_ERROR;
			msg.obj = Utils.getString(R.string.contact_initinfo_misspassword);
			mHandler.sendMessage(msg);
		} else if (!mustrelogin
				&& (loginstatus == CONTACTLOGINSTATUS_OK || loginstatus == CONTACTLOGINSTATUS_OK_SYNCERROR)) {
			uppdatacheckstatus = CONTACTLOGINSTATUS_LOGINNING;
			updatacheckContact(mHandler);
		} else {
			// The IM connection flag is turned on for the login. The completion branches of
			// mHandler that end a sequence turn it off again with changeImConnect(false).
			loginstatus = CONTACTLOGINSTATUS_LOGINNING;
			Util.changeImConnect(true);
			MAContactManager.getContactInstance(mcontext).login(mcontext,
					personInfo_.getAccount() + "@" + settinfo_.getEcid(),
					personInfo_.getPassword(), GlobalSet.secrettoken, mHandler);
		}

	}

	/**
	 * Requests a download of the whole contact database for "account@ecid" with the flag "1"; the
	 * reply comes to mHandler, and the sync chain continues from that reply.
	 */
	public void toDownLoadBD() {

		PersonInfo personInfo_ = Global.getInstance().getPersonInfo();

		OaSetInfo settinfo_ = Global.getInstance().getSettinfo();

		MAContactManager.getContactInstance(mcontext).downLoadContactDB(mcontext,
				mHandler, personInfo_.getAccount() + "@" + settinfo_.getEcid(),
				"1");
	}

	public void dbtoencryptdb() {

		MAContactManager.getContactInstance(mcontext).dbtoencryptdb();
	}

	/**
	 * The stored "username" preference defaults to "". When it differs from the account, which
	 * includes the first run where it is empty, a new private directory is created and all local
	 * contact data is cleared before the groups are synced. The reply arrives on mHandler.
	 */
	public void getGroup(String group_id) {
		Log.d("getGroup ready");
		PersonInfo personInfo_ = Global.getInstance().getPersonInfo();

		OaSetInfo settinfo_ = Global.getInstance().getSettinfo();
		String username = ActivityUtil.getPreference(mcontext, "username", "",
				false);
		if (!username.equalsIgnoreCase(account)) {
			GlobalConfig.createPrivateDirByUser(mcontext, account);
			MAContactManager.getContactInstance(mcontext).clearAllData();
		}

		MAContactManager.getContactInstance(mcontext).sycFrameworkGroup(mcontext,
				mHandler, group_id,
				personInfo_.getAccount() + "@" + settinfo_.getEcid());
	}

	/**
	 * Starts the privilege sync for "account@ecid". The reply arrives on mHandler, where case 1088
	 * resets the local database.
	 */
	public void updateGroupPrivilege() {
		Log.d("updateGroupPrivilege ready");
		PersonInfo personInfo_ = Global.getInstance().getPersonInfo();
		OaSetInfo settinfo_ = Global.getInstance().getSettinfo();
		ActivityUtil.getPreference(mcontext, "username", "", false);
		MAContactManager.getContactInstance(mcontext).updateGroupPrivilege(
				mcontext, mHandler,
				personInfo_.getAccount() + "@" + settinfo_.getEcid());
	}

	public ArrayList<FriendtypeHandleResponse.TypeInfo> queryIMTypeInfos() {

		return MAContactManager.getContactInstance(mcontext).queryIMTypeInfos();
	}

	/**
	 * The argument goes to the library unchanged; the test handler above passes "account@ecid"
	 * here.
	 */
	public ArrayList<GetMyFriendResponse.FriendInfo> queryIMFriendInfos(String typeid) {
		return MAContactManager.getContactInstance(mcontext).queryIMFriendInfos(
				typeid);
	}

	public ArrayList<GetMyFriendResponse.FriendInfo> queryIMFriendInfos() {
		return MAContactManager.getContactInstance(mcontext).queryIMFriendInfos();
	}

	public GetMyFriendResponse.FriendInfo queryIMUndealFriendInfo(String username) {
		return MAContactManager.getContactInstance(mcontext)
				.queryIMUndealFriendInfo(username);
	}

	public ArrayList<GetMyFriendResponse.FriendInfo> queryIMUndealFriendInfos() {
		return MAContactManager.getContactInstance(mcontext)
				.queryIMUndealFriendInfos();
	}

	public GetMyFriendResponse.FriendInfo queryIMFriendInfo(String username) {
		return MAContactManager.getContactInstance(mcontext).queryIMFriendInfo(
				username);
	}

	public EnterDetailInfo getMemberByIMAccount(String imaccount) {

		return MAContactManager.getContactInstance(mcontext).getMemberByIMAccount(
				imaccount);
	}

	public ArrayList<EnterDetailInfo> getMembersByIMAccounts(
			ArrayList<String> imaccounts) {

		return MAContactManager.getContactInstance(mcontext).getMembersByIMAccounts(
				imaccounts);
	}

	public EnterDetailInfo getMemberByIMAccountUNControl(String imaccount) {

		EnterDetailInfo enterDetailInfo = MAContactManager.getContactInstance(
				mcontext).getMemberByIMAccountUNControl(imaccount);
		return enterDetailInfo;
	}

	public ArrayList<EnterDetailInfo> getMembersByIMAccountsUNControl(
			ArrayList<String> imaccounts) {

		return MAContactManager.getContactInstance(mcontext)
				.getMembersByIMAccountsUNControl(imaccounts);
	}

	public void getOnlineGroupOrMember(Handler mHandler, String username,
			String groupid, int limit, int from) {

		MAContactManager.getContactInstance(mcontext).getOnlineGroupOrMember(
				mHandler, username, groupid, limit, from);

	}

	public void getOnlineMember(Handler mHandler, String username,
			String memberid, String imaccount) {

		MAContactManager.getContactInstance(mcontext).getOnlineMember(mHandler,
				username, memberid, imaccount);

	}

	public void getMyDepartment(Handler notifyMe, String username) {

		MAContactManager.getContactInstance(mcontext).getMyDepartment(notifyMe,
				username);

	}

	public void getOnlineSearch(Handler mHandler, String username,
			int limit, int from, String condition) {

		MAContactManager.getContactInstance(mcontext).getOnlineSearch(mHandler,
				username, limit, from, condition);

	}

	public void getOnlineSearchOlnyOrg(Handler mHandler, String username,
			int limit, int from, String condition) {

		MAContactManager.getContactInstance(mcontext).getOnlineSearchOlnyOrg(
				mHandler, username, limit, from, condition);

	}

	public void getOnlineAddfriendSearch(Handler mHandler, String username,
			int limit, int from, String condition) {

		MAContactManager.getContactInstance(mcontext).getOnlineAddfriendSearch(
				mHandler, username, limit, from, condition);

	}

	public void getOnlineImMember(Handler mHandler, String username,
			String im_accounts) {

		MAContactManager.getContactInstance(mcontext).getOnlineImMember(mHandler,
				username, im_accounts);

	}

	/**
	 * Returns an empty list until init or an online-mode login has set hasinit; after cleanData it
	 * returns an empty list again until the next init.
	 */
	public ArrayList<EnterDetailInfo> getMembersByIMAccounts_OnLinetype(
			String imaccounts, String username, Handler callback) {
		if (isHasinit())
			return MAContactManager.getContactInstance(mcontext)
					.getMembersByIMAccounts_OnLinetype(imaccounts, username, callback);
		else
			return new ArrayList<EnterDetailInfo>();
	}

	/**
	 * Clears the organization name in GlobalConfig, in this object and in its preference, and
	 * resets the status fields, the retry counter and hasinit. Then it returns the result of
	 * MAContactManager.cleanData. isinitting, isdataonsync and the callbacks are not touched.
	 */
	public boolean cleanData(Context ctx, String username) {
		GlobalConfig.mOrgName = "";
		mOrgName = GlobalConfig.mOrgName;

		ActivityUtil.setPreference(mcontext, "contact.organizationname", GlobalConfig.mOrgName,
				false);

		loginstatus = 0;

		uppdatacheckstatus = 0;

		logintimes = 0;

		hasinit = false;

		return MAContactManager.getContactInstance(mcontext).cleanData(ctx, username);

	}

	public String getOrgName() {
		return mOrgName;
	}

	/**
	 * The type argument goes to the library unchanged; the library decides which changes each
	 * observer receives.
	 */
	public void registerObserver(DataSetObserver observer, int type) {
		MAContactManager.getContactInstance(mcontext).registerObserver(observer,
				type);
	}

	public void unregisterAll() {
		MAContactManager.getContactInstance(mcontext).unregisterAll();
	}

	public void unregisterObserver(DataSetObserver observer, int type) {
		MAContactManager.getContactInstance(mcontext).unregisterObserver(observer,
				type);
	}

	public void closedb() {
		MAContactManager.getContactInstance(mcontext).closedb();
	}

	/**
	 * Main-looper handler that receives the replies of every sync request this class sends with
	 * ContactFrameworkManager.this.mHandler. Each case either starts the next request, which
	 * replies here again, or ends the sequence and reports to the callbacks.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {

		// List of group ids walked one reply at a time by cases 1004, 1008 and 1048. While it is
		// null, those cases go straight to the needgetmembergroup queue.
		String[] selfGroupID;
		// 1-based position in selfGroupID. Each 1004 or 1008 reply first adds one and then reads
		// selfGroupID[myGroupIndex - 1]. With {"a", "b"} and index 1, the next reply requests "b",
		// and the one after that, at index 3, moves on to the queue.
		int myGroupIndex = 1;

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Reply to the update check. msg.obj holds a string of up to three '0'/'1' step flags,
			// and msg.getData() may contain a "dburl" for a full download.
			case 1090: {

				Log.d("check option data");
				// Set before branching so that case 1092 can tell that this sync began as an
				// update check.
				uppdatacheckstatus = CONTACTLOGINSTATUS_OK;
				String updatainfo = (String) msg.obj;
				String filepath_chech = MemberHelper.getInstance(mcontext)
						.getDBPath().endsWith("/") ? (MemberHelper
						.getInstance(mcontext).getDBPath() + GlobalConfig.mDataFileName)
						: (MemberHelper.getInstance(mcontext).getDBPath() + "/"
								+ GlobalConfig.mDataFileName);
				if (msg.arg1 == 1) {

					if (new File(filepath_chech).exists()) {
					}
				}
				// Missing or outdated local database: reset all sync versions
				if (!(new File(filepath_chech).exists() && MemberHelper
						.getInstance(mcontext.getApplicationContext())
						.checktablekeytype("org_member_expend",
								"attribute_key", "TEXT") == 2)) {
					ActivityUtil.setPreference(mcontext,
							"newmemberversion", "0", false);
					ActivityUtil.setPreference(mcontext,
							"updatememberversion", "0", false);
					ActivityUtil.setPreference(mcontext,
							"deletememberversion", "0", false);
					ActivityUtil.setPreference(mcontext,
							"group.newvertion", "0", false);
					ActivityUtil.setPreference(mcontext,
							"group.updatevertion", "0", false);
					ActivityUtil.setPreference(mcontext,
							"group.deletevertion", "0", false);
					ActivityUtil.setPreference(mcontext,
							"newprivilegeversion", "0", false);
					// Forcing "111" makes all three steps run, because the local data was just
					// marked as outdated.
					updatainfo = "111";
				}
				boolean ishaschange = false;

				char[] info = null;

				if (!TextUtils.isEmpty(updatainfo)) {

					info = updatainfo.toCharArray();
				}

				// Only strings of 1 to 3 characters are parsed. "101" gives steps {1, 0, 1} and
				// ishaschange true. An empty, null or longer string leaves steps as they were and
				// ishaschange false, which leads to the no-change branch below.
				if (info != null && info.length > 0 && info.length <= 3) {
					for (int i = 0; i < info.length; i++) {

						steps[i] = info[i] == '1' ? 1 : 0;
						if (info[i] == '1') {
							ishaschange = true;
						}

					}
				}
				Bundle dbbundle = msg.getData();
				String dburl = null;
				if (dbbundle != null && dbbundle.containsKey("dburl")) {
					dburl = dbbundle.getString("dburl");
				}

				// A full download replaces the step chain when the strategy is "dbfile" and any
				// one of these holds: the file is missing, the column-type check on
				// org_member_expend does not return 2, the server sent a dburl, or arg1 is 1. The
				// break leaves the callbacks unanswered because the download reply continues the
				// chain.
				if ("dbfile".equals(GlobalConfig.mClientsyncstrategy)
						&& (!new File(filepath_chech).exists()
								|| MemberHelper
										.getInstance(
												mcontext.getApplicationContext())
										.checktablekeytype(
												"org_member_expend",
												"attribute_key", "TEXT") != 2 || dburl != null || msg.arg1 == 1)) {

					com.welmerex.sprite.sdk.utils.Log.d("dashujushijian", "下载地址获取开始"
							+ System.currentTimeMillis());
					toDownLoadBD();
					break;
				}
				// Only the first flag that is set starts its request here. The replies 1002, 1052,
				// 1004 and 1008 then read steps again to start the later steps.
				if (ishaschange) {
					com.welmerex.sprite.sdk.utils.Log.d(TAG, "GET_CHECK_OK 2");
					if (steps[0] > 0) {
						getGroup("");
					} else if (steps[1] > 0) {

						MAContactManager.getContactInstance(mcontext)
								.syncMemberByGroupmID(
										account,
										ContactFrameworkManager.this.mHandler, "");
					} else if (steps[2] > 0) {
						updateGroupPrivilege();
					}

				} else {
					// No change reported. In offline mode the database data is reset when arg2 is
					// 10 or 11, and then the lighter syncs (no-disturb, field attributes, frequent
					// contacts, and friend types when the "im" module is licensed) are started.
					// Their replies come back here.
					if (!GlobalConfig.mdatatypeisonline
							&& (msg.arg2 == 10 || msg.arg2 == 11)) {

						MemberHelper.getInstance(mcontext).resetdbdata();
					}
					MAContactManager.getContactInstance(mcontext)
							.syncMemberNnDisturb(ContactFrameworkManager.this.mHandler,
									account);

					getFieldattrs(ContactFrameworkManager.this.mHandler);
					MAContactManager.getContactInstance(mcontext).sycIMFrequentcontact(
							account, ContactFrameworkManager.this.mHandler);

					if (MenuUtil.isLicenseModule(mcontext, "im")) {
						getFriendType(ContactFrameworkManager.this.mHandler,
								account, 0l);
					}

					// The sync is complete at this point, so the time is recorded and the status
					// fields are cleared before any callback runs.
					Calendar now = Calendar.getInstance();
					lastSyncTime = now;

					uppdatacheckstatus = CONTACTLOGINSTATUS_NOLOGIN;

					isdataonsync = false;
					Message resultmsg = new Message();
					if (loginstatus != CONTACTLOGINSTATUS_OK) {
						loginstatus = CONTACTLOGINSTATUS_OK;
					}

					Util.changeImConnect(false);

					// During initialization only initsynccallback is told, with 1000, and the
					// break skips synccallback. When tosyncdata stored one handler in both fields,
					// that handler gets 1000 only.
					if (isinitting) {
						isinitting = false;
						resultmsg.what = 1000;
						resultmsg.obj = msg.obj;
						if (initsynccallback != null) {
							initsynccallback.handleMessage(resultmsg);
							initsynccallback = null;
						}
						break;
					}
					// A plain resync gets what=1 with arg2 -1, because no step found changed data.
					if (synccallback != null) {
						resultmsg.what = 1;
						resultmsg.obj = msg.obj;
						resultmsg.arg2 = -1;
						com.welmerex.sprite.sdk.utils.Log.d(TAG, "GET_CHECK_OK 1");
						synccallback.handleMessage(resultmsg);
						synccallback = null;
					}
				}
				break;
			}

			// The update check failed or could not start. The result is reported only during
			// initialization, as -1; loginstatus becomes OK_SYNCERROR because the login itself had
			// succeeded.
			case 1091: {

				uppdatacheckstatus = CONTACTLOGINSTATUS_NOLOGIN;
				if (isinitting) {
					Util.changeImConnect(false);
					loginstatus = CONTACTLOGINSTATUS_OK_SYNCERROR;
					isinitting = false;
					Message resultmsg = new Message();
					resultmsg.what = -1;
					resultmsg.obj = msg.obj;
					if (initsynccallback != null) {
						initsynccallback.handleMessage(resultmsg);
						initsynccallback = null;
					}
				}

				break;
			}

			// Reply to a successful login. The previous user is read before the preference
			// namespace is switched and "username" is overwritten, so oldlogin still holds the
			// user stored before.
			case 1000: {
				Log.d("login option data");
				// A successful login resets the retry count, so later failures get their two
				// retries again.
				logintimes = 0;
				loginstatus = CONTACTLOGINSTATUS_OK_DATASYNCHING;
				ActivityUtil.setPreference(mcontext, "LastLogInTime",
						"" + System.currentTimeMillis(), false);

				String oldlogin = ActivityUtil.getPreference(mcontext, "username", "",
						false);

				ActivityUtil.setPreferenceNameSpace(account);

				ActivityUtil.setPreference(mcontext, "username", account, false);

				mOrgName = ActivityUtil.getPreference(mcontext,
						"contact.organizationname", GlobalConfig.mOrgName, false);

				GlobalConfig.createPrivateDirByUser(mcontext, account);

				// When a different user was stored before, all local contact data is cleared so
				// that the two accounts' data do not mix.
				if (StringUtils.areNotEmpty(oldlogin)
						&& !oldlogin.equalsIgnoreCase(account)) {

					MAContactManager.getContactInstance(mcontext).clearAllData();

				}

				String filepath = MemberHelper.getInstance(mcontext).getDBPath()
						.endsWith("/") ? (MemberHelper.getInstance(mcontext)
						.getDBPath() + GlobalConfig.mDataFileName) : (MemberHelper
						.getInstance(mcontext).getDBPath() + "/" + GlobalConfig.mDataFileName);
				com.welmerex.sprite.sdk.utils.Log.d(TAG, "login end " + SystemClock.currentThreadTimeMillis());

				// arg1 == 1 deletes the local database file, so every file-exists check below
				// treats it as missing.
				if (msg.arg1 == 1) {

					if (new File(filepath).exists()) {
						new File(filepath).delete();
					}

				}

				// In online mode nothing is synced into the local tables. The login is marked OK,
				// the database is opened, and onlinetypehandler runs the lighter syncs. Only
				// initsynccallback is told, with 1000; isdataonsync is cleared without calling
				// synccallback.
				if (GlobalConfig.mdatatypeisonline) {
					loginstatus = CONTACTLOGINSTATUS_OK;
					PersonInfo personInfo = Global.getInstance().getPersonInfo();

					OaSetInfo settinfo = Global.getInstance().getSettinfo();

					GlobalConfig.createPrivateDirByUser(mcontext,
							personInfo.getAccount() + "@" + settinfo.getEcid());
					MemberHelper.getInstance(mcontext).initdb();
					hasinit = true;
					isdataonsync = false;
					onlinetypehandler.sendEmptyMessage(0);
					Calendar now = Calendar.getInstance();
					lastSyncTime = now;
					if (MenuUtil.isLicenseModule(mcontext, "im")) {
						getFriendType(ContactFrameworkManager.this.mHandler, account, 0);
					}
					if (isinitting) {
						Util.changeImConnect(false);
						isinitting = false;
						Message resultmsg = new Message();
						resultmsg.what = 1000;
						resultmsg.obj = msg.obj;
						if (initsynccallback != null) {
							initsynccallback.handleMessage(resultmsg);
							initsynccallback = null;
						}
					}

					break;
				}

				// The full branch below runs unless arg2 is 2 or 21 and the database file exists.
				// In that case the else branch at the end reuses the existing database.
				if (!((msg.arg2 == 2 || msg.arg2 == 21) && new File(filepath)
						.exists())) {

					// Database file missing or outdated: download the whole database
					if (!GlobalConfig.mdatatypeisonline
							&& "dbfile".equals(GlobalConfig.mClientsyncstrategy)
							&& !(new File(filepath).exists() && MemberHelper
									.getInstance(mcontext.getApplicationContext())
									.checktablekeytype("org_member_expend",
											"attribute_key", "TEXT") == 2)) {

						com.welmerex.sprite.sdk.utils.Log.d("dashujushijian", "下载地址获取开始"
								+ System.currentTimeMillis());
						// The flags are set to {1, 1, 1} ahead of the download so that the replies
						// after it run all three steps; the download reply continues the chain.
						String updatainfo = "111";
						char[] info = null;

						if (!TextUtils.isEmpty(updatainfo)) {

							info = updatainfo.toCharArray();
						}

						if (info != null && info.length > 0 && info.length <= 3) {
							for (int i = 0; i < info.length; i++) {

								steps[i] = info[i] == '1' ? 1 : 0;

							}
						}
						toDownLoadBD();
						break;
					}

					PersonInfo personInfo = Global.getInstance().getPersonInfo();

					OaSetInfo settinfo = Global.getInstance().getSettinfo();

					GlobalConfig.createPrivateDirByUser(mcontext,
							personInfo.getAccount() + "@" + settinfo.getEcid());
					// The server's step string from the login reply; it is replaced below when the
					// local database is unusable.
					String updatainfo = (String) msg.obj;

					// The database is missing or has the wrong column type. Every stored version
					// goes back to "0", all steps are forced on, and an existing file is deleted
					// and its directory created again so that the next sync rebuilds everything.
					if (!(new File(filepath).exists()
							&& MemberHelper.getInstance(
									mcontext.getApplicationContext())
									.checktablekeytype(
											"org_member_expend",
											"attribute_key", "TEXT") == 2)) {

						com.welmerex.sprite.sdk.utils.Log.d(TAG, "reset data table and data");
						ActivityUtil.setPreference(mcontext,
								"newmemberversion", "0", false);
						ActivityUtil.setPreference(mcontext,
								"updatememberversion", "0", false);
						ActivityUtil.setPreference(mcontext,
								"deletememberversion", "0", false);
						ActivityUtil.setPreference(mcontext,
								"group.newvertion", "0", false);
						ActivityUtil.setPreference(mcontext,
								"group.updatevertion", "0", false);
						ActivityUtil.setPreference(mcontext,
								"group.deletevertion", "0", false);
						ActivityUtil.setPreference(mcontext,
								"newprivilegeversion", "0", false);

						updatainfo = "111";

						if (new File(filepath).exists()) {

							new File(filepath).delete();
							GlobalConfig.createPrivateDirByUser(mcontext,
									personInfo.getAccount() + "@"
											+ settinfo.getEcid());
						}

					}

					MemberHelper.getInstance(mcontext).initdb();
					char[] info = null;

					if (!TextUtils.isEmpty(updatainfo)) {

						info = updatainfo.toCharArray();
					}

					if (info != null && info.length > 0 && info.length <= 3) {
						for (int i = 0; i < info.length; i++) {

							steps[i] = info[i] == '1' ? 1 : 0;

						}
					}


					// Same chaining as in case 1090: the first step that is set starts here and
					// the replies start the rest.
					if (steps[0] > 0) {
						getGroup("");
					} else if (steps[1] > 0) {

						MAContactManager.getContactInstance(mcontext)
								.syncMemberByGroupmID(
										account,
										ContactFrameworkManager.this.mHandler, "");
					} else if (steps[2] > 0) {
						updateGroupPrivilege();
					} else {

						// No step flagged. Group ids with pending temporary updates are added to
						// needgetmembergroup, skipping ids already queued. With tgu ["g1", "g2"]
						// and the queue ["g1"], the queue becomes ["g1", "g2"], and a member sync
						// then drains it.
						ArrayList<String> tgu = new ArrayList<String>();
						if (new File(filepath).exists()) {
							MemberHelper.getInstance(mcontext).initdb();
							tgu = getAllTempGroupUpdate();
						}
						if (tgu != null && tgu.size() > 0) {
							for (String ti : tgu) {
								if (!MAContactManager.getContactInstance(mcontext)
										.needgetmembergroup.contains(ti)) {

									MAContactManager.getContactInstance(mcontext)
											.needgetmembergroup.add(ti);
								}

							}
							MAContactManager.getContactInstance(mcontext)
									.syncMemberByGroupmID(
											account,
											ContactFrameworkManager.this.mHandler, "");
						} else {

							// Nothing to fetch, so the sequence ends here with the lighter syncs,
							// status OK and the callbacks.
							Calendar now = Calendar.getInstance();
							lastSyncTime = now;
							MAContactManager.getContactInstance(mcontext)
									.syncMemberNnDisturb(
											ContactFrameworkManager.this.mHandler,
											account);
							MAContactManager.getContactInstance(mcontext)
									.sycIMFrequentcontact(account,
											ContactFrameworkManager.this.mHandler);
							getFieldattrs(ContactFrameworkManager.this.mHandler);
							loginstatus = CONTACTLOGINSTATUS_OK;
							if (isinitting) {
								Util.changeImConnect(false);
								isinitting = false;
								Message resultmsg = new Message();
								resultmsg.what = 1000;
								resultmsg.obj = msg.obj;
								if (initsynccallback != null) {
									initsynccallback.handleMessage(resultmsg);
									initsynccallback = null;
								}

							}
							// When tosyncdata stored one handler in both fields, that handler gets
							// 1000 first and then what=1 with arg2 -1.
							if (isdataonsync) {
								Util.changeImConnect(false);
								isdataonsync = false;
								Message resultmsg = new Message();
								resultmsg.what = 1;
								resultmsg.obj = msg.obj;
								resultmsg.arg2 = -1;
								if (synccallback != null) {
									synccallback.handleMessage(resultmsg);
									synccallback = null;
								}
							}
						}
					}
				} else {
					// The database file exists and the server sent arg2 2 or 21. The existing
					// database is opened and the pending temporary group updates are read from it.
					ArrayList<String> tgu = new ArrayList<String>();
					MemberHelper.getInstance(mcontext).initdb();
					tgu = getAllTempGroupUpdate();
					PersonInfo personInfo = Global.getInstance().getPersonInfo();

					// The user's contact level comes from their own local record, looked up with
					// the account in lower case. arg2 21 additionally resets the database data
					// before syncing.
					if (!GlobalConfig.mdatatypeisonline) {
						EnterDetailInfo myinfo = MAContactManager
								.getContactInstance(mcontext).getMemberByUsername(
										personInfo.getAccount().toLowerCase());
						if (myinfo != null) {
							GlobalConfig.contactlevel = myinfo.contactlevel;
						}
						if(msg.arg2 == 21) {
						com.welmerex.sprite.sdk.utils.Log.d(TAG, "login resetdb");

							MemberHelper.getInstance(mcontext).resetdbdata();
						}

					}
					// Queued group updates start a member sync. Otherwise the sequence ends
					// exactly as in the no-step branch above.
					if (tgu != null && tgu.size() > 0) {

						for (String ti : tgu) {
							if (!MAContactManager.getContactInstance(mcontext)
									.needgetmembergroup.contains(ti)) {

								MAContactManager.getContactInstance(mcontext)
										.needgetmembergroup.add(ti);

							}
						}

						MAContactManager.getContactInstance(mcontext)
								.syncMemberByGroupmID(account,
										ContactFrameworkManager.this.mHandler, "");
					} else {

						MAContactManager.getContactInstance(mcontext)
								.syncMemberNnDisturb(
										ContactFrameworkManager.this.mHandler,
										account);
						MAContactManager.getContactInstance(mcontext)
								.sycIMFrequentcontact(account,
										ContactFrameworkManager.this.mHandler);
						getFieldattrs(ContactFrameworkManager.this.mHandler);
						Calendar now = Calendar.getInstance();
						lastSyncTime = now;

						loginstatus = CONTACTLOGINSTATUS_OK;

						if (isinitting) {
							Util.changeImConnect(false);
							isinitting = false;
							Message resultmsg = new Message();

							resultmsg.what = 1000;
							resultmsg.obj = msg.obj;

							if (initsynccallback != null) {
								initsynccallback.handleMessage(resultmsg);
								initsynccallback = null;
							}
						}
						if (isdataonsync) {
							Util.changeImConnect(false);
							isdataonsync = false;
							Message resultmsg = new Message();
							resultmsg.what = 1;
							resultmsg.obj = msg.obj;
							resultmsg.arg2 = -1;
							if (synccallback != null) {
								synccallback.handleMessage(resultmsg);
								synccallback = null;
							}
						}
					}
				}

				break;
			}

			// Login failure, which also comes from loginContact's own checks. The first two
			// failures retry with a forced relogin. The third resets the counter, clears the
			// session id, and reports 1001 to initsynccallback and -1 to synccallback.
			case 1001: {

				if (logintimes < 2) {
					logintimes++;
					loginContact(ContactFrameworkManager.this.mHandler, true);
				} else {
					logintimes = 0;
					GlobalConfig.mSessionId = null;
					if (isinitting) {
						Util.changeImConnect(false);
						loginstatus = CONTACTLOGINSTATUS_ERROR;
						isinitting = false;
						Message resultmsg = new Message();
						resultmsg.what = 1001;
						resultmsg.obj = msg.obj;
						if (initsynccallback != null) {
							initsynccallback.handleMessage(resultmsg);
							initsynccallback = null;
						}
					}
					if (isdataonsync) {
						isdataonsync = false;
						Message resultmsg = new Message();
						resultmsg.what = -1;
						resultmsg.obj = msg.obj;
						resultmsg.arg2 = -1;
						if (synccallback != null) {
							synccallback.handleMessage(resultmsg);
							synccallback = null;
						}
					}
					if (msg.obj != null && msg.obj instanceof String) {
						com.welmerex.sprite.sdk.utils.Log.d(TAG,
								"Constants.LOGIN_ERROR----" + ((String) msg.obj));
					}

				}

				break;
			}

			// A sync step failed. Any data change flagged so far is still broadcast. During
			// initialization loginstatus becomes OK_SYNCERROR and 1001 is reported, and a resync
			// gets -1 with arg2 1 when data had changed or -1 when not.
			case 1003: {

				Util.changeImConnect(false);

				if (isinitting) {
					isinitting = false;
					loginstatus = CONTACTLOGINSTATUS_OK_SYNCERROR;
					Message resultmsg = new Message();
					resultmsg.what = 1001;
					resultmsg.obj = msg.obj;
					if (initsynccallback != null) {
						initsynccallback.handleMessage(resultmsg);
						initsynccallback = null;
					}
				}
				if (msg.arg2 == 1) {
					hasdatachange = true;
				}
				uppdatacheckstatus = CONTACTLOGINSTATUS_NOLOGIN;
				lastSyncTime = Calendar.getInstance();
				notifyDatachange(hasdatachange);
				if (isdataonsync) {
					isdataonsync = false;
					Message resultmsg = new Message();
					resultmsg.what = -1;
					resultmsg.obj = msg.obj;
					resultmsg.arg2 = hasdatachange ? 1 : -1;
					if (synccallback != null) {
						synccallback.handleMessage(resultmsg);
						synccallback = null;
					}
				}
				break;
			}

			// Same ending as 1003, but the flag and the time are recorded before the broadcast,
			// and loginstatus changes only during initialization.
			case 1053: {

				Util.changeImConnect(false);

				if (msg.arg2 == 1) {
					hasdatachange = true;
				}
				lastSyncTime = Calendar.getInstance();
				uppdatacheckstatus = CONTACTLOGINSTATUS_NOLOGIN;
				notifyDatachange(hasdatachange);
				if (isinitting) {
					isinitting = false;
					loginstatus = CONTACTLOGINSTATUS_OK_SYNCERROR;
					Message resultmsg = new Message();
					resultmsg.what = 1001;
					resultmsg.obj = msg.obj;
					if (initsynccallback != null) {
						initsynccallback.handleMessage(resultmsg);
						initsynccallback = null;
					}
				}
				if (isdataonsync) {
					isdataonsync = false;
					Message resultmsg = new Message();
					resultmsg.what = -1;
					resultmsg.obj = msg.obj;
					resultmsg.arg2 = hasdatachange ? 1 : -1;
					if (synccallback != null) {
						synccallback.handleMessage(resultmsg);
						synccallback = null;
					}
				}
				break;
			}

			// Same ending as 1003, except that arg2 is not read, so only changes flagged by
			// earlier replies are reported.
			case 1079: {
				lastSyncTime = Calendar.getInstance();
				Util.changeImConnect(false);
				notifyDatachange(hasdatachange);
				if (isinitting) {
					isinitting = false;
					loginstatus = CONTACTLOGINSTATUS_OK_SYNCERROR;
					Message resultmsg = new Message();
					resultmsg.what = 1001;
					resultmsg.obj = msg.obj;
					if (initsynccallback != null) {
						initsynccallback.handleMessage(resultmsg);
						initsynccallback = null;
					}
				}
				if (isdataonsync) {
					isdataonsync = false;
					Message resultmsg = new Message();
					resultmsg.what = -1;
					resultmsg.obj = msg.obj;
					resultmsg.arg2 = hasdatachange ? 1 : -1;
					if (synccallback != null) {
						synccallback.handleMessage(resultmsg);
						synccallback = null;
					}
				}
				break;
			}

			// The pending group queue is emptied first. arg1 == 1 with the "dbfile" strategy
			// starts a full download in place of the failure report.
			case 1005: {
				MAContactManager.getContactInstance(mcontext)
						.needgetmembergroup.clear();
				if (msg.arg1 == 1
						&& "dbfile".equals(GlobalConfig.mClientsyncstrategy)) {
					com.welmerex.sprite.sdk.utils.Log.d("dashujushijian2", "下载地址获取开始"
							+ System.currentTimeMillis());
					toDownLoadBD();
					break;
				}

				if (msg.arg2 == 1) {
					hasdatachange = true;
				}

				Util.changeImConnect(false);
				lastSyncTime = Calendar.getInstance();

				notifyDatachange(hasdatachange);

				if (isinitting) {
					isinitting = false;
					loginstatus = CONTACTLOGINSTATUS_OK_SYNCERROR;
					Message resultmsg = new Message();
					resultmsg.what = 1001;
					resultmsg.obj = msg.obj;
					if (initsynccallback != null) {
						initsynccallback.handleMessage(resultmsg);
						initsynccallback = null;
					}
				}
				if (isdataonsync) {
					isdataonsync = false;
					Message resultmsg = new Message();
					resultmsg.what = -1;
					resultmsg.obj = msg.obj;
					resultmsg.arg2 = hasdatachange ? 1 : -1;
					if (synccallback != null) {
						synccallback.handleMessage(resultmsg);
						synccallback = null;
					}
				}

				break;
			}

			// The groups are synced. The member sync runs next if flagged, otherwise the privilege
			// update, otherwise the database reset, which posts 1092.
			case 1002:

				if (steps[1] > 0) {

					MAContactManager.getContactInstance(mcontext).syncMemberByGroupmID(
									account,
									ContactFrameworkManager.this.mHandler, "");
					break;
				} else if (steps[2] > 0) {
					updateGroupPrivilege();
					break;
				}
				resetdb(msg);
				break;
			// One group's members arrived. The next id comes from selfGroupID while it has ids
			// left, then from the front of needgetmembergroup, which is removed by get(0) and
			// remove(0) so that each id is requested once. When both are used up, the privilege
			// step or the reset follows.
			case 1004:
				com.welmerex.sprite.sdk.utils.Log.d(TAG, "GET_MEMBER_OK end "
						+ SystemClock.currentThreadTimeMillis());
				if (selfGroupID != null) {

					myGroupIndex++;
					if (myGroupIndex <= selfGroupID.length) {
						String queryGroupID = selfGroupID[myGroupIndex - 1];
						MAContactManager.getContactInstance(mcontext)
								.getMemberByGroupmID(
										account,
										ContactFrameworkManager.this.mHandler, queryGroupID,
										"2");
						break;
					} else {
						if (MAContactManager.getContactInstance(mcontext)
								.needgetmembergroup != null
								&& MAContactManager.getContactInstance(mcontext)
										.needgetmembergroup.size() > 0) {
							MAContactManager.getContactInstance(mcontext)
									.getMemberByGroupmID(
											account,
											ContactFrameworkManager.this.mHandler,
											MAContactManager.getContactInstance(
													mcontext)
													.needgetmembergroup.get(0),
											"2");
							MAContactManager.getContactInstance(mcontext)
									.needgetmembergroup.remove(0);
							break;
						}

						if (steps[2] > 0) {
							updateGroupPrivilege();
							break;
						}
						resetdb(msg);
						break;

					}
				} else if (MAContactManager.getContactInstance(mcontext)
						.needgetmembergroup != null
						&& MAContactManager.getContactInstance(mcontext)
								.needgetmembergroup.size() > 0) {
					MAContactManager.getContactInstance(mcontext)
							.getMemberByGroupmID(
									account,
									ContactFrameworkManager.this.mHandler,
									MAContactManager.getContactInstance(mcontext)
											.needgetmembergroup.get(0), "2");
					MAContactManager.getContactInstance(mcontext)
							.needgetmembergroup.remove(0);
					break;
				}


				if (steps[2] > 0) {
					updateGroupPrivilege();
					break;
				}
				resetdb(msg);
				break;
			// Same walk as 1004. The difference: when selfGroupID is set and used up and the queue
			// is empty, this case goes straight to resetdb without checking the privilege step.
			case 1008:
				com.welmerex.sprite.sdk.utils.Log.d(TAG, "GET_CHANGED_MEMBER_OK end "
						+ SystemClock.currentThreadTimeMillis());

				if (selfGroupID != null) {

					myGroupIndex++;
					if (myGroupIndex <= selfGroupID.length) {
						String queryGroupID = selfGroupID[myGroupIndex - 1];
						MAContactManager.getContactInstance(mcontext)
								.getMemberByGroupmID(
										account,
										ContactFrameworkManager.this.mHandler, queryGroupID,
										"2");
						break;
					} else {
						if (MAContactManager.getContactInstance(mcontext)
								.needgetmembergroup != null
								&& MAContactManager.getContactInstance(mcontext)
										.needgetmembergroup.size() > 0) {
							MAContactManager.getContactInstance(mcontext)
									.getMemberByGroupmID(
											account,
											ContactFrameworkManager.this.mHandler,
											MAContactManager.getContactInstance(
													mcontext)
													.needgetmembergroup.get(0),
											"2");
							MAContactManager.getContactInstance(mcontext)
									.needgetmembergroup.remove(0);
							break;
						}

						resetdb(msg);
						break;

					}
				} else if (MAContactManager.getContactInstance(mcontext)
						.needgetmembergroup != null
						&& MAContactManager.getContactInstance(mcontext)
								.needgetmembergroup.size() > 0) {
					MAContactManager.getContactInstance(mcontext)
							.getMemberByGroupmID(
									account,
									ContactFrameworkManager.this.mHandler,
									MAContactManager.getContactInstance(mcontext)
											.needgetmembergroup.get(0), "2");
					MAContactManager.getContactInstance(mcontext)
							.needgetmembergroup.remove(0);
					break;
				}

				if (steps[2] > 0) {
					updateGroupPrivilege();
					break;
				}
				resetdb(msg);
				break;
			// Before the member sync starts, the queue is topped up with group ids from the
			// temporary group updates, skipping duplicates; without the member flag the privilege
			// step or the reset follows.
			case 1052:

				if (steps[1] > 0) {

					MemberHelper.getInstance(mcontext).initdb();
					ArrayList<String> tgu = getAllTempGroupUpdate();
					if (tgu != null && tgu.size() > 0) {
						for (String ti : tgu) {
							if (!MAContactManager.getContactInstance(mcontext)
									.needgetmembergroup.contains(ti)) {

								MAContactManager.getContactInstance(mcontext)
										.needgetmembergroup.add(ti);
							}
						}
					}
					MAContactManager.getContactInstance(mcontext).syncMemberByGroupmID(
							account, ContactFrameworkManager.this.mHandler, "");

					break;
				} else if (steps[2] > 0) {
					updateGroupPrivilege();
					break;
				}
				resetdb(msg);
				break;
			// Ends the same way as 1005: the queue is cleared, arg1 == 1 with "dbfile" starts a
			// download, and otherwise it is reported as a failure.
			case 1009: {

				MAContactManager.getContactInstance(mcontext)
						.needgetmembergroup.clear();

				if (msg.arg1 == 1
						&& "dbfile".equals(GlobalConfig.mClientsyncstrategy)) {
					com.welmerex.sprite.sdk.utils.Log.d("dashujushijian2", "下载地址获取开始"
							+ System.currentTimeMillis());
					toDownLoadBD();
					break;
				}
				if (msg.arg2 == 1) {
					hasdatachange = true;
				}
				notifyDatachange(hasdatachange);

				Util.changeImConnect(false);

				if (isinitting) {
					isinitting = false;
					loginstatus = CONTACTLOGINSTATUS_OK_SYNCERROR;
					Message resultmsg = new Message();
					resultmsg.what = 1001;
					resultmsg.obj = msg.obj;
					if (initsynccallback != null) {
						initsynccallback.handleMessage(resultmsg);
						initsynccallback = null;
					}
				}
				if (isdataonsync) {
					isdataonsync = false;
					Message resultmsg = new Message();
					resultmsg.what = -1;
					resultmsg.obj = msg.obj;
					resultmsg.arg2 = hasdatachange ? 1 : -1;

					if (synccallback != null) {
						synccallback.handleMessage(resultmsg);
						synccallback = null;
					}
				}

				break;
			}

			// The replies to the frequent-contact sync are only logged; they do not move the
			// sequence on.
			case 1054:
				com.welmerex.sprite.sdk.utils.Log.d(TAG, "GET_IMFREQUENTCONTACT_OK");
				break;
			case 1055:
				com.welmerex.sprite.sdk.utils.Log.d(TAG, "GET_IMFREQUENTCONTACT_ERROR+\n" + msg.obj);
				break;
			// The broadcast goes out before the reset, which then posts 1092 back to this handler.
			case 1015:
				notifyDatachange(hasdatachange);
				resetdb(msg);
				break;
			// Posted by resetdb once the local data has been reset
			case 1092: {
				// Last step of a full sync: the lighter syncs start, the user's contact level is
				// refreshed from the reset database, and the result is broadcast.
				MAContactManager.getContactInstance(mcontext)
						.syncMemberNnDisturb(ContactFrameworkManager.this.mHandler,
								account);
				getFieldattrs(ContactFrameworkManager.this.mHandler);
				MAContactManager.getContactInstance(mcontext).sycIMFrequentcontact(
						account, ContactFrameworkManager.this.mHandler);
				if (MenuUtil.isLicenseModule(mcontext, "im")) {
					getFriendType(ContactFrameworkManager.this.mHandler,
							account, 0l);
				}
				PersonInfo personInfo = Global.getInstance().getPersonInfo();
				EnterDetailInfo myinfo = MAContactManager
						.getContactInstance(mcontext).getMemberByUsername(
								personInfo.getAccount().toLowerCase());
				if (myinfo != null) {
					GlobalConfig.contactlevel = myinfo.contactlevel;
				}
				lastSyncTime = Calendar.getInstance();
				notifyDatachange(hasdatachange);
				if (loginstatus != CONTACTLOGINSTATUS_OK) {
					loginstatus = CONTACTLOGINSTATUS_OK;
				}
				// A sync that began as an update check (status OK from 1090) and is not an
				// initialization reports what=1 with arg2 1 to synccallback.
				if (uppdatacheckstatus == CONTACTLOGINSTATUS_OK && !isinitting) {
					uppdatacheckstatus = CONTACTLOGINSTATUS_NOLOGIN;
					isdataonsync = false;
					Util.changeImConnect(false);
					Message resultmsg = new Message();
					resultmsg.what = 1;
					resultmsg.obj = msg.obj;
					resultmsg.arg2 = 1;
					if (synccallback != null) {
						synccallback.handleMessage(resultmsg);
						synccallback = null;
					}
				} else {
					// Otherwise initsynccallback gets 1092 and synccallback gets what=1 with arg2
					// from hasdatachange. The break after synccallback skips the clearing of
					// hasdatachange below; tosyncdata clears it when the next sync starts.
					uppdatacheckstatus = CONTACTLOGINSTATUS_NOLOGIN;
					if (msg.arg2 == 1) {
						hasdatachange = true;
					}
					if (isinitting) {
						Util.changeImConnect(false);
						isinitting = false;
						Message resultmsg = new Message();
						resultmsg.what = 1092;
						resultmsg.obj = msg.obj;
						if (initsynccallback != null) {
							initsynccallback.handleMessage(resultmsg);
							initsynccallback = null;
						}
					}
					if (isdataonsync) {
						Util.changeImConnect(false);
						isdataonsync = false;
						Message resultmsg = new Message();
						resultmsg.what = 1;
						resultmsg.obj = msg.obj;
						resultmsg.arg2 = hasdatachange ? 1 : -1;
						if (synccallback != null) {
							synccallback.handleMessage(resultmsg);
							synccallback = null;
						}
						break;
					}
				}
				hasdatachange = false;
				break;
			}
			// Another failure ending with the same reports as 1005, but without a queue clear or a
			// download.
			case 1089: {

				if (msg.arg2 == 1) {
					hasdatachange = true;
				}
				notifyDatachange(hasdatachange);
				Util.changeImConnect(false);
				if (isinitting) {
					isinitting = false;
					loginstatus = CONTACTLOGINSTATUS_OK_SYNCERROR;
					Message resultmsg = new Message();
					resultmsg.what = 1001;
					resultmsg.obj = msg.obj;
					if (initsynccallback != null) {
						initsynccallback.handleMessage(resultmsg);
						initsynccallback = null;
					}
				}
				if (isdataonsync) {
					isdataonsync = false;
					Message resultmsg = new Message();
					resultmsg.what = -1;
					resultmsg.obj = msg.obj;
					resultmsg.arg2 = hasdatachange ? 1 : -1;
					if (synccallback != null) {
						synccallback.handleMessage(resultmsg);
						synccallback = null;
					}
				}

				break;
			}
			// The privileges are synced, which is the last step, so the local database is reset
			// and 1092 follows.
			case 1088:
				com.welmerex.sprite.sdk.utils.Log.d("Constants.RESETDB",
						"Constants.GET_PRIVILEGE_OK ----Constants.RESETDB");

				resetdb(msg);

				break;
			case 1084:
				com.welmerex.sprite.sdk.utils.Log.d(TAG, "GET_UNTDISTURB_OK");
				break;
			case 1085:
				com.welmerex.sprite.sdk.utils.Log.d(TAG, "GET_UNTDISTURB_ERROR");
				break;
			// Stores the id the library reports for the current user under
			// "contact_login_enterid", then starts a member sync.
			case 1014: {
				String selfID = MAContactManager.getContactInstance(mcontext)
						.getWhoAmI();
				ActivityUtil.setPreference(mcontext, "contact_login_enterid",
						selfID, false);
				MAContactManager.getContactInstance(mcontext).syncMemberByGroupmID(
						account, ContactFrameworkManager.this.mHandler, "");
				break;
			}
			// Data changed. Members are requested again for the current selfGroupID entry, or for
			// "" when there is none or the index has run past the end; this request goes through
			// MemberHelper, not MAContactManager.
			case 1048: {
				hasdatachange = true;
				String queryGroupID = "";
				if (selfGroupID != null && myGroupIndex <= selfGroupID.length) {
					queryGroupID = selfGroupID[myGroupIndex - 1];
				}
				MemberHelper.getInstance(mcontext).getMemberByGroupmID(account,
						ContactFrameworkManager.this.mHandler, queryGroupID, "2");
				break;
			}
			// Data changed, so the groups are synced again from the top ("" as group id); 1050
			// does the same in the other order.
			case 1049:
				hasdatachange = true;
				getGroup("");
				break;
			case 1050:
				getGroup("");
				hasdatachange = true;
				break;
			// Data changed, so a member sync starts again with "" as the group id.
			case 1051:
				hasdatachange = true;
				MAContactManager.getContactInstance(mcontext).syncMemberByGroupmID(
						account, ContactFrameworkManager.this.mHandler, "");
				break;
			// The stored group, member and privilege versions are reloaded before the update check
			// runs again, so the check uses current values; its reply comes back as 1090 or 1091.
			case 1078:
				MAContactManager.getContactInstance(mcontext).getgroupversion();
				MAContactManager.getContactInstance(mcontext).getmemberversion();
				MAContactManager.getContactInstance(mcontext).getprivilegeversion();
				updatacheckContact(ContactFrameworkManager.this.mHandler);
				break;
			// Fetches the full friend list from timestamp "0" and syncs the frequent contacts.
			case 1095:
				getMyFriends(ContactFrameworkManager.this.mHandler, account, "0");
				MAContactManager.getContactInstance(mcontext).sycIMFrequentcontact(
						account, ContactFrameworkManager.this.mHandler);
				break;
			default:

				break;
			}

		}
	};

	/**
	 * Used only on the online-mode login path. Message 0 starts the no-disturb and field-attribute
	 * syncs with this handler as the receiver, so their replies fall into default and are ignored;
	 * the frequent-contact sync is given no handler.
	 */
	private final Handler onlinetypehandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				MAContactManager.getContactInstance(mcontext).syncMemberNnDisturb(
						onlinetypehandler, account);
				MAContactManager.getContactInstance(mcontext).sycIMFrequentcontact(
						account, null);
				getFieldattrs(onlinetypehandler);
				break;

			default:
				break;
			}

		}

	};

	/**
	 * Reads the local friends on a background thread and asks for the online state of their
	 * reqimaccount values. The array has one slot per friend, and slots whose account is empty are
	 * left null, so friends [a, "", c] give [a, null, c].
	 */
	private void syncFriendOnlineStatus() {

		new Thread() {
			public void run() {
				ArrayList<GetMyFriendResponse.FriendInfo> list = queryIMFriendInfos();
				if (list != null && list.size() > 0) {

					String[] array = new String[list.size()];
					for (int i = 0; i < list.size(); i++) {
						if (StringUtils.areNotEmpty(list.get(i).reqimaccount)) {
							array[i] = list.get(i).reqimaccount;
						}
					}
					yuntxImGroup.getUsersState(array, null, true);
				}
			};
		}.start();

	}

	/**
	 * Does nothing until init has set mcontext. Receivers get the action with the boolean extra
	 * "syncdatechange".
	 */
	protected void notifyDatachange(boolean hasdatachange) {
		if (mcontext != null) {

			Intent datachange = new Intent();
			datachange.setAction(CONTACT_DATACHANGE_ACTION);
			datachange.putExtra("syncdatechange", hasdatachange);
			mcontext.sendBroadcast(datachange);
		}
	}

	/**
	 * Copies obj, arg1 and arg2 into a new Message with what 1092, because Android recycles the
	 * original Message once handleMessage returns. resetdbdata runs on a new thread, and the copy
	 * is then posted back to mHandler, so case 1092 runs on the main looper.
	 */
	private void resetdb(Message msg) {
		final Message remsg = msg == null ? null : new Message();
		if (msg != null) {
			remsg.obj = msg.obj;
			remsg.arg1 = msg.arg1;
			remsg.arg2 = msg.arg2;
			remsg.what = 1092;
		}
		new Thread() {
			public void run() {
				com.welmerex.sprite.sdk.utils.Log.d("Constants.RESETDB",
						"Constants.GET_PRIVILEGE_OK ----resetdbdata()--" + remsg.toString());
				MAContactManager.getContactInstance(mcontext).resetdbdata();
				if (remsg != null) {
					mHandler.sendMessage(remsg);
				}
			};
		}.start();
	}

	/**
	 * Syncs the field attributes for "account@ecid"; the reply goes to the handler given, which is
	 * mHandler or onlinetypehandler here.
	 */
	protected void getFieldattrs(final Handler handler) {

		PersonInfo personInfo_ = Global.getInstance().getPersonInfo();

		OaSetInfo settinfo_ = Global.getInstance().getSettinfo();
		MAContactManager.getContactInstance(mcontext).syncFieldattrs(mcontext,
				handler,
				personInfo_.getAccount() + "@" + settinfo_.getEcid());
	}

	/**
	 * All arguments go to the library unchanged; the result comes back on notifyMe.
	 */
	public void setNotDisturb(Handler notifyMe, String username, String group_id,
			String im_group, String undisturbusername, String status, String type) {

		MAContactManager.getContactInstance(mcontext).setNotDisturb(notifyMe,
				username, group_id, im_group, undisturbusername, status, type);
	}
}

/*
 * Keeps one shared manager that sends group requests to IMStoreService: create, delete, add or
 * remove members, quit, rename, notice, owner transfer, discussion-to-group, do-not-disturb,
 * listing and detail sync. Each successful reply is mirrored into the local database and in-memory
 * maps. On success the caller's Handler is stored in a per-operation field, and the local-database
 * helper is given the internal mGroupHandler and an internal code. When that code comes back,
 * mGroupHandler forwards a result code in the 10001–10021 range to the stored handler. Failures go
 * straight to the caller's handler. Because each field holds only the latest handler, two
 * overlapping calls of the same kind both report to the later caller.
 */
package com.welmerex.im.fhim;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welmerex.Logger.ImLogUtil;
import de.greenrobot.event.EventBus;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.imgroup.CreatGroupListener;
import com.welmerex.im.imgroup.GetAllGroupIdListener;
import com.welmerex.im.imgroup.GroupChangedDescribe;
import com.welmerex.im.imgroup.YuntxGroupChange;
import com.welmerex.im.imgroup.YuntxGroupNoticeHelper;
import com.welmerex.im.iminfo.GroupRefreshEvent;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.iminfo.YuntxGroupPersionInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.adapter.im.ImMessageListAdapter;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.rtc.service.store.IMStoreCallback;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.util.IMUtil;
import com.welmerex.util.StringUtil;
import com.welmerex.util.YuntxImUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FhGroupManger {
	/**
	 * Created lazily; getInstance is synchronized, so concurrent first calls still build only one
	 * instance.
	 */
	private static FhGroupManger ygInstance = null;
	/**
	 * Class.toString yields "class " plus the full class name; it prefixes the log lines below.
	 */
	public static final String TAG = FhGroupManger.class.toString();

	/**
	 * Taken from Global when the singleton is built; most database calls here use it, but
	 * changeGroupName, changeGroupNotice, changeGroupeOwner and changeDiscussToGroup shadow it
	 * with their own parameter.
	 */
	private Context mContext = Global.getInstance().getContext();
	/**
	 * Static cache that setDiscusName checks before falling back to a database lookup by session
	 * id.
	 */
	public static HashMap<String, YuntxGroupInfo> myGroupHashMap = new HashMap<String, YuntxGroupInfo>();
	/**
	 * Holds only the id and name of the most recently created group; it is sent as the obj of
	 * 10016 when mGroupHandler receives code 4.
	 */
	private GetIMGroupResponse.IMGroupInfo mYuntxGroupInfo;
	/**
	 * Set by outCreateGroup and reported once, then cleared, by the doCreateGroup callback.
	 */
	private CreatGroupListener mCreatGroupListener;
	/**
	 * When a non-compare detail fetch returns a group whose id equals this nonzero value,
	 * threadGroupDetail resets it to 0 and refreshes the notice group name.
	 */
	private int LasetGroupId;
	/**
	 * Set by addGroupMembers: this one receives the member-change description after a successful
	 * add.
	 */
	private Handler mMessagechatHandler;
	/**
	 * Receives 10012 when an add request fails on the server.
	 */
	private Handler mMessagechatHandlerUi;

	/**
	 * Each of these fields holds the caller's handler for one kind of operation until
	 * mGroupHandler forwards that operation's result; a new call of the same kind overwrites it.
	 */
	private Handler mCreateGroupHandler;
	private Handler mDeleteGroupUserHandler;
	private Handler mExiteGroupUserHandler;
	private Handler mDeleteGroupHandler;
	private Handler mChangeGroupHandler;
	private Handler mGroupNumberHandler;
	private Handler mDisturbGroupHandler;

	/**
	 * Double construction is prevented by the class-level lock only; the instance is never reset.
	 */
	public static synchronized FhGroupManger getInstance() {
		if (ygInstance == null) {
			ygInstance = new FhGroupManger();
		}
		return ygInstance;
	}

	public static void init() {

	}

	/**
	 * Creates a group from the given members plus the current user.
	 */
	public void doCreateGroup(boolean isEmptyName, final String groupName, final String groupDeclare,
                              final String groupTodo, final String[] membersStr, boolean isDismiss, final Handler mHandler) {
		// A null or empty list fails at once with 10017 and an empty obj, and no request is sent.
		if (membersStr == null || membersStr.length == 0) {
			sendHandlerMessage(mHandler, 10017, "");
			return;
		}
		// One extra slot is reserved for the current user; an entry that is not an integer is
		// logged and stays 0 in the array that is sent.
		int[] members = new int[membersStr.length + 1];
        for (int i = 0; i < membersStr.length; i++) {
            try {
                members[i] = Integer.parseInt(membersStr[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // the current user takes the last slot
        members[membersStr.length] = Integer.parseInt(IMUtil.getMineLoginName());
		// Type 1 by default, 0 when isDismiss; the same value is stored locally as the string "1"
		// or "0".
		int groupType = 1;
		if(isDismiss){
			groupType = 0;
		}
		// Copied to a final local so the anonymous callback can read it.
		final int finalGroupType = groupType;
		IMStoreService.instance.reqCreateGroup(isEmptyName, groupName, members, groupType, groupDeclare, groupTodo, new IMStoreCallback.GroupCreateCallback() {
			@Override
			public void onGroupCreateResult(int rspStatus, long gid) {
				// Converted before the status check so the failure message can carry the id too,
				// e.g. status 500 gives "500_" followed by the id.
				String locStringGroupId = FhimUtils.getLocStringGroupId(gid);
				if (rspStatus == 200) {
					// Stored with the current user as owner and zero count and no-disturb; an
					// empty name gets RENAME_UNDO so setDiscusName may later name the discussion,
					// otherwise RENAME_DO.
					YuntxGroupInfo yuntxGroupInfor = YuntxGroupInfo.getGroupInfo(locStringGroupId, groupName, groupDeclare, groupTodo, IMUtil.getMineLoginName(),0, 0, finalGroupType+"", isEmptyName ? YuntxGroupInfo.RENAME_UNDO : YuntxGroupInfo.RENAME_DO, 0L);
					YuntxImUtil.groupNameHashmap.put(locStringGroupId, groupName);
					YuntxGroupChange.saveOrChangeGroupdb(mContext, yuntxGroupInfor, 0, null);
					YuntxGroupNoticeHelper.groupNumberChangeDetail(1, yuntxGroupInfor.getGroupid(), yuntxGroupInfor.getOwner(), "", 0, null);
					if(membersStr != null && membersStr.length > 0) {
						// Count includes the creator, e.g. three picked members give 4.
						YuntxMsgManger.getInstance(mContext).changeGroupNumber(yuntxGroupInfor.getGroupid(), membersStr.length+1, true, 0, null);

						// The creator's member row is saved first, then one row per invited
						// member.
						YuntxGroupChange.saveOrChangeGroupPersiondb(mContext, IMUtil.getMineLoginName(), yuntxGroupInfor.getGroupid(), 0, null);
						for (int i = 0; i < membersStr.length; i++) {
							YuntxGroupChange.saveOrChangeGroupPersiondb(mContext, membersStr[i], yuntxGroupInfor.getGroupid(), 0, null);
						}
					}
					// Must be assigned before the call below hands code 4 to mGroupHandler, or the
					// 10016 result would go to an older handler.
					mCreateGroupHandler = mHandler;
					GetIMGroupResponse.IMGroupInfo imGroupInfo = new  GetIMGroupResponse.IMGroupInfo();
					imGroupInfo.im_groupid = yuntxGroupInfor.getGroupid();
					imGroupInfo.name = yuntxGroupInfor.getName();
					mYuntxGroupInfo = imGroupInfo;
					GroupChangedDescribe.groupNumberChangeDetail(yuntxGroupInfor.getGroupid(), yuntxGroupInfor.getOwner(), membersStr, 4, mGroupHandler);
					// Reported once and cleared so a later create without a listener does not
					// report to it again.
					if (mCreatGroupListener != null) {
						mCreatGroupListener.doResult(true, locStringGroupId);
						mCreatGroupListener = null;
					}
					// Code 21 with no obj makes mGroupHandler post only a GroupRefreshEvent
					// carrying a null id, half a second later.
					Message groupmsg = new Message();
					groupmsg.what = 21;
					mGroupHandler.sendMessageDelayed(groupmsg, 500);
				} else {
					// Failure obj is the status and local id joined by an underscore.
					sendHandlerMessage(mHandler, 10017, rspStatus + "_" + locStringGroupId);

					if (mCreatGroupListener != null) {
						mCreatGroupListener.doResult(false, locStringGroupId);
						mCreatGroupListener = null;
					}
				}
			}
		});
	}

	/**
	 * Creates a group on behalf of an external caller and reports the result to the listener.
	 */
	public void outCreateGroup(final String groupName, String groupNotice, String todoParam, final String[] member, CreatGroupListener Listener) {
		mCreatGroupListener = Listener;
		doCreateGroup(false, groupName, groupNotice == null ? "" : groupNotice, todoParam == null ? "" : todoParam, member, false, null);
	}

	/**
	 * Deletes a group.
	 */
	public void delGroup(String locStringroupId, final Handler mHandler) {

		// The local string id is converted to the server's long id for the request.
		Long longGroupId = FhimUtils.getLongGroupId(locStringroupId);
		IMStoreService.instance.reqDeleteGroup(longGroupId, new IMStoreCallback.DeleteGroupCallback() {
			@Override
			public void onResult(int result, long groupId) {
				// On 200 the notice helper is told with code 6, then exitImGroup is given code 7,
				// which mGroupHandler forwards as 10003; any other status sends 10004 directly.
				if (result == 200) {
					String LocStringGroupId = FhimUtils.getLocStringGroupId(groupId);
					YuntxGroupNoticeHelper.groupNumberChangeDetail(6, LocStringGroupId, "", "", 0, null);
					// Saved before exitImGroup so the forwarded 10003 reaches this caller.
					mDeleteGroupHandler = mHandler;
					YuntxGroupChange.exitImGroup(mContext, "", LocStringGroupId, 7, mGroupHandler);

				}else {
					sendHandlerMessage(mHandler, 10004, "");
				}
			}
		});
	}

	/**
	 * Removes a member from a group.
	 * @param locStringroupId
	 *            group id
	 * @param member
	 *            member to remove
	 */
	public void rmoveGroupMember(String locStringroupId, final String member, final Handler mHandler) {
		Long longGroupId = FhimUtils.getLongGroupId(locStringroupId);
		// The member id must parse as an int; otherwise the exception is thrown before the request
		// is sent.
		int[] members = {Integer.parseInt(member)};
		IMStoreService.instance.reqRemoveGroupMember(longGroupId, members, new IMStoreCallback.GroupRemoveMemberCallback() {
			@Override
			public void onGroupRemoveMember(int result, long groupId) {
				if (result==200) {
					String LocStringGroupId = FhimUtils.getLocStringGroupId(groupId);
					// Adjusts the stored member count by one with the flag false, whereas the
					// adding paths pass true.
					YuntxMsgManger.getInstance(mContext).changeGroupNumber(LocStringGroupId, 1, false, 0, null);
					mDeleteGroupUserHandler = mHandler;
					// Both the member table and the puzzle table are pruned with code 5; each code
					// 5 that arrives at mGroupHandler is forwarded as 10001 to the saved handler.
					YuntxGroupChange.delGroupPersiondb(mContext, LocStringGroupId, member, 5, mGroupHandler);
					YuntxGroupChange.delGroupPersiondbPuzzle(mContext, LocStringGroupId, member, 5, mGroupHandler);
					GroupChangedDescribe.groupNumberChangeDetail(4, LocStringGroupId, IMUtil.getMineLoginName(), member, 0, null);
				}else {
					// Failure 10002 goes straight to the caller and skips the saved field.
					sendHandlerMessage(mHandler, 10002, "");
				}
			}
		});
	}

	/**
	 * Adds members to a group.
	 */
	public void addGroupMembers(final String locStringroupId, String reason, int confirm, final String[] membersStr, Handler mGroupHandler, Handler uiHandler) {
		// uiHandler is used without a null check here, so callers must supply it even for the
		// empty case.
		if (membersStr == null || membersStr.length == 0) {
			Message message = new Message();
			message.what = 10012;
			uiHandler.sendMessage(message);
			return;
		}
		// The parameter mGroupHandler shadows the field, so the change description goes to the
		// caller's handler and not to the internal dispatcher.
		mMessagechatHandler = mGroupHandler;
		mMessagechatHandlerUi = uiHandler;
		// Unparsable entries are logged and left as 0, matching doCreateGroup.
		final int[] members = new int[membersStr.length];
		for (int i = 0; i < membersStr.length; i++) {
			try {
				members[i] = Integer.parseInt(membersStr[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Long longGroupId = FhimUtils.getLongGroupId(locStringroupId);
		IMStoreService.instance.reqAddGroupMember(longGroupId, members, new IMStoreCallback.GroupAddMemberCallback() {
			@Override
			public void onGroupAddMember(int result, long groupId) {
				if(result==200){
					String LocStringGroupId = FhimUtils.getLocStringGroupId(groupId);
					if (membersStr != null && membersStr.length > 0) {
						// The count grows by the number of ids sent, e.g. two members add 2.
						YuntxMsgManger.getInstance(mContext).changeGroupNumber(LocStringGroupId, members.length, true, 0, null);

						// One info object is reused: only the account changes before each save.
						YuntxGroupPersionInfo mYuntxGroupPersionInfo = new YuntxGroupPersionInfo();
						mYuntxGroupPersionInfo.setGroupid(LocStringGroupId);
						for (int i = 0; i < membersStr.length; i++) {
							mYuntxGroupPersionInfo.setImaccount(membersStr[i]);
							YuntxMsgManger.getInstance(mContext).saveGroupPersion(mYuntxGroupPersionInfo, 0, null);
						}
						GroupChangedDescribe.groupNumberChangeDetail(LocStringGroupId, "", membersStr, 9, mMessagechatHandler);
					}
				}else {
					// Sent through the saved field, so a later addGroupMembers call made before
					// this reply redirects the failure.
					Message message = new Message();
					message.what = 10012;
					mMessagechatHandlerUi.sendMessage(message);
				}
			}
		});
	}

	/*
	 * Fetches all groups from the server, refreshes changed ones and removes local groups the server no longer reports.
	 */
	public void getAllGroup(final Handler mHandler, final String refreshGroupId) {
		// The local list is read synchronously before the request, and the callback compares
		// against this snapshot.
		final List<YuntxGroupInfo> groupInfoList = YuntxMsgManger.getInstance(Global.getInstance().getContext()).getGroupAndDiscusList();
		if(null!=groupInfoList){
			// Pre-fills the name map so names resolve before any detail arrives.
			for (YuntxGroupInfo groupInfo : groupInfoList) {
				YuntxImUtil.groupNameHashmap.put(groupInfo.getGroupid(), groupInfo.getName());
			}
		}
		IMStoreService.instance.getGroups(new IMCommCallbacks.GetGroupsCallback() {
			@Override
			public void onResult(int result, String msg, long[] groups, long[] lastupdates) {
				if (result == 200) {
					// Server long ids are converted to the local string form used as database
					// keys.
					String[] groupids = new String[groups.length];
					for (int i = 0; i < groups.length; i++) {
						groupids[i] = FhimUtils.getLocStringGroupId(groups[i]);
					}
					// fetch details of groups whose update time differs from the local copy
					if (null != groupids&&groupids.length>=1) {
						for (int i = 0; i < groupids.length; i++) {
							// A group is skipped only when a local row has the same id and its
							// updatetime equals the server's lastupdate as a decimal string, e.g.
							// 42 and "42"; new groups always fetch.
							boolean isUPdate = true;
							if (groupInfoList != null) {
								for (int j = 0; j < groupInfoList.size(); j++) {
									if (groupInfoList.get(j).getGroupid().equals(groupids[i]) && (lastupdates[i] + "").equals(groupInfoList.get(j).getUpdatetime())) {
										isUPdate = false;
									}
								}
							}
							if (isUPdate) {
								// No handler and needComPare false, so threadGroupDetail saves the
								// group unconditionally and reports nothing back.
								getGroupDetail(groupids[i], null, "", false);
							}
						}
					}
					if (null != groupInfoList) {
						for (int i = 0; i < groupInfoList.size(); i++) {
							// A local group whose id is absent from the server list is removed
							// through exitImGroup with no handler.
							boolean isExist = false;
							for (int j = 0; j < groupids.length; j++) {
								if (groupInfoList.get(i).getGroupid().equals(groupids[j])) {
									isExist = true;
								}
							}
							if (!isExist) {// no longer on the server, remove locally
								YuntxGroupChange.exitImGroup(Global.getInstance().getContext(), "", groupInfoList.get(i).getGroupid(), 0, null);
							}
						}
					}
					// 10013 marks a completed listing; the detail fetches started above may still
					// be running.
					if (mHandler != null) {
						sendHandlerMessage(mHandler,10013, "");
					}
				} else {
					if (mHandler != null) {
						sendHandlerMessage(mHandler, 10014, "");
					}
				}
			}
		});
	}

	/**
	 * Fetches all group ids from the server and removes notices of groups that no longer exist.
	 */
	public void getAllGroupOnly() {
		// Only ids are used; lastupdates and failure statuses are ignored, and no one is notified.
		IMStoreService.instance.getGroups(new IMCommCallbacks.GetGroupsCallback() {
			@Override
			public void onResult(int result, String msg, long[] groups, long[] lastupdates) {
				if (result == 200) {
					String[] groupids = new String[groups.length];
					for (int i = 0; i < groups.length; i++) {
						groupids[i] = FhimUtils.getLocStringGroupId(groups[i]);
					}
					// The complete server id list is handed over in one call.
					YuntxGroupChange.deleteNoticegroupFhim(mContext, groupids, 0, null);
				}
			}
		});
	}

    /**
     * Fetches all group ids from the server and passes them to the listener.
     */
    public void outGetAllGroupOnly(GetAllGroupIdListener listener) {
        IMStoreService.instance.getGroups(new IMCommCallbacks.GetGroupsCallback() {
            @Override
            public void onResult(int result, String msg, long[] groups, long[] lastupdates) {
                if (result == 200) {
                    // Ids are reported in server order; the listener must be non-null because it
                    // is called on both outcomes.
                    List<String> groupIdList =  new ArrayList<>();
                    String[] groupids = new String[groups.length];
                    for (int i = 0; i < groups.length; i++) {
                        groupIdList.add(FhimUtils.getLocStringGroupId(Long.valueOf(groups[i])));
                    }
                    listener.result(true, groupIdList);
                } else {
                    // Failure passes a null list, not an empty one.
                    listener.result(false, null);
                }
            }
        });
    }

	/**
	 * Fetches the group details and syncs the group and its members into the local database.
	 */
	public void getGroupDetail(final String locStringroupId, final Handler mHandler,
			final String refreshGroupId, final boolean needComPare) {
		// The reply is handed straight to threadGroupDetail, which does the database work on a new
		// thread.
		Long longGroupId = FhimUtils.getLongGroupId(locStringroupId);
		IMStoreService.instance.getGroupDetail(longGroupId, new IMCommCallbacks.GetGroupInfoCallback() {
			@Override
			public void onResult(int result, String msg, IMCommCallbacks.GroupInfo group) {
				threadGroupDetail(locStringroupId,mHandler,refreshGroupId,needComPare,result,msg,group);
			}
		});
	}

	/**
	 * Does the whole sync off the callback thread. With needComPare true, as in groupChanged, it
	 * runs the include-me checks and extra refresh events; with false it always saves.
	 */
	private void threadGroupDetail(final String locStringroupId,final Handler mHandler,
								   final String refreshGroupId, final boolean needComPare,final int rspStatus,final String rspMessage,final IMCommCallbacks.GroupInfo groupphp){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Overwritten on every fetch, usually with null from the listing path; codes 15
				// and 16 are forwarded to whatever it holds when they arrive.
				mGroupNumberHandler = mHandler;

				if (rspStatus == 200 && groupphp != null) {
					YuntxImUtil.groupNameHashmap.put(locStringroupId, groupphp.name);

					if (!needComPare && LasetGroupId == groupphp.groupId
							&& LasetGroupId != 0) {
						LasetGroupId = 0;
						YuntxGroupChange.updateNoticeGroupName(
								0, null);
					}
					// The server's type string fills the is-discuss field; the no-disturb value is
					// derived from the members and block_status arrays together.
					YuntxGroupInfo mYuntxGroupInfo1 = YuntxGroupInfo.getGroupInfo(
							locStringroupId, groupphp.name, groupphp.notice,
							groupphp.todo, "" + groupphp.creator, 0,
							YuntxGroupInfo.getMyIsDisturb(groupphp.members, groupphp.block_status), groupphp.type, groupphp.rename,
							groupphp.lastupdate);

					// For pushed changes the group row is written only if omparecIncludemeOnly
					// agrees; a plain fetch always writes it.
					if (needComPare) {
						FhimUtils.omparecIncludeme(groupphp);
					}
					if (needComPare) {
						if (FhimUtils.omparecIncludemeOnly(groupphp)) {
							YuntxGroupChange.saveOrChangeGroupdb(mContext, mYuntxGroupInfo1,
									0, null);
						}
					} else {
						YuntxGroupChange.saveOrChangeGroupdb(mContext, mYuntxGroupInfo1,
								0, null);
					}
					// The id string is posted immediately and again after 500 ms through code 21.
					if (needComPare) {
						EventBus.getDefault().post(locStringroupId);
					}
					if (groupphp != null) {
						// remove local members that are no longer in the group
						List<YuntxGroupPersionInfo> groupUserList = YuntxMsgManger.getInstance(mContext).getGroupPersionList(locStringroupId);
						if (null != groupUserList) {
							// Every local member not found among the server ids is deleted; the
							// match compares the decimal string of each server id with the stored
							// account.
							for (int i = 0; i < groupUserList.size(); i++) {
								boolean isGroupUser = false;
								for (int j = 0; j < groupphp.members.length; j++) {
									if (("" + groupphp.members[j]).equals(groupUserList.get(i).getImaccount())) {
										isGroupUser = true;
									}
								}
								if (!isGroupUser) {
									YuntxMsgManger.getInstance(mContext).deleteGroupPersion("" + groupUserList.get(i).getGroupid(), groupUserList.get(i).getImaccount(), 0, null);
								}
							}
						}
						List<YuntxGroupPersionInfo> groupUserListPuzzle = YuntxMsgManger.
								getInstance(mContext).getGroupPuzzle(locStringroupId);

						if (null != groupUserListPuzzle) {
							// Same pruning on the puzzle table; null entries are skipped and never
							// deleted.
							for (int i = 0; i < groupUserListPuzzle.size(); i++) {
								boolean isGroupUser = false;
								YuntxGroupPersionInfo yuntxGroupPersionInfo = groupUserListPuzzle.get(i);
								for (int j = 0; j < groupphp.members.length; j++) {
									if(yuntxGroupPersionInfo != null) {
										if (("" + groupphp.members[j]).equals(yuntxGroupPersionInfo.getImaccount())) {

											isGroupUser = true;
										}
									}
								}
								if (!isGroupUser && yuntxGroupPersionInfo != null) {
									YuntxMsgManger.getInstance(mContext).deleteGroupPersionPuzzle("" + yuntxGroupPersionInfo.getGroupid(),
											yuntxGroupPersionInfo.getImaccount(), 0, null);
								}
							}
						}

						// store members that are missing locally
						if (groupUserList.size() > 0) {
							// With local members present, only server members missing locally are
							// added one by one; with none, the whole member array is saved in one
							// call.
							for (int i = 0; i < groupphp.members.length; i++) {
								boolean isHasUser = false;
								for (int j = 0; j < groupUserList.size(); j++) {
									if (("" + groupphp.members[i]).equals(groupUserList.get(j).getImaccount())) {
										isHasUser = true;
									}
								}
								if (!isHasUser) {
									YuntxGroupChange.saveOrChangeGroupPersiondb(mContext, "" + groupphp.members[i],
											locStringroupId, 0, null);
								}
							}
						} else {
							YuntxGroupChange.saveOrChangeGroupPersiondb(mContext, groupphp.members,
									locStringroupId, 0, null);
						}

						// block_status is read at the current user's index, e.g. members [11,22],
						// block_status [0,1] and account "22" give "true"; the length check skips
						// indexes beyond block_status.
						for (int i = 0; i < groupphp.members.length; i++) {
							if ((groupphp.block_status.length >= (i + 1))&&!TextUtils.isEmpty(GlobalConfig.im_account)&&groupphp.members[i] == Integer.parseInt(GlobalConfig.im_account)) {
								ImMessageListAdapter.noticeDisturbMap.put(FhimUtils.getLocStringGroupId(groupphp.groupId), groupphp.block_status[i] == 1 ? "true" : "false");
							}
						}
						// Stores the server member count with code 16, which mGroupHandler
						// forwards as 10018 to mGroupNumberHandler.
						YuntxMsgManger.getInstance(mContext).changeGroupNumber(locStringroupId,
								groupphp.members.length, 16,
								mGroupHandler);
					}
					// Code 21 carries the id this time, so mGroupHandler posts both the id string
					// and a GroupRefreshEvent.
					if (needComPare) {
						Message groupmsg = new Message();
						groupmsg.what = 21;
						groupmsg.obj = locStringroupId;
						mGroupHandler.sendMessageDelayed(groupmsg, 500);
					}
				} else if (rspStatus == 5007) {
					// Status 5007 leads to local removal with code 6, which is forwarded as 10005
					// to mExiteGroupUserHandler and not to this call's handler.
					YuntxGroupChange.exitImGroup(mContext, "", locStringroupId, 6, mGroupHandler);
				} else if (StringUtils.isNotEmpty(refreshGroupId) && refreshGroupId.endsWith(locStringroupId)) {
					sendHandlerMessage(mHandler, 10014, mGroupNumberHandler);
				}
			}
		});
		// Each call starts its own thread, so several fetches from getAllGroup run in parallel
		// against the same fields and database.
		thread.start();
	}

	/**
	 * Leaves a group.
	 */
	public void quitGroup(String locStringroupId, final Handler mHandler) {
		Long longGroupId = FhimUtils.getLongGroupId(locStringroupId);
		// The own account comes from GlobalConfig.im_account and must parse as an int.
		int[] members = {Integer.parseInt(GlobalConfig.im_account)};
		IMStoreService.instance.reqRemoveGroupMember(longGroupId, members, new IMStoreCallback.GroupRemoveMemberCallback() {
			@Override
			public void onGroupRemoveMember(int result, long groupId) {
				if(result==200){
					// On 200 the handler is saved, the change is described with code 5, and
					// exitImGroup's code 6 later yields 10005; failure sends 10006 directly.
					mExiteGroupUserHandler = mHandler;
					GroupChangedDescribe.groupNumberChangeDetail(5, locStringroupId,
							IMUtil.getMineLoginName(), GlobalConfig.im_account, 0, null);
					YuntxGroupChange.exitImGroup(mContext, "", locStringroupId, 6, mGroupHandler);
				}else {
					sendHandlerMessage(mHandler, 10006, "");
				}
			}
		});
	}

	/**
	 * Renames a group.
	 */
	public void changeGroupName(final Context mContext, String locStringroupId, final String newName,
			final GetIMGroupResponse.IMGroupInfo groupphp, final Handler mHandler) {
		// Marks the caller's object as renamed before the request so createGroupProp includes that
		// flag.
		final Long longGroupId = FhimUtils.getLongGroupId(locStringroupId);
		groupphp.reName = YuntxGroupInfo.RENAME_DO;

		IMStoreService.instance.reqSetGroupProp(longGroupId, newName, FhimUtils.createGroupProp(groupphp, ""), new IMStoreCallback.SetGroupNameCallback() {
			@Override
			public void onResult(int rspStatus,long groupId) {
				ImLogUtil.getInstance().getLogger()
						.d(TAG + ":\u4fee\u6539\u7fa4\u4fe1\u606fonModifyGroupComplete\u2014" + rspStatus);

				// Only a 200 updates the name map, the change helpers and the database; other
				// statuses send 10008.
				if (rspStatus == 200) {
					mChangeGroupHandler = mHandler;

					YuntxImUtil.groupNameHashmap.put(locStringroupId, newName);
					GroupChangedDescribe.getHelper().refreshGroupName(FhimUtils.getLocStringGroupId(groupId), newName);
					GroupChangedDescribe.getHelper().refreshCreateGroupName(
							FhimUtils.getLocStringGroupId(groupId), newName);

					// The local group row must exist, because its other fields are copied into the
					// new record; last-update is passed as -1.
					YuntxGroupInfo mYuntxGroupInfo = YuntxMsgManger.getInstance(mContext).getGroupByGroupId(locStringroupId);


					YuntxGroupInfo groupInfo = YuntxGroupInfo.getGroupInfo(locStringroupId, newName,
							mYuntxGroupInfo.getDeclared(), mYuntxGroupInfo.getGrouptodo(),
							mYuntxGroupInfo.getOwner(), mYuntxGroupInfo.getCount(), mYuntxGroupInfo.getIsnodisturb(), mYuntxGroupInfo.getIsdiscuss(), YuntxGroupInfo.RENAME_DO, -1L);
					// Code 8 is forwarded by mGroupHandler as 10007 to mChangeGroupHandler.
					YuntxGroupChange.saveOrChangeGroupdb(mContext, groupInfo,
							8, mGroupHandler);

					// keep the session name in the message list in step with the new group name
					YuntxNoticeMsg mYuntxNoticeMsg = new YuntxNoticeMsg();
					// The fresh instance is replaced at once by the lookup, which may return null.
					mYuntxNoticeMsg = YuntxMsgManger.getInstance(mContext)
							.getSessionNoticeById(locStringroupId, 0);
					if (mYuntxNoticeMsg != null) {
						mYuntxNoticeMsg.setSessionname(newName + "");
						YuntxMsgManger.getInstance(mContext).updateNoticeMessage(
								mYuntxNoticeMsg, true, 0, null,
								0);

					}
				} else {

					sendHandlerMessage(mHandler, 10008, "");
				}
			}
		});
	}

	/**
	 * Changes the group notice.
	 */
	public void changeGroupNotice(final Context mContext, String locStringroupId,
								  final String notice, final GetIMGroupResponse.IMGroupInfo groupphp, final Handler mHandler) {
		final Long longGroupId = FhimUtils.getLongGroupId(locStringroupId);
		// The name is read from the caller's object before the request, and the same name is both
		// sent and stored.
		final  java.lang.String name = groupphp.name;
		IMStoreService.instance.reqSetGroupProp(longGroupId, groupphp.name, FhimUtils.createGroupProp(groupphp, notice), new IMStoreCallback.SetGroupNameCallback() {
			@Override
			public void onResult(int rspStatus,long groupId) {
				ImLogUtil.getInstance().getLogger()
						.d(TAG + ":\u4fee\u6539\u7fa4\u4fe1\u606fonModifyGroupComplete\u2014" + rspStatus);
				if (rspStatus == 200) {
					mChangeGroupHandler = mHandler;
					GroupChangedDescribe.getHelper().refreshNewNoice(FhimUtils.getLocStringGroupId(groupId), notice);
					YuntxGroupInfo mYuntxGroupInfo = YuntxMsgManger.getInstance(mContext).getGroupByGroupId(locStringroupId);
					YuntxGroupInfo groupInfo = YuntxGroupInfo.getGroupInfo(locStringroupId, name,
							notice, mYuntxGroupInfo.getGrouptodo(),
							mYuntxGroupInfo.getOwner(), mYuntxGroupInfo.getCount(), mYuntxGroupInfo.getIsnodisturb(), mYuntxGroupInfo.getIsdiscuss(), mYuntxGroupInfo.getRename(), -1L);
					YuntxGroupChange.saveOrChangeGroupdb(mContext, groupInfo,
							8, mGroupHandler);

					// Gives an unnamed discussion owned by the current user a name derived from
					// the new notice text.
					setmDiscusName(mYuntxGroupInfo, notice);
				} else {
					sendHandlerMessage(mHandler, 10008, "");
				}
			}
		});
	}

	/**
	 * Transfers the group ownership.
	 */
	public void changeGroupeOwner(final Context mContext,String locStringroupId,String ownerAcount,String ownerName,final GetIMGroupResponse.IMGroupInfo groupphp, final Handler mHandler) {
		final Long longGroupId = FhimUtils.getLongGroupId(locStringroupId);
		// Name and properties come from the caller's object; only the owner account changes in the
		// stored row.
		final java.lang.String name = groupphp.name;
		IMStoreService.instance.reqSetGroupOwner(longGroupId, groupphp.name, ownerAcount, FhimUtils.createGroupProp(groupphp, ""), new IMStoreCallback.SetGroupNameCallback() {
			@Override
			public void onResult(int rspStatus,long groupId) {
				ImLogUtil.getInstance().getLogger()
						.d(TAG + ":\u4fee\u6539\u7fa4\u4fe1\u606fonModifyGroupComplete\u2014" + rspStatus);
				if (rspStatus == 200) {
					GroupChangedDescribe.getHelper().refreshGroupOwner(locStringroupId, ownerName);
					mChangeGroupHandler = mHandler;
					YuntxGroupInfo mYuntxGroupInfo = YuntxMsgManger.getInstance(mContext).getGroupByGroupId(locStringroupId);
					YuntxGroupInfo groupInfo = YuntxGroupInfo.getGroupInfo(locStringroupId, name,
							mYuntxGroupInfo.getDeclared(), mYuntxGroupInfo.getGrouptodo(),
							ownerAcount, mYuntxGroupInfo.getCount(), mYuntxGroupInfo.getIsnodisturb(), mYuntxGroupInfo.getIsdiscuss(), mYuntxGroupInfo.getRename(), -1L);
					// Code 20 is forwarded as 10019; a failure sends 10020 directly.
					YuntxGroupChange.saveOrChangeGroupdb(mContext, groupInfo,
							20, mGroupHandler);
				} else {
					sendHandlerMessage(mHandler, 10020, "");
				}
			}
		});
	}

	/**
	 * Turns a discussion into a regular group.
	 */
	public void changeDiscussToGroup(final Context mContext, String locStringroupId,final GetIMGroupResponse.IMGroupInfo groupphp, final Handler mHandler) {
		final Long longGroupId = FhimUtils.getLongGroupId(locStringroupId);
		// The object sent to the server carries "1", while the local row is stored with "2" below.
		groupphp.isdiscuss = "1";
		IMStoreService.instance.reqDisToGroup(longGroupId, groupphp.name, FhimUtils.createGroupProp(groupphp, ""), new IMStoreCallback.SetGroupNameCallback() {
			@Override
			public void onResult(int rspStatus,long groupId) {
				ImLogUtil.getInstance().getLogger()
						.d(TAG + ":\u4fee\u6539\u7fa4\u4fe1\u606fonModifyGroupComplete\u2014" + rspStatus);
				if (rspStatus == 200) {
					GroupChangedDescribe.getHelper().refreshDisToGroup(locStringroupId);
					mChangeGroupHandler = mHandler;
					YuntxGroupInfo mYuntxGroupInfo = YuntxMsgManger.getInstance(mContext).getGroupByGroupId(locStringroupId);
					mYuntxGroupInfo.setIsdiscuss("2");
					YuntxGroupInfo groupInfo = YuntxGroupInfo.getGroupInfo(locStringroupId, mYuntxGroupInfo.getName(),
							mYuntxGroupInfo.getDeclared(), mYuntxGroupInfo.getGrouptodo(),
							mYuntxGroupInfo.getOwner(), mYuntxGroupInfo.getCount(), mYuntxGroupInfo.getIsnodisturb(), mYuntxGroupInfo.getIsdiscuss(), mYuntxGroupInfo.getRename(), -1L);
					// 10021 doubles as the internal code and is forwarded unchanged; failure
					// shares 10020 with owner transfer.
					YuntxGroupChange.saveOrChangeGroupdb(mContext, groupInfo,
							10021, mGroupHandler);
				} else {
					sendHandlerMessage(mHandler, 10020, "");
				}
			}
		});
	}

	/**
	 * Sets the do-not-disturb status of a group.
	 */
	public void changeGroupDisaturb(String locStringroupId, int status, Handler handler) {
		Long longGroupId = FhimUtils.getLongGroupId(locStringroupId);
		IMStoreService.instance.reqSetGroupBlockStatus(longGroupId, status, new IMStoreCallback.SetGroupBlockStatusCallback() {
			@Override
			public void onResult(int result, long groupId) {
				if (result == 200) {
					// Saved only on success; code 12 is forwarded as 10009, and failure sends
					// 10010 directly.
					mDisturbGroupHandler = handler;
					// Any status other than 1 is stored as 0, and the list adapter's map gets the
					// matching "true" or "false".
					YuntxMsgManger.getInstance(mContext).updateGroupDisturb(locStringroupId, status == 1 ? 1 : 0, 12, mGroupHandler);

					ImMessageListAdapter.noticeDisturbMap.put(locStringroupId, status == 1 ? "true" : "false");
				} else {
					sendHandlerMessage(handler, 10010, "");
				}
			}
		});
	}

	/**
	 * Called when the server reports a change of the group.
	 */
	public void groupChanged(final String groupId) {
		// Pushed changes use compare mode and pass no handler.
		getGroupDetail(groupId, null, "", true);
	}

	private void setmDiscusName(YuntxGroupInfo yuntxGroupInfo, String notice){
		if(yuntxGroupInfo !=null){
			// Wraps the notice in a group message for that session so setDiscusName can apply its
			// naming rules.
			YuntxBaseMsg base = new YuntxBaseMsg();
			base.setGroup(true);
			base.setSessionid(yuntxGroupInfo.getGroupid());
			base.setText(notice);
			setDiscusName(base);
		}
	}

	/**
	 * Names a not yet renamed discussion owned by the current user after the given message.
	 *
	 * @param baseMsg
	 */
	public void setDiscusName(YuntxBaseMsg baseMsg) {
		if (baseMsg != null && baseMsg.isGroup()) {
			// The static cache is tried first, then the database.
			YuntxGroupInfo groupInfo = myGroupHashMap
					.get(baseMsg.getSessionid());
			if (groupInfo == null) {
				groupInfo = YuntxMsgManger.getInstance(mContext).getGroupByGroupId(baseMsg.getSessionid());
			}
			String discussName = "";
			// Renaming happens only for a discussion owned by the current user that has never been
			// renamed.
			if (groupInfo != null
					&& groupInfo.getOwner().equals(IMUtil.getMineLoginName())
					&& YuntxGroupInfo.FHISDISCUSS.equals(groupInfo
					.getIsdiscuss())
					&& groupInfo.getRename() == YuntxGroupInfo.RENAME_UNDO) {

				// Text-like body types take at most the first 30 characters of the text.
				if (baseMsg.getMessagebodytype() == 1
						|| baseMsg.getMessagebodytype() == 17
						|| baseMsg.getMessagebodytype() == 5) {
					if (baseMsg.getText().length() > 30) {
						discussName = baseMsg.getText().substring(0, 30);
					} else {
						discussName = baseMsg.getText();
					}
				} else if ((baseMsg.getMessagebodytype() == 3
                        || baseMsg.getMessagebodytype() == 2
                        || baseMsg.getMessagebodytype() == 4
                        || baseMsg.getMessagebodytype() == 15
                        || baseMsg.getMessagebodytype() == 13
                        || baseMsg.getMessagebodytype() == 16
						|| baseMsg.getMessagebodytype() == 22
						|| baseMsg.getMessagebodytype() == 21) && StringUtil.isNotEmpty(baseMsg.getFilename())) {
					// File names up to 20 characters are used whole; longer ones keep at most 20
					// characters before the last dot plus the extension, e.g.
					// "quarterly_report_final_v2.docx" becomes "quarterly_report_fin.docx".
					if (baseMsg.getFilename().length() <= 20) {
						discussName = baseMsg.getFilename();
					} else {
						int num = baseMsg.getFilename().lastIndexOf(".");
						if (num < 0) {
							discussName = baseMsg.getFilename().substring(0, 20);
						} else {
							String fileName = baseMsg.getFilename().substring(
									0, num);
							if (fileName.length() > 20) {
								fileName = fileName.substring(0, 20);
							}
							discussName = fileName
									+ baseMsg.getFilename().substring(num);
						}
					}
				}
			}
			// A final cap of 30 characters applies. changeGroupName then stores RENAME_DO on
			// success, so an automatic name is given at most once per group.
			if (!TextUtils.isEmpty(discussName)) {
				if (discussName.length() > 30) {
					discussName = discussName.substring(0, 30);
				}
				changeGroupName(mContext, groupInfo.getGroupid(), discussName,
						IMUtil.getMosGroupByGroupInfo(groupInfo), null);
			}
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the singleton, so
	 * getInstance must first be called on a thread that has one. It turns internal codes into
	 * caller result codes.
	 */
	private Handler mGroupHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 5:
					sendHandlerMessage(mDeleteGroupUserHandler, 10001, "");
					break;
				case 6:
					sendHandlerMessage(mExiteGroupUserHandler, 10005, "");
					break;
				case 7:
					sendHandlerMessage(mDeleteGroupHandler, 10003, "");
					break;
				case 8:
					sendHandlerMessage(mChangeGroupHandler, 10007, "");
					break;
				case 4:
					sendHandlerMessage(mCreateGroupHandler, 10016, mYuntxGroupInfo);
					break;
				case 15:
					sendHandlerMessage(mGroupNumberHandler, 10013, "");
					break;
				case 16:
					sendHandlerMessage(mGroupNumberHandler, 10018, "");
					break;
				case 12:
					sendHandlerMessage(mDisturbGroupHandler, 10009, "");
					break;
				case 21:
					// obj is null for the create path, so only the GroupRefreshEvent is posted
					// then.
					String locStringroupId = (String) msg.obj;
					if (!TextUtils.isEmpty(locStringroupId)) {
						EventBus.getDefault().post(locStringroupId);
					}
					EventBus.getDefault().post(new GroupRefreshEvent(locStringroupId));
					break;
				case 23:
					// Broadcasts an intent with the action "com.fh.im.notice" through
					// YuntxImUtil's context.
					Intent intent = new Intent();
					intent.setAction("com.fh.im.notice");
					YuntxImUtil.mContext.sendBroadcast(intent);
					break;
				case 20:
					sendHandlerMessage(mChangeGroupHandler, 10019, "");
					break;
				// Both 20 and 10019 arrive here as 10019 for the owner-change caller.
				case 10019:
					sendHandlerMessage(mChangeGroupHandler, 10019, "");
					break;
				case 10021:
					sendHandlerMessage(mChangeGroupHandler, 10021, "");
					break;
				default:
					break;
			}
		}
	};

	/**
	 * A null handler drops the result silently, which is how the listener-only and listing paths
	 * stay quiet.
	 */
	private void sendHandlerMessage(Handler mHandler, int msgWhat, Object mobject) {
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = msgWhat;
			msg.obj = mobject;
			mHandler.sendMessage(msg);
		}
	}
}

/*
 * A contact picker that shows a short list of top-level entries (friends, chat groups, custom
 * groups, the user's departments, the organization and, in forward mode, recent conversations) and
 * lets the user tick people and group chats from their child rows. onCreate picks the starting
 * selection from the intent according to comefromType, then either uses a supplied org list or
 * fetches one and builds the screen only once the reply reaches the handler. initData and
 * initClickEvent then build the adapter and wire the clicks. Sub-pickers and this screen share
 * picks through the three static lists, which are set to this screen's lists before a sub-picker
 * opens and emptied when it closes. confirmSelect either hands picks back or, with no caller
 * waiting, creates a group chat or adds members itself.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.iminfo.YuntxGroupPersionInfo;
import com.welmerex.mobileark.manager.OrgLinearBean;
import com.welmerex.mobileark.manager.OrgLinearChildBean;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.contact.BaseContactActivity;
import com.welmerex.mobileark.ui.activity.contact.GroupChatSelectActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.adapter.ContactsLinearAdapter;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.TagExpandableListView;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.enterprise.ContactForwardInfoHelper;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.gzgas.mobileark.R;

import java.util.ArrayList;
import java.util.List;

public class StartGroupChatActivity extends BaseContactActivity {
	/**
	 * Intent extra keys. FORWARD_TO_IM is also compared against comefromType to switch on forward
	 * mode.
	 */
	public static final String DEFAULT_SELECT_LIST = "default_select_list";
	public static final String DEFAULT_SELECT_ITEM = "default_select_item";
	public static final String SELECT_LIST = "select_list";
	public static final String ORG_LIST= "ORG_LIST";
	public static final String FORWARD_TO_IM = "forward_to_im";
	
	
	/**
	 * Shared with the sub-pickers this screen opens. Each is reassigned to this screen's own list
	 * just before startActivityForResult, so both screens see one list object rather than a copy.
	 */
	public static ArrayList<EnterDetailInfo> groupChatSelectPerson = new ArrayList<EnterDetailInfo>();
	public static ArrayList<EnterDetailInfo> groupChatDefaultPerson = new ArrayList<EnterDetailInfo>();
	public static ArrayList<YuntxGroupInfo> groupChatSelect = new ArrayList<YuntxGroupInfo>();
	
	private TagExpandableListView contentLV;
	


    private ContactsLinearAdapter contentAdapter;
   
    /**
     * How many entries at the end of mContentDatas the extra entries are inserted in front of.
     * initLinearDatas raises it from 2 to 3 in forward mode, so the recent-conversations entry
     * also stays last.
     */
    private int groupWithChildCount = 2;
    /**
     * Top-level entries, in the order shown. Index 1 and, in forward mode, index 2 are filled with
     * child rows by the handler after an online fetch.
     */
    private List<OrgLinearBean> mContentDatas = new ArrayList<OrgLinearBean>();
    
    /**
     * Ids of ticked person rows, ticked-by-default person rows and ticked group-chat rows. They
     * are kept in step with selectPersionList, defaultSelectPersionList and selectGroupChatList
     * for the adapter.
     */
    List<String> contentSelectId = new ArrayList<String>();
    List<String> contentDefaultSelectId = new ArrayList<String>();
    List<String> contentSelectGroupChatId = new ArrayList<String>();
    
    private ArrayList<IMGroupMemberInfo> detailInfos = new ArrayList<IMGroupMemberInfo>();
    
    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_activity_start_group_chat);
    }
    
    @Override
	protected int getSearchType() {
		// In forward mode search type 3 is requested; in every other mode, 1.
		return FORWARD_TO_IM.equals(comefromType) ? 3 : 1;
	}
	
	@Override
	protected int getSearchPersonType() {
		return 11;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isFirstPage = true;
        super.onCreate(savedInstanceState);
        initId();
        if (getIntent() != null) {
        	// Seeds the selection for each calling mode. "personal" gets at most one preset
        	// person. "imgrouppersonal" reuses the shared static default list itself. The other
        	// modes take their ticked list from SELECT_LIST.
        	if ("personal".equals(comefromType)) {
				if (getIntent().getSerializableExtra(DEFAULT_SELECT_ITEM) != null) {
					EnterDetailInfo item = (EnterDetailInfo) getIntent().getSerializableExtra(DEFAULT_SELECT_ITEM);
					defaultSelectPersionList.add(item);
				} else {
					defaultSelectPersionList = new ArrayList<EnterDetailInfo>();
				}
			}
        	else if("imgrouppersonal".equals(comefromType))
        	{
        		// Assignment, not a copy: later changes to either name affect the same list.
        		defaultSelectPersionList=groupChatDefaultPerson;
        	}
        	else if("contactFre".equals(comefromType)){
        		if(getIntent().getSerializableExtra(SELECT_LIST)!=null)
        		{
        			selectPersionList= (ArrayList<EnterDetailInfo>) getIntent().getSerializableExtra(SELECT_LIST);
        		}
        	}
        	else if ("circleMember".equals(comefromType) || "remind_to_see".equals(comefromType)) {
        		if(getIntent().getSerializableExtra(SELECT_LIST)!=null)
        		{
        			selectPersionList= (ArrayList<EnterDetailInfo>) getIntent().getSerializableExtra(SELECT_LIST);
        		}
			}
        	else if("notification_member_setting".equals(comefromType))
        	{
        		if(getIntent().getSerializableExtra(SELECT_LIST)!=null)
        		{
        			selectPersionList= (ArrayList<EnterDetailInfo>) getIntent().getSerializableExtra(SELECT_LIST);
        			// notification_object is read only when SELECT_LIST is also present.
        			notificationObject = getIntent().getSerializableExtra("notification_object");
        		}
        	}
        	// Under contact policy "2" no org entries are shown at all; initData then adds only
        	// the friend, chat-group and custom-group entries.
        	if("2".equals(GlobalConfig.contactpolicy))
        	{
        		mContentDatas =new ArrayList<OrgLinearBean>();
        	}else 
        	{
        		mContentDatas = (ArrayList<OrgLinearBean>) getIntent().getSerializableExtra(ORG_LIST);
        		// With no org list supplied, the screen is built later: the early return skips
        		// initData and initClickEvent here, and the handler runs them once the fetch
        		// answers with 1105 or 1106.
        		if(mContentDatas==null||mContentDatas.size()==0)
        		{
        			mContentDatas =new ArrayList<OrgLinearBean>();
        			showProgressBar();
        			
        			getOnlineOrgDatas();
        			return;
        		}
        	}
        }
        initData();
        initClickEvent();
    }

    public void initId() {
        contentLV = (TagExpandableListView) findViewById(R.id.mobark_content_list);
    }
    private void getOnlineOrgDatas()
    {
    	if(contactFrameworkManager==null)
    	{
    		contactFrameworkManager=ContactFrameworkManager.getContactInstance();
    	}
    	personInfo=Global.getInstance().getPersonInfo();
		settinfo=Global.getInstance().getSettinfo();
		
		// The member id is the lower-cased account, "@" and the ecid; for example, account "Abc"
		// with ecid "e1" gives "abc@e1". The reply arrives on handler.
		contactFrameworkManager.getOnlineGroupOrMember(handler, personInfo.getAccount().toLowerCase()+"@"+settinfo.getEcid(),null, 500, 0);
    }
    
    public void initData() {
    	    	
    	contactFrameworkManager=ContactFrameworkManager.getContactInstance();
		
		personInfo=Global.getInstance().getPersonInfo();
		settinfo=Global.getInstance().getSettinfo();
    	// In online mode the user's own entry is a stub holding only the display name. Otherwise
    	// it is looked up by IM account. createGroupChat uses its name to start the group name.
    	if(GlobalConfig.mdatatypeisonline){
    		
    		myinfo=new EnterDetailInfo();
    		myinfo.mName=GlobalConfig.user_displayname;
    	}else{
    		
    		myinfo= contactFrameworkManager.getMemberByIMAccount(GlobalConfig.im_account);
    		
    	}
		
		
    	
    	Log.e("StartGroupChat", GlobalConfig.contactpolicy);
    if(!"2".equals(GlobalConfig.contactpolicy)){

    }
    // The friend entry (id 1) is added for any policy but "1", and only when the "im" module is
    // licensed. It always goes to the top.
    if(!"1".equals(GlobalConfig.contactpolicy)){
    if(MenuUtil.isLicenseModule(this, "im")){
        OrgLinearBean item = new OrgLinearBean();
        item.id = 1;
        item.name = getString(R.string.my_friend_text);
        item.imgResId = R.drawable.mobark_lxr_wdhy;
        item.isShowArrow = false;
        mContentDatas.add(0, item);
        }
    }
		
        if (FORWARD_TO_IM.equals(comefromType)) {
        	OrgLinearBean item = new OrgLinearBean();
            item.id = 2;
            item.name = getString(R.string.my_chat_group);
            item.imgResId = R.drawable.mobark_lxr_wdqz;
            item.isShowArrow = false;
            // Inserts before the last groupWithChildCount entries. For example, [friends,
            // department, organization, recent] with count 3 gives index 4-3=1, so the chat-group
            // entry lands right after friends. With fewer entries than the count, it is appended.
            if (mContentDatas.size() >= groupWithChildCount) {
                mContentDatas.add(mContentDatas.size()  - groupWithChildCount, item);
            } else {
                mContentDatas.add(item);
            }
        }
        
        // The custom-group entry (id 3) follows the same insertion rule. Run after the chat-group
        // entry in forward mode, it lands at 5-3=2, just after it.
        if (GlobalSet.contactscustomgroup&&!"contactFre".equals(comefromType)) {
			OrgLinearBean item = new OrgLinearBean();
			item.name = getString(R.string.contact_customcommongroup);
			item.id = 3;
			item.imgResId = R.drawable.mobark_lxr_customgroup;
			item.isShowArrow = false;
			if (mContentDatas.size() >= groupWithChildCount) {
                mContentDatas.add(mContentDatas.size()  - groupWithChildCount, item);
            } else {
                mContentDatas.add(item);
            }
		}
        
        contentLV.setHeaderView(getLayoutInflater().inflate(R.layout.mobark_org_structure_linear_header, contentLV, false));
        contentAdapter = new ContactsLinearAdapter(this);
        contentAdapter.setMyId(myId);
        contentAdapter.setShowCheckBox(true);
        contentAdapter.setOrgDatas(mContentDatas);
        
        //设置默认选中
        contentAdapter.setDefaultSelectId(contentDefaultSelectId);
        
        // Maps the preset picks to ids so the adapter can tick their rows.
        for (EnterDetailInfo info : selectPersionList) {
        	contentSelectId.add(info.mID);
		}

        //设置已选中
        contentAdapter.setSelectId(contentSelectId);
        contentLV.setAdapter(contentAdapter);
        

        // Every group starts expanded, and each is also passed to the adapter's onHeadViewClick
        // with 1.
        for (int i = 0; i < contentAdapter.getGroupCount(); i++) {
            contentLV.expandGroup(i);
            contentAdapter.onHeadViewClick(i, 1);
        }
        
        setSelectNum();
    }

    public void initClickEvent() {
        // Leaving empties the shared static lists. Any of them that is aliased to one of this
        // screen's lists is emptied along with it.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	groupChatSelectPerson.clear();
            	groupChatDefaultPerson.clear();
            	groupChatSelect.clear();
                finish();
            }
        });
        
      
        
        // Header clicks on the top entries open a sub-picker with request code 1. The shared
        // statics point at this screen's lists first, so the sub-picker edits the same selection.
        contentLV.setOnMyGroupClickListener(new TagExpandableListView.OnGroupClickListener() {
            @Override
            public void onGroupClick(View v, int groupPosition) {
                OrgLinearBean org = mContentDatas.get(groupPosition);
                Intent intent = null;
                // The custom-group entry reacts only while custom groups are still enabled.
                if (org.id == 3 && GlobalSet.contactscustomgroup) { 
                	intent = new Intent(StartGroupChatActivity.this, CustomGroupSeleteActivity.class);
                	groupChatSelectPerson =  selectPersionList;
                	groupChatDefaultPerson = defaultSelectPersionList;
                	intent.putExtra("customgroupid", getIntent().getStringExtra("customgroupid"));
                	intent.putExtra("type", comefromType);
                	startActivityForResult(intent, 1);
				}else  // 点击我的群组 跳转群组选择界面 
				if (org.id == 2) {
                	intent = new Intent(StartGroupChatActivity.this, GroupChatSelectActivity.class);
                	groupChatSelectPerson =  selectPersionList;
                	groupChatDefaultPerson = defaultSelectPersionList;
                	intent.putExtra("type",comefromType );
                	startActivityForResult(intent, 1);
                } if (org.id == 1) {
                	intent = new Intent(StartGroupChatActivity.this, GroupChatFriendActivity.class);
                	groupChatSelectPerson =  selectPersionList;
                	groupChatDefaultPerson = defaultSelectPersionList;
                	intent.putExtra("type",comefromType );
                	startActivityForResult(intent, 1);
                	
                } 
            }
        });

        contentLV.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Ignores clicks that fall outside the current data, such as after the list was
                // rebuilt.
                if(groupPosition >= mContentDatas.size() || childPosition >= mContentDatas.get(groupPosition).childList.size()) {
                    return false;
                }
                // Clicks on rows of a collapsed group do nothing.
                if (!contentAdapter.isCollapseGroup(groupPosition)) {
                    OrgLinearChildBean orgLinearChildBean = mContentDatas.get(groupPosition).childList.get(childPosition);
                   
                    // Type "2" rows are people and toggle a pick. Type "3" rows are group chats
                    // and toggle one too. Any other row drills down into ContactsListActivity.
                    if ("2".equals(orgLinearChildBean.type)) {
                    	
					
					
	            	
	                    // Untick: removes the id and the first pick with that id; the break ends
	                    // the loop right after the removal.
	                    if (contentSelectId.contains(orgLinearChildBean.contactid)) {
	                        contentSelectId.remove(orgLinearChildBean.contactid);
	                       for (EnterDetailInfo item : selectPersionList) {
	                    	   if (item.mID.equals(orgLinearChildBean.contactid)) {
	                    		   selectPersionList.remove(item);
								   break;
							 }
						}
	                       
	                    }else {
	                    	// Defaults, people and group chats together may not exceed
	                    	// maxSelectNum. For example, with a max of 50, 1 default and 4 group
	                    	// chats, the 46th person is refused with a toast.
	                    	if (selectPersionList.size() >= (maxSelectNum - defaultSelectPersionList.size() -selectGroupChatList.size())) {
								showToast(R.string.contact_common_add_fail);
								return false;
							}
	                    	
	                        contentSelectId.add(orgLinearChildBean.contactid);
	                        EnterDetailInfo item=new EnterDetailInfo();
	                        item.mID=orgLinearChildBean.contactid;
	                        item.mName=orgLinearChildBean.displayname;
	                        item.mPhoto=orgLinearChildBean.photoUrl;
	                        item.mShortNamePY = orgLinearChildBean.jianpin;
	                        
	                        item.im_account = orgLinearChildBean.im_account;
	                        item.username = orgLinearChildBean.userName;
	                        contentAdapter.notifyDataSetChanged();
	                        selectPersionList.add(item);
	                    }
	                    
	                    contentAdapter.setSelectId(contentSelectId);
	                    contentAdapter.notifyDataSetChanged();
	                    setSelectNum();
					}else 
                    if ("3".equals(orgLinearChildBean.type)) {
						
	                    // Same toggle as for people, but kept in contentSelectGroupChatId and
	                    // selectGroupChatList.
	                    if (contentSelectGroupChatId.contains(orgLinearChildBean.contactid)) {
	                    	contentSelectGroupChatId.remove(orgLinearChildBean.contactid);
	                    	for (YuntxGroupInfo item : selectGroupChatList) {
	                    		if (item.getGroupid().equals(orgLinearChildBean.contactid)) {
	                    			selectGroupChatList.remove(item);
	                    			break ;
	                    		}
	                    	}
	                    }else {
	                    	
	                    	// The group-chat limit mirrors the person limit, with the roles of the
	                    	// two lists swapped.
	                    	if (selectGroupChatList.size() >= (maxSelectNum - defaultSelectPersionList.size() -selectPersionList.size())) {
								showToast(R.string.contact_common_add_fail);
								return false;
							}
	                    	
	                    	contentSelectGroupChatId.add(orgLinearChildBean.contactid);
	                    	YuntxGroupInfo info = new YuntxGroupInfo();
	                    	info.setGroupid(orgLinearChildBean.contactid);
	                    	info.setName(orgLinearChildBean.displayname);
	                    	selectGroupChatList.add(info);
	                    }
	                     
	                    contentAdapter.setGroupChatSelectId(contentSelectGroupChatId);
	                    contentAdapter.notifyDataSetChanged();
	                    setSelectNum();
					} else {
                        // Drill-down carries the row, its top entry's name, the mode, the limit
                        // and any custom group id, so the next screen can apply the same rules.
                        Intent intent = new Intent(StartGroupChatActivity.this, ContactsListActivity.class);
                        intent.putExtra("type_data", 1);
                        intent.putExtra("group_item", mContentDatas.get(groupPosition).childList.get(childPosition));
                        intent.putExtra("company_name", mContentDatas.get(groupPosition).name);
                        intent.putExtra("type", comefromType);
                        intent.putExtra(EXTRA_MAX_SELECT, maxSelectNum);
                        if (getIntent().hasExtra("customgroupid")) {
                            intent.putExtra("customgroupid", getIntent().getStringExtra("customgroupid"));
                        }
                        
                        groupChatSelectPerson =  selectPersionList;
                    	groupChatDefaultPerson = defaultSelectPersionList;
                        startActivityForResult(intent,1);
                    }
                }
                // Always returns false, so the list view's own child-click handling still runs.
                return false;
            }
        });
    }
    
    
    @Override
	public void notifyContentListSelect() {
		// Rebuilds all three id lists from the selection lists. Only ids that appear as child rows
		// here are kept, and each id is added at most once thanks to the contains checks.
		contentSelectId.clear();
		contentDefaultSelectId.clear();
		contentSelectGroupChatId.clear();
		if(contentAdapter != null){
			for (OrgLinearBean groupItem : mContentDatas) {
				// Top entries without children, such as friends or chat groups, are skipped.
				if(groupItem.childList == null || groupItem.childList.size() == 0) {
			        continue;
			    }
				for (OrgLinearChildBean item : groupItem.childList) {
					if ("2".equals(item.type)) {
						for (EnterDetailInfo selectItem : selectPersionList) {
							if (item.contactid.equals(selectItem.mID) && !contentSelectId.contains(item.contactid)) {
								contentSelectId .add(item.contactid);
							}
						}
						for (EnterDetailInfo selectItem : defaultSelectPersionList) {
							if (item.contactid.equals(selectItem.mID) && !contentDefaultSelectId.contains(item.contactid)) {
								contentDefaultSelectId.add(item.contactid);
							}
						}
					}else if ("3".equals(item.type)) {
						for (YuntxGroupInfo selectItem : selectGroupChatList) {
							if (item.contactid.equals(selectItem.getGroupid()) && !contentSelectGroupChatId.contains(item.contactid)) {
								contentSelectGroupChatId .add(item.contactid);
							}
						}
					}
				}
			}
			// All three lists are pushed to the adapter before a single redraw.
			contentAdapter.setSelectId(contentSelectId);
			contentAdapter.setGroupChatSelectId(contentSelectGroupChatId);
			contentAdapter.setDefaultSelectId(contentDefaultSelectId);
			contentAdapter.notifyDataSetChanged();
		}
		setSelectNum();
		
	}

	@Override
	protected void onPersonSelectChanged(boolean isAdd, EnterDetailInfo clickItem)
	{
		// Applies one add or remove reported through the base-class hook. Adding skips ids already
		// present, so repeats leave one entry.
		if (isAdd) {
			if (!contentSelectId.contains(clickItem.mID)) {
				contentSelectId .add(clickItem.mID);
			}
		}else {
			contentSelectId.remove(clickItem.mID);
		}
		if(contentAdapter != null){
			contentAdapter.setSelectId(contentSelectId);
			contentAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onGroupChatSelectChanged(boolean isAdd,
			YuntxGroupInfo clickItem) {
		// The same bookkeeping for group chats, kept in contentSelectGroupChatId.
		if (isAdd) {
			if (!contentSelectGroupChatId.contains(clickItem.getGroupid())) {
				contentSelectGroupChatId.add(clickItem.getGroupid());
			}
		}else {
			contentSelectGroupChatId.remove(clickItem.getGroupid());
		}
		
		if(contentAdapter != null){
			contentAdapter.setGroupChatSelectId(contentSelectGroupChatId);
			contentAdapter.notifyDataSetChanged();
		}
		
	}
    
 
	
	/**
	 * Receives the online fetch started by getOnlineOrgDatas. Both 1105 and 1106 end by building
	 * the screen and hiding the progress bar.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 1105:
				Bundle data=msg.getData();
				// groupId, groupfullid and groupname must all be present. Otherwise the department
				// entry is built with no children.
				if (data != null && data.get("groupId") != null && data.get("groupfullid") != null && data.get("groupname") != null) {
					initLinearDatas(data.get("groupId").toString(), data.get("groupfullid").toString(), data.get("groupname").toString());
				}else {
					initLinearDatas("", "", "");
				}
				List<GetOnlineGroupOrMemberResponse.GroupOrMemberData> list = (List<GetOnlineGroupOrMemberResponse.GroupOrMemberData>)msg.obj;
				if (list!= null) {
					// Index 1 is the organization entry that initLinearDatas just added. Its
					// children are replaced by the fetched rows.
					if (mContentDatas != null && mContentDatas.size() >= 2) {
						mContentDatas.get(1).childList.clear();
					}
					OrgLinearChildBean decodeItem;
					for (GetOnlineGroupOrMemberResponse.GroupOrMemberData gd : list) {
						if (mContentDatas != null && mContentDatas.size() >= 2) {
							 decodeItem = new OrgLinearChildBean(gd.type, gd.photo, gd.contactid, gd.displayname, gd.jianpin, gd.memberCountAll,gd.im_account,gd.username);
							 mContentDatas.get(1).childList.add(decodeItem);
						}
					}
				}
				// Only forward mode has a third entry (recent conversations). Its rows come from a
				// second request, and the screen is built only after that answers with 1111 or
				// 1112.
				if (mContentDatas != null && mContentDatas.size() >= 3) {
					ContactForwardInfoHelper.getInstance(StartGroupChatActivity.this).getChatForwardInfo(new Handler(){

						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case 1111:
								List<OrgLinearChildBean> list = (List<OrgLinearChildBean>)msg.obj;
								mContentDatas.get(2).childList.addAll(list);
								initData();
								initClickEvent();
								hideProgressBar();
								break;
							case 1112:
								
								initData();
	                            initClickEvent();
	                            hideProgressBar();
								break;
							default:
								break;
							}
							super.handleMessage(msg);
						}
						
					});
				}else {
					initData();
            		initClickEvent();
                    hideProgressBar();
				}
				break;
			// On 1106 the message object is shown as a toast, and the screen is still built with
			// the entries added so far.
			case 1106:
				
				showToast(""+msg.obj);
				initData();
				initClickEvent();
                hideProgressBar();
				break;
			

			}
		}
		
	};
	
	public void initLinearDatas(String groupIdStr , String groupfullidStr , String groupnameStr) {

    	// Replaces the whole list, so any earlier entries are dropped. The department entry comes
    	// first and the organization entry second.
    	mContentDatas=new ArrayList<OrgLinearBean>();
        OrgLinearBean item1 = new  OrgLinearBean();
        item1.imgResId = R.drawable.mobark_contacts_wdbm;
        item1.name = getString(R.string.my_department_text);
        // Children are made only when both id strings and GlobalConfig.groupname are non-empty.
        if (!TextUtils.isEmpty(groupIdStr) && !TextUtils.isEmpty(groupfullidStr) && !TextUtils.isEmpty(GlobalConfig.groupname)) {
            String[] groupId = groupIdStr.split(",");
            String[] groupfullid = groupfullidStr.split(",");
            String[] groupname = groupnameStr.split(",");
            // The three comma lists are paired by position up to the shortest one. For example,
            // ids "a,b", full ids "x,y,z" and names "n1,n2" give two children.
            int minSize = Math.min(groupId.length, groupfullid.length);
            minSize = Math.min(minSize, groupname.length);
            for (int i = 0; i < minSize; i++) {
                OrgLinearChildBean child = new OrgLinearChildBean();
                child.contactid = groupId[i]; 
                child.groupfullid = groupfullid[i];
                child.fullName = groupname[i];
                // The regex matches one backslash, so "Org\Dept\Team" shows as "Team" while
                // fullName keeps the whole path.
                String[] displaynameStr = groupname[i].split("\\\\");
                child.displayname = displaynameStr[displaynameStr.length-1];
                item1.childList.add(child);
            }

		}
        // The organization name comes from the stored preference, falling back to
        // GlobalConfig.mOrgName.
        String companyName = ActivityUtil.getPreference(this,"contact.organizationname", GlobalConfig.mOrgName, false);
        OrgLinearBean item2 = new  OrgLinearBean();
        item2.imgResId = R.drawable.mobark_contacts_jg;
        item2.name = companyName;
        // In forward mode the department and organization entries start collapsed, and recent
        // conversations (id 5) is added last.
        if (FORWARD_TO_IM.equals(comefromType)) {
        	item1.isDefaultCollapse = true;
        	item2.isDefaultCollapse = true;
		}
        mContentDatas.add(item1);
        mContentDatas.add(item2);
        
        if (FORWARD_TO_IM.equals(comefromType)) {
        	groupWithChildCount = 3;
			OrgLinearBean item3 = new  OrgLinearBean();
			item3.id = 5;
			item3.name = getString(R.string.contact_latest_conversation);
			mContentDatas.add(item3);
		}
    }
	/**
	 * The caller reads the picks from groupChatSelectPerson, as the sub-pickers hand them back. With
	 * no screen waiting for them (the bridge opens it so), the picks of "personal" become a new group
	 * chat, which opens, and those of "imgrouppersonal" join the group "groupid".
	 */
	@Override
	protected void confirmSelect() {
		// Aliased rather than copied, so the caller sees this screen's pick list itself.
		groupChatSelectPerson = selectPersionList;
		// getCallingActivity is null only when the screen was started without
		// startActivityForResult.
		if (getCallingActivity() == null && "personal".equals(comefromType)) {
			createGroupChat();
		} else if (getCallingActivity() == null && "imgrouppersonal".equals(comefromType)) {
			String groupId = getIntent().getStringExtra("groupid");
			// Only accounts not already in the stored member list of "groupid" are sent, and the
			// user's own account is always left out.
			List<String> add = imAccounts(selectPersionList, YuntxMsgManger.getInstance(this).getGroupPersionList(groupId));
			ImCoreHelperManger.getInstance().addGroupMember(groupId, "", 0, add.toArray(new String[add.size()]), null,
					failureToast());
		}
		super.confirmSelect();
	}

	/** The IM accounts of the people, each once, without the user and those already in the group */
	private static List<String> imAccounts(List<EnterDetailInfo> people, List<YuntxGroupPersionInfo> members) {
		// Seeding out with the user's and the members' accounts lets the contains check reject
		// them and any repeats. For example, user "a", members ["b"], and people with accounts b,
		// c, c and null give out [a, b, c] with known 2, so [c] is returned.
		List<String> out = new ArrayList<String>();
		out.add(GlobalConfig.im_account);
		for (YuntxGroupPersionInfo member : members) {
			out.add(member.getImaccount());
		}
		int known = out.size();
		for (EnterDetailInfo info : people) {
			if (info.im_account != null && !out.contains(info.im_account)) {
				out.add(info.im_account);
			}
		}
		// A view of the newly added tail of out, not a separate list.
		return out.subList(known, out.size());
	}

	/** A group chat of the user, the person the picker began with and the picks, named after them; opens once made */
	private void createGroupChat() {
		// Defaults come first, so the person the picker began with leads the name.
		List<EnterDetailInfo> people = new ArrayList<EnterDetailInfo>(defaultSelectPersionList);
		people.addAll(selectPersionList);
		// An empty member list, so only the user's own account and repeats are dropped.
		List<String> members = imAccounts(people, new ArrayList<YuntxGroupPersionInfo>());
		// Names are joined with ", " after the user's own name. For example, user "U" with picks
		// "P" and "Q" gives "U, P, Q". When the user's name is unknown, the first name gets no
		// leading separator.
		StringBuilder name = new StringBuilder(myinfo == null || myinfo.mName == null ? "" : myinfo.mName);
		for (EnterDetailInfo info : people) {
			// People left out of members, such as those with no IM account, are left out of the
			// name too.
			if (info.mName != null && members.contains(info.im_account)) {
				name.append(name.length() == 0 ? "" : ", ").append(info.mName);
			}
		}
		// The application context and main-looper handlers outlive this activity, which
		// super.confirmSelect may already have finished when the reply arrives.
		final Context app = getApplicationContext();
		final Handler toast = failureToast();
		ImCoreHelperManger.getInstance().doCreateGroup(false, name.toString(), "", 1, 0, false, 0,
				members.toArray(new String[members.size()]), new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						// Any reply except 10016 is passed to the failure toast. 10016 carries the
						// new group, whose chat is then opened.
						if (msg.what != 10016) {
							toast.sendEmptyMessage(msg.what);
							return;
						}
						GetIMGroupResponse.IMGroupInfo group = (GetIMGroupResponse.IMGroupInfo) msg.obj;
						Intent it = new Intent(app, MessageChatActivity.class);
						it.putExtra("chatid", group.im_groupid);
						it.putExtra("chatname", group.name);
						it.putExtra("isgroup", true);
						// Starting an activity from an application context needs
						// FLAG_ACTIVITY_NEW_TASK.
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						app.startActivity(it);
					}
				}, null);
	}

	/** Tells the user a group request failed (10012, 10017), after the picker has closed */
	private Handler failureToast() {
		final Context app = getApplicationContext();
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Every message gets the same toast; what and obj are not read.
				Toast.makeText(app, R.string.im_group_failed, Toast.LENGTH_SHORT).show();
			}
		};
	}

	@Override
	protected void onDestroy() {
		// Forward mode empties all shared lists and the forward payload. Other modes except
		// "imgrouppersonal" empty the shared pick list, or create it if it is null.
		if (FORWARD_TO_IM.equals(comefromType)) {
			groupChatSelectPerson.clear();
			groupChatSelect.clear();
			groupChatDefaultPerson.clear();
			forwardDataType = "";
			forwardObject = null;
		}else if (!"imgrouppersonal".equals(comefromType)) {
			if (groupChatSelectPerson == null) {
				groupChatSelectPerson = new ArrayList<EnterDetailInfo>();
			}else {
				groupChatSelectPerson.clear();
			}
		}
		if ("notification_member_setting".equals(comefromType)) {
			notificationObject = null;
		}
		// The shared default list is emptied in every mode. Under "imgrouppersonal" this also
		// empties defaultSelectPersionList, since the two name one list.
		if (groupChatDefaultPerson == null) {
			groupChatDefaultPerson= new ArrayList<EnterDetailInfo>();
		}else {
			groupChatDefaultPerson.clear();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled here, clearing the shared lists as the back
		// button does. Repeats and other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			groupChatSelectPerson.clear();
        	groupChatDefaultPerson.clear();
        	groupChatSelect.clear();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}

/*
 * Shows the contacts tab as one expandable group, the organisation, whose children are the top
 * level's departments and members. onCreateView builds the list with its header rows.
 * onViewCreated sets up the group and adapter and then sends the request whose reply arrives in
 * mContactHandler. The handler replaces the group's children and expands the group, so it relies
 * on onViewCreated having put the group at index 0 first. searchFirstNamePositionByChar stands
 * alone and keeps no state.
 */
package com.welmerex.mobileark.ui.fragment.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welmerex.mobileark.manager.OrgLinearBean;
import com.welmerex.mobileark.manager.OrgLinearChildBean;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.ContactCommonActivity;
import com.welmerex.mobileark.ui.activity.ContactsListActivity;
import com.welmerex.mobileark.ui.adapter.ContactsLinearAdapter;
import com.welmerex.mobileark.ui.fragment.BaseFragment;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.TagExpandableListView;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.gzgas.mobileark.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts tab: the organisation's top level (departments and members) from the contact
 * server, as the contact picker shows it; a department opens its list. Other contact screens use
 * its A-Z index lookup.
 */
public class ContactsFragment extends BaseFragment {

	/**
	 * After onViewCreated this always holds one group, the organisation at index 0; the adapter
	 * and the child click both read from it.
	 */
	private final List<OrgLinearBean> mContentDatas = new ArrayList<OrgLinearBean>();
	private ContactsLinearAdapter mAdapter;
	private TagExpandableListView mContentLV;

	/** 1105: the top level's departments and members; 1106: the server's reason */
	private final Handler mContactHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1105) {
				OrgLinearBean org = mContentDatas.get(0);
				// The old children are dropped, so each reply replaces the list rather than adding
				// to it.
				org.childList.clear();
				for (GetOnlineGroupOrMemberResponse.GroupOrMemberData gd : (List<GetOnlineGroupOrMemberResponse.GroupOrMemberData>) msg.obj) {
					org.childList.add(new OrgLinearChildBean(gd.type, gd.photo, gd.contactid, gd.displayname, gd.jianpin,
							gd.memberCountAll, gd.im_account, gd.username));
				}
				mAdapter.notifyDataSetChanged();
				mContentLV.expandGroup(0);
			} else if (msg.what == 1106) {
				// A null message object shows as the text "null".
				showToast("" + msg.obj);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentLV = new TagExpandableListView(mActivity);
		mContentLV.setHeaderView(inflater.inflate(R.layout.mobark_org_structure_linear_header, mContentLV, false));
		// the way to the frequent contacts
		TextView frequent = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, mContentLV, false);
		frequent.setId(R.id.contacts_frequent);
		frequent.setText(R.string.contact_common);
		frequent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ContactCommonActivity.actionStartForResult(mActivity, 0);
			}
		});
		mContentLV.addHeaderView(frequent);
		return mContentLV;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		OrgLinearBean org = new OrgLinearBean();
		org.imgResId = R.drawable.mobark_contacts_jg;
		// Uses the saved organisation name when there is one, with GlobalConfig.mOrgName as the
		// default.
		org.name = ActivityUtil.getPreference(mActivity, "contact.organizationname", GlobalConfig.mOrgName, false);
		// Cleared first so that a recreated view still has exactly one group.
		mContentDatas.clear();
		mContentDatas.add(org);
		mAdapter = new ContactsLinearAdapter(mActivity);
		mAdapter.setOrgDatas(mContentDatas);
		mContentLV.setAdapter(mAdapter);
		mContentLV.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				OrgLinearChildBean child = mContentDatas.get(groupPosition).childList.get(childPosition);
				// Only children of type "1" open a list; other types do nothing here, and
				// returning false leaves the click to the list's own handling.
				if ("1".equals(child.type)) {
					Intent intent = new Intent(mActivity, ContactsListActivity.class);
					intent.putExtra("type_data", 1);
					intent.putExtra("group_item", child);
					intent.putExtra("company_name", mContentDatas.get(groupPosition).name);
					startActivity(intent);
				}
				return false;
			}
		});
		// The account id is the lower-cased account, then "@", then the ecid: account "User" with
		// ecid "100" gives "user@100".
		String account = Global.getInstance().getPersonInfo().getAccount().toLowerCase() + "@"
				+ Global.getInstance().getSettinfo().getEcid();
		ContactFrameworkManager.getContactInstance().getOnlineGroupOrMember(mContactHandler, account, null, 500, 0);
	}

	@Override
	public void initHandler(Message msg) {
	}

	/**
	 * Position of the first contact whose short pinyin starts with the letter (case ignored);
	 * 0 for "#", an empty letter or an empty list; -1 when none does.
	 */
	public static int searchFirstNamePositionByChar(String letter, ArrayList<EnterDetailInfo> contacts) {
		if (letter == null || letter.trim().length() == 0 || "#".equals(letter) || contacts == null || contacts.isEmpty()) {
			return 0;
		}
		// Only the first character of letter counts, so "bc" looks for "B". With short pinyin
		// "zs", "", "bl", the loop skips the empty one and returns 2.
		String first = letter.substring(0, 1).toUpperCase();
		for (int i = 0; i < contacts.size(); i++) {
			String py = contacts.get(i).mShortNamePY;
			if (py != null && py.length() > 0 && py.substring(0, 1).toUpperCase().equals(first)) {
				return i;
			}
		}
		return -1;
	}
}

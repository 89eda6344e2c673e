/*
 * Lists one department's children fetched from the contact server. The reply handler turns each
 * entry into an OrgLinearChildBean and redraws. rows() renders departments and members differently
 * by type. For a member, onRowClick builds an EnterDetailInfo to pick or to show its info. For a
 * sub-department, it opens this same screen with the picker extras passed on and the path
 * extended.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welmerex.mobileark.manager.OrgLinearChildBean;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.contact.PickListActivity;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Members of one department (extra group_item) for a contact picker (extra type); the picked
 * members are shared through StartGroupChatActivity.groupChatSelectPerson. Its sub-departments
 * open another such list; a member's row picks the member (on the contacts page, without a type,
 * opens its info).
 */
public class ContactsListActivity extends PickListActivity {

	private final List<OrgLinearChildBean> items = new ArrayList<OrgLinearChildBean>();
	/** the department's path (full_name): its parents' names and its own, separated by backslashes */
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OrgLinearChildBean group = (OrgLinearChildBean) getIntent().getSerializableExtra("group_item");
		titleText.setText(group.displayname);
		// A department without fullName starts the path with its display name.
		path = group.fullName == null ? group.displayname : group.fullName;
		showProgressBar();
		// The user id is built as the lower-cased account, "@", then the settings' ecid (Abc with
		// 42 gives abc@42), followed by the department's contactid, 500 and 0.
		contactFrameworkManager.getOnlineGroupOrMember(new Handler() {
			public void handleMessage(Message msg) {
				hideProgressBar();
				// Any reply but 1105 shows msg.obj as a toast and leaves the list empty; a null
				// obj prints as "null".
				if (msg.what != 1105) {
					showToast("" + msg.obj);
					return;
				}
				// On 1105, msg.obj is read as the list of GroupOrMemberData entries, each copied
				// in reply order.
				for (GetOnlineGroupOrMemberResponse.GroupOrMemberData gd : (List<GetOnlineGroupOrMemberResponse.GroupOrMemberData>) msg.obj) {
					items.add(new OrgLinearChildBean(gd.type, gd.photo, gd.contactid, gd.displayname, gd.jianpin,
							gd.memberCountAll, gd.im_account, gd.username));
				}
				notifyContentListSelect();
			}
		}, Global.getInstance().getPersonInfo().getAccount().toLowerCase() + "@" + Global.getInstance().getSettinfo().getEcid(),
				group.contactid, 500, 0);
		setSelectNum();
	}

	/** A department with its member count, a member marked when picked */
	@Override
	protected List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (OrgLinearChildBean item : items) {
			// Type "2" marks a member. Anything else is a department shown with its count, so
			// Sales with num 12 shows as "Sales (12) >".
			rows.add("2".equals(item.type) ? memberRow(item.contactid, item.displayname)
					: item.displayname + " (" + item.num + ") >");
		}
		return rows;
	}

	/**
	 * A member's row picks it (or takes it back); on the contacts page (no picker type) it opens the
	 * member's info. A department's row opens its list.
	 */
	@Override
	protected void onRowClick(int position) {
		OrgLinearChildBean row = items.get(position);
		if ("2".equals(row.type)) {
			EnterDetailInfo member = new EnterDetailInfo();
			member.mID = row.contactid;
			member.mName = row.displayname;
			member.mPhoto = row.photoUrl;
			member.mShortNamePY = row.jianpin;
			member.im_account = row.im_account;
			member.username = row.userName;
			member.full_name = path;
			// With no picker type, the member's info opens, with this screen's title as the
			// member's department.
			if (comefromType == null) {
				member.mDepartment = titleText.getText().toString();
				showInfo(member);
				return;
			}
			// togglePerson adds the member to the shared pick, or takes it out again.
			togglePerson(member);
			return;
		}
		// The child's path is written into the bean before it is sent: path A\B and name C give
		// A\B\C, which the child screen reads as fullName.
		row.fullName = path + "\\" + row.displayname;
		Intent intent = new Intent(this, ContactsListActivity.class);
		// type_data and company_name pass straight through; type and the select limit carry the
		// picker into the child list.
		intent.putExtra("type_data", 1);
		intent.putExtra("group_item", row);
		intent.putExtra("company_name", getIntent().getStringExtra("company_name"));
		intent.putExtra("type", comefromType);
		intent.putExtra(EXTRA_MAX_SELECT, maxSelectNum);
		startActivityForResult(intent, 1);
	}
}

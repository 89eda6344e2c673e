package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gzgas.mobileark.R;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mobileark.manager.OrgLinearChildBean;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.contact.BaseContactActivity;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Members of one department (extra group_item) for a contact picker (extra type); the picked
 * members are shared through StartGroupChatActivity.groupChatSelectPerson. Its sub-departments
 * open another such list; a member's row picks the member.
 */
public class ContactsListActivity extends BaseContactActivity {

	private final List<OrgLinearChildBean> rows = new ArrayList<OrgLinearChildBean>();
	private ArrayAdapter<String> adapter;

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_contacts_list);
	}

	@Override
	protected int getSearchType() {
		return 1;
	}

	@Override
	protected int getSearchPersonType() {
		return 11;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isFirstPage = false;
		super.onCreate(savedInstanceState);
		selectPersionList = StartGroupChatActivity.groupChatSelectPerson;
		defaultSelectPersionList = StartGroupChatActivity.groupChatDefaultPerson;
		selectGroupChatList = StartGroupChatActivity.groupChatSelect;
		final OrgLinearChildBean group = (OrgLinearChildBean) getIntent().getSerializableExtra("group_item");
		titleText.setText(group.displayname);
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.contacts_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(rows.get(position));
			}
		});
		showProgressBar();
		contactFrameworkManager.getOnlineGroupOrMember(new Handler() {
			public void handleMessage(Message msg) {
				hideProgressBar();
				if (msg.what != 1105) {
					showToast("" + msg.obj);
					return;
				}
				for (GetOnlineGroupOrMemberResponse.GroupOrMemberData gd : (List<GetOnlineGroupOrMemberResponse.GroupOrMemberData>) msg.obj) {
					rows.add(new OrgLinearChildBean(gd.type, gd.photo, gd.contactid, gd.displayname, gd.jianpin,
							gd.memberCountAll, gd.im_account, gd.username));
				}
				notifyContentListSelect();
			}
		}, Global.getInstance().getPersonInfo().getAccount().toLowerCase() + "@" + Global.getInstance().getSettinfo().getEcid(),
				group.contactid, 500, 0);
		setSelectNum();
	}

	/** A member's row picks it (or takes it back); a department's row opens its list. */
	private void open(OrgLinearChildBean row) {
		if ("2".equals(row.type)) {
			EnterDetailInfo member = new EnterDetailInfo();
			member.mID = row.contactid;
			member.mName = row.displayname;
			member.mPhoto = row.photoUrl;
			member.mShortNamePY = row.jianpin;
			member.im_account = row.im_account;
			member.username = row.userName;
			togglePerson(member);
			return;
		}
		Intent intent = new Intent(this, ContactsListActivity.class);
		intent.putExtra("type_data", 1);
		intent.putExtra("group_item", row);
		intent.putExtra("company_name", getIntent().getStringExtra("company_name"));
		intent.putExtra("type", comefromType);
		intent.putExtra(EXTRA_MAX_SELECT, maxSelectNum);
		startActivityForResult(intent, 1);
	}

	/** Rows: a department with its member count, a member with a mark when picked. */
	@Override
	public void notifyContentListSelect() {
		List<String> labels = new ArrayList<String>();
		for (OrgLinearChildBean row : rows) {
			if ("2".equals(row.type)) {
				labels.add((isPicked(row.contactid) ? "✓ " : "") + row.displayname);
			} else {
				labels.add(row.displayname + " (" + row.num + ") >");
			}
		}
		adapter.clear();
		adapter.addAll(labels);
		adapter.notifyDataSetChanged();
		setSelectNum();
	}

	private boolean isPicked(String id) {
		for (EnterDetailInfo item : selectPersionList) {
			if (item.mID.equals(id)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onPersonSelectChanged(boolean isAdd, EnterDetailInfo clickItem) {
		notifyContentListSelect();
	}

	@Override
	protected void onGroupChatSelectChanged(boolean isAdd, YuntxGroupInfo clickItem) {
		notifyContentListSelect();
	}
}

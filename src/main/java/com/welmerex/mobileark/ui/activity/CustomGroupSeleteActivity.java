/*
 * Runs in two modes, set by the custom_group extra. Without it, the screen lists the user's custom
 * groups, leaving out the one being edited. With it, the screen lists that group's members. One
 * handler receives either server reply, parses the JSON array into items and redraws; rows and
 * clicks follow the same mode.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.contact.PickListActivity;
import com.welmerex.mos.contact.model.EnterDetailInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's custom contact groups for a contact picker (extra type; customgroupid: the group being
 * edited, left out); a group's row opens its members (extra custom_group), a member's row picks it.
 */
public class CustomGroupSeleteActivity extends PickListActivity {

	public static final String EXTRA_CUSTOM_GROUP = "custom_group";

	private final List<JSONObject> items = new ArrayList<JSONObject>();
	private String group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = getIntent().getStringExtra(EXTRA_CUSTOM_GROUP);
		// In member mode the title comes from custom_group_name, which the groups mode's click
		// puts in.
		titleText.setText(group == null ? getString(R.string.contact_customcommongroup)
				: getIntent().getStringExtra("custom_group_name"));
		Handler loaded = new Handler() {
			public void handleMessage(Message msg) {
				hideProgressBar();
				// Both 1121 and 1123 count as success, since one handler serves both calls; any
				// other code shows msg.obj as a toast.
				if (msg.what != 1121 && msg.what != 1123) {
					showToast("" + msg.obj);
					return;
				}
				try {
					// A null body parses as an empty array, giving an empty list.
					JSONArray list = new JSONArray(msg.obj == null ? "[]" : (String) msg.obj);
					for (int i = 0; i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						// In groups mode the group whose groupid equals customgroupid is dropped.
						// Member mode keeps every entry, and a null customgroupid drops none.
						if (group != null || !item.optString("groupid").equals(getIntent().getStringExtra("customgroupid"))) {
							items.add(item);
						}
					}
				} catch (JSONException e) {
					// A parse error shows its message, keeps the entries already added, and still
					// redraws.
					showToast(e.getMessage());
				}
				notifyContentListSelect();
			}
		};
		String me = Global.getInstance().getPersonInfo().getAccount();
		showProgressBar();
		if (group == null) {
			contactFrameworkManager.getCustomGroups(loaded, me, "1");
		} else {
			contactFrameworkManager.getCustomGroupsMembersInside(loaded, me, group);
		}
	}

	@Override
	protected List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (JSONObject item : items) {
			// A group shows as its name and count, for example "Team (5) >"; a member goes through
			// memberRow with its member_id.
			rows.add(group == null ? item.optString("name") + " (" + item.optString("count") + ") >"
					: memberRow(item.optString("member_id"), item.optString("displayname")));
		}
		return rows;
	}

	@Override
	protected void onRowClick(int position) {
		JSONObject item = items.get(position);
		if (group == null) {
			// A group's row opens this screen in member mode, passing the picker extras on.
			Intent intent = new Intent(this, CustomGroupSeleteActivity.class);
			intent.putExtra(EXTRA_CUSTOM_GROUP, item.optString("groupid"));
			intent.putExtra("custom_group_name", item.optString("name"));
			intent.putExtra("type", comefromType);
			intent.putExtra(EXTRA_MAX_SELECT, maxSelectNum);
			startActivityForResult(intent, 1);
			return;
		}
		// Keys missing from the JSON become empty strings in the member.
		EnterDetailInfo member = new EnterDetailInfo();
		member.mID = item.optString("member_id");
		member.mName = item.optString("displayname");
		member.mShortNamePY = item.optString("jianpin");
		member.im_account = item.optString("im_account");
		member.username = item.optString("username");
		member.mDepartment = item.optString("department");
		togglePerson(member);
	}
}

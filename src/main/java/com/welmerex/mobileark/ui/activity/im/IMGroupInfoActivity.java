/*
 * Shows and edits one group chat identified by its group id. load() fills the name box, notice,
 * member list and count from the local IM store, and onCreate also asks the server for the group's
 * detail; its answer, handled in initHandler, reloads the screen. Each change request (rename,
 * add, remove, new owner) answers through the same handler, and every success triggers another
 * detail fetch. The screen is therefore redrawn only from the stored copy once the server's answer
 * has arrived. members and adapter are filled in step, so one row position indexes both, and the
 * owner-only actions depend on load having found the group.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gzgas.mobileark.R;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.iminfo.YuntxGroupPersionInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.util.IMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Details of one group chat (extra "chatinfo", a GoMessageChatActivityInfo, as the chat opens it):
 * its name, notice and members from the IM store, fetched again from the server; rename, add
 * members (StartGroupChatActivity "imgrouppersonal"), remove a member and transfer the group
 * (IMTransferManagerActivity) for its owner, quit. Keeps the member pictures of each group chat's
 * avatar, by group id, for the lists that draw group avatars.
 */
public class IMGroupInfoActivity extends BaseActivity {
	/** group id -> pictures of its first members, for round group avatars */
	public static HashMap<String, ArrayList<Bitmap>> groupHeaderHashMap = new HashMap<String, ArrayList<Bitmap>>();

	/**
	 * Request code for the member picker. onActivityResult tells it apart from
	 * IMTransferManagerActivity's SELECT_REPLY_REQUEST_CODE.
	 */
	private static final int REQUEST_ADD = 102;

	private String groupId;
	private YuntxGroupInfo group;
	/**
	 * IM accounts of the members, at the same positions as the adapter's display names. The tap
	 * handler and the add button read accounts from here.
	 */
	private final List<String> members = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private EditText nameEdit;
	private TextView noticeText;
	private TextView countText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groupId = ((GoMessageChatActivityInfo) getIntent().getSerializableExtra("chatinfo")).getGroupID();
		setTitle(getString(R.string.im_chat_group_info));
		// load() uses the adapter and views created in findAllButton, so it relies on that having
		// run during super.onCreate. The stored copy shows at once, and the server fetch below
		// refreshes it.
		load();
		ImCoreHelperManger.getInstance().getGroupDetail(groupId, getmHandler(), groupId);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.im_activity_group_info);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		nameEdit = (EditText) findViewById(R.id.im_group_name);
		noticeText = (TextView) findViewById(R.id.im_group_notice);
		countText = (TextView) findViewById(R.id.im_group_count);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		((ListView) findViewById(R.id.im_group_members)).setAdapter(adapter);
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		findViewById(R.id.im_group_rename).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = nameEdit.getText().toString().trim();
				// Nothing is sent before the group has loaded, for an empty name, or when the name
				// is unchanged. On success the group is fetched again, which refreshes the name
				// box.
				if (group != null && name.length() > 0 && !name.equals(group.getName())) {
					ImCoreHelperManger.getInstance().changeGroupName(IMGroupInfoActivity.this, groupId, name,
							IMUtil.getIMGroupByIMGroupId(IMGroupInfoActivity.this, groupId), getmHandler());
				}
			}
		});
		findViewById(R.id.im_group_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current members become the picker's fixed defaults and the picked list
				// starts empty. Both are static lists that the picker shares.
				StartGroupChatActivity.groupChatDefaultPerson.clear();
				for (String account : members) {
					// the picker knows its fixed members by contact id (mID): the member's contact entry
					EnterDetailInfo info = ContactFrameworkManager.getContactInstance().getMemberByIMAccount(account);
					// An account with no contact entry still gets an entry that carries only
					// im_account, so every current member is passed on.
					if (info == null) {
						info = new EnterDetailInfo();
						info.im_account = account;
					}
					StartGroupChatActivity.groupChatDefaultPerson.add(info);
				}
				StartGroupChatActivity.groupChatSelectPerson.clear();
				Intent it = new Intent(IMGroupInfoActivity.this, StartGroupChatActivity.class);
				it.putExtra("type", "imgrouppersonal");
				it.putExtra("groupid", groupId);
				startActivityForResult(it, REQUEST_ADD);
			}
		});
		findViewById(R.id.im_group_transfer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IMTransferManagerActivity.startThisForResult(IMGroupInfoActivity.this, new GoMessageChatActivityInfo(groupId));
			}
		});
		findViewById(R.id.im_group_quit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImCoreHelperManger.getInstance().quitTheGroup(groupId, getmHandler());
			}
		});
		((ListView) findViewById(R.id.im_group_members)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final String account = members.get(position);
				// Only the owner can remove members, and never themselves. Taps by anyone else do
				// nothing.
				if (!isOwner() || account.equals(GlobalConfig.im_account)) {
					return;
				}
				new AlertDialog.Builder(IMGroupInfoActivity.this)
						.setMessage(getString(R.string.im_group_remove_member, adapter.getItem(position)))
						.setPositiveButton(R.string.mobileark_ok_string, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ImCoreHelperManger.getInstance().removeGroupMember(groupId, account, getmHandler());
							}
						}).setNegativeButton(R.string.item_cancel, null).show();
			}
		});
	}

	private boolean isOwner() {
		// Stays false until load() has found the group.
		return group != null && GlobalConfig.im_account.equals(group.getOwner());
	}

	/** The group and its members as stored */
	private void load() {
		group = YuntxMsgManger.getInstance(this).getGroupByGroupId(groupId);
		members.clear();
		// Both lists are cleared before the null check, so a group missing from the store leaves
		// the member list empty and isOwner false.
		adapter.clear();
		if (group == null) {
			return;
		}
		nameEdit.setText(group.getName());
		noticeText.setText(getString(R.string.im_group_notice, group.getDeclared() == null ? "" : group.getDeclared()));
		for (YuntxGroupPersionInfo p : YuntxMsgManger.getInstance(this).getGroupPersionList(groupId)) {
			members.add(p.getImaccount());
			String name = memberName(p.getImaccount());
			// Only the owner's row gets the owner mark. For example, with members A (the owner)
			// and B, the rows are A's marked name and B's plain name, and members holds [A, B].
			adapter.add(p.getImaccount().equals(group.getOwner()) ? getString(R.string.im_group_owner_mark, name) : name);
		}
		countText.setText(getString(R.string.im_group_members, members.size()));
		// Rechecked on every load, so after an owner change (10019) the refetch and reload hide
		// the transfer button from the former owner.
		findViewById(R.id.im_group_transfer).setVisibility(isOwner() ? View.VISIBLE : View.GONE);
	}

	/** The member's name in the contacts, else the IM account */
	private static String memberName(String account) {
		EnterDetailInfo info = null;
		try {
			info = ContactFrameworkManager.getContactInstance().getMemberByIMAccount(account);
		} catch (Exception e) {
			// contacts not loaded
		}
		// Falls back to the account when there is no entry, a null name or an empty name, so a
		// member without a usable contact name is shown by account.
		return info == null || info.mName == null || info.mName.length() == 0 ? account : info.mName;
	}

	/**
	 * The group requests' answers: 10018 members fetched; 10007 renamed, 9 added, 10001 removed,
	 * 10019 new owner (fetched again); 10005 quit (the screen closes); the failures say so.
	 */
	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case 10018:
			load();
			break;
		case 10007:
		case 9:
		case 10001:
		case 10019:
			// Success does not edit the screen locally. It fetches the detail again, and that
			// fetch's 10018 answer calls load().
			ImCoreHelperManger.getInstance().getGroupDetail(groupId, getmHandler(), groupId);
			break;
		case 10005:
			finish();
			break;
		case 10008:
		case 10012:
		case 10002:
		case 10020:
		case 10006:
			showToast(R.string.im_group_failed);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_ADD) {
			List<String> add = new ArrayList<String>();
			for (EnterDetailInfo info : StartGroupChatActivity.groupChatSelectPerson) {
				// Skips picks without an account, current members and repeats. For example, picks
				// B, C, C with B already a member send only [C].
				if (info.im_account != null && !members.contains(info.im_account) && !add.contains(info.im_account)) {
					add.add(info.im_account);
				}
			}
			// Cleared whether or not anything is sent, so the shared list does not carry these
			// picks into the next use.
			StartGroupChatActivity.groupChatSelectPerson.clear();
			if (!add.isEmpty()) {
				// getmHandler() is passed for both handler arguments. A success arrives as case 9
				// in initHandler.
				ImCoreHelperManger.getInstance().addGroupMember(groupId, "", 0, add.toArray(new String[add.size()]),
						getmHandler(), getmHandler());
			}
		} else if (requestCode == IMTransferManagerActivity.SELECT_REPLY_REQUEST_CODE && data != null) {
			// The transfer screen returns the chosen member under "transferManager". Its account
			// and name go to changeGroupOwner, which answers with 10019 or 10020.
			EnterDetailInfo owner = (EnterDetailInfo) data.getSerializableExtra("transferManager");
			ImCoreHelperManger.getInstance().changeGroupOwner(this, groupId, owner.im_account, owner.mName,
					IMUtil.getIMGroupByIMGroupId(this, groupId), getmHandler());
		}
	}
}

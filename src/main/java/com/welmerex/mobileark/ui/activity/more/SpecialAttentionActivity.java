/*
 * Shows the users marked for special attention in a notification setting and lets the user add or
 * remove them. It reads its times, disturb flag, ConcermedInfo list and ConcermedUser list from
 * the launching intent and shows either the list or a blank layout. Adding opens
 * StartGroupChatActivity with the current users preselected, and the picker's result replaces the
 * whole list. Deleting removes the row at once, sends the reduced list to the server, and puts the
 * row back if the reply reports failure. Finishing always hands the current list back to the
 * caller.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.welmerex.mobileark.net.event.more.SetDisturbDetailsReq;
import com.welmerex.mobileark.net.obj.ConcermedInfo;
import com.welmerex.mobileark.net.obj.ConcermedUser;
import com.welmerex.mobileark.net.obj.NotificationObject;
import com.welmerex.mobileark.net.rsp.more.SetDisturbDetailsResp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.adapter.SpecialAttentionrAdapter;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import java.util.ArrayList;

public class SpecialAttentionActivity extends BaseActivity {

	public static final String NOTIFICATION_OBJECT = "notification_object";
	/**
	 * Request code for the picker, matched again in onActivityResult so that other results are
	 * ignored.
	 */
	private static final int SELECT_PEOPLE = 203;
	private ListView listView;
	private SpecialAttentionrAdapter adapter;
	/**
	 * Remembered by the delete handler so that a failed reply can reinsert the same user at the
	 * same index; only one pending deletion is held, so a second delete before the reply replaces
	 * these values.
	 */
	private int removePosition;
	private ConcermedUser removeUser;
	private String startTime = "";
	private String endTime = "";
	private String disturbFlag;
	private ArrayList<ConcermedInfo> concermedLists = new ArrayList<ConcermedInfo>();
	private ArrayList<ConcermedUser> concermedUsers = new ArrayList<ConcermedUser>();
	private ArrayList<EnterDetailInfo> selectPersionList = new ArrayList<EnterDetailInfo>();
	private LinearLayout blankRL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader();
		initDate();
	}
	
	private void setHeader(){
		backImage.setVisibility(View.VISIBLE);
		titleText.setText(Utils.getString(R.string.more_msg_notification_special_attention));
		backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mobark_img_third.setImageResource(R.drawable.mobark_navbar_add);
		mobark_img_third.setVisibility(View.VISIBLE);
		mobark_img_third.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cleared first so that repeated taps do not pile up entries; each ConcermedUser
				// is mapped field by field into the EnterDetailInfo form the picker uses for its
				// preselection.
				selectPersionList.clear();
				for (int i = 0; i < concermedUsers.size(); i++) {
					EnterDetailInfo enterDetailInfo = new EnterDetailInfo();
					enterDetailInfo.username = concermedUsers.get(i)
							.getLoginid();
					enterDetailInfo.mName = concermedUsers.get(i)
							.getUsername();
					enterDetailInfo.full_name = concermedUsers.get(i)
							.getDepname();
					enterDetailInfo.mPhoto = concermedUsers.get(i)
							.getUseravatarurl();
					enterDetailInfo.mShortNamePY = concermedUsers.get(i)
							.getUsernamejianpin();
					enterDetailInfo.mID = concermedUsers.get(i)
							.getUseruuid();
					selectPersionList.add(enterDetailInfo);
				}
				Intent intent = new Intent(SpecialAttentionActivity.this,
						StartGroupChatActivity.class);
				// This tag is echoed back by the picker and checked in onActivityResult before the
				// result is used.
				intent.putExtra("type", "notification_member_setting");
				NotificationObject notificationObject = new NotificationObject();
				notificationObject.startTime = startTime;
				notificationObject.endTime = endTime;
				notificationObject.concermedLists = concermedLists;
				intent.putExtra(NOTIFICATION_OBJECT, notificationObject);
				Bundle bundle = new Bundle();
				bundle.putSerializable("select_list", selectPersionList);
				intent.putExtras(bundle);
				startActivityForResult(intent, SELECT_PEOPLE);
			}
		});
	}

	/**
	 * getStringExtra returns null for a missing key, so startTime and endTime may become null and
	 * replace their empty defaults. It uses listView and blankRL, so findAllButton must have
	 * assigned them before this runs.
	 */
	private void initDate() {
		Intent intent = getIntent();
		startTime = intent.getStringExtra("startTime");
		endTime = intent.getStringExtra("endTime");
		disturbFlag = intent.getStringExtra(NotificationRemindActivity.DISTURBFLAG);
		concermedLists = (ArrayList<ConcermedInfo>) intent
				.getSerializableExtra("concermedLists");
		concermedUsers = (ArrayList<ConcermedUser>) intent
				.getSerializableExtra("concermedUsers");
		// A missing or empty user list shows the blank layout instead of the list.
		if(concermedUsers != null && concermedUsers.size() != 0){
			listView.setVisibility(View.VISIBLE);
			adapter = new SpecialAttentionrAdapter(this, concermedUsers);
			listView.setAdapter(adapter);
			blankRL.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.GONE);
			blankRL.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		listView = (ListView) findViewById(R.id.attention_list);
		blankRL = (LinearLayout) findViewById(R.id.blank_layout);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView,
					View view, int position, long id) {
				showActionSheet(position);

				// Returning false leaves the long click unconsumed, so the normal click handling
				// may still run as well.
				return false;
			}
		});

	}

	public void showActionSheet(int position) {
		final int posi = position;
		final ActionSheet menuView = new ActionSheet(this);
		menuView.setCancelButtonTitle(Utils
				.getString(R.string.more_exit_cancel));
		menuView.addItems(0,
				new String[] { Utils.getString(R.string.item_delete) });
		menuView
				.setItemClickListener(new ActionSheet.MenuItemClickListener() {
					@Override
					public void onItemClick(int itemPosition) {
						if (itemPosition == 0) {
							// The row is removed before the request is sent, so the list changes
							// at once; removePosition and removeUser let initHandler undo this.
							showProgressBar();
							removePosition = posi;
							removeUser = concermedUsers.get(posi);
							concermedUsers.remove(posi);
							adapter.notifyDataSetChanged();
							// The request carries only the login ids of the users that remain, so
							// the server receives the full new list rather than the single removed
							// user.
							ArrayList<ConcermedUser> Users = new ArrayList<ConcermedUser>();
							for (int i = 0; i < concermedUsers.size(); i++) {
								ConcermedUser concermedUser = new ConcermedUser();
								concermedUser.setLoginid(concermedUsers.get(i)
										.getLoginid());
								Users.add(concermedUser);
							}
							SetDisturbDetailsReq req = new SetDisturbDetailsReq(
									disturbFlag, startTime, endTime, concermedLists,
									Users);
							SetDisturbDetailsResp resp = new SetDisturbDetailsResp();
							sendHttpMsg(req, resp);
							menuView.dismissMenu();
						}
					}
				});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or any other request code leaves the current list unchanged.
		if (requestCode == SELECT_PEOPLE && resultCode == Activity.RESULT_OK) {
			if ("notification_member_setting".equals(data
					.getStringExtra("type"))) {
				selectPersionList.clear();
				concermedUsers.clear();
				// The selection is read from a static field on StartGroupChatActivity and not from
				// the result intent.
				selectPersionList
						.addAll(StartGroupChatActivity.groupChatSelectPerson);
				if (selectPersionList != null && selectPersionList.size() > 0) {
					for (int i = 0; i < selectPersionList.size(); i++) {
						ConcermedUser concermedUser = new ConcermedUser();
						concermedUser.setLoginid(selectPersionList.get(i).username);
						concermedUser.setUsername(selectPersionList.get(i).mName);
						// Only the last backslash-separated part of a department path is kept.
						// Example: "A\B\C" splits into three parts and becomes "C". With "A\",
						// split drops the trailing empty part, leaving one part, so the whole "A\"
						// is kept.
						if (selectPersionList.get(i).full_name.contains("\\")) {
							String[] depatements = new String[0];
							StringBuffer department = new StringBuffer();
							if (!TextUtils.isEmpty(selectPersionList.get(i).full_name)) {
								// The regex "\\\\" matches one literal backslash.
								depatements = selectPersionList.get(i).full_name
										.split("\\\\");
							}
							if (depatements.length > 1)
								department
										.append(depatements[depatements.length - 1]);
							else
								department
										.append(selectPersionList.get(i).full_name);
							concermedUser.setDepname(department.toString());
						} else {
							concermedUser.setDepname(selectPersionList
									.get(i).full_name);
						}
						concermedUser.setUseravatarurl(selectPersionList.get(i).mPhoto);
						concermedUser.setUsernamejianpin(selectPersionList.get(i).mShortNamePY);
						concermedUser.setUseruuid(selectPersionList.get(i).mID);
						concermedUsers.add(concermedUser);
					}
				}
				// A new adapter is built because concermedUsers was refilled in place; an empty
				// selection shows the blank layout.
				if(concermedUsers.size() != 0 && concermedUsers != null){
					listView.setVisibility(View.VISIBLE);
					adapter = new SpecialAttentionrAdapter(this, concermedUsers);
					listView.setAdapter(adapter);
					blankRL.setVisibility(View.GONE);
				}else{
					listView.setVisibility(View.GONE);
					blankRL.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_special_attention);
	}

	@Override
	public void finish() {
		// Every exit, the back button included, returns RESULT_OK with the list as it stands, so
		// the caller always receives any adds or deletes made here.
		Intent intent = new Intent();
		intent.putExtra("concermedUsers", concermedUsers);
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case 1077:
			// Only a SetDisturbDetailsResp is acted on under this message code; the progress bar
			// shown by the delete handler is hidden whether the request succeeded or not.
			if (msg.obj instanceof SetDisturbDetailsResp) {
				SetDisturbDetailsResp resp = (SetDisturbDetailsResp) msg.obj;
				hideProgressBar();
				if (resp.isOK()) {
					// On success the row is already gone from concermedUsers, so refreshing the
					// view is all that remains.
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, resp.getResultmessage(),
							Toast.LENGTH_SHORT).show();
					// Undoes the optimistic removal from the delete handler by putting the saved
					// user back at its old index, and tells the adapter.
					concermedUsers.add(removePosition, removeUser);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}
}

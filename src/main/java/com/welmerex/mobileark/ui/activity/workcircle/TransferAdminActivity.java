/*
 * Lists the circle's members once the server returns them; a tap sends a transfer request for that
 * member. Success returns RESULT_OK with the member's id, while failures only show a toast and
 * leave the screen open.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.welmerex.mobileark.ui.adapter.workcircle.TransferAdminAdapter;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mos.workgroup.response.GetGroupListResponse;

import java.util.ArrayList;

/**
 * Hands a circle (extra "circle_id") to another member before its administrator leaves it: the
 * members are listed, the one tapped becomes administrator and comes back as "trans_id".
 */
public class TransferAdminActivity extends Activity {

	private TransferAdminAdapter adapter;
	private String circleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		circleId = getIntent().getStringExtra("circle_id");
		ListView list = new ListView(this);
		// The list starts empty; setData fills it when the member fetch returns.
		adapter = new TransferAdminAdapter(this, new ArrayList<WorkGroupPersoninfo>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter's current member list.
				transferTo(adapter.getItem(position).userid);
			}
		});
		setContentView(list);
		MAWorkGroupManager.getGroupMembersfromnet(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				adapter.setData(((GetGroupListResponse) msg.obj).members);
			}
		}, toastHandler, circleId);
	}

	private void transferTo(final String userid) {
		MAWorkGroupManager.groupTransferAdminfromnet(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// userid is captured per request, so the result always names the member whose
				// transfer succeeded.
				setResult(RESULT_OK, new Intent().putExtra("trans_id", userid));
				finish();
			}
		}, toastHandler, circleId, userid);
	}

	/**
	 * One handler shared by both requests to show the server's failure text.
	 */
	private final Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(TransferAdminActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
		}
	};
}

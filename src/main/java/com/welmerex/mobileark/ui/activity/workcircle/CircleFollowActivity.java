package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.welmerex.mobileark.ui.adapter.workcircle.CircleFollowAdapter;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mos.workgroup.response.GetGroupListResponse;

import java.util.ArrayList;

/**
 * The circles to follow: my circles and the recommended ones; following one adds it to mine.
 * Back returns my circles as "back_list".
 */
public class CircleFollowActivity extends Activity {

	private CircleFollowAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		adapter = new CircleFollowAdapter(this, new CircleFollowAdapter.attentionCallBack() {
			@Override
			public void click(View v, int position) {
				follow(position);
			}
		});
		ArrayList<WorkGroupinfo> mine = MAWorkGroupManager.getInstance().getWorkGroupinfos();
		adapter.setMyCircle(mine);
		adapter.setIsNoMyCircle(mine.isEmpty());
		list.setAdapter(adapter);
		setContentView(list);
		MAWorkGroupManager.getRecommendGroupfromnet(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				adapter.setRecCircle(((GetGroupListResponse) msg.obj).groups);
				adapter.notifyDataSetChanged();
			}
		}, toastHandler);
	}

	/** Follows the recommended circle shown at this row. */
	private void follow(int position) {
		int index = position - adapter.getCircleAllViewCount();
		if (index < 0 || index >= adapter.getrecCircleAll().size()) {
			return;
		}
		final WorkGroupinfo circle = adapter.getrecCircleAll().get(index);
		MAWorkGroupManager.groupFollowfromnet(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				circle.followed = "1";
				ArrayList<WorkGroupinfo> mine = new ArrayList<WorkGroupinfo>(adapter.getMyCircleAll());
				mine.add(circle);
				adapter.getrecCircleAll().remove(circle);
				adapter.setMyCircle(mine);
				adapter.setIsNoMyCircle(false);
				adapter.notifyDataSetChanged();
				MAWorkGroupManager.getInstance().insertWorkGroupinfos(mine);
			}
		}, toastHandler, circle.id);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK, new Intent().putExtra("back_list", new ArrayList<WorkGroupinfo>(adapter.getMyCircleAll())));
		super.onBackPressed();
	}

	private final Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(CircleFollowActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
		}
	};
}

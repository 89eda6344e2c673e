/*
 * Lists the user's followed circles above the recommended ones in one adapter and lets each row be
 * followed, unfollowed or edited. Both lists load from the server on create. A follow or unfollow
 * answer moves the circle between the two lists, rebuilds the followed list through setMine and
 * stores it locally. Back hands a copy of the followed list to the caller.
 */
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
import com.welmerex.mos.workgroup.response.GetGroupMyfollowAndRecommendResponse;
import com.gzgas.mobileark.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The circles to follow: my circles (the followed list, mapps.wg.group.myfollow) and the recommended
 * ones; a tap on a recommended row follows it, on one of mine unfollows it. Back returns my circles as
 * "back_list".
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
				// The edit icon opens the circle type screen for the followed circle at this row;
				// any other tap toggles following.
				if (v.getId() == R.id.img_circle_edit) {
					startActivityForResult(new Intent(CircleFollowActivity.this, SelectNewCircleTypeActivity.class)
							.putExtra("circle", adapter.getMyCircleAll().get(position)), 1);
				} else {
					follow(position);
				}
			}
		});
		list.setAdapter(adapter);
		setContentView(list);
		loadMine();
		MAWorkGroupManager.getRecommendGroupfromnet(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				adapter.setRecCircle(((GetGroupListResponse) msg.obj).groups);
				adapter.notifyDataSetChanged();
			}
		}, toastHandler);
	}

	/** My circles from the server (again after a circle's edit) */
	private void loadMine() {
		MAWorkGroupManager.getMyFollowAndRecommendGroupfromnet(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				setMine(((GetGroupMyfollowAndRecommendResponse) msg.obj).getMyfollowWorkGroupinfos());
			}
		}, toastHandler, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads whatever the request or result code, so even a cancelled edit costs one fetch.
		loadMine();
	}

	private void setMine(List<WorkGroupinfo> mine) {
		adapter.setMyCircle(mine);
		// Every change of the followed list goes through here, so the adapter's empty flag never
		// disagrees with the list it shows.
		adapter.setIsNoMyCircle(mine.isEmpty());
		adapter.notifyDataSetChanged();
	}

	/** Follows the recommended circle shown at this row, or unfollows the followed one. */
	private void follow(int position) {
		// Followed rows come first, so a row below their count is an unfollow. With 3 followed
		// circles, row 4 is recommended index 1.
		final boolean following = position < adapter.getCircleAllViewCount();
		int index = following ? position : position - adapter.getCircleAllViewCount();
		final List<WorkGroupinfo> from = following ? adapter.getMyCircleAll() : adapter.getrecCircleAll();
		// A row past the end of its list is ignored rather than indexed.
		if (index >= from.size()) {
			return;
		}
		final WorkGroupinfo circle = from.get(index);
		Handler ok = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				circle.followed = following ? "0" : "1";
				// The copy is taken before the circle leaves its source list, so on an unfollow it
				// still holds the circle and must drop it. The unfollowed circle then joins the
				// recommended list.
				ArrayList<WorkGroupinfo> mine = new ArrayList<WorkGroupinfo>(adapter.getMyCircleAll());
				from.remove(circle);
				if (following) {
					mine.remove(circle);
					adapter.getrecCircleAll().add(circle);
				} else {
					mine.add(circle);
				}
				setMine(mine);
				MAWorkGroupManager.getInstance().insertWorkGroupinfos(mine);
			}
		};
		if (following) {
			MAWorkGroupManager.groupCancelFollowfromnet(ok, toastHandler, circle.id);
		} else {
			MAWorkGroupManager.groupFollowfromnet(ok, toastHandler, circle.id);
		}
	}

	@Override
	public void onBackPressed() {
		// A fresh ArrayList makes the extra a serializable copy rather than the adapter's own
		// list.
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

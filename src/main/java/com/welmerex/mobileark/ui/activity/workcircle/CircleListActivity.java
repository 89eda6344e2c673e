/*
 * Hosts the circle feed fragment for one circle and answers its header's taps. onCreate looks for
 * the circle among the selected tabs, the recommended circles and the stored circles, or makes a
 * bare one holding only the id. When counts are missing it fills them in from the server through
 * reload. Follow, background and member actions each call the server and, on success, push the
 * updated circle back into the fragment with setCircleInfo. Errors from every request go to the
 * same toast handler.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.welmerex.mobileark.model.workcircle.CircleFollowObject;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleListWithHeadAdapter;
import com.welmerex.mobileark.ui.adapter.workcircle.FollowMemberAdapter;
import com.welmerex.mobileark.ui.fragment.workcircle.CircleListFragment;
import com.welmerex.mobileark.ui.fragment.workcircle.WorkCircleFragment;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupBackGroundMaterialInfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mos.workgroup.response.GetGroupListResponse;
import com.welmerex.mos.workgroup.response.GetGroupMyfollowAndRecommendResponse;
import com.welmerex.mos.workgroup.response.GroupBackgroundMaterialResponse;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The articles of one circle (extra circle_id), in the feed of that circle, under the circle's header
 * (the circle as last received: followed, recommended or stored; a stored one, which keeps no counts, is
 * asked for again). Its follow button follows the circle (and asks for its counts again);
 * the administrator's tap on the background lists the backgrounds and sets the one chosen; the
 * administrator's name opens the administrator's articles, the member count lists the members.
 */
public class CircleListActivity extends FragmentActivity implements CircleListWithHeadAdapter.OnCircleHeadClickListener {

	/**
	 * Bundle key for the container's generated id, so a recreated activity reuses the id under
	 * which the fragment manager saved its fragment.
	 */
	private static final String KEY_ROOT_ID = "circlelist_root_id";
	private WorkGroupinfo circle;
	private CircleListFragment fragment;
	private FrameLayout root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = new FrameLayout(this);
		// A new id on recreation would leave the restored fragment without its container, so the
		// saved id is reused when there is one.
		root.setId(savedInstanceState != null
				? savedInstanceState.getInt(KEY_ROOT_ID, View.generateViewId()) : View.generateViewId());
		setContentView(root);
		String id = getIntent().getStringExtra("circle_id");
		List<WorkGroupinfo> known = new ArrayList<WorkGroupinfo>(WorkCircleFragment.circleSelectList);
		known.addAll(MAWorkGroupManager.getInstance().getWorkRecinfos());
		known.addAll(MAWorkGroupManager.getInstance().getWorkGroupinfos());
		// Lookup order decides which copy wins: the selected tabs first, then recommended, then
		// stored. Only the first match is kept.
		for (WorkGroupinfo g : known) {
			if (circle == null && g.id.equals(id)) {
				circle = g;
			}
		}
		// An id found nowhere still gets a circle object holding just that id, so the fragment and
		// later requests have something to work on.
		if (circle == null) {
			circle = new WorkGroupinfo();
			circle.id = id;
		}
		if (circle.bgImg == null) {
			circle.bgImg = ""; // the header compares it with the shown one
		}
		fragment = CircleListFragment.newInstance(2, circle);
		getSupportFragmentManager().beginTransaction().replace(root.getId(), fragment).commit();
		if (circle.follows == null) {
			reload(); // a stored copy: no counts
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_ROOT_ID, root.getId());
	}

	/** The circle as the server has it now (followed: my circles, else the recommended ones) */
	private void reload() {
		// Followed circles come back with the my-circles request, the others with the recommended
		// list. A circle in neither answer gets no counts.
		if ("1".equals(circle.followed)) {
			MAWorkGroupManager.getMyFollowAndRecommendGroupfromnet(reloaded, toastHandler, 0, 0);
		} else {
			MAWorkGroupManager.getRecommendGroupfromnet(reloaded, toastHandler);
		}
	}

	/** Its followers, article count and background to the header */
	private final Handler reloaded = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The response type tells which request answered: the recommended call gives a
			// GetGroupListResponse, the followed call the other type.
			List<WorkGroupinfo> list = msg.obj instanceof GetGroupListResponse ? ((GetGroupListResponse) msg.obj).groups
					: ((GetGroupMyfollowAndRecommendResponse) msg.obj).getMyfollowWorkGroupinfos();
			for (WorkGroupinfo g : list) {
				// Only the matching circle's counts and background are copied and its other fields
				// stay as they were. A null background becomes empty, as in onCreate.
				if (g.id.equals(circle.id)) {
					circle.follows = g.follows;
					circle.articlenum = g.articlenum;
					circle.bgImg = g.bgImg == null ? "" : g.bgImg;
					fragment.setCircleInfo(circle);
				}
			}
		}
	};

	@Override
	public void onFollowClick(View v) {
		// A circle that is already followed ignores the button; this screen offers no unfollow.
		if (!"1".equals(circle.followed)) {
			MAWorkGroupManager.groupFollowfromnet(followed, toastHandler, circle.id);
		}
	}

	/** The circle followed: its header and the circle tabs are told, its new follower count asked for */
	private final Handler followed = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			circle.followed = "1";
			fragment.setCircleInfo(circle);
			// followed is already "1" when reload runs, so it fetches from the my-circles list,
			// where the circle now is.
			EventBus.getDefault().post(new CircleFollowObject(circle));
			reload();
		}
	};

	@Override
	public void onCircleBgClick(View v) {
		chooseBackground(this, circle.id, toastHandler, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				circle.bgImg = (String) msg.obj;
				fragment.setCircleInfo(circle);
			}
		});
	}

	/**
	 * Lists the background images; the one chosen is set on the server (groupId: the circle's, empty: the
	 * user's own page's) and its url handed to set.
	 */
	static void chooseBackground(final Activity page, final String groupId, final Handler err, final Handler set) {
		// Static so the personal page can share it. The dialog is built only once the list
		// arrives, and it shows the raw urls as item labels.
		MAWorkGroupManager.getGroupBackgroundListfromnet(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				final List<WorkGroupBackGroundMaterialInfo.Material> list = ((GroupBackgroundMaterialResponse) msg.obj)
						.getWorkGroupBackGroundMaterialInf().materials;
				String[] names = new String[list.size()];
				for (int i = 0; i < names.length; i++) {
					names[i] = list.get(i).url;
				}
				new AlertDialog.Builder(page).setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The item index maps straight back to the material list because names was
						// filled in the same order.
						final String url = list.get(which).url;
						MAWorkGroupManager.groupBackgroundImageSetfornet(new Handler() {
							@Override
							public void handleMessage(Message msg) {
								// The set handler gets the url only after the server has accepted
								// it, as msg.obj with what 0.
								set.obtainMessage(0, url).sendToTarget();
							}
						}, err, groupId, url);
					}
				}).show();
			}
		}, err);
	}

	@Override
	public void onAdminClick(View v) {
		startActivity(new Intent(this, PersonCircleArticleActivity.class).putExtra("person_user_id",
				circle.getAdministrator()));
	}

	/** The circle's members; a tap on one opens their articles */
	@Override
	public void onMemberClick(View v) {
		MAWorkGroupManager.getGroupMembersfromnet(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The same adapter feeds the dialog and resolves the tapped row, so which indexes
				// the adapter's own items.
				final FollowMemberAdapter members = new FollowMemberAdapter(CircleListActivity.this,
						((GetGroupListResponse) msg.obj).members, null, false);
				new AlertDialog.Builder(CircleListActivity.this).setAdapter(members, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(CircleListActivity.this, PersonCircleArticleActivity.class)
								.putExtra("person_user_id", members.getItem(which)));
					}
				}).show();
			}
		}, toastHandler, circle.id);
	}

	private final Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(CircleListActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
		}
	};
}

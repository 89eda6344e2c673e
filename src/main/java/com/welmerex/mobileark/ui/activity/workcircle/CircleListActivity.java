package com.welmerex.mobileark.ui.activity.workcircle;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.welmerex.mobileark.ui.fragment.workcircle.CircleListFragment;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;

/**
 * The articles of one circle (extra circle_id), in the feed of that circle.
 */
public class CircleListActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		root.setId(View.generateViewId());
		setContentView(root);
		if (savedInstanceState == null) {
			WorkGroupinfo circle = null;
			for (WorkGroupinfo g : com.welmerex.mos.workgroup.MAWorkGroupManager.getInstance().getWorkGroupinfos()) {
				if (g.id.equals(getIntent().getStringExtra("circle_id"))) {
					circle = g;
				}
			}
			if (circle == null) {
				circle = new WorkGroupinfo();
				circle.id = getIntent().getStringExtra("circle_id");
			}
			getSupportFragmentManager().beginTransaction().add(root.getId(), CircleListFragment.newInstance(2, circle))
					.commit();
		}
	}
}

/*
 * Hosts WorkCircleFragment in a FrameLayout whose id is kept across recreation, forwards activity
 * results to that fragment, and adds a comment bar at the bottom of the same layout on first use.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welmerex.mobileark.ui.fragment.workcircle.WorkCircleFragment;
import com.welmerex.mobileark.ui.widget.ChannelInputLinearlayout;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;

/**
 * The work circle as a screen of its own (opened from the apps, not the main tab): the circle
 * home with a back button, and the comment bar its feed opens.
 */
public class WorkCircleActivity extends FragmentActivity {

	private static final String TAG_CIRCLE = "workcircle";
	private static final String KEY_ROOT_ID = "workcircle_root_id";
	private FrameLayout mRoot;
	private ChannelInputLinearlayout mInputWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRoot = new FrameLayout(this);
		// The generated id is saved and reused so that, after recreation, the restored fragment
		// finds a container with the same id.
		mRoot.setId(savedInstanceState != null
				? savedInstanceState.getInt(KEY_ROOT_ID, View.generateViewId()) : View.generateViewId());
		setContentView(mRoot);
		// After recreation the fragment manager has already restored the tagged fragment, so
		// adding another would show the circle twice.
		if (getSupportFragmentManager().findFragmentByTag(TAG_CIRCLE) == null) {
			WorkCircleFragment fragment = new WorkCircleFragment();
			Bundle args = new Bundle();
			// Passes the argument that asks the circle page to show its back button on this
			// standalone screen.
			args.putBoolean(WorkCircleFragment.CIRCLE_IS_SHOW_BACK_IMG, true);
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(mRoot.getId(), fragment, TAG_CIRCLE).commit();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_ROOT_ID, mRoot.getId());
	}

	/** Results of screens the circle started from here go back to the circle page. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are looked up by tag; if the fragment is missing, the result is dropped.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_CIRCLE);
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void showInputWindow(ChannelInputLinearlayout.OnCircleSendListener listener, WorkGroupPersoninfo me,
			boolean canNickComment, boolean nowNick) {
		// A null replyTo opens the bar for a new comment rather than a reply.
		showInputWindow(null, listener, me, canNickComment, nowNick);
	}

	public void showInputWindow(String replyTo, ChannelInputLinearlayout.OnCircleSendListener listener,
			WorkGroupPersoninfo me, boolean canNickComment, boolean nowNick) {
		// The bar is created once and laid over the page at the bottom; later calls reuse it and
		// hand it the new listener and options.
		if (mInputWindow == null) {
			mInputWindow = new ChannelInputLinearlayout(this);
			mRoot.addView(mInputWindow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		mInputWindow.show(replyTo, listener, me, canNickComment, nowNick);
	}

	public void hideInputWindow() {
		// Does nothing if the bar was never shown.
		if (mInputWindow != null) {
			mInputWindow.hide();
		}
	}
}

/*
 * The main screen's controller. initLayout builds the tab map and the bar from the licensed
 * modules. onCreate selects the message tab and starts the after-login work. selectTab keeps the
 * bar's selection, the title and the visible fragment in step. Each tab's fragment is created
 * once, tagged with its tab name, then only shown or hidden. The work circle's comment bar is
 * added over the content on first use and closed by tapping the dimmed background.
 */
package com.welmerex.mobileark.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.GetStartupImageEvent;
import com.welmerex.mobileark.net.rsp.GetStartupImageRsp;
import com.welmerex.mobileark.service.MainService;
import com.welmerex.mobileark.ui.fragment.ContentFragment;
import com.welmerex.mobileark.ui.fragment.MessageFragment;
import com.welmerex.mobileark.ui.fragment.MoreFragment;
import com.welmerex.mobileark.ui.fragment.WorktableFragment;
import com.welmerex.mobileark.ui.fragment.contact.ContactsFragment;
import com.welmerex.mobileark.ui.fragment.workcircle.WorkCircleFragment;
import com.welmerex.mobileark.ui.widget.ChannelInputLinearlayout;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.util.InitUtil;
import com.gzgas.mobileark.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * The phone's main screen after login: a bottom tab bar of the modules the server licenses
 * ("message" and "more" always), the title of the selected tab, and the start of the work that
 * follows a login (push, MDM, location and screen lock in initBiz; contacts and IM when licensed).
 */
public class MainActivity extends BaseMainActivity {
	/**
	 * The tab tags double as fragment tags and as the keys given to MenuUtil.isLicensePage.
	 */
	public static final String TAB_MESSAGE = "message";
	public static final String TAB_CONTACT = "contact";
	public static final String TAB_WORKTABLE = "worktable";
	public static final String TAB_QUANZI = "quanzi";
	public static final String TAB_CONTENT = "content";
	public static final String TAB_MORE = "more";

	/** tab tag -> its label, in bar order */
	private final Map<String, String> mTabs = new LinkedHashMap<String, String>();
	/**
	 * Maps each tab tag to its bar TextView, in the same order as mTabs; selectTab treats a
	 * missing entry as an unlicensed tab.
	 */
	private final Map<String, TextView> mTabViews = new LinkedHashMap<String, TextView>();
	/**
	 * Stays null until the first selectTab finds its tab.
	 */
	private String mCurrentTab;
	private View mChannelBackground;
	/**
	 * Only stored here and read back by getIsCircleFlagVisible.
	 */
	private boolean mCircleFlagVisible;
	/**
	 * Created on first use in showInputWindow and null until then.
	 */
	private ChannelInputLinearlayout mInputWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the title bar is bound after initLayout, so the first tab is chosen here
		selectTab(TAB_MESSAGE);
		initBiz();
		// the IM store and its write thread (imdbthread), which the message tab's rows go through
		InitUtil.initIm();
		// message tab rows from the stored data, then the refresh from the server
		MainService.startAfterLogin(this);
		// Contacts start only when that module is licensed, the same check that adds its tab in
		// initLayout.
		if (MenuUtil.isLicensePage(this, TAB_CONTACT)) {
			InitUtil.initContact(this);
		}
		// the splash images for the next starts (reply 1071 is handled in BaseMainActivity)
		if (StringUtils.isNotEmpty(GlobalSet.getSESSIONID())) {
			sendHttpMsg(new GetStartupImageEvent(), new GetStartupImageRsp());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// checkLogin runs on every resume, not only after creation.
		checkLogin();
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_main);
		mChannelBackground = findViewById(R.id.channel_background);
		// Message comes first and more last, always; the licensed tabs in between keep their
		// insertion order, which the LinkedHashMap keeps as bar order.
		mTabs.put(TAB_MESSAGE, getString(R.string.main_tab_message));
		if (MenuUtil.isLicensePage(this, TAB_CONTACT)) {
			mTabs.put(TAB_CONTACT, getString(R.string.main_tab_contact));
		}
		if (MenuUtil.isLicensePage(this, TAB_WORKTABLE)) {
			mTabs.put(TAB_WORKTABLE, getString(R.string.main_tab_worktable));
		}
		if (MenuUtil.isLicensePage(this, TAB_QUANZI)) {
			mTabs.put(TAB_QUANZI, getString(R.string.quanzi));
		}
		if (MenuUtil.isLicensePage(this, TAB_CONTENT)) {
			mTabs.put(TAB_CONTENT, getString(R.string.doc));
		}
		mTabs.put(TAB_MORE, getString(R.string.main_tab_more));
		LinearLayout bar = (LinearLayout) findViewById(R.id.main_tabbar);
		for (final Map.Entry<String, String> tab : mTabs.entrySet()) {
			TextView tv = new TextView(this);
			tv.setText(tab.getValue());
			tv.setGravity(Gravity.CENTER);
			tv.setBackground(AppConstant.getTabbarDrawable(this, R.drawable.mobark_tab_normal,
					R.drawable.mobark_tab_selected));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(tab.getKey());
				}
			});
			// Width 0 with weight 1 splits the bar evenly, so four tabs take a quarter each.
			bar.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			// Stored under the same key as in mTabs, so selectTab can find the view.
			mTabViews.put(tab.getKey(), tv);
		}
	}

	@Override
	public void initHandler(Message msg) {
		// BaseMainActivity handles the shared messages; this screen adds none.
	}

	/** Shows the tab with this tag; a tag without a tab (not licensed) changes nothing. */
	public void selectTab(String tag) {
		TextView tab = mTabViews.get(tag);
		if (tab == null) {
			return;
		}
		for (Map.Entry<String, TextView> e : mTabViews.entrySet()) {
			// Only the chosen tab is marked selected; every other tab is cleared.
			e.getValue().setSelected(e.getKey().equals(tag));
		}
		mCurrentTab = tag;
		setTitle(mTabs.get(tag));
		showTabFragment(tag);
	}

	/** Shows the tab's page in main_content (made the first time), hiding the others. */
	private void showTabFragment(String tag) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (String t : mTabs.keySet()) {
			Fragment other = fm.findFragmentByTag(t);
			// Hides every other tab's fragment that exists; tabs never opened have none and are
			// skipped.
			if (other != null && !t.equals(tag)) {
				ft.hide(other);
			}
		}
		Fragment f = fm.findFragmentByTag(tag);
		if (f != null) {
			ft.show(f);
		} else if ((f = newTabFragment(tag)) != null) {
			ft.add(R.id.main_content, f, tag);
		}
		// Hiding and showing commit together in one transaction; allowing state loss lets a tap
		// that comes after state was saved still switch tabs.
		ft.commitAllowingStateLoss();
	}

	/** The page of a tab; tabs without a page of their own show only the bar and title. */
	private Fragment newTabFragment(String tag) {
		if (TAB_MESSAGE.equals(tag)) {
			return new MessageFragment();
		}
		if (TAB_CONTENT.equals(tag)) {
			return new ContentFragment();
		}
		if (TAB_QUANZI.equals(tag)) {
			return new WorkCircleFragment();
		}
		if (TAB_CONTACT.equals(tag)) {
			return new ContactsFragment();
		}
		if (TAB_WORKTABLE.equals(tag)) {
			return new WorktableFragment();
		}
		if (TAB_MORE.equals(tag)) {
			return new MoreFragment();
		}
		// Any other tag gives null, and showTabFragment then adds nothing.
		return null;
	}

	public String getCurrentTab() {
		return mCurrentTab;
	}

	/** Dims the screen behind the work circle's input window. */
	public void showChannelBackgroud(boolean show) {
		// Needs initLayout to have bound mChannelBackground.
		mChannelBackground.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** Opens the work circle's comment bar for a comment on an article. */
	public void showInputWindow(ChannelInputLinearlayout.OnCircleSendListener listener, WorkGroupPersoninfo me,
			boolean canNickComment, boolean nowNick) {
		// A null replyTo means a comment on the article rather than a reply.
		showInputWindow(null, listener, me, canNickComment, nowNick);
	}

	/** Opens the work circle's comment bar for a reply to replyTo (null: a comment). */
	public void showInputWindow(String replyTo, ChannelInputLinearlayout.OnCircleSendListener listener,
			WorkGroupPersoninfo me, boolean canNickComment, boolean nowNick) {
		if (mInputWindow == null) {
			// The bar is added to the dimmed background's parent, full width and pinned to the
			// bottom by its FrameLayout params.
			mInputWindow = new ChannelInputLinearlayout(this);
			((ViewGroup) mChannelBackground.getParent()).addView(mInputWindow, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			// Set once, along with the bar, so tapping the dimmed area hides the bar.
			mChannelBackground.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideInputWindow();
				}
			});
		}
		// The background is shown first, then the bar opens for this target.
		showChannelBackgroud(true);
		mInputWindow.show(replyTo, listener, me, canNickComment, nowNick);
	}

	public void hideInputWindow() {
		// Before the bar exists, only the background is hidden.
		if (mInputWindow != null) {
			mInputWindow.hide();
		}
		showChannelBackgroud(false);
	}

	public boolean getIsCircleFlagVisible() {
		return mCircleFlagVisible;
	}

	public void setCircleFlag(boolean visible) {
		mCircleFlagVisible = visible;
	}
}

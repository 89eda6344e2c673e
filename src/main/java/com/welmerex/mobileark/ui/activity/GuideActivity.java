/*
 * Shows the first-run guide as swipeable full-screen pages and starts app setup through
 * LoginManager from a tap on the last page. findAllButton clears and saves the show-guide setting,
 * then fills imageViewList with one inflated page per guide image and sets an ImagePagerAdapter
 * that reads that list directly. Pages are rebuilt on each orientation change, keeping the current
 * index, and Back opens the quit dialog.
 */
package com.welmerex.mobileark.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.ServerSet;
import com.welmerex.mobileark.service.LoginManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.InitUtil;
import com.gzgas.mobileark.R;
import com.sangfor.ssl.SangforAuth;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
    private List<View> imageViewList = new ArrayList<View>();
    private ViewPager mVpContent;
    /**
     * Final reference to the activity, used as the Context for device checks and the package
     * lookup.
     */
    private final GuideActivity mInstance = this;

    public static void actionStart(Activity activity) {
        Intent i = new Intent(activity, GuideActivity.class);
        InitUtil.setIntentExtras(i, activity);
    }

    @Override
    public void initHandler(Message msg) {
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setSwipeBackEnable(false);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_activity_guide);
        mVpContent = (ViewPager) findViewById(R.id.vp_guide_content);
    }

    @Override
    public void findAllButton() {
        super.findAllButton();

        // The flag is saved as false before any page is shown, so the guide counts as seen even if
        // the user quits before the last page.
        OaSetInfo oaSet_ = Global.getInstance().getSettinfo();
        oaSet_.setShowGuide(false);
        ServerSet.saveOaSetInfo(oaSet_, Global.getInstance().getContext());

        initImageViews(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        mVpContent.setAdapter(new ImagePagerAdapter());
        mVpContent.setCurrentItem(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape on an HD phone switches to landscape art; every other change, including
        // landscape on a pad or a plain phone, rebuilds with isPortrait true. initImageViews
        // replaces every page view, so the old views are removed and a new adapter is set over the
        // new list, while setCurrentItem restores the index, e.g. page 2 stays on page 2.
        int current = mVpContent.getCurrentItem();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && ActivityUtil.isPhoneHD(this)) {
            initImageViews(false);
            mVpContent.removeAllViews();
            mVpContent.setAdapter(new ImagePagerAdapter());
            mVpContent.setCurrentItem(current);
        } else {
            initImageViews(true);
            mVpContent.removeAllViews();
            mVpContent.setAdapter(new ImagePagerAdapter());
            mVpContent.setCurrentItem(current);
        }
    }

    @SuppressWarnings("deprecation")
    private void initImageViews(boolean isPortrait) {
        imageViewList.clear();

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Integer.valueOf throws NumberFormatException for a non-numeric guide count, and a count
        // of 0 or less leaves the list empty.
        int count = Integer.valueOf(Global.getInstance().getSettinfo().getGuideCount());
        if (ActivityUtil.isPad(mInstance)) {
            for (int i = 1; i <= count; i++) {
                // getIdentifier returns 0 when no drawable of that name exists, and
                // setBackgroundResource(0) leaves the page with no background.
                int resourceId = getResources().getIdentifier("mobark_pad_guide" + i, "drawable", AppConstant.getProjectPackage(mInstance));
                View v = mInflater.inflate(R.layout.mobark_activity_guide_page, null);
                v.setBackgroundResource(resourceId);
                imageViewList.add(v);
            }
        } else if (ActivityUtil.isPhoneHD(mInstance)) {

            for (int i = 1; i <= count; i++) {
                int resourceId = getResources().getIdentifier( isPortrait?"mobark_phone_hd_guide_"+i:"mobark_pad_guide" + i, "drawable", AppConstant.getProjectPackage(mInstance));
                View v = mInflater.inflate(R.layout.mobark_activity_guide_page, null);
                    v.setBackgroundResource(resourceId);
                imageViewList.add(v);
            }

        } else {
            for (int i = 1; i <= count; i++) {
                int resourceId = getResources().getIdentifier("mobark_guide" + i, "drawable", AppConstant.getProjectPackage(mInstance));
                View v = mInflater.inflate(R.layout.mobark_activity_guide_page, null);
                v.setBackgroundResource(resourceId);
                imageViewList.add(v);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back is consumed here by opening the quit dialog and returning false, without calling
        // super for this key.
        case KeyEvent.KEYCODE_BACK:
            // 退出
            QuitAppDialog();
            return false;
        default:
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Serves page views straight from imageViewList, so the list must be filled before an adapter
     * is set. instantiateItem returns the view itself, which is why isViewFromObject compares
     * identity.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        public ImagePagerAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return imageViewList.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(imageViewList.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View item = (View) imageViewList.get(position);
            // Only the last page gets a click listener: a tap shows the progress bar and calls
            // doInit(false, ...) with a listener whose onProgress does nothing.
            if (position == imageViewList.size() - 1) {
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgressBar();
                        LoginManager.getInstance(GuideActivity.this).doInit(false, new LoginManager.LoginListener() {

                            @Override
                            public void onProgress(String msg) {

                           
                            }
                        });
                    }
                });
            }
            ((ViewPager) container).addView(item);
            return item;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to SangforAuth only when the vpn_ishidden string is "false", the saved
        // Vpnsangforis setting is "true" and vpn_mode is "l3vpn". The first and last comparisons
        // ignore case and the middle one does not, and super runs in every case.
        if ("false".equalsIgnoreCase(getResources().getString(R.string.vpn_ishidden)) && "true".equals(Global.getInstance().getSettinfo().getVpnsangforis()) && "l3vpn".equalsIgnoreCase(getString(R.string.vpn_mode))) {
            SangforAuth.getInstance().onActivityResult(requestCode, resultCode);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}

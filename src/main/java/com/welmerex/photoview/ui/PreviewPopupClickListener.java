/*
 * Opens the page preview popup when its view is clicked. It fades in the activity's mask, creates
 * a PreviewPopupWindow for the number of photo paths and the current page, and stores it in
 * activity.popupWindow. It then shows the popup centered over the preview layout, highlights the
 * current page and attaches a PopupDismissListener.
 */
package com.welmerex.photoview.ui;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.util.CommonUtils;

class PreviewPopupClickListener implements View.OnClickListener {
    final ViewPagerActivity activity;

    PreviewPopupClickListener(ViewPagerActivity viewPagerActivity) {
        activity = viewPagerActivity;

    }

    @Override
	public void onClick(View v) {
        Animation am = AnimationUtils.loadAnimation(AppContext.getContext(),
                CommonUtils.getResourceId(AppContext.getContext(),"R.anim.exmobi_fadein_alpha"));
        activity.maskView.startAnimation(am);
        activity.maskView.setVisibility(View.VISIBLE);
        // Mask is shown at 70% opacity behind the popup.
        activity.maskView.setAlpha(0.7f);
        activity.popupWindow = new PreviewPopupWindow(activity,
                activity.pagerAdapter.paths.size(), activity.currentPage);
        // Fully transparent colour gives the popup a background without painting anything.
        ColorDrawable dw = new ColorDrawable(0x0);
        activity.popupWindow.setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        activity.popupWindow.setAnimationStyle(CommonUtils.getResourceId(activity,
                "R.style.exmobi_PopupAnimation"));
        // Height is fixed at 280 dp only for more than five pages; shorter lists keep the popup's
        // own height.
        if (activity.pagerAdapter.paths.size() > 5) {
            activity.popupWindow.setHeight(CommonUtils.dipToPx(280));// 高度
        }
        // Width leaves a 24 dp margin in total across the screen width.
        activity.popupWindow.setWidth(AppConfig.getInstance().screenWidth
                - CommonUtils.dipToPx(24));
        // 设置popupWindow显示位置
        activity.popupWindow.showAtLocation((View) activity
                .findViewById(CommonUtils.getResourceId(activity,
                        "R.id.exmobi_preview_rl")), Gravity.CENTER, 0, 0);
        // The page is highlighted only after the popup is shown.
        activity.popupWindow.selectPage(activity.currentPage);
        activity.popupWindow
                .setOnDismissListener(new PopupDismissListener(this));
    }

}

/*
 * Closes a child web view when clicked by sliding its holder layout out of view. The
 * SlideOutAnimationListener attached here does the real removal once the animation ends.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.util.CommonUtils;

class ChildWebViewCloseListener implements View.OnClickListener {
    final ExmobiWebChromeClient chromeClient;
    final RelativeLayout childWebviewHolder;
    final WebView newView;
    
    ChildWebViewCloseListener(ExmobiWebChromeClient chromeClient, RelativeLayout relativelayout, WebView webview) {
        this.chromeClient = chromeClient;
        this.childWebviewHolder = relativelayout;
        this.newView = webview;
    }

    @Override
    public void onClick(View view) {
        View view1 = this.childWebviewHolder;
        Context context = AppContext.getContext();
        
        int resId = CommonUtils.getResourceId(AppContext.getContext(), "R.anim.exmobi_slide_right_out");
        Animation animation = AnimationUtils.loadAnimation(context, resId);
        view1.startAnimation(animation);
        // The listener gets the holder and this object, and reads this object's childWebviewHolder
        // and newView fields to tear down the child. It is set after startAnimation but is still
        // notified, because startAnimation only schedules the animation.
        animation.setAnimationListener(new SlideOutAnimationListener(this, this.childWebviewHolder));
    }
}

/*
 * Finishes closing a child web view after its slide-out animation ends. It hides the holder and
 * drops it from AppContext's holder list. It then empties the child WebView of its child views and
 * drops that WebView from the list of child web views.
 */
package com.welmerex.gaea.client.html.view;

import android.view.View;
import android.view.animation.Animation;

import com.welmerex.gaea.client.base.AppContext;

class SlideOutAnimationListener implements Animation.AnimationListener {
    final ChildWebViewCloseListener closeListener;
    
    final View view;
    
    SlideOutAnimationListener(ChildWebViewCloseListener childwebviewcloselistener, View view) {
        this.closeListener = childwebviewcloselistener;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE hides the holder and also frees the layout space it took up.
        this.view.setVisibility(View.GONE);
        AppContext.getChildWebviewHolders().remove(this.closeListener.childWebviewHolder);
        this.closeListener.newView.removeAllViews();
        AppContext.getChildWebViews().remove(this.closeListener.newView);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}

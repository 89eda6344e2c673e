package com.welmerex.gaea.client.html.view;

import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.common.HtmlRect;
import com.welmerex.gaea.client.util.Logger;

class LayoutRectUpdater implements Runnable {
    final ExmobiWebView this$0;
    final HtmlRect val$htmlRect;

    LayoutRectUpdater(ExmobiWebView exmobiwebview, HtmlRect htmlrect) {
        this.this$0 = exmobiwebview;
        this.val$htmlRect = htmlrect;
    }

    @Override
    public void run() {
        try {
            if (this.this$0.webView != null) {
                AbsoluteLayout.LayoutParams layoutParams =
                    (AbsoluteLayout.LayoutParams) this.this$0.webView.getLayoutParams();
                layoutParams.x = this.val$htmlRect.x;
                layoutParams.y = this.val$htmlRect.y;
                layoutParams.width = this.val$htmlRect.width;
                layoutParams.height = this.val$htmlRect.height;
                this.this$0.webView.setLayoutParams(layoutParams);
            }
        } catch (Exception exception) {
            Logger.logException(exception.getMessage());
        }
    }
}

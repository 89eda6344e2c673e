/*
 * Runnable that moves and resizes the owner's WebView to an HtmlRect by rewriting its
 * AbsoluteLayout parameters. It does nothing once the owner's webView has been set to null.
 */
package com.welmerex.gaea.client.html.view;

import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.common.HtmlRect;
import com.welmerex.gaea.client.util.Logger;

class LayoutRectUpdater implements Runnable {
    final ExmobiWebView owner;
    final HtmlRect htmlRect;

    LayoutRectUpdater(ExmobiWebView exmobiwebview, HtmlRect htmlrect) {
        this.owner = exmobiwebview;
        this.htmlRect = htmlrect;
    }

    @Override
    public void run() {
        try {
            if (this.owner.webView != null) {
                // The cast assumes the WebView sits in an AbsoluteLayout. If it does not, the
                // ClassCastException is caught and only logged, and the layout stays as it was.
                AbsoluteLayout.LayoutParams layoutParams =
                    (AbsoluteLayout.LayoutParams) this.owner.webView.getLayoutParams();
                layoutParams.x = this.htmlRect.x;
                layoutParams.y = this.htmlRect.y;
                layoutParams.width = this.htmlRect.width;
                layoutParams.height = this.htmlRect.height;
                this.owner.webView.setLayoutParams(layoutParams);
            }
        } catch (Exception exception) {
            Logger.logException(exception.getMessage());
        }
    }
}

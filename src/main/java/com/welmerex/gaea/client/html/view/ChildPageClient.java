/*
 * Removes the owner's progress bar from the child WebView once the child page finishes loading, so
 * the bar shows only while that page loads.
 */
package com.welmerex.gaea.client.html.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ChildPageClient extends WebViewClient {
    final ExmobiWebChromeClient chromeClient;
    final WebView newView;
    
    ChildPageClient(ExmobiWebChromeClient chromeClient, WebView webview) {
        this.chromeClient = chromeClient;
        this.newView = webview;
    }

    @Override
    public void onPageFinished(WebView webview, String s) {
        this.newView.removeView(this.chromeClient.owner.progressBar);
    }
}

package com.welmerex.gaea.client.html.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ChildPageClient extends WebViewClient {
    final ExmobiWebView$MyWebChromeClient chromeClient;
    final WebView newView;
    
    ChildPageClient(ExmobiWebView$MyWebChromeClient html5webview_html5webchromeclient, WebView webview) {
        this.chromeClient = html5webview_html5webchromeclient;
        this.newView = webview;
    }

    @Override
    public void onPageFinished(WebView webview, String s) {
        this.newView.removeView(this.chromeClient.owner.progressBar);
    }
}

package com.welmerex.gaea.client.html.view;

class ContentReloader implements Runnable {
    final ExmobiWebView this$0;
    
    ContentReloader(ExmobiWebView html5webview) {
        this.this$0 = html5webview;
    }

    @Override
    public void run() {
        this.this$0.reloadContent();
    }
}

package com.welmerex.gaea.client.html.view;

class ContentReloader implements Runnable {
    final ExmobiWebView owner;
    
    ContentReloader(ExmobiWebView html5webview) {
        this.owner = html5webview;
    }

    @Override
    public void run() {
        this.owner.reloadContent();
    }
}

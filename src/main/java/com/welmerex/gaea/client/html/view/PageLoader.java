package com.welmerex.gaea.client.html.view;

class PageLoader implements Runnable {
    final ExmobiWebView this$0;
    
    PageLoader(ExmobiWebView html5webview) {
        this.this$0 = html5webview;
    }
    
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void run() {
        if (this.this$0.isLocalUrl) {
            this.this$0.webView.loadUrl((new StringBuffer()).append("file://").append(this.this$0.startUrl).toString());
            return;
        } else {
            this.this$0.webView.loadUrl(this.this$0.startUrl);
            return;
        }
    }
}

package com.welmerex.gaea.client.html.view;

class PageLoader implements Runnable {
    final ExmobiWebView owner;
    
    PageLoader(ExmobiWebView owner) {
        this.owner = owner;
    }
    
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void run() {
        if (this.owner.isLocalUrl) {
            this.owner.webView.loadUrl((new StringBuffer()).append("file://").append(this.owner.startUrl).toString());
            return;
        } else {
            this.owner.webView.loadUrl(this.owner.startUrl);
            return;
        }
    }
}

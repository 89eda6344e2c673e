package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.core.action.ActionManager;
import com.welmerex.gaea.client.core.view.WebViewManager;

class WebViewDestroyer implements Runnable
{

    final ExmobiWebView this$0;

    WebViewDestroyer(ExmobiWebView exmobiWebView)
    {
        this$0 = exmobiWebView;
    }

    @Override
    public void run()
    {
        if(this$0.errorShown)
            this$0.hideErrorPage();
        ((WebViewManager)ActionManager.getInstance().getViewManager(0)).unregister(this$0);
        this$0.needsReload = true;
        if(this$0.webView != null)
        {
            if(this$0.getAppContext().getRootLayout() != null)
                this$0.getAppContext().getRootLayout().removeView(this$0.webView);
            this$0.webView.removeAllViews();
            this$0.webView.destroyDrawingCache();
            this$0.webView.destroy();
            this$0.webView = null;
        }
        this$0.ownerPage = null;
    }
}

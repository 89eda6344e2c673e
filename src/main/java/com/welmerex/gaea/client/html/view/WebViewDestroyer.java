/*
 * Tears down the owner's WebView. It hides any error page that is showing, unregisters the owner
 * from the WebViewManager and marks it as needing a reload. If a WebView exists, it is removed
 * from the root layout, destroyed and cleared, and ownerPage is cleared last.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.core.action.ActionManager;
import com.welmerex.gaea.client.core.view.WebViewManager;

class WebViewDestroyer implements Runnable
{

    final ExmobiWebView owner;

    WebViewDestroyer(ExmobiWebView exmobiWebView)
    {
        owner = exmobiWebView;
    }

    @Override
    public void run()
    {
        if(owner.errorShown)
            owner.hideErrorPage();
        ((WebViewManager)ActionManager.getInstance().getViewManager(0)).unregister(owner);
        owner.needsReload = true;
        if(owner.webView != null)
        {
            if(owner.getAppContext().getRootLayout() != null)
                owner.getAppContext().getRootLayout().removeView(owner.webView);
            owner.webView.removeAllViews();
            owner.webView.destroyDrawingCache();
            owner.webView.destroy();
            // After this, LayoutRectUpdater skips its work, because it checks webView for null.
            owner.webView = null;
        }
        owner.ownerPage = null;
    }
}

/*
 * Object exposed to page JavaScript. executeScript passes a script to the app's JScript engine,
 * and loadUrl loads a URL into the owner's WebView, ignoring param.
 */
package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;

import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.CommonUtils;

class ScriptJsBridge {
    final ExmobiWebView owner;
    
    ScriptJsBridge(ExmobiWebView exmobiWebView) {
        this.owner = exmobiWebView;
    }

    @JavascriptInterface
    public void executeScript(String jsModel) {
        // JavascriptInterface methods are called on a WebView background thread, so the script is
        // posted to uiHandler rather than run here.
        final JScript jScript = this.owner.getAppContext().script;
        final String funcStr = jsModel;
        CommonUtils.uiHandler.post(new ScriptExecutor(this, jScript, funcStr));
    }

    @JavascriptInterface
    public void loadUrl(String url, String param) {
        String loadUrl = url;
        this.owner.webView.loadUrl(loadUrl);
    }
}

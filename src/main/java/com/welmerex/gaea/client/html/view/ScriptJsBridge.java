package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;

import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.CommonUtils;

class ScriptJsBridge {
    final ExmobiWebView this$0;
    
    ScriptJsBridge(ExmobiWebView exmobiWebView) {
        this.this$0 = exmobiWebView;
    }

    @JavascriptInterface
    public void executeScript(String jsModel) {
        final JScript jScript = this.this$0.getAppContext().script;
        final String funcStr = jsModel;
        CommonUtils.uiHandler.post(new ScriptExecutor(this, jScript, funcStr));
    }

    @JavascriptInterface
    public void loadUrl(String url, String param) {
        String loadUrl = url;
        this.this$0.webView.loadUrl(loadUrl);
    }
}

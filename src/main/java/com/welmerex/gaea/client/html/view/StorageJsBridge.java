package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;

class StorageJsBridge {
    final ExmobiWebView this$0;
    
    StorageJsBridge(ExmobiWebView exmobiWebView) {
        this.this$0 = exmobiWebView;
    }

    @JavascriptInterface
    public String get(String key) {
        String value = this.this$0.getAppContext().getStorageValue(key);
        return value;
    }

    @JavascriptInterface
    public String getArray(String key) {
        String array = this.this$0.getAppContext().getStorageArray(key);
        return array;
    }

    @JavascriptInterface
    public boolean remove(String key) {
        boolean bool = this.this$0.getAppContext().removeStorageValue(key);
        return bool;
    }

    @JavascriptInterface
    public boolean removeArray(String key) {
        boolean bool = this.this$0.getAppContext().removeStorageArray(key);
        return bool;
    }

    @JavascriptInterface
    public boolean set(String key, String value) {
        boolean bool = this.this$0.getAppContext().setStorageValue(key, value);
        return bool;
    }

    @JavascriptInterface
    public boolean setArray(String key, String values[]) {
        boolean bool = this.this$0.getAppContext().setStorageArray(key, values);
        return bool;
    }
}

/*
 * Exposes the app context's key-value storage to page JavaScript. Single values and string arrays
 * can be read, set and removed by key. Each method forwards to the matching storage method of the
 * owner's app context and returns that result unchanged. The boolean results are whatever those
 * methods report, and getArray returns the stored array as a single string.
 */
package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;

class StorageJsBridge {
    final ExmobiWebView owner;
    
    StorageJsBridge(ExmobiWebView exmobiWebView) {
        this.owner = exmobiWebView;
    }

    @JavascriptInterface
    public String get(String key) {
        String value = this.owner.getAppContext().getStorageValue(key);
        return value;
    }

    @JavascriptInterface
    public String getArray(String key) {
        String array = this.owner.getAppContext().getStorageArray(key);
        return array;
    }

    @JavascriptInterface
    public boolean remove(String key) {
        boolean bool = this.owner.getAppContext().removeStorageValue(key);
        return bool;
    }

    @JavascriptInterface
    public boolean removeArray(String key) {
        boolean bool = this.owner.getAppContext().removeStorageArray(key);
        return bool;
    }

    @JavascriptInterface
    public boolean set(String key, String value) {
        boolean bool = this.owner.getAppContext().setStorageValue(key, value);
        return bool;
    }

    @JavascriptInterface
    public boolean setArray(String key, String values[]) {
        boolean bool = this.owner.getAppContext().setStorageArray(key, values);
        return bool;
    }
}

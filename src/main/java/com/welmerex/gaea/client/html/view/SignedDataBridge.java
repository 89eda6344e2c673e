/*
 * Takes plain and signed data from page JavaScript and passes them to the page's
 * pageFinishJsFunction callback as one JSON object with "plain" and "sign" fields.
 */
package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;

import com.welmerex.gaea.client.html.js.JScript;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.NativeJson;

class SignedDataBridge {
    final ExmobiWebView owner;
    
    SignedDataBridge(ExmobiWebView exmobiWebView) {
        this.owner = exmobiWebView;
    }

    @JavascriptInterface
    public void NativeCall_CallHKBCITY(String plainData, String signedData, String param3, String param4) {
        final JScript jScript = this.owner.getAppContext().script;
        // Nothing is sent unless a script engine exists and pageFinishJsFunction names a non-empty
        // function. The third and fourth arguments are never used.
        if (jScript == null || this.owner.pageFinishJsFunction == null || 0 >= this.owner.pageFinishJsFunction.length())
            return;
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("plain", plainData);
            jSONObject.put("sign", signedData);
        } catch (JSONException e) {
            // do nothing.
        }
        NativeJson nativeJson = new NativeJson(jSONObject.toString());
        Object args[] = new Object[1];
        args[0] = nativeJson;
        jScript.callJSFunction(this.owner.pageFinishJsFunction, args);
    }
}

/*
 * Android Handler that takes the token from each message's obj and the code from its what, logs
 * the code, and passes {code, token} as a NativeJson to JSUtil2's Csgcallback_ when that field is
 * set. The callback runs on the thread whose Looper this handler uses.
 */
package com.welmerex.gaea.client.html.js;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.NativeJson;

/**
 * Turns a token result message into a script callback.
 */
class TokenResultHandler extends Handler {
    final JSUtil2 owner;

    TokenResultHandler(JSUtil2 jsutil2) {
        // The no-argument Handler constructor binds to the creating thread's Looper, so it must be
        // built on a thread that has one.
        super();
        owner = jsutil2;
    }

    public void handleMessage(Message message) {
        // obj must be a String or null, since the cast sits outside any try. what is reported as
        // the code.
        String s = (String) message.obj;
        int i = message.what;
        Logger.info("csgauthGetToken===", (new StringBuilder()).append("code==").append(i).toString());
        // Without Csgcallback_, the message is only logged and then discarded.
        if (owner.Csgcallback_ != null) {
            JSONObject jsonobject = new JSONObject();
            try {
                jsonobject.put("code", i);
                // With a null token, org.json's put removes the key, so the script object has only
                // code.
                jsonobject.put("token", s);
            } catch (JSONException jsonexception) {
                Logger.error(jsonexception.getMessage());
            }
            owner.window_.getPageWindow().jsEngine.callJSFunction(owner.Csgcallback_, new Object[] { new NativeJson(jsonobject.toString()) });
        }
    }
}

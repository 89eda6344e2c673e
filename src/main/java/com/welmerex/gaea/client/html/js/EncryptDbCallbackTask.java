/*
 * Calls the Rhino Function directly through call with only an argument array. It does not go
 * through the page engine or the window checks that the other tasks in this package use.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.util.Logger;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

/**
 * Passes jsonData to callBack as a parsed JSON object.
 */
class EncryptDbCallbackTask implements Runnable {
    final JSUtil2 owner;
    final Function callBack;
    final String jsonData;

    /**
     * The constructor takes the callback before the data.
     */
    EncryptDbCallbackTask(JSUtil2 jsutil2, Function function, String s) {
        super();
        owner = jsutil2;
        callBack = function;
        jsonData = s;
    }

    public void run() {
        // Without a callback nothing happens. Exceptions from the call are logged and go no
        // further.
        if (callBack != null) {
            // The NativeJson is built before the try, so the catch below covers only the call.
            NativeJson nativejson = new NativeJson(jsonData);
            try {
                if (callBack != null) {
                    Object aobj[] = new Object[1];
                    aobj[0] = nativejson;
                    // call receives just the argument array, with no scope or this object supplied
                    // here.
                    callBack.call(aobj);
                }
            } catch (Exception exception) {
                Logger.error(exception.getMessage());
            }
        }
    }
}

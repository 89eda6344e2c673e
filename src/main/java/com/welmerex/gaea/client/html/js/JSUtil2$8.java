package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.util.Logger;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

/**
 * Passes jsonData to callBack as a parsed JSON object.
 */
class JSUtil2$8 implements Runnable {
    final JSUtil2 this$0;
    final Function val$callBack;
    final String val$jsonData;

    JSUtil2$8(JSUtil2 jsutil2, Function function, String s) {
        super();
        this$0 = jsutil2;
        val$callBack = function;
        val$jsonData = s;
    }

    public void run() {
        // Without a callback nothing happens. Exceptions from the call are logged and go no
        // further.
        if (val$callBack != null) {
            NativeJson nativejson = new NativeJson(val$jsonData);
            try {
                if (val$callBack != null) {
                    Object aobj[] = new Object[1];
                    aobj[0] = nativejson;
                    val$callBack.call(aobj);
                }
            } catch (Exception exception) {
                Logger.error(exception.getMessage());
            }
        }
    }
}

package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.export.customalerm.CustomAlermNotify;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

class JSUtil2$4 implements Runnable {
    final JSUtil2 this$0;
    final Function val$callBack;
    final String val$jsonStr;

    JSUtil2$4(JSUtil2 jsutil2, String s, Function function) {
        super();
        this$0 = jsutil2;
        val$jsonStr = s;
        val$callBack = function;
    }

    /**
     * The string from addAlarm goes to the callback as JSON. If the window, page window or engine
     * is missing, the callback is skipped and the result dropped.
     */
    public void run() {
        String s = CustomAlermNotify.getInstance(AppContext.getContext()).addAlarm(val$jsonStr, AppContext.getContext());
        NativeJson nativejson = new NativeJson(s);
        if (this$0.window_ != null && this$0.window_.getPageWindow() != null && this$0.window_.getPageWindow().jsEngine != null) {
            Object aobj[] = new Object[1];
            aobj[0] = nativejson;
            this$0.window_.getPageWindow().jsEngine.callJSFunction(val$callBack, aobj);
        }
    }
}

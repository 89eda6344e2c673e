/*
 * A Runnable queued by JSUtil2. It hands the alarm JSON to CustomAlermNotify and gives that call's
 * string back to the page's script engine. Both the alarm call and the context come from
 * AppContext. owner is used only to reach window_ and its engine.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.export.customalerm.CustomAlermNotify;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

class AddAlarmTask implements Runnable {
    final JSUtil2 owner;
    final Function callBack;
    final String jsonStr;

    AddAlarmTask(JSUtil2 jsutil2, String s, Function function) {
        super();
        owner = jsutil2;
        jsonStr = s;
        callBack = function;
    }

    /**
     * The string from addAlarm goes to the callback as JSON. If the window, page window or engine
     * is missing, the callback is skipped and the result dropped.
     */
    public void run() {
        // The alarm is added before any window check, so it is set even when the page can no
        // longer be told.
        String s = CustomAlermNotify.getInstance(AppContext.getContext()).addAlarm(jsonStr, AppContext.getContext());
        // The returned string is wrapped for the script as it is, with no parsing or checks here.
        NativeJson nativejson = new NativeJson(s);
        if (owner.window_ != null && owner.window_.getPageWindow() != null && owner.window_.getPageWindow().jsEngine != null) {
            Object aobj[] = new Object[1];
            aobj[0] = nativejson;
            owner.window_.getPageWindow().jsEngine.callJSFunction(callBack, aobj);
        }
    }
}

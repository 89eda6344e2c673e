package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.util.Logger;
import com.welmerex.gaea.export.cipherdb.ExmobiSdkCipherdbEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encrypts the database at origPath into encryptpath using psw, then reports the outcome.
 */
class JSUtil2$7 implements Runnable {
    final JSUtil2 this$0;
    final String val$encryptpath;
    final String val$origPath;
    final String val$psw;

    JSUtil2$7(JSUtil2 jsutil2, String s, String s1, String s2) {
        super();
        this$0 = jsutil2;
        val$origPath = s;
        val$encryptpath = s1;
        val$psw = s2;
    }

    public void run() {
        // The context comes from glob_, not window_.
        boolean flag = ExmobiSdkCipherdbEngine.encryptDb(this$0.glob_.getPageWindow().getContext(), val$origPath, val$encryptpath, val$psw);
        JSONObject jsonobject = new JSONObject();
        try {
            byte byte0;
            if (flag)
                byte0 = 0;
            else
                byte0 = -1;
            // errCode is 0 on success and -1 on failure. encryptDbPath is included either way.
            jsonobject.put("errCode", byte0);
        } catch (JSONException jsonexception) {
            Logger.error(jsonexception.getMessage());
        }
        try {
            jsonobject.put("encryptDbPath", val$encryptpath);
        } catch (JSONException jsonexception1) {
            Logger.error(jsonexception1.getMessage());
        }
        // CallBack is read when this runs, not when the task was created.
        this$0.encryptDbAsynCallBack(jsonobject.toString(), this$0.CallBack);
    }
}

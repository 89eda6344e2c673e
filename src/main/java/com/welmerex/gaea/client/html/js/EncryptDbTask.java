/*
 * A Runnable that runs ExmobiSdkCipherdbEngine.encryptDb with a context from the owner's glob_
 * page window. It packs the boolean result into a small JSON object. It then passes that text,
 * together with the owner's current CallBack, to owner.encryptDbAsynCallBack.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.util.Logger;
import com.welmerex.gaea.export.cipherdb.ExmobiSdkCipherdbEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encrypts the database at origPath into encryptpath using psw, then reports the outcome.
 */
class EncryptDbTask implements Runnable {
    final JSUtil2 owner;
    final String encryptpath;
    final String origPath;
    final String psw;

    /**
     * The arguments arrive as source path, target path, then password.
     */
    EncryptDbTask(JSUtil2 jsutil2, String s, String s1, String s2) {
        super();
        owner = jsutil2;
        origPath = s;
        encryptpath = s1;
        psw = s2;
    }

    public void run() {
        // The context comes from glob_, not window_.
        boolean flag = ExmobiSdkCipherdbEngine.encryptDb(owner.glob_.getPageWindow().getContext(), origPath, encryptpath, psw);
        JSONObject jsonobject = new JSONObject();
        try {
            byte byte0;
            // For example, a true result gives errCode 0 alongside the target path given as
            // encryptpath.
            if (flag)
                byte0 = 0;
            else
                byte0 = -1;
            // errCode is 0 on success and -1 on failure. encryptDbPath is included either way.
            jsonobject.put("errCode", byte0);
        } catch (JSONException jsonexception) {
            Logger.error(jsonexception.getMessage());
        }
        // The second put has its own try, so a failure on errCode does not stop the path from
        // being added.
        try {
            jsonobject.put("encryptDbPath", encryptpath);
        } catch (JSONException jsonexception1) {
            Logger.error(jsonexception1.getMessage());
        }
        // CallBack is read when this runs, not when the task was created.
        owner.encryptDbAsynCallBack(jsonobject.toString(), owner.CallBack);
    }
}

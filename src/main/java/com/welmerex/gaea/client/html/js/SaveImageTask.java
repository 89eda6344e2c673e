/*
 * Runs on a worker thread started by JSUtil2.jsFunction_saveImage and reads its inputs from fields
 * set just before: album, bmp, imagePath, type and callbackFun. It records the outcome in
 * owner.ret and then passes a {code} JSON object to callbackFun as a NativeJson through the page's
 * script engine, from this worker thread. Because these fields live on the shared owner, a
 * saveImage call started before this run reads them can change what this run saves.
 */
package com.welmerex.gaea.client.html.js;

import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.util.Logger;

import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.NativeJson;

/**
 * Saves JSUtil2's bmp either to the media store or to imagePath, then reports code 0 or 1 to
 * callbackFun.
 */
class SaveImageTask implements Runnable {
    final JSUtil2 owner;

    SaveImageTask(JSUtil2 jsutil2) {
        super();
        owner = jsutil2;
    }

    public void run() {
        try {
            // Reset on every run, so a failure from an earlier save does not carry over.
            owner.ret = true;
            // album "1" in any case selects the media store. Any other value writes a file.
            if ("1".equalsIgnoreCase(owner.album))
                try {
                    // Inserts the bitmap with a fixed title and an empty description. insertImage
                    // returns the new image's Uri as a string, or null.
                    String s = MediaStore.Images.Media
                            .insertImage(
                                    AppContext.context.getContentResolver(),
                                    owner.bmp,
                                    "exmobi", "");
                    // A null bitmap or a null Uri from insertImage counts as failure.
                    if (owner.bmp == null || s == null)
                        owner.ret = false;
                } catch (Exception exception) {
                    owner.ret = false;
                    Logger.error(exception.getMessage());
                }
            else {
                // A null imagePath, which comes from a missing savePath, makes this throw, and the
                // outer catch reports code 1.
                FileOutputStream fileoutputstream = new FileOutputStream(owner.imagePath);
                try {
                    // The suffix check is case-sensitive. Only a type ending in ".jpg" gives JPEG, and
                    // ".JPG" or ".jpeg" give PNG.
                    if (owner.type.endsWith(".jpg"))
                        owner.bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileoutputstream);
                    else
                        owner.bmp.compress(Bitmap.CompressFormat.PNG, 100, fileoutputstream);
                } finally {
                    // Closing in finally releases the file even when compress throws. A partly
                    // written file is not removed.
                    fileoutputstream.close();
                }
            }
        } catch (Exception exception1) {
            owner.ret = false;
            Logger.error(exception1.getMessage());
        }
        // Code 0 means saved and 1 means failed. Nothing is sent when callbackFun is null.
        if (owner.ret) {
            if (owner.callbackFun != null) {
                JSONObject jsonobject = new JSONObject();
                try {
                    jsonobject.put("code", 0);
                } catch (JSONException jsonexception1) {
                    Logger.error(jsonexception1.getMessage());
                }
                Object aobj[] = new Object[1];
                NativeJson nativejson1 = new NativeJson(jsonobject.toString());
                aobj[0] = nativejson1;
                // Requires owner.window_ to be set, since the callback is reached through the page
                // window.
                owner.window_.getPageWindow().jsEngine.callJSFunction(owner.callbackFun, aobj);
            }
        } else if (owner.callbackFun != null) {
            JSONObject jsonobject1 = new JSONObject();
            try {
                jsonobject1.put("code", 1);
            } catch (JSONException jsonexception2) {
                Logger.error(jsonexception2.getMessage());
            }
            Object aobj1[] = new Object[1];
            NativeJson nativejson3 = new NativeJson(jsonobject1.toString());
            aobj1[0] = nativejson3;
            owner.window_.getPageWindow().jsEngine.callJSFunction(owner.callbackFun, aobj1);
        }
    }
}

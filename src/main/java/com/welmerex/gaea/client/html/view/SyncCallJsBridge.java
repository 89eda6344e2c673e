/*
 * Lets page JavaScript call native code and get a string back. callRetStr registers a CallResult
 * under callId in the owner's syncCallbacks, posts a SyncCallTask and waits on that result.
 * Afterwards it always removes the entry and returns retValue, so an answer that comes after the
 * wait ends is not returned.
 */
package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;

import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.Logger;

class SyncCallJsBridge {
    final ExmobiWebView owner;
    
    SyncCallJsBridge(ExmobiWebView exmobiWebView) {
        this.owner = exmobiWebView;
    }

    @JavascriptInterface
    public String callRetStr(String method, long callId, String arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6, String arg7) {
        Logger.debug("webviewtest",
            (new StringBuilder())
                .append("HtmlView----call_retStr called, thread = ")
                .append(Thread.currentThread().getId()).toString());
        CallResult callResult = new CallResult();
        // The holder is registered before the task is posted, so it can be found under callId as
        // soon as the UI-thread work runs.
        this.owner.syncCallbacks.put(Long.valueOf(callId), callResult);
        CallResult callResult1 = callResult;
        // the call runs on the UI thread; wait up to two seconds for its result
        synchronized (callResult1) {
            // The task is posted while this thread holds the CallResult lock. Code that
            // synchronizes on that result to notify therefore cannot run until wait releases the
            // lock, so an early notify is not missed.
            CommonUtils.uiHandler.post(new SyncCallTask(this, callId, method, arg1, arg2, arg3, arg4, arg5, arg6, arg7));
            Logger.debug("webviewtest", "HtmlView----call_retStr start wait return value ...");
            try {
                callResult1.wait(2000L);
            } catch (Exception exception) {
                Logger.error(
                    "webviewtest",
                    (new StringBuilder()).append("HtmlView----call_retStr wait occur exception ")
                        .append(exception).toString());
            } finally {
                this.owner.syncCallbacks.remove(Long.valueOf(callId));
            }
            Logger.debug(
                "webviewtest",
                (new StringBuilder())
                    .append("HtmlView----call_retStr wait finished, value is ")
                    .append(callResult1.retValue).toString());
        }

        String result = callResult1.retValue;
        return result;
    }
}

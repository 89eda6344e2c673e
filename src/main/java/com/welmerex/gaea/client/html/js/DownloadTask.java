/*
 * A Runnable that passes a prepared DownloadRequest to the shared ActionManager, with the fixed
 * code 3 and the application context, on whatever thread runs it.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.action.ActionManager;
import com.welmerex.gaea.client.core.action.DownloadRequest;

class DownloadTask implements Runnable {
    final JSUtil2 owner;
    final DownloadRequest httpReq;

    DownloadTask(JSUtil2 jsutil2, DownloadRequest downloadrequest) {
        super();
        owner = jsutil2;
        httpReq = downloadrequest;
    }

    public void run() {
        // The request is sent as it was built. Nothing is reported back to the page from here.
        ActionManager.getInstance().sendRequest(3, httpReq, AppContext.getContext());
    }
}

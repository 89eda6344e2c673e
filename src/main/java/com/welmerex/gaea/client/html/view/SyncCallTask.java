/*
 * Carries one synchronous JavaScript call from SyncCallJsBridge to the UI thread. There, run
 * passes the call id, the method name and seven string arguments to the owner's callJsOnUiThread.
 * The call id lets the answer be matched to the CallResult the bridge is waiting on in
 * syncCallbacks.
 */
package com.welmerex.gaea.client.html.view;

class SyncCallTask implements Runnable {
    final SyncCallJsBridge bridge;
    final long callId;
    final String method;
    final String arg1;
    final String arg2;
    final String arg3;
    final String arg4;
    final String arg5;
    final String arg6;
    final String arg7;
    
    SyncCallTask(SyncCallJsBridge syncCallJsBridge, long callId, String method, String arg1, 
            String arg2, String arg3, String arg4, String arg5, String arg6, String arg7) {
        this.bridge = syncCallJsBridge;
        this.callId = callId;
        this.method = method;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
        this.arg6 = arg6;
        this.arg7 = arg7;
    }

    @Override
    public void run() {
        this.bridge.owner.callJsOnUiThread(this.callId, this.method, this.arg1, this.arg2, this.arg3, 
                this.arg4, this.arg5, this.arg6, this.arg7);
    }
}

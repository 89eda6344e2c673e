package com.welmerex.gaea.client.html.view;

class SyncCallTask implements Runnable {
    final SyncCallJsBridge bridge;
    final long val$callId;
    final String val$method;
    final String val$arg1;
    final String val$arg2;
    final String val$arg3;
    final String val$arg4;
    final String val$arg5;
    final String val$arg6;
    final String val$arg7;
    
    SyncCallTask(SyncCallJsBridge syncCallJsBridge, long callId, String method, String arg1, 
            String arg2, String arg3, String arg4, String arg5, String arg6, String arg7) {
        this.bridge = syncCallJsBridge;
        this.val$callId = callId;
        this.val$method = method;
        this.val$arg1 = arg1;
        this.val$arg2 = arg2;
        this.val$arg3 = arg3;
        this.val$arg4 = arg4;
        this.val$arg5 = arg5;
        this.val$arg6 = arg6;
        this.val$arg7 = arg7;
    }

    @Override
    public void run() {
        this.bridge.this$0.callJsOnUiThread(this.val$callId, this.val$method, this.val$arg1, this.val$arg2, this.val$arg3, 
                this.val$arg4, this.val$arg5, this.val$arg6, this.val$arg7);
    }
}

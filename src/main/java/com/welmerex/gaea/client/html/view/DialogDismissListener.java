package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final ExmobiWebView this$0;
    
    DialogDismissListener(ExmobiWebView html5webview) {
        this.this$0 = html5webview;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        this.this$0.loadingDialog = null;
    }
}

package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final ExmobiWebView owner;
    
    DialogDismissListener(ExmobiWebView html5webview) {
        this.owner = html5webview;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        this.owner.loadingDialog = null;
    }
}

/*
 * Clears the owner's loadingDialog reference when the dialog is dismissed, so the owner does not
 * keep a dismissed dialog.
 */
package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final ExmobiWebView owner;
    
    DialogDismissListener(ExmobiWebView owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        this.owner.loadingDialog = null;
    }
}

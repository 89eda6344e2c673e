package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.File;

class DownloadCancelListener implements DialogInterface.OnCancelListener {
    final ExmobiWebView this$0;
    final FileDownloadTask val$task;
    final String val$filePath;
    
    DownloadCancelListener(ExmobiWebView html5webview, FileDownloadTask filedownloadtask, String s) {
        this.this$0 = html5webview;
        this.val$task = filedownloadtask;
        this.val$filePath = s;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        if (this.val$task.getStatus() != AsyncTask.Status.FINISHED) {
            this.val$task.cancel(true);
            File file = new File(this.val$filePath);
            if (file.exists()) {
                int fileSize = (int) file.length();
                int expectedSize = this.val$task.fileLength;
                int difference = fileSize - expectedSize;
                // an incomplete download is removed
                if (difference != 0)
                    file.delete();
            }
        }
    }
}

/*
 * Handles cancellation of the download dialog by stopping the FileDownloadTask if it has not
 * finished and deleting a partly written file.
 */
package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.File;

class DownloadCancelListener implements DialogInterface.OnCancelListener {
    final ExmobiWebView owner;
    final FileDownloadTask task;
    final String filePath;
    
    DownloadCancelListener(ExmobiWebView owner, FileDownloadTask filedownloadtask, String s) {
        this.owner = owner;
        this.task = filedownloadtask;
        this.filePath = s;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        if (this.task.getStatus() != AsyncTask.Status.FINISHED) {
            this.task.cancel(true);
            File file = new File(this.filePath);
            if (file.exists()) {
                // Both sizes are compared as ints, and only an exact match keeps the file. For
                // example, 4096 bytes on disk against a fileLength of 10000 gives a difference of
                // -5904, so the file is deleted.
                int fileSize = (int) file.length();
                int expectedSize = this.task.fileLength;
                int difference = fileSize - expectedSize;
                // an incomplete download is removed
                if (difference != 0)
                    file.delete();
            }
        }
    }
}

/*
 * Downloads a URL to a local path on a background thread while the owning ExmobiWebView's loading
 * dialog shows percent progress, then opens the saved file or shows a toast. Callers run it with
 * the URL and save path as the two string arguments. doInBackground returns the saved path, or
 * null on failure. onPostExecute uses that value to choose between opening the file and showing
 * the error toast.
 */
package com.welmerex.gaea.client.html.view;

import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

class FileDownloadTask extends AsyncTask {
    /**
     * Set from the response's reported content length; used both to check an existing file and as
     * the divisor for progress.
     */
    int fileLength;
    final ExmobiWebView owner;
    
    FileDownloadTask(ExmobiWebView owner) {
        this.owner = owner;
    }

    /**
     * params[0] is the URL and params[1] the save path.
     */
    protected String doInBackground(String params[]) {
        String fileName = null;
        String url;
        String savePath;
        String cookie;
        
        try {
            url = params[0];
            URL urlloader = new URL(url);
            savePath = params[1];
            
            HttpURLConnection connection = (HttpURLConnection) urlloader.openConnection();
            // Cookies come from the WebView's CookieManager, so the request carries the same
            // session as pages loaded in the WebView.
            cookie = CookieManager.getInstance().getCookie(url);
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            connection.setRequestProperty("Accept-Language", "zh-CN,en-US;q=0.8");
            connection.setRequestProperty("accept-charset", "utf-8");
            connection.setRequestProperty("Cookie", cookie);
            connection.connect();
            
            this.fileLength = connection.getContentLength();
            File file;
            file = new File(params[1]);
            boolean isFileExists = file.exists();
            
            if(isFileExists) {
                // For example, an existing 2048-byte file with a reported length of 2048 is
                // returned at once with no body read; any difference deletes it and downloads
                // again.
                boolean isUnfinishedFile = ((int)file.length()) - this.fileLength != 0;
                if(isUnfinishedFile) { 
                    file.delete();
                } else {
                    return savePath;
                }
            }
            
            InputStream bufferedInputStream;
            String encoding = connection.getContentEncoding();
            // Only an exact "gzip" encoding is decompressed; any other body is written as
            // received.
            if(encoding != null && encoding.equals("gzip"))
                bufferedInputStream = new GZIPInputStream(connection.getInputStream());
            else
                bufferedInputStream = new BufferedInputStream(connection.getInputStream());

            FileOutputStream outputStream = new FileOutputStream(savePath);
            long readBytes = 0;
            byte buffer[] = new byte[1024];
            int readLength;
            do {
                readLength = bufferedInputStream.read(buffer);
                if(readLength == -1)
                    break;
                readBytes += readLength;
                // Multiplying as long avoids int overflow; 512 of 2048 bytes gives 100*512/2048 =
                // 25.
                publishProgress(new Integer[] { Integer.valueOf((int) ((100L * readBytes) / this.fileLength)) });
                outputStream.write(buffer, 0, readLength);
            } while (true);

            outputStream.flush();
            outputStream.close();
            bufferedInputStream.close();
            fileName = savePath;
        } catch (Exception exception) {
            // fileName is still null unless the copy finished, so every exception yields null.
            return fileName;
        }
        return fileName;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The dialog is dismissed whether or not the download succeeded.
        this.owner.dismissLoadingDialog();
        if (s == null) {
            Toast toast = Toast.makeText(AppContext.getContext(), "\u8fde\u63a5\u9519\u8bef\uff01\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", 1);
            toast.setGravity(17, 0, 0);
            toast.show();
        } else
            CommonUtils.openFile(new File(s));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void onProgressUpdate(Integer progress[]) {
        super.onProgressUpdate(progress);
        this.owner.loadingDialog.setProgress("", progress[0].intValue());
        Logger.error("progessss", progress[0].toString());
    }

    /**
     * The raw AsyncTask calls these Object-typed overrides, which cast and forward to the typed
     * methods; the casts hold only if execute receives a String array, and publishProgress is
     * always given an Integer array here.
     */
    @Override
    protected Object doInBackground(Object args[]) {
        return doInBackground((String[]) args);
    }

    @Override
    protected void onPostExecute(Object obj) {
        String s = (String) obj;
        onPostExecute(s);
    }

    @Override
    protected void onProgressUpdate(Object values[]) {
        Integer progress[] = (Integer[]) values;
        onProgressUpdate(progress);
    }
}

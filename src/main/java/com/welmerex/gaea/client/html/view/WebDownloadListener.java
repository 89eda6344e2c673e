/*
 * Handles a download started by the WebView by normalising the URL, working out a file name and
 * then downloading in one of two ways. With allowPopups set, a FileDownloadTask saves the file
 * into the configured download folder while the owner's loading dialog shows progress. Otherwise
 * the code shows the downloads list if the file already exists, or else sends a DownloadRequest
 * through the owner's aSend. A null or empty URL does nothing.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.core.action.DownloadRequest;
import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.FileHelper;

import java.io.File;

class WebDownloadListener implements DownloadListener {
    final ExmobiWebView owner;
    final Context context;
    
    WebDownloadListener(ExmobiWebView exmobiWebView, Context context) {
        this.owner = exmobiWebView;
        this.context = context;
    }

    @Override
    public void onDownloadStart(String urlstr, String useragent, String contentdisposition,
            String mimetype, long contentLength) {
        String appId = this.owner.getAppId();
        String charset = "UTF-8";
        if (urlstr != null && 0 < urlstr.length()) {
            if (charset == null || 0 >= charset.length())
                charset = "gb2312";
            String downloadUrl = CommonUtils.encodeUrl(CommonUtils.decodeUrl(urlstr, charset), charset);
            String filenameKey = "";
            boolean hasValidName = false;
            String filename = "";
            if (contentdisposition != null
                    && 0 <= contentdisposition.length() && contentdisposition.contains("filename=")) {
                filenameKey = "filename=";
                // The header is decoded, the text after the first "filename=" is kept, any
                // extended filename* part is cut off, and matching outer quotes are removed. For
                // example, attachment; filename="a b.pdf";filename*=UTF-8''a%20b.pdf gives a
                // b.pdf.
                filename = CommonUtils.decodeUrl(contentdisposition, charset);
                int nameStart = filename.indexOf(filenameKey);
                if (nameStart >= 0)
                    filename = filename.substring(nameStart + filenameKey.length());
                int encodedNameStart = filename.indexOf(";filename*=UTF-8''");
                if (encodedNameStart >= 0)
                    filename = filename.substring(0, encodedNameStart);
                if (filename.length() > 1) {
                    char c = filename.charAt(0);
                    char c1 = filename.charAt(filename.length() - 1);
                    if (c == c1 && (filename.charAt(0) == '"' || filename.charAt(0) == '\''))
                        filename = filename.substring(1, filename.length() - 1);
                }
                // The name from the header is kept only when FileHelper accepts its type.
                // Otherwise the URL fallback below replaces it.
                if (FileHelper.isSupportedFileType(filename))
                    hasValidName = true;
            }
            // fall back to a name taken from the download url
            if (!hasValidName) {
                // The URL is lowercased, so a fallback name is lowercase too. After any
                // "filename=", the text is cut at the first "&" only when the text from the first
                // "." to that "&" is a supported type. For example, "x?filename=report.pdf&id=7"
                // gives "report.pdf" if ".pdf" is accepted.
                String urlName = CommonUtils.decodeUrl(downloadUrl, charset).toLowerCase();
                String nameKey = "filename=";
                int nameStart = urlName.indexOf(nameKey);
                if (nameStart >= 0)
                    urlName = urlName.substring(nameStart + nameKey.length());
                int dotIndex = urlName.indexOf(".");
                int ampIndex = urlName.indexOf("&");
                if (dotIndex >= 0 && ampIndex >= 0) {
                    String extension = urlName.substring(dotIndex, ampIndex);
                    if (FileHelper.isSupportedFileType(extension))
                        urlName = urlName.substring(0, ampIndex);
                }
                filename = urlName;
            }
            // Any directory part is removed, so "../x/a.pdf" becomes "a.pdf". An empty result
            // falls back to the last segment of the name CommonUtils takes from the URL.
            filename = lastPathSegment(filename);
            if (filename == null || 0 >= filename.length())
                filename = lastPathSegment(CommonUtils.getFileNameFromUrl(downloadUrl));
            if (this.owner.allowPopups) {
                String state = Environment.getExternalStorageState();
                // A download starts only when external storage is mounted. Otherwise a toast is
                // shown and the request is dropped.
                if (!state.equals("mounted")) {
                    Toast toast = Toast.makeText(AppContext.getContext(), "\u9700\u8981SD\u5361\u3002", 1);
                    toast.setGravity(17, 0, 0);
                    toast.show();
                } else {
                    FileDownloadTask task =
                        new FileDownloadTask(this.owner);
                    String fileName =
                        CommonUtils.getUniqueFileName(AppConfig.getInstance().getDownloadPath(), filename);
                    // The same path goes both to showLoadingDialog and to the task as params[1],
                    // so cancelling the dialog and the download act on the same file.
                    String filePath =
                        (new StringBuilder()).append(AppConfig.getInstance().getDownloadPath())
                            .append(File.separator).append(fileName).toString();
                    this.owner.showLoadingDialog(task, filePath);
                    String params[] = new String[3];
                    params[0] = downloadUrl;
                    params[1] = filePath;
                    params[2] = fileName;
                    task.execute(params);
                }
            } else {
                String filePath = CommonUtils.getFilePath("download", filename);
                File file = new File(filePath);
                // A file that already exists is not fetched again, and the downloads list is shown
                // instead.
                if (file.exists()) {
                    CommonUtils.showDownloads(this.context, false);
                } else {
                    DownloadRequest downLoadRequest =
                        new DownloadRequest(appId, 9);
                    String cookie = CookieManager.getInstance().getCookie(downloadUrl);
                    // Cookies are split on ";" only, so "a=1; b=2" gives "a=1" and " b=2" with the
                    // leading space kept.
                    if (cookie != null && 0 < cookie.length())
                        downLoadRequest.cookies = cookie.split(";");
                    downLoadRequest.fileName = filename;
                    downLoadRequest.params.put("appid", appId);
                    if (0 < charset.length())
                        downLoadRequest.params.put("charset", charset);
                    downLoadRequest.params.put("url", "directurl:" + downloadUrl);
                    downLoadRequest.directDownload = true;
                    downLoadRequest.downloadMode = 0;
                    this.owner.aSend(3, downLoadRequest, this.context);
                }
            }
        }
    }

    /**
     * Returns the text after the last '/' or '\'. When neither occurs, sep is -1 and the whole
     * name is returned. "." and ".." become empty so they cannot name a directory, and null stays
     * null.
     */
    private static String lastPathSegment(String name) {
        if (name == null)
            return null;
        int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(sep + 1);
        if (base.equals(".") || base.equals(".."))
            return "";
        return base;
    }
}

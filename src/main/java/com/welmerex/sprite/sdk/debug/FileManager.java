/*
 * Downloads files from the debug server into the app's folder, deletes files there, and reports
 * download progress through a Handler. downloadFiles queues one Downloader per url and path pair
 * on a single-thread executor, then polls once a second until the last file is reported, the queue
 * drains or the executor is shut down. Each Downloader fetches over OkHttp, writes to the path
 * resolved by FHFileUtil and posts progress. deleteFiles removes paths recursively. Both refuse
 * paths containing a .. segment, and cancelDownloading stops both executors and clears the queues.
 */
package com.welmerex.sprite.sdk.debug;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.FHLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileManager {
    private static final String TAG = FileManager.class.getSimpleName();
    private static FileManager INSTANCE = null;
    private ExecutorService mDownloadExecutor;
    private ExecutorService mDeleteExecutor;
    private Handler mHandler;
    /**
     * PROGRESS_DISMISS is public so whoever owns the Handler can match it; PROGRESS_MSG_CHANGED
     * messages carry files done in arg1 and the batch total in arg2.
     */
    public static final int PROGRESS_DISMISS = 2;
    private static final int PROGRESS_MSG_CHANGED = 1;
    private Queue<String> mDeletedFiles; //删除任务队列
    private Queue<Future<?>> mFutureQueue;//下载任务队列
    private OkHttpClient mOkHttpClient;
    /**
     * Shared by all Downloaders: mCount is the batch size set in downloadFiles, and mIndex counts
     * finished downloads and is reset to 0 after the last one and after each batch.
     */
    private int mIndex = 0;
    private int mCount = 0;
    /**
     * Set by the Downloader that finishes the last file of a batch; it ends the wait loop in
     * downloadFiles, which then resets it to false.
     */
    private boolean mUpdateDone = false;

    public static FileManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FileManager();
        }
        return INSTANCE;
    }

    private FileManager() {
        mDownloadExecutor = Executors.newSingleThreadExecutor();
        mDeleteExecutor = Executors.newSingleThreadExecutor();
        mDeletedFiles = new LinkedList<>();
        mFutureQueue = new LinkedList<>();
        mOkHttpClient = new OkHttpClient();
    }

    /**
     * Synchronized and blocking: the caller's thread stays here until the batch ends, so when it
     * is called from FHDebugFileHelper's serial worker, later tasks wait for it.
     */
    synchronized void downloadFiles(Context context, String ip, int port,
                                    String[] urls, String[] paths, String appId) {
        if (urls != null && urls.length > 0 && paths != null && paths.length > 0) {
            checkDownloadExecutor();
            // mCount is urls.length and paths is read with the same index, so paths must be at
            // least as long as urls; pairs with an empty url or path are skipped but still
            // counted, so mIndex can stay below mCount and the wait then ends on the marker task.
            mCount = urls.length;
            for (int i = 0; i < mCount; i++) {
                downloadFile(context, ip, port, urls[i], paths[i], appId);
            }
            // With one worker thread, this empty task finishes only after every earlier Downloader
            // has run, so its Future marks the end of the batch; the executor is kept in a local
            // because cancelDownloading nulls the field, and isShutdown on the local then ends the
            // loop.
            ExecutorService executor = mDownloadExecutor;
            Future<?> last = executor.submit(new Runnable() {
                @Override
                public void run() {
                }
            });
            // wait until all queued downloads have finished or downloading was cancelled
            while (!mUpdateDone && !last.isDone() && !executor.isShutdown()) {
                try {
                    // Polling once a second means completion is noticed up to a second late.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    FHLog.e(e.getMessage());
                }
            }
            mUpdateDone = false;
            mIndex = 0;
        }
    }

    private void downloadFile(Context context, String ip, int port, String url, String path, String appId) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
            mFutureQueue.add(mDownloadExecutor.submit(new Downloader(context, ip, port, url, path, appId)));
        }
    }

    /**
     * Makes a new executor when cancelDownloading has shut it down or set it to null, so a batch
     * after a reconnect still has a worker.
     */
    private void checkDownloadExecutor() {
        if (mDownloadExecutor == null) {
            mDownloadExecutor = Executors.newSingleThreadExecutor();
        }
        if (mDownloadExecutor.isShutdown() || mDownloadExecutor.isTerminated()) {
            mDownloadExecutor = null;
            mDownloadExecutor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Paths are queued first and then drained one by one on the caller's thread, not on
     * mDeleteExecutor; a null entry in paths ends the loop early because poll's null is read as an
     * empty queue, and any entries after it stay queued.
     */
    synchronized void deleteFiles(Context context, String[] paths, String appId) {
        Collections.addAll(mDeletedFiles, paths);
        checkDeleteExecutor();
        String path;
        for (; ; ) {
            path = mDeletedFiles.poll();
            if (path == null) {
                return;
            }
            // Any .. segment refuses the whole path: a/../b is skipped, while a/..b is allowed.
            if (hasParentSegment(path)) {
                FHLog.e(TAG, "The path is outside the app folder: " + path);
                continue;
            }
            File file = new File(FHFileUtil.getFilePath(path, appId, context));
            deleteFile(file);
        }
    }

    private static boolean hasParentSegment(String path) {
        // Splits on /, backslash and colon and trims each piece, so " .. " between separators also
        // counts; an empty path gives one empty segment and passes.
        for (String segment : path.split("[/\\\\:]")) {
            if ("..".equals(segment.trim())) {
                return true;
            }
        }
        return false;
    }

    private void checkDeleteExecutor() {
        if (mDeleteExecutor == null) {
            mDeleteExecutor = Executors.newSingleThreadExecutor();
        }
        if (mDeleteExecutor.isShutdown() || mDeleteExecutor.isTerminated()) {
            mDeleteExecutor = null;
            mDeleteExecutor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Deletes directory contents depth-first before the directory itself, because delete fails on
     * a non-empty directory; failures are logged rather than thrown, and a missing file does
     * nothing.
     */
    private void deleteFile(File file) {
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File childFile : files) {
                    deleteFile(childFile);
                }
                boolean delete = file.delete();
                if (!delete) {
                    FHLog.e("Failure to delete a file with path: " + file.getAbsolutePath());
                }
            } else {
                boolean delete1 = file.delete();
                if (!delete1) {
                    FHLog.e("Failure to delete a file with path: " + file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Called when the socket closes; it stops both executors and drops queued work, and the check
     * methods create fresh executors for the next request.
     */
    void cancelDownloading() {
        if (mDownloadExecutor != null) {
            if (!mDownloadExecutor.isShutdown() || !mDownloadExecutor.isTerminated()) {
                mDownloadExecutor.shutdownNow();
                mDownloadExecutor = null;
            }
        }
        if (mDeleteExecutor != null) {
            if (!mDeleteExecutor.isShutdown() || !mDeleteExecutor.isTerminated()) {
                mDeleteExecutor.shutdownNow();
                mDeleteExecutor = null;
            }
        }
        mDeletedFiles.clear();
        mFutureQueue.clear();
    }

    /**
     * Downloader posts to mHandler without a null check, so this must be called before any
     * download runs.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    private class Downloader implements Runnable {
        private String mUrlPath;
        private String mFilePath;
        private String mAppId;
        private Context mContext;

        Downloader(Context context, String ip, int port, String url, String path, String appId) {
            mFilePath = path;
            mContext = context;
            mAppId = appId;
            try {
                // The server-side url is percent-encoded so it travels as a single query value,
                // e.g. a/b c.js becomes a%2Fb+c.js; if encoding fails, the raw url is used.
                url = URLEncoder.encode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mUrlPath = "http://" + ip + ":" + port + "/mbuilder5/download?url=" + url + "&esn=" + DeviceInfoUtil.getESN(mContext);
        }

        @Override
        public void run() {
            try {
                if (mUrlPath != null) {
                    FHLog.e(TAG, "currentIndex: " + mIndex);
                    parseData(downloadData(mUrlPath), mAppId, mContext);
                    Message msg = new Message();
                    msg.what = PROGRESS_MSG_CHANGED;
                    // Pre-incremented, so arg1 is the 1-based number of finished files: the second
                    // of three posts arg1 2 and arg2 3; a failed download still counts, since
                    // parseData skips a null stream.
                    msg.arg1 = ++mIndex;
                    msg.arg2 = mCount;
                    mHandler.sendMessage(msg);
                    // After the last file of a batch it posts the dismiss message, resets the
                    // counter and sets mUpdateDone so that downloadFiles stops waiting.
                    if (mIndex == mCount) {
                        Message dismissMsg = new Message();
                        dismissMsg.what = PROGRESS_DISMISS;
                        mHandler.sendMessage(dismissMsg);
                        mIndex = 0;
                        mUpdateDone = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        InputStream downloadData(String urlPath) {
            try {
                Request request = new Request.Builder()
                        .url(urlPath)
                        .build();
                Response response = mOkHttpClient.newCall(request).execute();
                // A non-2xx response or any exception returns null, which parseData treats as
                // nothing to write.
                if (response.isSuccessful()) {
                    return response.body().byteStream();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        private void parseData(InputStream inputStream, String appId, Context context) throws IOException {
            if (inputStream != null) {
                // The same .. check as deleteFiles, applied before anything is created on disk.
                if (hasParentSegment(mFilePath)) {
                    FHLog.e(TAG, "The path is outside the app folder: " + mFilePath);
                    inputStream.close();
                    return;
                }
                byte[] buffer = new byte[1024];
                int size = 0;
                File file = new File(FHFileUtil.getFilePath(mFilePath, appId, context));
                FileOutputStream outputStream;
                int index = file.getAbsolutePath().lastIndexOf("/");
                String dir = file.getAbsolutePath().substring(0, index);
                File parent = new File(dir);
                if (!parent.exists() && !parent.mkdirs()) {
                    FHLog.e(TAG, "The dir cannot be created.");
                    return;
                }
                // An existing file is deleted and recreated, so each download replaces the old
                // content rather than appending to it.
                if (file.exists() && file.delete()) {
                    FHLog.d(TAG, "The file is deleted.");
                }
                if (file.createNewFile()) {
                    outputStream = new FileOutputStream(file);
                } else {
                    FHLog.e(TAG, "The file cannot be created.");
                    return;
                }
                // Copies in 1 KB chunks until read returns -1 or 0, flushing after each chunk.
                while ((size = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, size);
                    outputStream.flush();
                }
                outputStream.close();
                inputStream.close();
            }
        }
    }
}

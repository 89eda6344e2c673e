/*
 * Turns the debug server's commands into file work and setting changes. addFiles and deleteFiles
 * pull the count and file list out of the command's data object and pass plain arrays to the
 * FileManager singleton. Each runs as a task on one SerialExecutor, so downloads and deletes
 * happen one after another, in arrival order, on a background thread rather than the socket
 * thread. setDebugMode runs at once on the caller's thread and stores the showdebugsettingpage
 * flag through FHSettingsManager.
 */
package com.welmerex.sprite.sdk.debug;

import android.content.Context;
import android.support.annotation.NonNull;

import com.welmerex.sprite.sdk.common.FHSettingsManager;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class FHDebugFileHelper {
    private static FHDebugFileHelper INSTANCE = null;
    /**
     * A single-thread executor wrapped in a serial queue, so tasks run strictly in the order they
     * are submitted.
     */
    private SerialExecutor mSerialExecutor = new SerialExecutor(Executors.newSingleThreadExecutor());

    /**
     * Created on first use and then reused, so every caller shares one task queue.
     */
    public static FHDebugFileHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FHDebugFileHelper();
        }
        return INSTANCE;
    }

    private FHDebugFileHelper() {

    }

    public void addFiles(final Context context, final JSONObject json, final String ip, final int port, final String appId) {
        mSerialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject data = FHJsonUtil.getJSONObject(json, "data");
                // count, not the length of files, decides how many entries are read: count 3 reads
                // entries 0 to 2, while a count of 0 or a missing count (default 0) means nothing
                // is downloaded.
                int count = FHJsonUtil.getInt(data, "count", 0);
                JSONArray files = FHJsonUtil.getJSONArray(data, "files");
                if (count > 0) {
                    String[] urls = new String[count];
                    String[] paths = new String[count];
                    for (int i = 0; i < count; i++) {
                        JSONObject item = FHJsonUtil.getJSONObject(files, i);
                        urls[i] = FHJsonUtil.getString(item, "url", "");
                        paths[i] = FHJsonUtil.getString(item, "path", "");
                    }
                    // downloadFiles blocks until its batch is done, so this worker is held and any
                    // later add or delete task waits behind it.
                    FileManager.getInstance().downloadFiles(context, ip, port, urls, paths, appId);
                }
            }
        });


    }

    void deleteFiles(final Context context, final JSONObject json, final String appId) {
        mSerialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject data = FHJsonUtil.getJSONObject(json, "data");
                int count = FHJsonUtil.getInt(data, "count", 0);
                JSONArray files = FHJsonUtil.getJSONArray(data, "files");
                if (count > 0) {
                    String[] paths = new String[count];
                    for (int i = 0; i < count; i++) {
                        // Here each files entry is a bare path string, unlike sync_add, where each
                        // entry is an object with url and path.
                        paths[i] = FHJsonUtil.getString(files, i, "");
                    }
                    FileManager.getInstance().deleteFiles(context, paths, appId);
                }
            }
        });
    }

    /**
     * Not queued, so the setting can change before earlier add or delete tasks have finished.
     */
    void setDebugMode(JSONObject json, String appId, Context context) {
        JSONObject data = FHJsonUtil.getJSONObject(json, "data");
        boolean debugMode = FHJsonUtil.getBoolean(data, "showdebugsettingpage");
        FHSettingsManager.getInstance(context).setDebugModeEnabled(debugMode, context);
    }

    /**
     * Each submitted task is wrapped so that, when it finishes normally or by exception, the next
     * task is polled; active holds the task currently handed to the inner executor, or null when
     * the queue is idle.
     */
    private class SerialExecutor implements Executor {
        final Queue<Runnable> tasks = new ArrayDeque<>();
        final Executor executor;
        Runnable active;

        SerialExecutor(Executor executor) {
            this.executor = executor;
        }

        public synchronized void execute(@NonNull final Runnable r) {
            tasks.add(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally { //保证后续的任务会被依次执行
                        scheduleNext();
                    }
                }
            });
            // Only a task arriving at an idle queue starts the chain; later tasks are started by
            // the finally block of the task ahead of them.
            if (active == null) { //如果当前没有正在运行的任务
                scheduleNext();
            }
        }

        synchronized void scheduleNext() {
            // When the queue is empty, poll returns null and active is set to null, which lets the
            // next execute call start the chain again.
            if ((active = tasks.poll()) != null) { //从任务队列中获取一个任务，交给线程池的线程处理
                executor.execute(active);
            }
        }
    }
}

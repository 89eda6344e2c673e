/*
 * Keeps one downloader for the process and a set of urls in flight. downLoadFile claims a url in
 * the set, starts the download and relays every callback. done frees the url on success or failure
 * so it can be fetched again.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.Context;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads the work circle's videos into their cache files (CircleUtils.getVideoTargetSavePath);
 * a video already being fetched is not fetched twice.
 */
public class CircleVideoDownLoadManager {

	private static CircleVideoDownLoadManager instance;
	private final FinalHttp http = new FinalHttp();
	private final Set<String> running = new HashSet<String>();

	/**
	 * The context is not kept; one instance serves every caller.
	 */
	public static synchronized CircleVideoDownLoadManager getInstance(Context context) {
		if (instance == null) {
			instance = new CircleVideoDownLoadManager();
		}
		return instance;
	}

	/** Fetches url into target, telling callBack; a second call for the same url is ignored. */
	public void downLoadFile(final String url, String target, final AjaxCallBack<File> callBack) {
		synchronized (running) {
			// add returns false when the url is already in flight, and that caller's callback then
			// never hears anything.
			if (!running.add(url)) {
				return;
			}
		}
		new File(target).getParentFile().mkdirs();
		http.download(url, target, false, new AjaxCallBack<File>() {
			@Override
			public void onStart() {
				callBack.onStart();
			}

			@Override
			public void onLoading(long count, long current) {
				callBack.onLoading(count, current);
			}

			@Override
			public void onSuccess(File t, org.apache.http.Header[] headers) {
				// The url is freed before the caller is told, so a callback that starts the same
				// url again is not dropped.
				done(url);
				callBack.onSuccess(t, headers);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				done(url);
				callBack.onFailure(t, strMsg);
			}
		});
	}

	private void done(String url) {
		synchronized (running) {
			running.remove(url);
		}
	}
}

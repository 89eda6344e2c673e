/*
 * Tracks package downloads in progress, keyed by their full address, in one shared synchronized
 * map. Having an entry is what counts as downloading. The handler, start time and status are only
 * attached to that entry.
 */
package com.welmerex.mobileark.biz.download;

import net.tsz.afinal.http.HttpHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The package downloads running now, by address: when each started, its state (7 started,
 * 2 loading, 6 done) and its handler, so that it can be stopped.
 */
public class DownloadBiz {
	private static final DownloadBiz INSTANCE = new DownloadBiz();

	private static class Entry {
		HttpHandler<?> handler;
		long startTime;
		int status;
	}

	/**
	 * Only this class's synchronized methods touch the map, so reads and writes from different
	 * threads are serialised.
	 */
	private final Map<String, Entry> downloads = new HashMap<String, Entry>();

	public static DownloadBiz getInstance() {
		return INSTANCE;
	}

	public synchronized void addDownload(String url, HttpHandler<?> handler) {
		// entry creates the record if it is missing. So addDownload, updateDownloadTime and
		// updateDownloadStatus for an unknown address all make isDownloading true from then on.
		entry(url).handler = handler;
	}

	public synchronized boolean isDownloading(String url) {
		return downloads.containsKey(url);
	}

	public synchronized void updateDownloadTime(String url, long time) {
		entry(url).startTime = time;
	}

	public synchronized void updateDownloadStatus(String url, int status) {
		entry(url).status = status;
	}

	public synchronized void removeDownload(String url) {
		downloads.remove(url);
	}

	/** Stops the download at this address and forgets it. */
	public synchronized void stopDownload(String url) {
		// The entry is removed before the handler is stopped. A missing entry or a missing handler
		// makes this a no-op.
		Entry e = downloads.remove(url);
		if (e != null && e.handler != null) {
			e.handler.stop();
		}
	}

	/**
	 * Called only from synchronized methods, which hold the lock for the map.
	 */
	private Entry entry(String url) {
		Entry e = downloads.get(url);
		if (e == null) {
			e = new Entry();
			downloads.put(url, e);
		}
		return e;
	}
}

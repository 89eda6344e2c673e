/*
 * Process-wide singleton holding the app download items and telling weakly held DataSetObserver
 * listeners whenever the list changes. searchDownloadedApp rebuilds the list from the download
 * table, and the update and remove methods change it item by item; items are matched by app id and
 * app type, not by identity. List and observer access is guarded by the instance lock, but
 * observers are always called after the lock is released.
 */
package com.welmerex.mobileark.manager;

import android.content.Context;
import android.database.DataSetObserver;

import com.welmerex.mobileark.biz.app.AppDBUtil;
import com.welmerex.mobileark.biz.app.AppDownloadItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The app package downloads that are running or unfinished, for the store's lists; observers
 * (held weakly, as in AppManager) hear of every change.
 */
public class AppDownloadManager {
	private static final AppDownloadManager INSTANCE = new AppDownloadManager();

	/**
	 * Typed as Object for the list adapters, but only AppDownloadItem entries are added here; find
	 * skips anything else.
	 */
	private final ArrayList<Object> downloads = new ArrayList<Object>();
	/**
	 * Weak references let a screen that never calls removeObserver still be collected; cleared
	 * entries are dropped in notifyObservers.
	 */
	private final ArrayList<WeakReference<DataSetObserver>> observers = new ArrayList<WeakReference<DataSetObserver>>();

	private AppDownloadManager() {
	}

	public static AppDownloadManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns a copy, so callers can iterate while downloads change on other threads.
	 */
	public synchronized ArrayList<Object> getAppDownloadedList() {
		return new ArrayList<Object>(downloads);
	}

	/** Reloads the list from the download table; running downloads keep their item. */
	public void searchDownloadedApp(Context context) {
		// The table is read before taking the lock, so a slow query does not hold up progress
		// updates.
		List<AppDownloadItem> rows = AppDBUtil.getInstance().getDatabaseInstance()
				.queryAll(AppDownloadItem.class, null, null);
		synchronized (this) {
			ArrayList<Object> merged = new ArrayList<Object>();
			for (AppDownloadItem row : rows) {
				// A listed item replaces its row so a running download keeps its live progress
				// object, e.g. rows A and B with live A give [liveA, rowB]; listed items with no
				// row are dropped.
				AppDownloadItem live = find(row.getAppid_(), row.getApptype());
				merged.add(live != null ? live : row);
			}
			downloads.clear();
			downloads.addAll(merged);
		}
		notifyObservers();
	}

	public synchronized AppDownloadItem find(String appid, String apptype) {
		for (Object o : downloads) {
			if (o instanceof AppDownloadItem && ((AppDownloadItem) o).isSameApp(appid, apptype)) {
				return (AppDownloadItem) o;
			}
		}
		return null;
	}

	/** Adds the item, or puts it in place of the one for the same app. */
	public void updateAppDownLoadInfo(AppDownloadItem item) {
		synchronized (this) {
			AppDownloadItem old = find(item.getAppid_(), item.getApptype());
			if (old == null) {
				downloads.add(item);
			} else if (old != item) {
				downloads.set(downloads.indexOf(old), item);
			}
		}
		notifyObservers();
	}

	/**
	 * The item is changed before notifying, so observers already see the new current and count
	 * values.
	 */
	public void updateAppDownLoadProgress(AppDownloadItem item, long current, long count) {
		item.setCurrentProgress(current);
		item.setProgressCount(count);
		updateAppDownLoadInfo(item);
	}

	public void remove(AppDownloadItem item) {
		synchronized (this) {
			AppDownloadItem old = find(item.getAppid_(), item.getApptype());
			if (old != null) {
				downloads.remove(old);
			}
		}
		notifyObservers();
	}

	public synchronized void addObserver(DataSetObserver observer) {
		observers.add(new WeakReference<DataSetObserver>(observer));
	}

	public synchronized void removeObserver(DataSetObserver observer) {
		for (int i = observers.size() - 1; i >= 0; i--) {
			if (observers.get(i).get() == observer) {
				observers.remove(i);
			}
		}
	}

	public void notifyObservers() {
		ArrayList<DataSetObserver> live = new ArrayList<DataSetObserver>();
		synchronized (this) {
			// Walks backwards so removing a cleared reference does not skip the next entry.
			for (int i = observers.size() - 1; i >= 0; i--) {
				DataSetObserver o = observers.get(i).get();
				if (o == null) {
					observers.remove(i);
				} else {
					live.add(o);
				}
			}
		}
		// Called outside the lock so an observer may read or change this manager without deadlock.
		for (DataSetObserver o : live) {
			o.onChanged();
		}
	}
}

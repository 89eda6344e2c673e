/*
 * Keeps the pager adapter's paths in step with the photo list it observes.
 */
package com.welmerex.photoview.ui;

import android.os.Looper;

import java.util.Observable;
import java.util.Observer;

/**
 * Hears PhotoDataManager's changes of the file list and refreshes the pager on the main thread;
 * once the preview is closed it stops listening.
 */
class PhotoDataObserver implements Observer {
	final PhotoPagerAdapter adapter;

	PhotoDataObserver(PhotoPagerAdapter photoPagerAdapter) {
		adapter = photoPagerAdapter;
	}

	@Override
	public void update(Observable observable, Object data) {
		if (adapter.activity.isFinishing() || adapter.activity.isDestroyed()) {
			// Unregistering here drops the observable's reference to this observer and its
			// adapter, and stops refreshes of a pager that is gone.
			observable.deleteObserver(this);
			return;
		}
		// notifyDataSetChanged must run on the main thread, so calls from other threads are posted
		// to the activity's main-looper handler.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			refresh();
		} else {
			adapter.activity.handler.post(new Runnable() {
				public void run() {
					refresh();
				}
			});
		}
	}

	private void refresh() {
		adapter.paths = adapter.photoManager.getPaths();
		adapter.notifyDataSetChanged();
	}
}

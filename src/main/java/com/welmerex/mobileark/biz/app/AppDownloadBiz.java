/*
 * Keeps the download table consistent with what is really running. At start, rows left in the
 * started or loading state by the previous run are marked failed. Cancelling stops the transfer
 * and removes the row, the manager entry and the partial file. Both methods need the table bound
 * through initAppDownDb first.
 */
package com.welmerex.mobileark.biz.app;

import android.content.Context;
import android.text.TextUtils;

import com.welmerex.mobileark.manager.AppDownloadManager;

import java.io.File;
import java.util.List;

/**
 * Keeps the download table true: downloads cut by the end of the last run are marked failed,
 * and a cancelled download is stopped and forgotten.
 */
public class AppDownloadBiz {

	public static void initAppDownloadStatus(Context context) {
		AppDBUtil db = AppDBUtil.getInstance().getDatabaseInstance();
		List<AppDownloadItem> rows = db.queryAll(AppDownloadItem.class, null, null);
		for (AppDownloadItem item : rows) {
			int state = item.getDownloadState();
			// No transfer from the previous run survives, so these rows could never finish.
			// Marking them failed lets doDown start them again.
			if (state == AppDownloadItem.STATE_START || state == AppDownloadItem.STATE_LOADING) {
				item.setDownloadState(AppDownloadItem.STATE_FAILED);
				db.updateValuesByJavaBean("appid_=? and apptype =?",
						new String[] { item.getAppid_(), item.getApptype() }, item);
			}
		}
	}

	public static void cancelAppDownload(AppDownloadItem item, Context context) {
		// A row read back from the table has no DownloadFile, so there is nothing to stop.
		if (item.getDownloadFile() != null) {
			item.getDownloadFile().stopDownload();
		}
		AppDBUtil.getInstance().getDatabaseInstance().deleteItem("appid_=? and apptype =?",
				new String[] { item.getAppid_(), item.getApptype() });
		AppDownloadManager.getInstance().remove(item);
		// Removes the partly downloaded file at the target path, if one was set.
		if (!TextUtils.isEmpty(item.getTargetPath())) {
			new File(item.getTargetPath()).delete();
		}
	}
}

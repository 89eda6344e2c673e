/*
 * Turns an app record into a running package download. doDown skips apps whose download is still
 * live. It resolves the address and names the target file from appid and apptype. It writes the
 * item to the download table and to AppDownloadManager. Then it starts the transfer with an
 * AppDownloadCallback that carries the install, dialog and toast choices. The table must have been
 * added through initAppDownDb first, or the table write throws.
 */
package com.welmerex.mobileark.biz.app;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.welmerex.mobileark.biz.DownloadFile;
import com.welmerex.mobileark.manager.AppDownloadManager;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import java.io.File;

/**
 * Starts app package downloads. The package goes to the download folder; AppDownloadCallback
 * follows the download (table row, progress, list) and installs or updates the app when it ends.
 */
public class AppBiz {

	/** Creates the download table (once per start, after login). */
	public static void initAppDownDb(Context context) {
		// getDatabaseInstance opens the database before addTable runs its SQL. addTable uses that
		// open handle directly.
		AppDBUtil.getInstance().getDatabaseInstance().addTable(AppDBUtil.APP_TABLE_NAME, new AppDownloadItem());
	}

	/** Same as doDown, from a screen or a service. */
	public static void doDownloadApp(Context activity, AppDataInfo app, boolean isInstall,
			boolean isAppUpdate, boolean isShowDialog, boolean isShowToast) {
		doDown(app, activity, isInstall, isAppUpdate, isShowDialog, isShowToast);
	}

	/**
	 * Downloads the app's package (app.downloadurl_, relative to the file server unless it is a
	 * full http(s) address). An app already downloading is left alone.
	 *
	 * @param isInstall install the package when it is downloaded
	 * @param isAppUpdate the app is installed and the package updates it
	 * @param isShowDialog show a wait dialog while installing
	 * @param isShowToast tell the user when it is done or failed
	 * @return the download, or null when none was started
	 */
	public static AppDownloadItem doDown(AppDataInfo app, Context context, boolean isInstall,
			boolean isAppUpdate, boolean isShowDialog, boolean isShowToast) {
		AppDownloadManager manager = AppDownloadManager.getInstance();
		AppDownloadItem running = manager.find(app.appid_, app.apptype);
		// A download counts as live only if its item has a DownloadFile and has not failed. A
		// failed item may start again. So may a row read back from the table, because downloadFile
		// is transient and comes back null.
		if (running != null && running.getDownloadFile() != null
				&& running.getDownloadState() != AppDownloadItem.STATE_FAILED) {
			return null;
		}
		String url = app.downloadurl_;
		if (TextUtils.isEmpty(url)) {
			if (isShowToast) {
				Toast.makeText(context, Utils.getString(R.string.app_download_nourl), Toast.LENGTH_SHORT).show();
			}
			return null;
		}
		// An address like "/pkg/a.apk" is passed through getFileDownloadUrl. Any address starting
		// with "http" is used as it stands.
		if (!url.startsWith("http")) {
			url = Global.getInstance().getFileDownloadUrl(url);
		}
		AppDownloadItem item = new AppDownloadItem(app, isInstall, isAppUpdate);
		item.setDownloadurl(url);
		// For example, appid "42" and apptype "1" give "42_1.apk" for an Android app and
		// "42_1.zip" otherwise. A later download of the same app reuses the same path.
		String target = Utils.getAppDownLoadFilePath(app.appid_ + "_" + app.apptype
				+ (item.isAndroid() ? ".apk" : ".zip"));
		item.setTargetPath(target);
		// The folder is made so the downloader can write the file. The result of mkdirs is not
		// checked.
		new File(target).getParentFile().mkdirs();
		// The row is keyed on appid and apptype. A retry overwrites the earlier row, and a first
		// download inserts one.
		AppDBUtil.getInstance().getDatabaseInstance().updateValuesByJavaBean("appid_=? and apptype =?",
				new String[] { item.getAppid_(), item.getApptype() }, item);
		manager.updateAppDownLoadInfo(item);
		DownloadFile download = new DownloadFile();
		// The DownloadFile is attached before the transfer starts. A second doDown for the same
		// app then sees a live download at once.
		item.setDownloadFile(download);
		download.startDownloadFileByUrl(url, target, new AppDownloadCallback(item, context, isShowToast, isShowDialog));
		return item;
	}
}

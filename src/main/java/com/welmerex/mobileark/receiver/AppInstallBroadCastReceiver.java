/*
 * Reacts to the system's package added or replaced broadcast by finding the installed-widget entry
 * that was waiting for that package. It clears the entry's wait flag, deletes its leftover
 * application.apk, tells the app and download observers, and recomputes the entry's MD5.
 */
package com.welmerex.mobileark.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.manager.AppDownloadManager;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.obj.AppDataInfo;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class AppInstallBroadCastReceiver extends BroadcastReceiver {

	private static final String TAG = AppInstallBroadCastReceiver.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REPLACED)){
			// The data string has the form package:<name>, so removing the prefix and trimming
			// leaves the bare package name that is compared against apppackage below.
			String packageName = intent.getDataString().replace("package:", "").trim();
			List<AppDataInfo> mInstalledList = AppManager.getInstance().getInstalledWidgets();
			Iterator<AppDataInfo> iter = mInstalledList.iterator();
			while (iter.hasNext()) {
				AppDataInfo app = iter.next();
				// Only entries still flagged waitInstall can match, and the break stops at the
				// first one, so a second entry for the same package stays flagged.
				if(app.waitInstall && app.apppackage.equals(packageName)){
					app.waitInstall = false;
					// 删除临时apk文件
					try {
						// The temporary apk path is appAbsolutePath + AppUtils.separator +
						// application.apk. A failure while deleting it is only printed, so the
						// notifications and MD5 step still run.
						File appfile = new File(String.format("%s%s%s", app.appAbsolutePath, AppUtils.separator, "application.apk"));
						if(appfile.exists()){
							appfile.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 通知界面更新
					AppManager.getInstance().notifyObservers();
					AppDownloadManager.getInstance().notifyObservers();
					// 新安装成功的应用：重新计算md5值
					app.CalculateMD5();
					break;
				}
			}
		}
	} 
}

/*
 * Handles the system package-removed broadcast for apps this client tracks under the "2" argument.
 * Nothing happens unless the app's local folder exists and AppUtils reports the package as no
 * longer installed. When both hold, it logs a UAA uninstall event, then removes the app from the
 * downloaded list, disk, sort index, both database tables and, last, the in-memory installed list.
 */
package com.welmerex.mobileark.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.pad.fragment.app.AppStoreListPadFragment;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.app.AppStoreActivity;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class AppUninstallBroadCastReceiver extends BroadcastReceiver {
	private static final String TAG = "App UninstallBroadCast";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			// The data string looks like package:<name>. The prefix is stripped, and the trim on
			// the next line leaves the bare package name.
			String packageName = intent.getDataString().replace("package:", "");
			packageName = packageName.trim();

			if (StringUtils.isNotEmpty(packageName)) {
				String appDirectory = Utils.getAppDirectory(AppUtils
						.getAppInstalledFolderName(packageName, "2"));
				File appFolderPath = new File(appDirectory);
				// Requiring the folder to exist and the package to be absent means a package with
				// no local folder, or one still installed, leaves every record untouched.
				if (appFolderPath.exists() && !AppUtils.appIsInstalled(packageName, context)) {
					// The event is tagged with the pad fragment's simple name on tablets and the
					// phone activity's simple name otherwise.
					MobileArkUAAAgent.getInstance(Global.getInstance().getContext())
							.onEvent("MP_APP_UNINSTALL", UAANickNames.MP_APP_UNINSTALL,
									ActivityUtil.isPad(Global.getInstance().getContext()) ? AppStoreListPadFragment.class
											.getSimpleName() :  AppStoreActivity.class.getSimpleName());

					AppUtils.updateAppDownloadedList(context, packageName,
							"2");
					// 删除本地应用的文件夹
					Utils.delAppFolder(appFolderPath.getAbsolutePath());
					AppManager.delModuleFolder(packageName, "2");
					// The sort-index key is the decimal text of the folder name's String.hashCode,
					// so a hash of -123 gives the key "-123".
					AppManager.delAppSortIndex(
							context,
							""
									+ AppUtils.getAppInstalledFolderName(
											packageName, "2").hashCode());
					// 从App库表中删除移除的应用记录
					ExmobiDB.getInstance().deleteAppModlueByAppId(packageName,	"2");
					// 从模块库表中删除模块记录
					ExmobiDB.getInstance().deleteModluesByAppId(packageName, "2");

					// 从已安装列表中删除应用
					AppManager.getInstance().removeAppByAppId(packageName, "2");
				}
			}
		}
	}
}

package com.welmerex.push.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

/** What the app does with push messages. */
public class PushBiz {

	/** The broadcast (after the package name) the main screen turns into an app download. */
	public static final String APP_INSTALL_ACTION = ".com.fh.mobileark.appinstall";

	/**
	 * Asks whether to install the pushed app; yes hands it to the main screen (broadcast
	 * APP_INSTALL_ACTION with the extra "data"), which fetches the download address.
	 */
	public static void showDialog(final Activity activity, final PushAppInstall app) {
		if (activity == null || activity.isFinishing() || app == null) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle(app.getTitlehead()).setMessage(app.getTitle())
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent it = new Intent(activity.getPackageName() + APP_INSTALL_ACTION);
						it.setPackage(activity.getPackageName());
						it.putExtra("data", app);
						activity.sendBroadcast(it);
						dialog.dismiss();
					}
				}).setNegativeButton(android.R.string.cancel, null).create().show();
	}
}

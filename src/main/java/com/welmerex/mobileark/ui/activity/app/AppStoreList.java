/*
 * load() registers this object with both managers, rescans the installed apps and requests the
 * server list. Any change either manager reports reaches onChanged, which redraws every row on the
 * UI thread. close() undoes both registrations made by load(). The rows are rebuilt from scratch
 * on every redraw, so no view state carries over between draws.
 */
package com.welmerex.mobileark.ui.activity.app;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.manager.AppDownloadManager;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.app.GetAppListEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.app.GetAppListRsp;
import com.gzgas.mobileark.R;

/**
 * The app store's list, for AppStoreActivity and AppStoreListPadFragment: the server's apps
 * (AppManager's service list), each with its state (not installed, installed, a newer version,
 * downloading) and its action (install, update, uninstall). It follows AppManager and
 * AppDownloadManager, so a finished install or uninstall shows at once.
 */
public class AppStoreList extends DataSetObserver {

	private final Activity activity;
	private final LinearLayout rows;

	public AppStoreList(Activity activity, LinearLayout rows) {
		this.activity = activity;
		this.rows = rows;
	}

	/** Asks the server for its apps and shows them (and the installed apps' state). */
	public void load() {
		AppManager.getInstance().addObserver(this);
		AppDownloadManager.getInstance().addObserver(this);
		AppManager.getInstance().searchInstalledWidget();
		fetchServerApps(activity);
	}

	/** Asks the server for its apps and hands them to AppManager's server list (its reason shown when it refuses). */
	public static void fetchServerApps(final Activity activity) {
		// The client fills this response object, and the callback reads it. The callback's own
		// result flag is ignored, and rsp.isOK() alone decides what happens.
		final GetAppListRsp rsp = new GetAppListRsp();
		new LightHttpClient().sendHttpMsg(new GetAppListEvent(), rsp, new LightHttpClient.HttpClientListener() {
			public void onReceiveRsp(boolean result) {
				// The list update and the toast are both posted to the UI thread, whichever thread
				// the callback runs on.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (rsp.isOK()) {
							AppManager.getInstance().reAddServerList(rsp.getApps());
						} else if (rsp.getResultmessage() != null) {
							Toast.makeText(activity, rsp.getResultmessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	public void close() {
		AppManager.getInstance().removelObserver(this);
		AppDownloadManager.getInstance().removeObserver(this);
	}

	@Override
	public void onChanged() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				show();
			}
		});
	}

	private void show() {
		// Rows are cleared first, so a redraw never duplicates entries.
		rows.removeAllViews();
		for (final AppDataInfo app : AppManager.getInstance().getAllWidgets()) {
			final AppDataInfo installed = AppManager.getInstance().getApp(app.appid_, app.apptype);
			String state;
			// Zero means no button. Only a download in progress leaves a row without an action.
			int action = 0;
			// A running download outranks the other states. After that comes no installed record
			// (install), then a negative compareVersion of the installed version against the
			// server version (update), and otherwise uninstall.
			if (AppDownloadManager.getInstance().find(app.appid_, app.apptype) != null) {
				state = activity.getString(R.string.app_store_downloading);
			} else if (installed == null) {
				state = activity.getString(R.string.app_store_not_installed);
				action = R.string.app_store_install;
			} else if (AppUtils.compareVersion(String.valueOf(installed.version_), String.valueOf(app.serversion_)) < 0) {
				state = activity.getString(R.string.app_store_new_version, app.serversion_);
				action = R.string.app_update2;
			} else {
				state = activity.getString(R.string.app_store_installed);
				action = R.string.app_store_uninstall;
			}
			LinearLayout row = new LinearLayout(activity);
			TextView text = new TextView(activity);
			// The name and server version are separated by two spaces, and the state goes on a
			// second line.
			text.setText(app.name_ + "  " + app.serversion_ + "\n" + state);
			// Width 0 with weight 1 lets the text take whatever space the button leaves.
			row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			if (action != 0) {
				final int act = action;
				Button button = new Button(activity);
				button.setText(action);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Uninstall works on the installed record, a download on the server
						// record. The update flag is true only for the update action.
						if (act == R.string.app_store_uninstall) {
							AppUtils.uninstallApp(activity, installed, null, true);
						} else {
							AppBiz.doDownloadApp(activity, app, true, act == R.string.app_update2, false, true);
						}
						// Redraws at once so the row shows its new state without waiting for a
						// manager notification.
						show();
					}
				});
				row.addView(button);
			}
			rows.addView(row);
		}
	}
}

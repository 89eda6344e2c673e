/*
 * Manages the app's APK update download as an afinal AjaxCallBack. While bytes arrive it shows
 * progress in an optional dialog, a progress bar, a text view and a custom notification, and then
 * it checks and installs the file. For a differential upgrade, the downloaded file is a patch that
 * is merged with the installed package into a new APK. MD5 checks then decide whether that APK is
 * installed. A saved download-state flag is set to true on start and cleared on success or
 * failure. Each failure builds a new callback with the same views and notification and restarts
 * the same download.
 */
package com.welmerex.mobileark.biz.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.Logger.ArkSysLogUtil;
import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.mobileark.biz.DownloadFile;
import com.welmerex.mobileark.model.AppPatchCallback;
import com.welmerex.mobileark.ui.widget.WaitDialog;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.PatchUtils;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;

public class ApkDownloadCallback extends AjaxCallBack<File> {
	private Context context;

	private AlertDialog downloadDialog;
	private ProgressBar mProgress;
	private TextView mtxtprogress;

	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private String updateUrl;
	private String path;
	/**
	 * Counts the attempts. onFailure retries only while this is at most 5, so a chain that starts
	 * at 0 can make up to six retries after the first attempt.
	 */
	private int times = 0;

	private String packageoldmd5; 
	private String packagemd5;
	private boolean isdiffupgrade;
	private String toPath;
	
	private int maxCurrent;
	private Dialog  waitDialog;

	public ApkDownloadCallback(Context context, AlertDialog downloadDialog,
			ProgressBar mProgress, TextView mtxtprogress,
			NotificationManager mNotificationManager,
			Notification mNotification, String updateUrl, String path,
			int times, boolean isdiffupgrade, String packageoldmd5,
			String packagemd5) {
		this.context = context;
		this.downloadDialog = downloadDialog;
		this.mProgress = mProgress;
		this.mtxtprogress = mtxtprogress;
		this.mNotificationManager = mNotificationManager;
		this.mNotification = mNotification;
		this.updateUrl = updateUrl;
		this.path = path;
		this.times = times;
		this.isdiffupgrade = isdiffupgrade;
		this.packageoldmd5 = packageoldmd5;
		this.packagemd5 = packagemd5;
	}

	private static final String TAG = ApkDownloadCallback.class.getSimpleName();

	/**
	 * Updates notification 1001 with the given percentage. A rate of 100 or more cancels the
	 * notification instead. Nothing happens unless both the manager and the notification are set.
	 * The notification's contentView must contain tv_progress and progressbar.
	 */
	private void showNotify(int rate) {
		if (mNotificationManager != null && mNotification != null) {
			if (rate < 100) {
				RemoteViews contentview = mNotification.contentView;
				contentview.setTextViewText(R.id.tv_progress, rate + "%");
				contentview.setProgressBar(R.id.progressbar, 100, rate, false);
				mNotificationManager.notify(1001,
						mNotification);
			} else {
				mNotificationManager.cancel(1001);
			}
		}
	}

	/**
	 * 回调函数开始
	 */
	@Override
	public void onStart() {
		Log.d(TAG, "apk：开始下载");
		if (downloadDialog != null)
			downloadDialog.show();
		// The in-progress flag is saved before any bytes arrive and is cleared again in onSuccess
		// and onFailure.
		ActivityUtil.saveClientApkDownloadState(context, true);
		showNotify(0);
		super.onStart();
	}

	/**
	 * 回调函数正在加载
	 */
	@Override
	public void onLoading(long count, long current) {
		Log.d(TAG, "apk：下载中...,current:" + current);
		if (current >maxCurrent) {
			maxCurrent = (int)current;
		}
		
		// The multiplication by 100 happens in long arithmetic before the division, so the
		// fraction is kept. For example, current 500000 of count 2000000 gives 50. A count of 0
		// would throw ArithmeticException.
		int pc = (int) (((current * 100) / count));
		if (mProgress != null) {
			mProgress.setProgress(pc);
		}
		if (mtxtprogress != null) {
			mtxtprogress.setText(pc + "%");
		}
		showNotify(pc);
		super.onLoading(count, current);
	}

	/**
	 * 下载成功后安装程序包（差量升级时先合并）
	 */
	@Override
	public void onSuccess(final File app, Header[] headers) {
		Log.d(TAG, app.getName() + "：下载完成");
			if (app.exists()) {
				try {
					// In differential mode, the downloaded file is a patch and not an installable
					// APK.
					if (this.isdiffupgrade) {
						ArkSysLogUtil.getInstance()
								.getLogger()
								.d("ApkDownloadCallback",
										"检测到程序差量升级中...");
						// This is the installed package's own APK. It serves as the patch base and
						// as the input for the old-MD5 check.
						String sourceDir = context
								.getApplicationContext()
								.getPackageResourcePath();
						final String newApkPath = Utils
								.getAppDownLoadFilePath(context.getPackageName()
										+ ".apk");
						final File apk = new File(newApkPath);
						final String patchPath = app.getAbsolutePath();
						
						// The target file is emptied and recreated so that a leftover APK from an
						// earlier run cannot be installed. Any errors here are only printed.
						try { 
							if(apk.exists()) {
								apk.delete();
							} 
							apk.createNewFile();
						} catch (Exception e) { 
							e.printStackTrace();
						}

						
						String applicationoldmd5 = PatchUtils
								.getFileMd5(sourceDir);
						// The patch is applied only when the installed APK matches the MD5 the
						// patch was built against. Otherwise the patch file is deleted and an
						// error toast is shown.
						if (applicationoldmd5.equals(packageoldmd5)) {
							
							try  {
								
								// The wait dialog attaches to the current activity. If it cannot
								// be shown, patching still goes ahead.
								waitDialog=WaitDialog.createLoadingDialog(ActivityManager.getScreenManager().currentActivity(),Utils.getString(R.string.patching_lbl));
								waitDialog.setCanceledOnTouchOutside(false);
								waitDialog.show();
							}catch (Exception ex) {
								ex.printStackTrace();
							}
							
							// 合并!!!
							PatchUtils.patch(sourceDir, newApkPath, patchPath,
									new AppPatchCallback() {
										@Override
										public void onFinish(String newApkmd5) {
											try {
												if(waitDialog!=null) {
													waitDialog.dismiss();
												}
												app.delete();
											} catch(Exception ex) {
												ex.printStackTrace();
											}
											if (StringUtils.isNotEmpty(newApkmd5)&&packagemd5
													.equals(newApkmd5)) {
												ArkSysLogUtil
														.getInstance()
														.getLogger()
														.d("ApkDownloadCallback",
																"成功完成程序包合并,正在安装中...");
												Utils.installApk2(context, apk);
											} else { 
												ArkSysLogUtil
														.getInstance()
														.getLogger()
														.d("ApkDownloadCallback",
																"安装包有异常，终止安装...");
												if(StringUtils.isNotEmpty(newApkmd5)) {
													apk.delete();
												}
												Toast.makeText(context, R.string.patching_error, Toast.LENGTH_SHORT).show();
												
											}
										}

									});
						} else {
							ArkSysLogUtil
									.getInstance()
									.getLogger()
									.d("ApkDownloadCallback",
											"安装包有异常，终止安装...after");
							app.delete();
							Toast.makeText(context, R.string.patching_error, Toast.LENGTH_SHORT).show();
						}
					} else {
						// A full package is verified only when packagemd5 is non-empty. With an
						// empty packagemd5, the file is installed unchecked.
						if (StringUtils.isNotEmpty(packagemd5)
								&& !packagemd5.equals(PatchUtils
										.getFileMd5(app.getAbsolutePath()))) {
							ArkSysLogUtil
									.getInstance()
									.getLogger()
									.d("ApkDownloadCallback",
											"安装包有异常，终止安装...");
							app.delete();
							Toast.makeText(context, R.string.patching_error, Toast.LENGTH_SHORT).show();
						} else {
							ArkSysLogUtil
									.getInstance()
									.getLogger()
									.d("ApkDownloadCallback",
											"程序包正常下载，正在安装中...");
							Utils.installApk2(context, app);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		// A rate of 100 cancels the progress notification and does not show a finished bar.
		showNotify(100);
		if (downloadDialog != null)
			downloadDialog.dismiss();

		ActivityUtil.saveClientApkDownloadState(context, false);
	}

	/**
	 * 异常信息
	 */
	@Override
	public void onFailure(Throwable t, String strMsg) {
		t.printStackTrace();
		Log.d(TAG, "apk：下载失败" + strMsg);
		ActivityUtil.saveClientApkDownloadState(context, false);
		// The retry reuses the same URL, path, views and MD5 values, and passes the incremented
		// attempt count.
		if (times <= 5) {
			// 失败后重新下载
			Log.d(Utils.class.getClass().getSimpleName(),
					"apk download failure, do go on download");
			ApkDownloadCallback downCallBack = new ApkDownloadCallback(context,
					downloadDialog, mProgress, mtxtprogress,
					mNotificationManager, mNotification, updateUrl, path,
					++times, isdiffupgrade, packageoldmd5, packagemd5);
			new DownloadFile().startDownloadFileByUrl(updateUrl, path,
					downCallBack);
		}
		// The notification is cancelled on every failure, including when a retry has just been
		// started.
		if (mNotificationManager != null) {
			mNotificationManager.cancel(1001);
		}
		super.onFailure(t, strMsg);
	}

}

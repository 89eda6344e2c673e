/*
 * Reacts to the callbacks of one app package download. Each stage writes the item's download
 * state, timestamp or progress to the AppDBUtil row keyed by appid_ and apptype, and tells
 * AppDownloadManager. On success the row is deleted, the item leaves the manager, and the archive
 * is installed by one of three paths chosen by item kind. Sprite apps are unzipped and get a
 * generated config.xml, and Exmobi apps go to ExmobiUtil setup or update. All others are unzipped,
 * then patched by diff or installed as an APK. Every install path ends by rescanning installed
 * widgets and removing the archive.
 */
package com.welmerex.mobileark.biz.app;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.exmobi.ExmobiListener;
import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.mobileark.manager.AppDownloadManager;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.AppPatchCallback;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.ui.widget.WaitDialog;
import com.welmerex.mos.contact.utils.FileUtil;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.DomElement;
import com.welmerex.util.DomParser;
import com.welmerex.util.FileUtils;
import com.welmerex.util.PatchUtils;
import com.welmerex.util.Utils;
import com.welmerex.util.ZipUtil;
import com.gzgas.mobileark.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDownloadCallback extends AjaxCallBack<File>{
	private static final String TAG = AppDownloadCallback.class.getSimpleName();
	private AppDownloadItem downItem;
	private Context context;
	private AppDBUtil appDb;
	/**
	 * Shared by the Exmobi and APK patch paths: each one creates a new dialog here before its
	 * async work and dismisses it from the listener, so a later install replaces the reference.
	 */
	Dialog waitDialog;  
	/**
	 * Checked only in the Exmobi path; the APK patch dialog is shown whatever this is.
	 */
	boolean isShowDialog=true;
	/**
	 * Checked only inside the Exmobi listeners; the other install and failure toasts always show.
	 */
	boolean isShowToast=true;
	
	public AppDownloadCallback(AppDownloadItem dItem,Context context,boolean isShowToast,boolean isShowDialog){
		this.downItem = dItem;
		this.context = context;
		this.isShowDialog = isShowDialog;
		this.isShowToast = isShowToast;
		appDb = AppDBUtil.getInstance().getDatabaseInstance();
	}

	@Override
	public void onStart() {
		Log.d(TAG, downItem.getName_()+"：开始下载");
		downItem.setDownloadState(7);
		// The uuid is reset to the start time in milliseconds on every start, so a restarted
		// download gets a new value.
		downItem.setUuid(System.currentTimeMillis());
		appDb.updateValuesByJavaBean("appid_=? and apptype =?", 
				new String[] { downItem.getAppid_(),downItem.getApptype() }, this.downItem);
		AppDownloadManager.getInstance().updateAppDownLoadInfo(downItem);
		super.onStart();
	}

	@Override
	public void onLoading(long count, long current) {
		Log.d(TAG, downItem.getName_()+"：下载中...");
		// Multiplying before dividing keeps the integer percentage exact, e.g. current 500000 of
		// count 2000000 gives 50000000 / 2000000 = 25, so "25%"; dividing first would stay 0 until
		// the end.
		int pc = (int) (current * 100 / count);
		downItem.setPercentage(pc + "%");
		downItem.setProgressCount(count);
		downItem.setCurrentProgress(current);
		int appSize_ = downItem.getAppSize_();
		// Size is taken from the transfer length only when the item has none yet (zero or
		// negative), so a size supplied earlier is never overwritten.
		if(appSize_<=0){
			downItem.setAppSize_((int)count);
			downItem.setAppSizeDescription_(Utils.getNetFileSizeDescription(count));
			downItem.setFileSize(downItem.getAppSizeDescription_());
		}
		downItem.setDownloadState(2);
		// The row is rewritten on every progress tick, keeping the stored state and progress
		// current if the process stops mid-download.
		appDb.updateValuesByJavaBean("appid_=? and apptype =?", 
				new String[] { downItem.getAppid_(),downItem.getApptype() }, this.downItem);
		AppDownloadManager.getInstance().updateAppDownLoadProgress(downItem,current,count);
		super.onLoading(count, current);
	}

	@Override
	public void onSuccess(final File zipFile, final Header[] headers) {
		Log.d(TAG, downItem.getName_()+"：下载完成");
		downItem.setDownloadState(6);		
		// On success the row is deleted rather than updated, so the state 6 just set lives only in
		// the in-memory item.
		appDb.deleteItem("appid_=? and apptype =?", 
				new String[] { downItem.getAppid_() ,downItem.getApptype()});	
		AppDownloadManager.getInstance().searchDownloadedApp(context);
		AppDownloadManager.getInstance().remove(downItem);	
		// Bookkeeping above runs before this check, so the download entry is cleared even when no
		// archive file exists.
		if(zipFile.exists()){
			// Used by the sprite and normal paths; the Exmobi path passes only the archive path
			// and lets ExmobiUtil choose where to install.
			String appDirectory = Utils.getAppDirectory(AppUtils.getAppInstalledFolderName(downItem.getAppid_(),downItem.getApptype()));
			if(downItem.isSprite()){
				doSpriteBiz(appDirectory,zipFile);
			}else if(downItem.isExmobi()){
				doExmobiAppBiz(zipFile, headers);
			}else{
				doNormalAppBiz(appDirectory,zipFile);
			}
		}
	}
	
	/**
	 * 处理精灵类型应用更新公共业务
	 * 参数：@param appDirectory
	 * 参数：@param zipFile 返回：void
	 */
	private void doSpriteBiz(String appDirectory, final File zipFile) {
		try {
			// doInstallOperation has already deleted the archive and turns any unzip error into a
			// RuntimeException, so a failure here shows the install-failed toast and skips config
			// generation.
			doInstallOperation(appDirectory, zipFile);
		} catch (RuntimeException e) {
			Toast.makeText(context, Utils.getString(R.string.app_install_fail), Toast.LENGTH_SHORT)
			.show();
			AppManager.getInstance().searchInstalledWidget();
			return;
		}
		// appDirectory must end with a separator, because file names are appended to it directly.
		File appjson = new File(appDirectory.concat("app.json"));		
		if(appjson.exists()){
			JSONObject json;
			try {
				// Missing app.json keys become empty strings and the icon defaults to "res:";
				// apptype, enginetype and filesize come from the download item instead.
				json = new JSONObject(FileUtil.readFile(appjson.getAbsolutePath(), context));
				//获取config内容
				StringBuffer xml  = new StringBuffer();
				xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n")
				.append("<config>\r\n")
				.append("<appid>").append(json.optString("appid","")).append("</appid>\r\n")
				.append("<appname>").append(json.optString("appname","")).append("</appname>\r\n")
				.append("<version>").append(json.optString("appversion","")).append("</version>\r\n")
				.append("<description>").append("").append("</description>\r\n")
				.append("<apptype>").append(downItem.getApptype()).append("</apptype>\r\n")
				.append("<enginetype>").append(downItem.getEnginetype()).append("</enginetype>\r\n")
				.append("<filesize>").append(downItem.getAppSize_()).append("</filesize>\r\n")
				.append("<icon logo=\""+ json.optString("icon", "res:") + "\"/>\r\n")
				.append("</config>");

				FileUtils.writeFile(appDirectory.concat("config.xml"),xml.toString(),context);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Toast.makeText(context, downItem.isAppUpdate()?Utils.getString(R.string.app_update_success):Utils.getString(R.string.app_install_success), Toast.LENGTH_SHORT)
			.show();
		}else{
			Toast.makeText(context, Utils.getString(R.string.app_install_fail), Toast.LENGTH_SHORT)
			.show();
		}
		AppManager.getInstance().searchInstalledWidget();
	}

	/**
	 * 处理EXMOBI类型应用更新公共业务
	 * 参数：@param zipFile 
	 * 参数：@param headers 返回：void
	 */
	private void doExmobiAppBiz(final File zipFile, final Header[] headers) {
			// ExmobiUtil is initialised only on first use; if init throws, the exception is
			// swallowed and no setup runs.
			boolean isInit = ExmobiUtil.isInit();
			if(isInit){
				doExmobiBiz(zipFile);				
			}else{
				try{
					ExmobiUtil.init(context, GlobalSet.BCS_URL,
							GlobalSet.BCSSSL_URL, ActivityUtil.isPad(context));		
					doExmobiBiz(zipFile);
				}catch(Exception e){
				}
			}
	}
	
	/**
	 * exmobi核心业务
	 * 参数：@param zipFile 返回：void
	 */
	private void doExmobiBiz(final File zipFile){
		// New installs go through setupApp and updates through upadateApp, which also takes the
		// item's update state.
		if(!downItem.isAppUpdate()){
			if (isShowDialog) {
				try {
					// The dialog is owned by the current foreground activity; if it cannot be
					// shown, the install still proceeds.
					waitDialog = WaitDialog.createLoadingDialog(
							ActivityManager.getScreenManager().currentActivity(),
							Utils.getString(R.string.app_installing));
					waitDialog.setCanceledOnTouchOutside(false);
					waitDialog.show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			try{
				// The archive is deleted by the listener in both outcomes, since setup may finish
				// after this call returns.
				ExmobiUtil.setupApp(context, downItem.getAppid_(), zipFile.getAbsolutePath(), new ExmobiListener(){
					@Override
					public void onSuccess(int operationType) {
						try{
							if (isShowDialog && waitDialog != null) {
								waitDialog.dismiss();								
							}
						}catch (Exception ex){
							ex.printStackTrace();
						}
						if(isShowToast){
							Toast.makeText(	context,
									Utils.getString(R.string.app_install_success),
									Toast.LENGTH_SHORT).show();
						}
						
						// 保存文件大小
						OaSetInfo settinfo=Global.getInstance().getSettinfo();
						// The size description is stored under the app id and the enterprise id
						// from the global settings; the update branch calls updateFileSize instead
						// of insertFileSize.
						ExmobiDB.getInstance().insertFileSize(downItem.getAppid_(), settinfo.getEcid(), downItem.getAppSizeDescription_());
						
						AppManager.getInstance().searchInstalledWidget();
						zipFile.delete();
					}

					@Override
					public void onError(int operationType, int errorCode) {
						try{
							if (isShowDialog && waitDialog != null) {
								waitDialog.dismiss();								
							}
						}catch (Exception ex){
							ex.printStackTrace();
						}						
						AppManager.getInstance().searchInstalledWidget();
						zipFile.delete();
						if(isShowToast){
							Toast.makeText(context,
									Utils.getString(R.string.app_install_fail)
										+ "openationType:" + operationType
										+ ",errorCode:" + errorCode,
									Toast.LENGTH_SHORT).show();
						}
						

					}
					
				});
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			// Copied into a final local before the async update call that receives it.
			final int update_State =downItem.getUpdate_State();
			try{
				if (isShowDialog) {
					waitDialog = WaitDialog.createLoadingDialog(
							ActivityManager.getScreenManager().currentActivity(),
							Utils.getString(R.string.app_installing));
					waitDialog.setCanceledOnTouchOutside(false);
					waitDialog.show();
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
			try{
				ExmobiUtil.upadateApp(context, downItem.getAppid_(), update_State, zipFile.getAbsolutePath(), new ExmobiListener() { 	
					
					@Override 
					public void onSuccess(int oprationType) { 
						try{
							if (isShowDialog && waitDialog != null) {
								waitDialog.dismiss();								
							}
						}catch (Exception ex){
							ex.printStackTrace();
						}		
						
						if(isShowToast){
							Toast.makeText(context, Utils.getString(R.string.app_update_success), Toast.LENGTH_SHORT).show(); 
						}
						
						
						// 保存文件大小
						OaSetInfo settinfo=Global.getInstance().getSettinfo();
						ExmobiDB.getInstance().updateFileSize(downItem.getAppid_(), settinfo.getEcid(), downItem.getAppSizeDescription_());
						
						AppManager.getInstance().searchInstalledWidget();
						zipFile.delete();
					} 
					
					@Override 
					public void onError(int oprationType, int errorCode) {
						try{
							if (isShowDialog && waitDialog != null) {
								waitDialog.dismiss();								
							}
						}catch (Exception ex){
							ex.printStackTrace();
						}						
						AppManager.getInstance().searchInstalledWidget();
						zipFile.delete();
						if(isShowToast){
							Toast.makeText(context, Utils.getString(R.string.app_install_fail)+ "openationType:"
									+ oprationType + ",errorCode:" + errorCode, Toast.LENGTH_SHORT).show(); 
						}
					} 
				});

			}catch(Exception e){
				e.printStackTrace();
			}	
		}		
	}
	
	/**
	 * 处理普通类型应用更新公共业务
	 * 参数：@param appDirectory
	 * 参数：@param zipFile 返回：void
	 */
	private void doNormalAppBiz(String appDirectory, final File zipFile) {
		try {
			// Stays true unless a non-HTML5 diff update finds that the installed APK's md5 differs
			// from the first '#'-separated part of serverapkmd5; for "aaa#bbb" the installed APK
			// must hash to "aaa".
			boolean isNotChange=true;
			if (downItem.isHtml5()){
				// HTML5 apps install into their existing path when known; otherwise, in route
				// mode, into the package file path, else into the default directory.
				AppDataInfo appDataInfo = AppManager.getInstance().getApp(
						downItem.getAppid_(), downItem.getApptype());	
				if (appDataInfo != null){			
					appDirectory = appDataInfo.appAbsolutePath + AppUtils.separator;
				}else{
					if (AppUtils.APP_ROUTE_MODE) {
						appDirectory = AppUtils.getPackageFilePath(AppUtils.getAppInstalledFolderName(downItem.getAppid_(),
								downItem.getApptype()), null)+ AppUtils.separator;
					}
				}
				if(downItem.isAppUpdate()){
					if(downItem.isDiffUpgrade()){
						// Only HTML5 diff updates apply diff.xml; every other HTML5 case unzips
						// the full archive over the directory.
						doDiffOperation(appDirectory, zipFile);
					}else{
						doInstallOperation(appDirectory, zipFile);
					}
				}else{
					doInstallOperation(appDirectory, zipFile);
				}
			}else{
				if(downItem.isAppUpdate() && downItem.isDiffUpgrade()){
					boolean isinstalled = AppUtils.appIsInstalled(downItem.getAppid_(),context);
					if(isinstalled){
						String	md5= PatchUtils.getFileMd5(AppDataInfo
								.getApkResource(downItem.getAppid_()));
						isNotChange=md5.equals(downItem.getServerapkmd5().split("#")[0]);
					}else{
						isNotChange=false;
					}
				}
				// On a mismatch nothing is unzipped, and isNotChange being false also stops the
				// APK step below.
				if(isNotChange){
					doInstallOperation(appDirectory, zipFile);
				}else{
					Toast.makeText(context, R.string.patching_error,Toast.LENGTH_SHORT).show();
					zipFile.delete();
				}
			}

			if(downItem.isInstall()){
				if(downItem.isAndroid() && isNotChange){
					// The unzipped archive is expected to leave application.apk, or
					// application.patch for a diff update, in appDirectory.
					final String newApkPath = appDirectory + "application.apk";
					String patchPath=appDirectory + "application.patch";
					if(downItem.isAppUpdate() && downItem.isDiffUpgrade()){
						try{
							waitDialog = WaitDialog.createLoadingDialog(ActivityManager.getScreenManager().
									currentActivity(),Utils.getString(R.string.patching_lbl));
							waitDialog.setCanceledOnTouchOutside(false);
							waitDialog.show();
						}catch (Exception ex){
							ex.printStackTrace();
						}
						try{
							String oldApkPath=AppDataInfo.getApkResource(downItem.getAppid_());
							// The patched APK is accepted only if its md5 equals the second
							// '#'-separated part of serverapkmd5, e.g. "bbb" for "aaa#bbb".
							com.welmerex.util.PatchUtils.patch(oldApkPath,newApkPath,patchPath,new AppPatchCallback() {
								@Override
								public void onFinish(String newApkmd5) {
									if (StringUtils.isNotEmpty(newApkmd5) && 
											downItem.getServerapkmd5().split("#")[1].equals(newApkmd5)){
										try{
											if(waitDialog!=null){
												waitDialog.dismiss();												
											}
										}catch (Exception ex){
											ex.printStackTrace();
										}								
										Utils.installAndroidApp(downItem.getAppid_(),downItem.getApptype(), context);
									}else{
										try{
											if(waitDialog!=null){
												waitDialog.dismiss();
											}
										}catch (Exception ex){
											ex.printStackTrace();
										}
										// An empty md5 means no patched file to remove; otherwise
										// the mismatching APK is deleted before the error toast.
										if(StringUtils.isNotEmpty(newApkmd5)){
											new File(newApkPath).delete();
										}
										Toast.makeText(context, R.string.patching_error,Toast.LENGTH_SHORT).show();
									}
								}
							});
						}catch (Exception e) {
							if(waitDialog!=null){
								waitDialog.dismiss();
							}
							e.printStackTrace();
						}				
					}else{
							// For a full APK update, a new APK byte-identical (same md5) to the
							// installed one is deleted and reported as installed without starting
							// the installer.
							if(AppUtils.appIsInstalled(downItem.getAppid_(), context)){
								try {
									String oldApkPath=AppDataInfo.getApkResource(downItem.getAppid_());
									String oldapkmd5=PatchUtils.getFileMd5(oldApkPath);
									String newapkmd5=PatchUtils.getFileMd5(newApkPath);
									if(oldapkmd5.equals(newapkmd5)){
										new File(newApkPath).delete();
										Toast.makeText(context, R.string.app_install_success,Toast.LENGTH_SHORT).show();										
									}else{
										Utils.installAndroidApp(downItem.getAppid_(),downItem.getApptype(), context);
									}
								}catch (Exception e) {
									e.printStackTrace();
								}
						}else{
							Utils.installAndroidApp(downItem.getAppid_(),downItem.getApptype(), context);
						}
					}
				}else if(downItem.isHtml5()){
					Toast.makeText(context, downItem.isAppUpdate()?Utils.getString(R.string.app_update_success):Utils.getString(R.string.app_install_success), Toast.LENGTH_SHORT)
					.show();
				}
			}
			
			AppManager.getInstance().searchInstalledWidget();
		
		} catch (Exception e) {
			// Any failure above, including the RuntimeException from unzip or diff, deletes the
			// archive, removes the item from the manager and shows a failure toast; the widget
			// rescan is skipped.
			extracted(zipFile);
			e.printStackTrace();
		}
	}

	private void extracted(File zipFile) {
		try {
			zipFile.delete();		
			AppDownloadManager.getInstance().remove(downItem);
			Toast.makeText(context, downItem.getName_()+ Utils.getString(R.string.app_download_fail1), Toast.LENGTH_SHORT).show();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onFailure(Throwable t, String strMsg) {
		t.printStackTrace();
		Toast.makeText(context, downItem.getName_()+ Utils.getString(R.string.app_download_fail2), Toast.LENGTH_SHORT).show();
		// The display size is cleared only when no size description was ever known.
		if (TextUtils.isEmpty(downItem.getAppSizeDescription_())) {
			downItem.setFileSize("");
		}
		// State 5 is written to the row, unlike success, which deletes it.
		downItem.setDownloadState(5);
		appDb.updateValuesByJavaBean("appid_=? and apptype =?", 
				new String[] { downItem.getAppid_(),downItem.getApptype() }, this.downItem);
		AppDownloadManager.getInstance().remove(downItem);

		if (downItem != null && downItem.getDownloadFile() != null) {
			downItem.getDownloadFile().stopDownload();
		}
		super.onFailure(t, strMsg);
	}

	/**
	 * 差量操作
	 * 参数：@param zipFile 返回：void
	 */
	private void doDiffOperation(String appDirectory, File zipFile) {
		// The diff archive is unpacked into a temporary folder inside appDirectory, named by the
		// current time in milliseconds.
		String zipDiffPath = appDirectory + System.currentTimeMillis();
		File difffile = new File(zipDiffPath);
		try {
			if (!(difffile.exists())) {
				difffile.mkdir();
			}
			// diff.xml lists "add" and "delete" entries whose text is a path with its first
			// character dropped, e.g. "/www/a.js" becomes "www/a.js".
			ZipUtil.unZip(zipFile.getAbsolutePath(), zipDiffPath + "/");
			String diffFilePath = zipDiffPath + "/diff.xml";
			if (new File(diffFilePath).exists()) {
				DomElement diffDomElement = DomParser.parseXmlFile(diffFilePath, context);
				ArrayList<DomElement> addlist = diffDomElement.selectChildNodes("add");
				ArrayList<DomElement> deletelist = diffDomElement.selectChildNodes("delete");
				// Deletions run before additions, so a path listed in both ends up present.
				for (DomElement file : deletelist) {
					String filetype = file.getAttribute("filetype");
					String filetpath = file.getText().substring(1);
					File oldfile = new File(appDirectory + filetpath);
					// Entries that resolve outside appDirectory are skipped instead of deleted.
					if (!isWithinDirectory(appDirectory, oldfile)) {
						continue;
					}
					FileUtils.deleteFileSafely(oldfile);
				}
				for (DomElement file : addlist) {
					String filetype = file.getAttribute("filetype");
					String filetpath = file.getText().substring(1);
					// An added path must stay inside both the app directory and the temporary
					// folder it is copied from.
					if (!isWithinDirectory(appDirectory, new File(appDirectory + filetpath))
							|| !isWithinDirectory(zipDiffPath, new File(zipDiffPath + "/" + filetpath))) {
						continue;
					}
					// Entries of type "file" replace the old file with a fresh empty one before
					// copying; other types are copied into any existing folder.
					if (filetype.equals("file")) {
						File oldfile = new File(appDirectory + filetpath);
						if (oldfile.exists()) {
							oldfile.delete();
						}
						oldfile.createNewFile();
						FileUtils.copyFolder(new File(zipDiffPath + "/" + filetpath), oldfile);

					} else {
						File oldfile = new File(appDirectory + filetpath);
						FileUtils.copyFolder(new File(zipDiffPath + "/" + filetpath), oldfile);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Wrapped so doNormalAppBiz's catch handles it; the finally still removes the
			// temporary folder and the archive either way.
			throw new RuntimeException(e);
		} finally {
			FileUtils.deleteFolder(difffile);
			zipFile.delete();
		}
	}

	/**
	 * Compares canonical paths, so ".." and links are resolved first; with base "/a/app",
	 * "/a/app/x" passes while "/a/app/../b" (canonical "/a/b") and "/a/apple" fail.
	 */
	private static boolean isWithinDirectory(String baseDir, File file) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
	
	/**
	 * 解压安装包
	 * 参数：@param appDirectory 
	 * 参数：@param zipFile 返回：void
	 */
	private void doInstallOperation(String appDirectory, File zipFile) {
		try {
			// Unzips over the directory, overwriting files; the archive is deleted even on
			// failure, and the error is rethrown as a RuntimeException.
			ZipUtil.unZip(zipFile.getAbsolutePath(), appDirectory);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			zipFile.delete();
		}
	}
}

/*
 * Handles the download of one app module archive, keyed by its URL. Each stage records time or
 * status in DownloadBiz. On success the archive is unzipped into the module directory, and the old
 * module folder is kept aside so it can be restored if unzipping fails. After a good unzip the
 * module is updated or preloaded depending on isUpdate, its md5 is stored for the current account
 * and enterprise id, and a broadcast announces the change.
 */
package com.welmerex.mobileark.biz.app;

import android.content.Context;

import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.mobileark.biz.download.DownloadBiz;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.obj.AppModule;
import com.welmerex.util.FileUtils;
import com.welmerex.util.Utils;
import com.welmerex.util.ZipUtil;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;

public class AppModuleDownloadCallback extends AjaxCallBack<File>{
	private static final String TAG = AppModuleDownloadCallback.class.getSimpleName();
	private Context context;
	private AppModule module;
	private boolean isUpdate;
	private String url;
	
	public AppModuleDownloadCallback(Context context,String url,AppModule module,boolean isUpdate){
		this.context = context;
		this.module = module;
		this.url = url;
		this.isUpdate = isUpdate;
	}

	@Override
	public void onStart() {
		DownloadBiz.getInstance().updateDownloadTime(url,System.currentTimeMillis());
		DownloadBiz.getInstance().updateDownloadStatus(url,7);
		super.onStart();
	}

	@Override
	public void onLoading(long count, long current) {
		Log.d(TAG, module.getApplicationid()+"："+"下载中...");
		DownloadBiz.getInstance().updateDownloadStatus(url,2);
		super.onLoading(count, current);
	}

	@Override
	public void onSuccess(final File zipFile, final Header[] headers) {
		Log.d(TAG, module.getApplicationid()+"："+"下载完成");
		DownloadBiz.getInstance().updateDownloadStatus(url,6);
		DownloadBiz.getInstance().removeDownload(url);
		if(zipFile!=null){
			String appDirectory = Utils.getModuleDirectory(null);
			doNormalAppBiz(appDirectory,zipFile);
		}
	}
	
	/**
	 * 处理普通类型应用更新公共业务
	 * 参数：@param moduleDirectory
	 * 参数：@param zipFile 返回：void
	 */
	private void doNormalAppBiz(final String moduleDirectory, final File zipFile) {
		try {
			String appId = module.getApplicationid();
			String appType = module.getApptype();
			// The existing folder, named appId&&appType, is renamed to a timestamped backup; if no
			// folder exists, the rename simply fails and unzip continues.
			File oriFile = new File(moduleDirectory+appId+"&&"+appType);
			String path = moduleDirectory + System.currentTimeMillis();
			File to = new File(path);
			oriFile.renameTo(to);
			try {
				try {
					ZipUtil.unZip(zipFile.getAbsolutePath(), moduleDirectory);
				} catch (Exception unzipError) {
					FileUtils.deleteFolder(oriFile);
					to.renameTo(oriFile);
					zipFile.delete();
					Log.d(TAG, module.getApplicationid()+"："+"解压失败");
					throw unzipError;
				}
				// The backup is deleted only after a successful unzip.
				FileUtils.deleteFolder(to);
				zipFile.delete();
				if(isUpdate){
					ModuleUtil.updateAppModule(context, appId, appType);
				}else{
					ModuleUtil.preLoadAppModules(context, appId, appType);
				}
				updateMd5();
				AppUtils.sendUpdateModulesBroadcost(context);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		} catch (Exception e) {
			zipFile.delete();
			e.printStackTrace();
		}
	}
	
	private void updateMd5(){
		PersonInfo personInfo = Global.getInstance().getPersonInfo();
		OaSetInfo settinfo=Global.getInstance().getSettinfo();
		ExmobiDB.getInstance().insertOrUpdate(module.getApplicationid(), module.getApptype(), module.getModulemd5(),personInfo.getAccount(),settinfo.getEcid());
	}

	@Override
	public void onFailure(Throwable t, String strMsg) {
		t.printStackTrace();
		// On failure the download for this URL is stopped, and no status is written.
		DownloadBiz.getInstance().stopDownload(url);
		super.onFailure(t, strMsg);
	}

}

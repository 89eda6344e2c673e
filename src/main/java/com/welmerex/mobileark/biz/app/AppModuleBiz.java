/*
 * Handles the module packages of ExMobi apps. The list side reads which modules this account and
 * organisation have from ExmobiDB. The download side resolves the package address and skips it if
 * DownloadBiz already tracks it. It then saves the package as a zip in the module folder and
 * registers the handler under the address.
 */
package com.welmerex.mobileark.biz.app;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.mobileark.biz.download.DownloadBiz;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.AppModule;
import com.welmerex.util.Utils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;

/**
 * The function modules of ExMobi apps: which module packages this user has (the app_module table
 * of ExmobiDB) and their download into the module folder (AppModuleDownloadCallback unpacks it).
 */
public class AppModuleBiz {

	/** Module packages installed for this account at this organisation. */
	public static ArrayList<AppModule> getAppModuleList(String account, String ecid) {
		ArrayList<AppModule> list = new ArrayList<AppModule>();
		// A null account or ecid is queried as "", so the selection arguments never contain null.
		Cursor c = ExmobiDB.getInstance().getReadableDatabase().query("app_module",
				new String[] { "appid", "apptype", "md5" }, "account = ? AND ecid = ?",
				new String[] { account == null ? "" : account, ecid == null ? "" : ecid }, null, null, null);
		try {
			while (c.moveToNext()) {
				// Columns are read by position: appid, apptype and md5. The fourth constructor
				// argument is always null here.
				list.add(new AppModule(c.getString(0), c.getString(1), c.getString(2), null));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Downloads the module package (its address relative to the file server unless it is a full
	 * http(s) address); a package already downloading is left alone.
	 *
	 * @param isUpdate the app had modules before, which the new ones replace
	 */
	public static void downloadModuelZip(AppModule module, Context context, boolean isUpdate) {
		String url = module.getDownloadurl();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (!url.startsWith("http")) {
			url = Global.getInstance().getFileDownloadUrl(url);
		}
		// Downloads are keyed by the full address. A package already tracked at that address is
		// not downloaded twice.
		if (DownloadBiz.getInstance().isDownloading(url)) {
			return;
		}
		// For example, applicationid "42" and apptype "1" give "42&&1.zip" in the module folder.
		File target = new File(Utils.getModuleDirectory(null),
				module.getApplicationid() + "&&" + module.getApptype() + ".zip");
		target.getParentFile().mkdirs();
		HttpHandler<File> handler = new FinalHttp().download(url, target.getAbsolutePath(), false,
				new AppModuleDownloadCallback(context, url, module, isUpdate));
		// The handler is registered only after the transfer has started, so
		// DownloadBiz.stopDownload can reach it.
		DownloadBiz.getInstance().addDownload(url, handler);
	}
}

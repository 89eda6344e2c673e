/*
 * Carries one server-listed module's owning app, package md5 and download address, and checks
 * whether its local folder is present.
 */
package com.welmerex.mobileark.net.obj;

import com.welmerex.util.Utils;

import java.io.File;

/**
 * 应用的功能模块(服务端模块列表)：所属应用、模块包 md5 和下载地址。
 * 本地目录为 模块目录/appid&&apptype。
 */
public class AppModule {

	private String applicationid;
	private String apptype;
	private String modulemd5;
	private String downloadurl;

	public AppModule(String applicationid, String apptype, String modulemd5, String downloadurl) {
		this.applicationid = applicationid;
		this.apptype = apptype;
		this.modulemd5 = modulemd5;
		this.downloadurl = downloadurl;
	}

	public String getApplicationid() {
		return applicationid;
	}

	public String getApptype() {
		return apptype;
	}

	public String getModulemd5() {
		return modulemd5;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public boolean isLocalFolderExist() {
		// Only existence is checked, not the md5; e.g. applicationid "x" with apptype "4" tests
		// the module directory text followed directly by "x&&4".
		return new File(Utils.getModuleDirectory(null) + applicationid + "&&" + apptype).exists();
	}
}

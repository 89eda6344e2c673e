/*
 * An immutable value for one app_module row, as ExmobiDB.queryModules builds it; all fields are
 * final and set only by the constructor.
 */
package com.welmerex.exmobi;

/** One downloaded app module of ExmobiDB: which app it belongs to, its MD5, for whom. */
public class Module {

	public final String appId;
	public final String appType;
	public final String md5;
	public final String account;
	public final String ecid;

	public Module(String appId, String appType, String md5, String account, String ecid) {
		this.appId = appId;
		this.appType = appType;
		this.md5 = md5;
		this.account = account;
		this.ecid = ecid;
	}
}

/*
 * Holds the state of one package download in fields that AppDBUtil maps one-to-one to columns. The
 * constructor copies the app's identity and package data. AppBiz then sets the full address and
 * target path, and the callback updates progress and state. Only the DownloadFile is kept out of
 * the table, so a reloaded item has none.
 */
package com.welmerex.mobileark.biz.app;

import com.welmerex.mobileark.biz.DownloadFile;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.AppKind;

/**
 * One app package download: what is downloaded (from the app's AppDataInfo), why (install or
 * update) and how far it got. Stored as a row of AppDBUtil.APP_TABLE_NAME, one column per field.
 */
public class AppDownloadItem implements AppKind {
	/** download states */
	public static final int STATE_LOADING = 2;
	/**
	 * The values are stored as downloadState. A new item starts at 0, which matches none of these
	 * states.
	 */
	public static final int STATE_FAILED = 5;
	public static final int STATE_DONE = 6;
	public static final int STATE_START = 7;

	/**
	 * appid_ and apptype together identify the app, and every where clause in this code uses both.
	 */
	private String appid_;
	private String apptype;
	private String enginetype;
	private String name_;
	private String icon_;
	private String serversion_;
	/**
	 * Starts as the app's raw address. AppBiz replaces it with the full address actually
	 * downloaded.
	 */
	private String downloadurl;
	private String targetPath;
	private String serverapkmd5;
	private int appSize_;
	private String appSizeDescription_;
	private String fileSize;
	private String percentage;
	private long progressCount;
	private long currentProgress;
	private int downloadState;
	private long uuid;
	/**
	 * Stored as an ordinal and defaults to UPDATE. A NULL column on read leaves this default in
	 * place.
	 */
	private int update_State = AppDataInfo.UPDATE_STATE.UPDATE.ordinal();
	private boolean appUpdate;
	private boolean diffUpgrade;
	private boolean install;
	/**
	 * transient keeps this field out of the table, so items loaded by queryAll always have a null
	 * downloadFile.
	 */
	private transient DownloadFile downloadFile;

	/**
	 * Required by AppDBUtil.queryAll, which builds each row's bean with this constructor.
	 */
	public AppDownloadItem() {
	}

	/**
	 * @param isInstall install the package once downloaded
	 * @param isAppUpdate the app is installed and this is a newer version
	 */
	public AppDownloadItem(AppDataInfo app, boolean isInstall, boolean isAppUpdate) {
		// Progress, size and state fields are not set here and start at null or 0.
		appid_ = app.appid_;
		apptype = app.apptype;
		enginetype = app.enginetype;
		name_ = app.name_;
		icon_ = app.icon_;
		serversion_ = app.serversion_;
		downloadurl = app.downloadurl_;
		serverapkmd5 = app.md5_;
		appSize_ = app.appSize_;
		appSizeDescription_ = app.appSizeDescription_;
		install = isInstall;
		appUpdate = isAppUpdate;
	}

	/** same key as AppDataInfo.getAppkeyHashcode */
	public boolean isSameApp(String appid, String type) {
		// A null appid or type never matches.
		return appid != null && appid.equals(appid_) && type != null && type.equals(apptype);
	}

	public String getAppid_() {
		return appid_;
	}

	public String getApptype() {
		return apptype;
	}

	public String getEnginetype() {
		return enginetype;
	}

	public String getName_() {
		return name_;
	}

	public String getIcon_() {
		return icon_;
	}

	public String getServersion_() {
		return serversion_;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	/** "oldMd5#newMd5" of an Android package patch */
	public String getServerapkmd5() {
		return serverapkmd5;
	}

	public int getAppSize_() {
		return appSize_;
	}

	public void setAppSize_(int appSize_) {
		this.appSize_ = appSize_;
	}

	public String getAppSizeDescription_() {
		return appSizeDescription_;
	}

	public void setAppSizeDescription_(String appSizeDescription_) {
		this.appSizeDescription_ = appSizeDescription_;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public void setProgressCount(long progressCount) {
		this.progressCount = progressCount;
	}

	public void setCurrentProgress(long currentProgress) {
		this.currentProgress = currentProgress;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public void setUuid(long uuid) {
		this.uuid = uuid;
	}

	/** ordinal of AppDataInfo.UPDATE_STATE */
	public int getUpdate_State() {
		return update_State;
	}

	public boolean isAppUpdate() {
		return appUpdate;
	}

	public boolean isDiffUpgrade() {
		return diffUpgrade;
	}

	public boolean isInstall() {
		return install;
	}

	public DownloadFile getDownloadFile() {
		return downloadFile;
	}

	public void setDownloadFile(DownloadFile downloadFile) {
		this.downloadFile = downloadFile;
	}
}

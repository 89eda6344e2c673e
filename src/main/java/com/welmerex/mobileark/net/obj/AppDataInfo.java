/*
 * Holds one app's record, which CheckAppInfoRsp.convert, GetAppDownloadUrlRsp.parseAppDataInfo and
 * GetAppListRsp fill from server replies. Identity is the appid_ and apptype pair, used by both
 * equals and hashCode, while compareTo orders by index alone. Type tests come from AppKind through
 * getApptype and getEnginetype. parseAppSize, $Extends3 and CalculateMD5 each update their own
 * group of fields in place.
 */
package com.welmerex.mobileark.net.obj;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.welmerex.mobileark.model.Global;
import com.welmerex.util.PatchUtils;

import java.io.File;

/**
 * 应用信息(应用的 config.xml 或服务端应用列表)。
 * apptype: "1" ExMobi/sprite 应用(enginetype "2" 为 sprite), "2" 原生应用, "4" HTML5 应用, "22" 客户端自带模块。
 */
public class AppDataInfo implements Comparable<AppDataInfo>, AppKind {

	/** 版本差异：ADD 为差分升级包 */
	public enum UPDATE_STATE {
		/**
		 * The order matters: the ordinals 0, 1 and 2 are what LoginRsp compares with the server's
		 * isdiffupgrade number, so reordering the constants changes what that number means.
		 */
		ADD, UPDATE, NONE
	}

	public String appid_;
	public String apptype;
	public String enginetype;
	public String name_;
	public String icon_;
	/** 本地版本 */
	public String version_;
	/** 服务端版本 */
	public String serversion_;
	public String date_;
	public String description_;
	public String authorText_;
	public String email_;
	public String href_;
	public String homeurl_;
	public String defaultSrc_;
	/** 大小(字节) */
	public int appSize_;
	public String appSizeDescription_;
	/** 原生应用的包名和启动 activity */
	public String apppackage;
	public String appactivity;
	public String iscomponent;
	public boolean openBySafeBrowser;
	public String html5Module;
	public String indexHtml;
	public String defaultHtmlName;
	public String hiddenBackButton;
	public String hiddenCloseButton;
	public String hiddenMenuButton;
	public String hiddenTitleButton;
	/** 安装目录 */
	public String appAbsolutePath;
	/** 已下载安装包，等待系统安装 */
	public boolean waitInstall;
	public boolean isInstalled;
	public boolean hasUpdateVersion;
	/** 下载地址及安装包 md5 */
	public String downloadurl_;
	public String md5_;
	/** 服务端图标地址 */
	public String artworkurl;
	/** 安卓安装包大小(字节数文本) */
	public String filesize;
	/** 排列位置 */
	public int index;

	public AppDataInfo() {
	}

	/**
	 * 客户端自带模块
	 */
	public AppDataInfo(String name, String appid, String apptype, int appSize, String version) {
		this.name_ = name;
		this.appid_ = appid;
		// The id also serves as the package name, and serversion_ is set equal to version_, so
		// both version fields agree from the start.
		this.apppackage = appid;
		this.apptype = apptype;
		this.appSize_ = appSize;
		this.version_ = version;
		this.serversion_ = version;
	}

	public String getAppid() {
		return appid_;
	}

	public String getApptype() {
		return apptype;
	}

	public String getEnginetype() {
		return enginetype;
	}

	public boolean isSelfApp() {
		return "22".equals(apptype);
	}

	public boolean isSelfContactApp() {
		return isSelfApp() && "com.welmerex.mobileark.content_contact".equals(appid_);
	}

	public boolean isSelfCircleApp() {
		return isSelfApp() && "com.welmerex.mobileark.content_quanzi".equals(appid_);
	}

	public boolean isUnInstall() {
		// True only while the app is neither installed nor waiting for the system installer.
		return !isInstalled && !waitInstall;
	}

	/**
	 * 排序等用的键："appid@apptype" 的 hashCode
	 */
	public int getAppkeyHashcode() {
		// A null field is joined as the text null, e.g. appid "a" with apptype null gives
		// "a@null". equals treats nulls the same way, so equal records always share a hash.
		return (appid_ + "@" + apptype).hashCode();
	}

	/**
	 * 解析安卓包大小(字节数文本)，同时生成大小描述
	 */
	public void parseAppSize(String size) {
		filesize = size;
		try {
			// A null size, blank text or a number beyond int range throws here and returns early.
			// appSize_ and appSizeDescription_ then keep their old values, while filesize already
			// holds the new text.
			appSize_ = Integer.parseInt(size.trim());
		} catch (Exception e) {
			return;
		}
		// Example: "2097152" gives 2048 KB, which is at least 1024, so the text is "2.00M";
		// "512000" gives 500 KB and "500.00K".
		float kb = appSize_ / 1024f;
		appSizeDescription_ = kb >= 1024 ? String.format("%.2fM", kb / 1024) : String.format("%.2fK", kb);
	}

	/**
	 * 同一应用同一版本重新扫描时，接管上次扫描得到的状态
	 */
	public void $Extends3(AppDataInfo old) {
		// Only server-derived fields and the position are carried over; local state such as
		// version_, isInstalled and appAbsolutePath stays as scanned.
		serversion_ = old.serversion_;
		hasUpdateVersion = old.hasUpdateVersion;
		downloadurl_ = old.downloadurl_;
		md5_ = old.md5_;
		artworkurl = old.artworkurl;
		index = old.index;
	}

	/** 按排列位置排序 */
	@Override
	public int compareTo(AppDataInfo other) {
		// Ascending by index; two entries with the same index compare as 0, whatever apps they
		// are.
		return index < other.index ? -1 : (index == other.index ? 0 : 1);
	}

	/** appid 和 apptype 相同即同一应用 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AppDataInfo)) {
			return false;
		}
		AppDataInfo other = (AppDataInfo) o;
		return eq(appid_, other.appid_) && eq(apptype, other.apptype);
	}

	@Override
	public int hashCode() {
		return getAppkeyHashcode();
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * 已安装的原生应用的安装包路径，未安装时为空
	 */
	public static String getApkResource(String packageName) {
		try {
			return Global.getInstance().getContext().getPackageManager()
					.getApplicationInfo(packageName, 0).sourceDir;
		} catch (Exception e) {
			// Any failure, including a package that is not installed, yields null.
			return null;
		}
	}

	/**
	 * 计算已安装原生应用安装包的 md5(存入 md5_)
	 */
	public void CalculateMD5() {
		if (apppackage == null) {
			return;
		}
		try {
			Context context = Global.getInstance().getContext();
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(apppackage, 0);
			// md5_ keeps its previous value when the package has no source path or its file is
			// missing; a failed lookup is only printed.
			if (ai.sourceDir == null || !new File(ai.sourceDir).exists()) {
				return;
			}
			md5_ = PatchUtils.getFileMd5(ai.sourceDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

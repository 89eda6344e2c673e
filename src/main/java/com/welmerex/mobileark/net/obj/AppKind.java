/*
 * Derives an app's category from apptype and enginetype text. With apptype "1", any enginetype
 * other than "2", null included, means ExMobi. An apptype such as "22" matches none of the tests.
 */
package com.welmerex.mobileark.net.obj;

/**
 * 应用类别：apptype "1" ExMobi/sprite 应用(enginetype "2" 为 sprite), "2" 原生应用, "4" HTML5 应用。
 * 应用信息(AppDataInfo)与下载项(AppDownloadItem)共用。
 */
public interface AppKind {

	String getApptype();

	String getEnginetype();

	default boolean isExmobi() {
		return "1".equals(getApptype()) && !"2".equals(getEnginetype());
	}

	default boolean isSprite() {
		return "1".equals(getApptype()) && "2".equals(getEnginetype());
	}

	default boolean isAndroid() {
		return "2".equals(getApptype());
	}

	default boolean isHtml5() {
		return "4".equals(getApptype());
	}
}

/*
 * Read-only value built only by parse, which MenuParser calls for each entry of the stored menus
 * array.
 */
package com.welmerex.mobileark.menu;

import org.json.JSONObject;

/**
 * 服务端下发的一个菜单(登录响应 menus 的一项)：
 * {"menuid":"..","headtitle":"标题","headicon":"图片资源名","type":"html5"|..,"param":"html5 地址等"}
 */
public class Menu {

	private String id;
	private String headTitle;
	private String headIcon;
	private String type;
	private String param;

	/**
	 * optString yields an empty string for a missing key, so no field is null, e.g.
	 * {"menuid":"m1"} gives id "m1" and empty title, icon, type and param.
	 */
	static Menu parse(JSONObject json) {
		Menu menu = new Menu();
		menu.id = json.optString("menuid");
		menu.headTitle = json.optString("headtitle");
		menu.headIcon = json.optString("headicon");
		menu.type = json.optString("type");
		menu.param = json.optString("param");
		return menu;
	}

	public String getId() {
		return id;
	}

	public String getHeadTitle() {
		return headTitle;
	}

	/** 标题栏图片的资源名，空时用文字标题 */
	public String getHeadIcon() {
		return headIcon;
	}

	/**
	 * Exact, case-sensitive match; any other type, an empty one included, is not html5.
	 */
	public boolean isHtml5() {
		return "html5".equals(type);
	}

	public String getParam() {
		return param;
	}
}

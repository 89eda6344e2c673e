/*
 * Thin static front over the MenuParser singleton; a call may first load the stored license and
 * menus from preferences.
 */
package com.welmerex.mobileark.menu;

import android.content.Context;

/**
 * 模块和页面的授权检查：只读服务端授权(license)中列出的项，未列出即未授权。
 * 模块/页面名："im", "quanzi", "contact", "worktable", "content", "mrs", "message" 等。
 */
public class MenuUtil {

	/**
	 * True only when module is listed in the license's "modules" array.
	 */
	public static boolean isLicenseModule(Context context, String module) {
		return MenuParser.getInstance().isGranted(context, "modules", module);
	}

	public static boolean isLicensePage(Context context, String page) {
		return MenuParser.getInstance().isGranted(context, "pages", page);
	}

	/** 服务端下发的菜单，没有时为空 */
	public static Menu getMenuById(Context context, String menuId) {
		return MenuParser.getInstance().getMenu(context, menuId);
	}
}

/*
 * Process-wide holder of the last menus array and license object, kept in memory and in the
 * "menuset" preferences. The first getMenu or isGranted call loads the stored copy when nothing is
 * loaded yet; saveMenuList replaces both in memory and on disk. Every entry point is synchronized
 * on the single instance, so a save and a lookup cannot interleave.
 */
package com.welmerex.mobileark.menu;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端下发的菜单和授权(登录响应中的 menus 数组和 license 对象)，保存在本地，下次启动时先读本地的。
 * license: {"modules":["im","contact",...], "pages":["message","worktable",...]}，只有列出的模块/页面才被授权。
 */
public class MenuParser {

	private static final String PREF_NAME = "menuset";
	private static MenuParser instance;

	private JSONArray menus = new JSONArray();
	private JSONObject license = new JSONObject();
	/**
	 * Set once either source has filled menus and license, so later lookups stop rereading
	 * preferences.
	 */
	private boolean loaded;

	private MenuParser() {
	}

	public static synchronized MenuParser getInstance() {
		if (instance == null) {
			instance = new MenuParser();
		}
		return instance;
	}

	/**
	 * 读本地保存的菜单和授权，返回菜单列表
	 */
	public synchronized ArrayList<Menu> getLocalMenuList(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Missing or unreadable stored text falls back to an empty array or object, meaning no
		// menus and no grants.
		menus = parseArray(sp.getString("menus", "[]"));
		license = parseObject(sp.getString("license", "{}"));
		loaded = true;
		return getMenuList();
	}

	/**
	 * Builds fresh Menu objects on every call; entries that are not JSON objects are skipped.
	 */
	private ArrayList<Menu> getMenuList() {
		ArrayList<Menu> list = new ArrayList<Menu>();
		for (int i = 0; i < menus.length(); i++) {
			JSONObject json = menus.optJSONObject(i);
			if (json != null) {
				list.add(Menu.parse(json));
			}
		}
		return list;
	}

	/**
	 * id 为 menuId 的菜单，没有时为空
	 */
	synchronized Menu getMenu(Context context, String menuId) {
		if (!loaded) {
			getLocalMenuList(context);
		}
		for (Menu menu : getMenuList()) {
			// getId is never null because parse reads it with optString, so this cannot throw; a
			// null menuId matches nothing.
			if (menu.getId().equals(menuId)) {
				return menu;
			}
		}
		return null;
	}

	/**
	 * 保存登录响应中的菜单和授权(缺少时保存为空，即无授权)
	 */
	public synchronized void saveMenuList(Context context, JSONArray newMenus, JSONObject newLicense) {
		// A null argument is stored as empty, so a response with no license leaves nothing
		// granted.
		menus = newMenus != null ? newMenus : new JSONArray();
		license = newLicense != null ? newLicense : new JSONObject();
		loaded = true;
		// commit writes synchronously while the lock is held.
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
				.putString("menus", menus.toString()).putString("license", license.toString())
				.commit();
	}

	/**
	 * kind 为 "modules" 或 "pages"，key 在授权列表中时返回 true
	 */
	synchronized boolean isGranted(Context context, String kind, String key) {
		if (!loaded) {
			getLocalMenuList(context);
		}
		JSONArray granted = license.optJSONArray(kind);
		// An absent list or a null key is not granted; matching is exact, e.g. {"modules":["im"]}
		// grants "im" but not "IM".
		if (granted == null || key == null) {
			return false;
		}
		for (int i = 0; i < granted.length(); i++) {
			if (key.equals(granted.optString(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Parse errors never escape; bad text becomes an empty value.
	 */
	private static JSONArray parseArray(String s) {
		try {
			return new JSONArray(s);
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	private static JSONObject parseObject(String s) {
		try {
			return new JSONObject(s);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
}

/*
 * Holds the labels used as analytics event names, plus a singleton map from a screen's simple
 * class name to its display label. The map is built once, on the first getInstance call, and stays
 * fixed after that. A lookup for a screen that has no entry returns null.
 */
package com.welmerex.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计上报用的事件名和界面名(界面类名 -> 显示名)。没有显示名的界面暂停时不上报。
 */
public class UAANickNames {

	public static final String MP_APP_INSTALL = "安装应用";
	public static final String MP_APP_UNINSTALL = "卸载应用";
	public static final String MP_IMAGE_SEND = "发送图片";
	public static final String MP_GROUPIMAGE_SEND = "群聊发送图片";
	public static final String MP_FILE_SEND = "发送文件";
	public static final String MP_GROUPFILE_SEND = "群聊发送文件";
	public static final String MP_CLOUDFILE_SEND = "发送云文件";
	public static final String MP_GROUPCLOUDFILE_SEND = "群聊发送云文件";
	public static final String MP_LOCATION_SEND = "发送位置";
	public static final String MP_GROUPLOCATION_SEND = "群聊发送位置";
	public static final String MP_SHARE_SEND = "发送分享";
	public static final String MP_GROUPSHARE_SEND = "群聊发送分享";
	public static final String MP_VIDEOFILE_SEND = "发送视频文件";
	public static final String MP_GROUPVIDEOFILE_SEND = "群聊发送视频文件";
	public static final String MP_VOICE_SEND = "发送语音";
	public static final String MP_GROUPVOICE_SEND = "群聊发送语音";
	public static final String MP_VOIDE_SEND = "发送小视频";
	public static final String MP_GROUPVOIDE_SEND = "群聊发送小视频";
	public static final String MP_VOICECALL_SEND = "语音通话";
	public static final String MP_COMMENT_CLICK = "评论";
	public static final String MP_FAVOURITE_CLICK = "点赞";

	/**
	 * Created on the first getInstance call; the synchronized method stops two threads from each
	 * building a map.
	 */
	private static UAANickNames instance;
	private final Map<String, String> viewNames = new HashMap<String, String>();

	private UAANickNames() {
		// Keys are simple class names, not package-qualified. The phone and pad main screens share
		// one label, so the two cannot be told apart by name.
		viewNames.put("WelcomeActivity", "欢迎页");
		viewNames.put("GuideActivity", "引导页");
		viewNames.put("LoginActivity", "登录");
		viewNames.put("MainActivity", "主界面");
		viewNames.put("MainPadActivity", "主界面");
		viewNames.put("SettingActivity", "服务器设置");
		viewNames.put("GesturePwdSetActivity", "手势密码设置");
		viewNames.put("FingerprintCheckActivity", "指纹解锁");
		viewNames.put("StartGroupChatActivity", "发起群聊");
		viewNames.put("ImShareActivity", "分享到聊天");
		viewNames.put("AppStoreActivity", "应用商店");
	}

	public static synchronized UAANickNames getInstance() {
		if (instance == null) {
			instance = new UAANickNames();
		}
		return instance;
	}

	/** 界面的显示名，没有时为空 */
	public String getViewName(String className) {
		// Returns null for an unmapped or null className; HashMap allows a lookup with a null key.
		return viewNames.get(className);
	}
}

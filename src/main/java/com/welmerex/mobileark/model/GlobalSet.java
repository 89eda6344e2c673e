/*
 * Process-wide static fields with no locking or checks; any code may read or overwrite them, and
 * the strings start empty rather than null.
 */
package com.welmerex.mobileark.model;

import com.welmerex.mobileark.net.obj.Policy;

/**
 * 登录后服务端下发的会话和全局设置(内存中)。由 Utils.saveUserInfo 从登录响应填入，退出登录时清空。
 */
public class GlobalSet {

	/** 会话 id，空时除免会话请求外不能访问服务端 */
	public static String SESSIONID = "";
	/** 用户显示名 */
	public static String USERNAME = "";
	/** 用户拼音 */
	public static String USER_SPY = "";
	/** 用户头像地址 */
	public static String FACE_IMG_URL = "";
	/** 绑定的手机号 */
	public static String BINDPHONE = "";
	/** "1" 允许修改绑定手机 */
	public static String isAllowModifyBindPhone = "0";
	/** 允许修改密码 */
	public static boolean HAVE_MODIFYPWD_PERMISSION;
	/** 锁屏间隔(秒) */
	public static int INTERVAL_PWD;
	/** 强制使用手势密码 */
	public static boolean ISPWDFORCED;
	/** 是否有自定义群组 */
	public static boolean contactscustomgroup;
	/** 文档加密密钥(数据授权响应) */
	public static String encrykey = "";
	/** 通讯录登录凭证 */
	public static String secrettoken = "";
	/** 加密服务地址 */
	public static String encrypturl = "";

	/**
	 * Service addresses start empty until login fills them; nothing in this class chooses between
	 * them.
	 */
	public static String BCS_URL = "";
	public static String BCSSSL_URL = "";
	public static String PNS_URL = "";
	public static String PNSSSL_URL = "";
	public static String PNS_URL_VPN = "";
	public static String PNSSSL_URL_VPN = "";
	public static String PNSTCP_URL = "";
	public static String MOSSSL_URL = "";
	public static String CHANNEL_URL = "";

	/** 管控策略 */
	public static Policy policy;

	/**
	 * Returns the public field as it is now, so it is empty before login.
	 */
	public static String getSESSIONID() {
		return SESSIONID;
	}
}

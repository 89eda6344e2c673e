/*
 * Decides whether the call screen may show from the helper's login flag, and picks a call nickname
 * by falling back from display name to spelling to account.
 */
package com.welmerex.util;

import android.content.Context;

import com.welmerex.im.yuntx.voip.YuntxVoIPHelper;

/**
 * 语音通话的显示条件和昵称。
 */
public class IMVoIPUtil {

	/**
	 * 通话引擎登录成功后才显示通话界面(本客户端不带通话引擎，见 YuntxVoIPHelper)
	 */
	public static boolean isShowVoipUI(Context context) {
		return YuntxVoIPHelper.isYuntxLogin;
	}

	/** 通话昵称：显示名，没有时用拼音，再没有用帐号 */
	public static String getVoIPNickName(String displayName, String spell, String account) {
		// An empty string counts as missing, so "" falls through to the next choice.
		if (StringUtil.isNotEmpty(displayName)) {
			return displayName;
		}
		if (StringUtil.isNotEmpty(spell)) {
			return spell;
		}
		return account == null ? "" : account;
	}
}

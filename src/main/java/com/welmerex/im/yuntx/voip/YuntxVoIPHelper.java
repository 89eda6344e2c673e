package com.welmerex.im.yuntx.voip;

import android.content.Context;

import com.welmerex.Logger.ImLogUtil;

/**
 * Holds the identity the voice/video call engine is started with. The call engine itself is an
 * outside cloud SDK that this build does not carry, so no call login takes place and
 * isYuntxLogin stays false.
 */
public class YuntxVoIPHelper {

	public static boolean isYuntxLogin = false;

	private static YuntxVoIPHelper instance;

	private Context mContext;
	private String voipAccount;
	private String nickName;
	private String groupName;

	public static synchronized YuntxVoIPHelper getInstance() {
		if (instance == null) {
			instance = new YuntxVoIPHelper();
		}
		return instance;
	}

	public void init(Context context, String account, String nickName, String groupName) {
		this.mContext = context;
		this.voipAccount = account;
		this.nickName = nickName;
		this.groupName = groupName;
		isYuntxLogin = false;
		ImLogUtil.getInstance().getLogger().d("voip init " + account + " " + nickName + " " + groupName
				+ ": no call engine, not logged in");
	}
}

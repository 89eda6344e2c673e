/*
 * Holds the chosen push notification mode for push settings; the field stays null until
 * setPushManner is called.
 */
package com.welmerex.mobileark.model.setting;

/**
 * 
 * 推送设置model
 *
 */
public class PushSetInfo {
	/**推送通知方式*/
	private PushNotiManner pushManner;

	public PushNotiManner getPushManner() {
		return pushManner;
	}

	public void setPushManner(PushNotiManner pushManner) {
		this.pushManner = pushManner;
	}
	
}

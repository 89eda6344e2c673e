/*
 * Callback for key setup. initAgent calls it from its worker thread, and onError carries
 * ERROR_KEY_SERVER.
 */
package com.welmerex.mobileark.encrypt;

/** Result of MobilearkCryptAgent.initAgent. */
public interface AgentCallbackListener {

	void onSuccess();

	void onError(String errCode, String errMsg);
}

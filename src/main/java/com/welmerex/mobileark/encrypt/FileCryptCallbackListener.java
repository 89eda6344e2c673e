/*
 * cryptFile calls onStart only when a key is held, then onFinish or onError. Without a key it
 * calls onError and never onStart.
 */
package com.welmerex.mobileark.encrypt;

/** Progress of a file encryption or decryption from one stream into another. */
public interface FileCryptCallbackListener {

	void onStart();

	void onFinish();

	void onError(String errCode, String errMsg);
}

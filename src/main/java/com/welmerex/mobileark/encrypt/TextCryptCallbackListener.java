/*
 * encryptText and decryptText call this listener on the caller's thread.
 */
package com.welmerex.mobileark.encrypt;

/** Result of a text encryption or decryption: the Base64 cipher text or the plain text. */
public interface TextCryptCallbackListener {

	void onFinish(String result);

	void onError(String errCode, String errMsg);
}

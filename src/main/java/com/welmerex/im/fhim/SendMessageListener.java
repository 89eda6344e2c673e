/*
 * A callback for one send: success carries nothing, failure carries an error text.
 */
package com.welmerex.im.fhim;

/**
 * Result of sending one message.
 */
public interface SendMessageListener {

	void onSuccess();

	void onFailed(String error);
}

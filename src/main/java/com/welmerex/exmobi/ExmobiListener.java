/*
 * Receives the result of ExmobiUtil's install and remove work; done posts exactly one of these
 * calls per operation, and none when the listener is null.
 */
package com.welmerex.exmobi;

/**
 * The end of an ExmobiUtil app operation (setup, update or remove), called on the main thread.
 * operationType is one of ExmobiUtil.OP_*, errorCode one of ExmobiUtil.ERROR_*.
 */
public interface ExmobiListener {

	void onSuccess(int operationType);

	void onError(int operationType, int errorCode);
}

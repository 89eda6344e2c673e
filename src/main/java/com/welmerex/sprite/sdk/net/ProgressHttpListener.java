/*
 * The interface for getting the running count of request-body bytes written, the total length, and
 * whether the write is done.
 */
package com.welmerex.sprite.sdk.net;

/**
 * Told how much of a request body has been written.
 */
public interface ProgressHttpListener {
	void onProgress(long bytesWritten, long contentLength, boolean done);
}

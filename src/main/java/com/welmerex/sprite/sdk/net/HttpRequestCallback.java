/*
 * The interface that Java callers of FHHttpRequest.send implement to get either the HTTP response
 * or the exception that ended the request.
 */
package com.welmerex.sprite.sdk.net;

import okhttp3.Response;

/**
 * Takes a request's answer instead of a script callback (FHHttpRequest.send).
 */
public interface HttpRequestCallback {
	void onResponse(Response response);

	void onFailure(Exception e);
}

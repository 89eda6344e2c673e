// Stand-in for the gaea engine's request cache: it keeps the keys of page requests asked for. The
// engine that answers them (and clears their keys) is not available, so a key stays once asked.
package com.welmerex.gaea.client.html.view.cache;

import android.content.Context;

import com.welmerex.gaea.client.core.event.HttpRequestInfo;
import com.welmerex.gaea.client.html.view.ResponseHandler;

import java.util.HashSet;
import java.util.Set;

public class RequestCache {

	private static final RequestCache INSTANCE = new RequestCache();

	/** handler of the last request sent */
	public ResponseHandler responseHandler;

	private final Set<String> requesting = new HashSet<String>();

	public static RequestCache getInstance() {
		return INSTANCE;
	}

	/** url, page parameter and window of a request. */
	public String buildKey(HttpRequestInfo request) {
		return request.url + "|" + request.pageParam + "|" + request.windowId;
	}

	/** True when a request under key was asked for before; else the key is kept and false returned. */
	public synchronized boolean isRequesting(HttpRequestInfo request, String key, Context context, String tag,
			String extra) {
		return !requesting.add(key);
	}
}

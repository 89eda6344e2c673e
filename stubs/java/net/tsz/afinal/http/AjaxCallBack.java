package net.tsz.afinal.http;

import org.apache.http.Header;

/**
 * Stand-in for the app's modified afinal library (not published): the download callback. Every
 * method is called on the main thread; the defaults do nothing.
 */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	/** count: the whole length (-1 when the server gives none), current: bytes so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t, Header[] headers) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}

package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the app's modified afinal library (not published): only file downloads, each on a
 * thread of a small pool, with a retry count for failed connections.
 */
public class FinalHttp {

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});

	private int retryCount = 5;

	public FinalHttp() {
	}

	public static FinalHttp newInstance() {
		return new FinalHttp();
	}

	/** How many times a failed connection is tried again before onFailure. */
	public void configRequestExecutionRetryCount(int count) {
		retryCount = count;
	}

	/**
	 * Downloads url into the file target; isResume asks the server for the rest when part of the
	 * file is there already.
	 */
	public HttpHandler<File> download(String url, String target, boolean isResume,
			AjaxCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(url, target, isResume, retryCount,
				callBack);
		POOL.execute(handler);
		return handler;
	}
}

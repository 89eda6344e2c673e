package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import com.welmerex.mobileark.net.TrustAllSSLSocketFactory;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Stand-in for the app's modified afinal library (not published): one file download over HTTP(S),
 * run on its own thread, reporting to an AjaxCallBack on the main thread. It accepts the server's
 * certificate through the app's TrustAllSSLSocketFactory, as the app's own HTTP client does.
 */
public class HttpHandler<T> implements Runnable {

	private static final int TIMEOUT = 30 * 1000;
	private static final long LOADING_RATE = 1000;

	private final String url;
	private final File target;
	private final boolean isResume;
	private final int retryCount;
	private final AjaxCallBack<T> callBack;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile boolean stopped;

	public HttpHandler(String url, String target, boolean isResume, int retryCount,
			AjaxCallBack<T> callBack) {
		this.url = url;
		this.target = new File(target);
		this.isResume = isResume;
		this.retryCount = retryCount;
		this.callBack = callBack;
	}

	/** Stops the download; no further callback is made. */
	public void stop() {
		stopped = true;
	}

	@Override
	public void run() {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		IOException last = null;
		for (int attempt = 0; attempt <= retryCount && !stopped; attempt++) {
			try {
				final Header[] headers = download();
				if (!stopped) {
					post(new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							callBack.onSuccess((T) target, headers);
						}
					});
				}
				return;
			} catch (HttpStatusException e) {
				last = e;
				break;
			} catch (IOException e) {
				last = e;
			}
		}
		if (!stopped) {
			final IOException error = last;
			post(new Runnable() {
				@Override
				public void run() {
					callBack.onFailure(error, error == null ? "" : error.getMessage());
				}
			});
		}
	}

	/** Writes the body to the target file (appending when resuming) and gives the reply headers. */
	private Header[] download() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (conn instanceof HttpsURLConnection) {
			TrustAllSSLSocketFactory.trust((HttpsURLConnection) conn);
		}
		long have = isResume && target.exists() ? target.length() : 0;
		if (have > 0) {
			conn.setRequestProperty("RANGE", "bytes=" + have + "-");
		}
		try {
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new HttpStatusException("response status error code:" + code);
			}
			boolean append = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
			if (!append) {
				have = 0;
			}
			long length = conn.getContentLengthLong();
			final long count = length < 0 ? -1 : length + have;
			File dir = target.getAbsoluteFile().getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(target, append);
			try {
				byte[] buf = new byte[8192];
				long current = have;
				long lastReport = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					if (stopped) {
						return new Header[0];
					}
					out.write(buf, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					if (now - lastReport >= LOADING_RATE) {
						lastReport = now;
						loading(count, current);
					}
				}
				loading(count, current);
			} finally {
				out.close();
				in.close();
			}
			return headers(conn);
		} finally {
			conn.disconnect();
		}
	}

	private void loading(final long count, final long current) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private static Header[] headers(HttpURLConnection conn) {
		List<Header> list = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
			if (e.getKey() == null) {
				continue;
			}
			for (String v : e.getValue()) {
				list.add(new BasicHeader(e.getKey(), v));
			}
		}
		return list.toArray(new Header[list.size()]);
	}

	private void post(Runnable r) {
		main.post(r);
	}

	/** An HTTP error status: retrying would get the same answer. */
	private static class HttpStatusException extends IOException {

		private static final long serialVersionUID = 1L;

		HttpStatusException(String message) {
			super(message);
		}
	}
}

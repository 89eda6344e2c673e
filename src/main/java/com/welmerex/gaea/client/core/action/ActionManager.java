package com.welmerex.gaea.client.core.action;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.core.event.HttpRequestInfo;
import com.welmerex.gaea.client.core.view.WebViewManager;
import com.welmerex.gaea.client.html.js.JSWeixinUtil;
import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.FileHelper;
import com.welmerex.gaea.client.util.Logger;
import com.welmerex.mobileark.net.TrustAllSSLSocketFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * The engine's dispatcher: sends requests to the server (BCS) and plain GETs, through the proxy
 * of AppConfig when useProxy is set, trusting the server's key as the app's own client does, and
 * hands out view manager 0.
 */
public class ActionManager {
	private static ActionManager instance;

	private final WebViewManager viewManager = new WebViewManager();

	public static ActionManager getInstance() {
		if (instance == null)
			instance = new ActionManager();
		return instance;
	}

	public Object getManager(int index) {
		return viewManager;
	}

	public Object getViewManager(int index) {
		return viewManager;
	}

	public Object getView(int index) {
		return viewManager;
	}

	/** Shows markup as a view over the page; that needs the engine's renderer, so nothing is shown. */
	public void setView(int index, ViewParams params, Context context) {
	}

	/** Runs a script action; "script:exitapp" closes the app's activity. */
	public void dispatch(int mode, ScriptEvent event, android.app.Activity activity) {
		if (event != null && "script:exitapp".equals(event.action) && activity != null)
			activity.finish();
	}

	/**
	 * Sends a request to the server; on the main thread it runs on a new thread, elsewhere at
	 * once. Returns true when sent in place and answered with HTTP 200.
	 */
	public boolean sendRequest(int mode, final ServerRequest request, Context context) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread(new Runnable() {
				public void run() {
					send(request);
				}
			}).start();
			return false;
		}
		return send(request);
	}

	/**
	 * A page request is answered into an engine window by the engine's renderer (not available):
	 * nothing is sent (false).
	 */
	public boolean sendRequest(int mode, HttpRequestInfo request, Context context) {
		Logger.info("ActionManager", "page request not sent: " + request.url);
		return false;
	}

	/**
	 * GETs msg.url on a new thread, checking its key as the platform does; the body (null on
	 * failure) goes to the handler of the module owning the code, with the code in arg1 (601-604:
	 * JSWeixinUtil).
	 */
	public void execute(int mode, final RequestMessage msg, Context context) {
		new Thread(new Runnable() {
			public void run() {
				String body = null;
				try {
					HttpURLConnection conn = open(msg.url, 30);
					// WeChat's hosts (the one use) have a CA-signed key: the platform's check applies
					if (conn instanceof HttpsURLConnection)
						((HttpsURLConnection) conn).setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
					if (conn.getResponseCode() == 200)
						body = read(conn.getInputStream());
					conn.disconnect();
				} catch (Exception e) {
					Logger.error("ActionManager", "execute " + msg.code, e.getMessage());
				}
				Handler target = msg.code >= 601 && msg.code <= 604 ? JSWeixinUtil.handler : null;
				if (target != null) {
					Message m = target.obtainMessage();
					m.arg1 = msg.code;
					m.obj = body;
					target.sendMessage(m);
				}
			}
		}).start();
	}

	private boolean send(ServerRequest request) {
		try {
			if (request instanceof DownloadRequest)
				return download((DownloadRequest) request);
			if (AppConfig.getSettings() == null)
				AppConfig.getInstance().loadSettings(null);
			String base = AppConfig.getSettings().bcsUrl;
			if (base == null || base.length() == 0)
				return false;
			String url = base + (base.endsWith("/") ? "" : "/") + request.getAction();
			HttpURLConnection conn = open(url, request.timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(request.getBody().getBytes("UTF-8"));
			out.close();
			request.status = conn.getResponseCode();
			request.response = read(request.status < 400 ? conn.getInputStream() : conn.getErrorStream());
			conn.disconnect();
			return request.status == 200;
		} catch (Exception e) {
			Logger.error("ActionManager", "send " + request.type, e.getMessage());
			return false;
		}
	}

	private boolean download(DownloadRequest request) throws Exception {
		String url = request.params.get("url");
		if (url == null)
			return false;
		if (url.startsWith("directurl:"))
			url = url.substring("directurl:".length());
		HttpURLConnection conn = open(url, request.timeout);
		if (request.cookies != null) {
			StringBuilder cookie = new StringBuilder();
			for (String c : request.cookies)
				cookie.append(cookie.length() > 0 ? ";" : "").append(c.trim());
			conn.setRequestProperty("Cookie", cookie.toString());
		}
		request.status = conn.getResponseCode();
		if (request.status != 200) {
			conn.disconnect();
			return false;
		}
		String name = request.fileName != null && request.fileName.length() > 0 ? request.fileName
				: CommonUtils.getFileNameFromUrl(url);
		File file = new File(CommonUtils.getFilePath("download", name));
		file.getParentFile().mkdirs();
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
		out.close();
		in.close();
		conn.disconnect();
		request.savedPath = file.getAbsolutePath();
		return true;
	}

	private static HttpURLConnection open(String url, int timeoutSeconds) throws Exception {
		AppConfig config = AppConfig.getInstance();
		HttpURLConnection conn;
		if (config.useProxy && config.proxyHost != null && config.proxyHost.length() > 0)
			conn = (HttpURLConnection) new URL(url).openConnection(
					new Proxy(Proxy.Type.HTTP, new InetSocketAddress(config.proxyHost, config.proxyPort)));
		else
			conn = (HttpURLConnection) new URL(url).openConnection();
		if (conn instanceof HttpsURLConnection)
			((HttpsURLConnection) conn).setSSLSocketFactory(TrustAllSSLSocketFactory.getSocketFactory());
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(timeoutSeconds * 1000);
		return conn;
	}

	private static String read(InputStream in) throws Exception {
		if (in == null)
			return null;
		return FileHelper.readStream(in);
	}
}

/*
 * Static helpers for the Apache HttpClient layer. createHttpClient builds a thread-safe client
 * with fixed timeouts, with http on port 80 and https on port 443 served by one shared
 * TrustAllSSLSocketFactory. doHttps re-registers https on the port a request needs. getToastMsg
 * maps network error numbers to string resources, and unGzip decodes compressed response bodies.
 */
package com.welmerex.mobileark.net;

import android.content.Context;
import android.text.TextUtils;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.util.ConfigUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpHost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * http 请求的公共方法：建 client、注册 https、错误提示、gzip 解压。
 */
public class HttpUtil {

	/** 连接和读超时(ms) */
	private static final int TIMEOUT = 30 * 1000;

	/**
	 * Created lazily by getTrustAllFactory and shared by every client this class builds.
	 */
	private static TrustAllSSLSocketFactory trustAllFactory;

	/**
	 * 当前 Wi-Fi 设置了代理且配置不允许走代理时返回 true
	 */
	public static boolean isWifiProxy() {
		// Only the system property http.proxyHost is inspected. When the config flag allows
		// proxies, the result is always false.
		if (ConfigUtil.getInstance().ARK_ALLOW_WIFI_PROXY) {
			return false;
		}
		String host = System.getProperty("http.proxyHost");
		return !TextUtils.isEmpty(host);
	}

	/**
	 * Each call returns a new client. The 30 s TIMEOUT is applied both to connecting and to each
	 * socket read.
	 */
	public static DefaultHttpClient createHttpClient(Context context) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", getTrustAllFactory(), 443));
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}

	/**
	 * 为请求的 https 端口注册接受自签名证书的套接字工厂，返回当前接入点
	 */
	public static ApnManager doHttps(Context context, String url, int port,
			DefaultHttpClient client, TrustAllSSLSocketFactory socketFactory,
			HttpHost target, HttpHost proxy, ResponseMsg response) {
		int schemePort = port;
		try {
			int urlPort = URI.create(url).getPort();
			if (urlPort > 0) {
				schemePort = urlPort;
			}
		} catch (Exception e) {
		}
		if (schemePort <= 0) {
			schemePort = 443;
		}
		// SchemeRegistry keys schemes by name, so this replaces the client's existing "https"
		// entry rather than adding a second one.
		client.getConnectionManager().getSchemeRegistry().register(new Scheme("https",
				socketFactory != null ? socketFactory : getTrustAllFactory(), schemePort));
		return new ApnManager(context);
	}

	/**
	 * synchronized so that concurrent first calls create only one factory.
	 */
	private static synchronized TrustAllSSLSocketFactory getTrustAllFactory() {
		if (trustAllFactory == null) {
			trustAllFactory = new TrustAllSSLSocketFactory();
		}
		return trustAllFactory;
	}

	/**
	 * 网络层错误号对应的提示文字资源
	 */
	public static int getToastMsg(int errorNo) {
		// Any number not listed, including other HTTP statuses, falls to the generic server error
		// text.
		switch (errorNo) {
		case 502:
			return R.string.http_error_gateway;
		case 600:
			return R.string.http_error_protocol;
		case 1001:
			return R.string.http_error_connect;
		case 1002:
			return R.string.http_error_timeout;
		case 1005:
			return R.string.http_error_url;
		case 1006:
			return R.string.http_error_no_network;
		case 1007:
			return R.string.http_error_interrupted;
		case 1008:
			return R.string.http_error_forbidden;
		default:
			return R.string.http_error_server;
		}
	}

	/**
	 * Reads the whole decompressed stream into memory and decodes it as UTF-8. Closing the
	 * GZIPInputStream in finally also closes the wrapped stream.
	 */
	public static String unGzip(InputStream in) throws IOException {
		GZIPInputStream gis = new GZIPInputStream(in);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = gis.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			gis.close();
		}
	}
}

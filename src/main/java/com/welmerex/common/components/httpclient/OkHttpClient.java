package com.welmerex.common.components.httpclient;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The shared okhttp3 client of the IM and contact connectors. Like the app's other server
 * connections (TrustAllSSLSocketFactory) it accepts the server's own (self-signed) certificate.
 */
public class OkHttpClient {

	private static okhttp3.OkHttpClient instance;

	public static synchronized okhttp3.OkHttpClient getInstance() {
		if (instance == null) {
			X509TrustManager tm = new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			};
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, new TrustManager[] { tm }, new SecureRandom());
				instance = new okhttp3.OkHttpClient.Builder()
						.sslSocketFactory(context.getSocketFactory(), tm)
						.hostnameVerifier(new HostnameVerifier() {
							public boolean verify(String hostname, SSLSession session) {
								return true;
							}
						}).build();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}
}

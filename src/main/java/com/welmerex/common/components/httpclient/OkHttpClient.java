/*
 * Lazily builds one okhttp3 client and hands the same instance to every caller.
 */
package com.welmerex.common.components.httpclient;

import com.welmerex.mobileark.net.TrustAllSSLSocketFactory;

/**
 * The shared okhttp3 client of the IM and contact connectors. Like the app's other server
 * connections (TrustAllSSLSocketFactory) it accepts the server's own (self-signed) certificate.
 */
public class OkHttpClient {

	private static okhttp3.OkHttpClient instance;

	/**
	 * Synchronized so two threads calling at first use cannot build two clients.
	 */
	public static synchronized okhttp3.OkHttpClient getInstance() {
		if (instance == null) {
			// The socket factory, its trust manager and the hostname verifier all come from
			// TrustAllSSLSocketFactory.
			instance = new okhttp3.OkHttpClient.Builder()
					.sslSocketFactory(TrustAllSSLSocketFactory.getSocketFactory(), TrustAllSSLSocketFactory.TRUST_ALL)
					.hostnameVerifier(TrustAllSSLSocketFactory.ANY_HOST).build();
		}
		return instance;
	}
}

/*
 * Makes TLS sockets both for Apache HttpClient (as a LayeredSocketFactory) and for
 * HttpsURLConnection (through the static helpers). All of them come from one lazily built
 * SSLContext whose only trust manager is TRUST_ALL. TRUST_ALL's checks never throw, so every
 * server certificate chain is accepted, and ANY_HOST returns true for every host name.
 * connectSocket and the layered createSocket both finish the handshake before returning.
 */
package com.welmerex.mobileark.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 接受任何服务端证书的 https 套接字工厂(服务端使用自签名证书)。
 */
public class TrustAllSSLSocketFactory implements LayeredSocketFactory {

	/**
	 * Built once by getSSLContext and shared by all instances and static helpers.
	 */
	private static SSLContext sslContext;

	private final javax.net.ssl.SSLSocketFactory factory;

	public TrustAllSSLSocketFactory() {
		// Each instance wraps a socket factory taken from the shared context.
		factory = getSSLContext().getSocketFactory();
	}

	/** 信任所有证书的套接字工厂(HttpsURLConnection 用) */
	public static javax.net.ssl.SSLSocketFactory getSocketFactory() {
		return getSSLContext().getSocketFactory();
	}

	/** 接受任何证书的信任管理器(okhttp 客户端也用它) */
	public static final X509TrustManager TRUST_ALL = new X509TrustManager() {
		// An empty body means no client chain is ever rejected.
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		// An empty body means no server chain is ever rejected, which is what lets any certificate
		// through.
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		public X509Certificate[] getAcceptedIssuers() {
			// Returns an empty array rather than null.
			return new X509Certificate[0];
		}
	};

	/** 不核对主机名 */
	public static final HostnameVerifier ANY_HOST = (hostname, session) -> true;

	/** 让一个 HttpsURLConnection 接受服务端的任何证书和主机名 */
	public static void trust(HttpsURLConnection conn) {
		// Sets both the socket factory and the host check on the given connection only; other
		// connections keep the defaults.
		conn.setSSLSocketFactory(getSocketFactory());
		conn.setHostnameVerifier(ANY_HOST);
	}

	/** 信任所有证书的 TLS 上下文 */
	private static synchronized SSLContext getSSLContext() {
		// If getInstance or init fails, the cause is wrapped in IllegalStateException and
		// sslContext stays null, so the next call tries again.
		if (sslContext == null) {
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, new TrustManager[] { TRUST_ALL }, new SecureRandom());
				sslContext = context;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return sslContext;
	}

	@Override
	public Socket createSocket() throws IOException {
		return factory.createSocket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress,
			int localPort, HttpParams params) throws IOException, UnknownHostException,
			ConnectTimeoutException {
		// Reuses the socket HttpClient passes in, or else creates an unconnected one. It binds
		// only when a local address or port is given, and a negative port becomes 0.
		Socket socket = sock != null ? sock : createSocket();
		if (localAddress != null || localPort > 0) {
			socket.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
		}
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);
		try {
			// A connect timeout is rethrown as ConnectTimeoutException so HttpClient reports it as
			// one; other IOExceptions pass through unchanged.
			socket.connect(new InetSocketAddress(host, port), connTimeout);
		} catch (java.net.SocketTimeoutException e) {
			throw new ConnectTimeoutException("Connect to " + host + ":" + port + " timed out");
		}
		// The read timeout is set only after the connect, since connect uses its own timeout.
		socket.setSoTimeout(soTimeout);
		// Handshaking here makes TLS errors surface during connect rather than on the first read.
		if (socket instanceof SSLSocket) {
			((SSLSocket) socket).startHandshake();
		}
		return socket;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException, UnknownHostException {
		// Layers TLS over an already connected socket, such as a proxy tunnel, and handshakes at
		// once for the same reason as connectSocket.
		SSLSocket ssl = (SSLSocket) factory.createSocket(socket, host, port, autoClose);
		ssl.startHandshake();
		return ssl;
	}

	@Override
	public boolean isSecure(Socket sock) throws IllegalArgumentException {
		return sock instanceof SSLSocket;
	}
}

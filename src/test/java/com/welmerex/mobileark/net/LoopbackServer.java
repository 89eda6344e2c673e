package com.welmerex.mobileark.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Test helper: an HTTPS server on 127.0.0.1 (self-signed key loopback.p12) that records each
 * request to /client and answers it with the reply the test set.
 */
class LoopbackServer {

	static class Request {
		String eventType;
		String sessionId;
		JSONObject body;
	}

	final List<Request> requests = new ArrayList<Request>();
	volatile String reply = "{\"resultcode\":\"0\"}";
	private final HttpsServer server;

	LoopbackServer() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = LoopbackServer.class.getResourceAsStream("loopback.p12");
		ks.load(in, "changeit".toCharArray());
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/client", this::handle);
		server.start();
	}

	int port() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange ex) {
		try {
			Request r = new Request();
			r.eventType = ex.getRequestHeaders().getFirst("eventtype");
			r.sessionId = ex.getRequestHeaders().getFirst("sessionid");
			String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			r.body = new JSONObject(text.isEmpty() ? "{}" : text);
			synchronized (requests) {
				requests.add(r);
			}
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	void stop() {
		server.stop(0);
	}
}

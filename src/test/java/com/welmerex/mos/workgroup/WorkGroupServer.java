package com.welmerex.mos.workgroup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welmerex.mobileark.model.GlobalSet;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: a work-group server on 127.0.0.1 at /mos (GlobalSet.MOSSSL_URL points at it, session
 * "s1"); each posted form is answered by the test's answer.
 */
public class WorkGroupServer {

	/** The reply to one posted form body. */
	public interface Answer {
		JSONObject answer(String body) throws Exception;
	}

	private final HttpServer server;

	public WorkGroupServer(final Answer answer) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mos", ex -> handle(ex, answer));
		server.start();
		GlobalSet.MOSSSL_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/mos";
		GlobalSet.SESSIONID = "s1";
	}

	public void stop() {
		server.stop(0);
		GlobalSet.SESSIONID = "";
	}

	private static void handle(HttpExchange ex, Answer answer) {
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] out = answer.answer(body).toString().getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			ex.close();
		}
	}
}

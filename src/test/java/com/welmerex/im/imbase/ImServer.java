package com.welmerex.im.imbase;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.net.obj.Policy;
import com.welmerex.mos.contact.config.GlobalConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Test helper: an IM server on 127.0.0.1 at /im (GlobalConfig.im_serverurl points at it); each posted
 * JSON body is answered by the test's answer. Also sets ec1 and an empty policy.
 */
public class ImServer {

	/** The reply to one request: its path, its JSON and the body as sent. */
	public interface Answer {
		String answer(String path, JsonObject req, String body);
	}

	private final HttpServer server;

	public ImServer(final Answer answer) throws IOException {
		OaSetInfo set = new OaSetInfo();
		set.setIp("127.0.0.1");
		set.setPort(443);
		set.setEcid("ec1");
		Global.getInstance().saveSettinfo(set);
		GlobalSet.policy = new Policy();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/im", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String body = read(ex.getRequestBody());
				String reply = answer.answer(ex.getRequestURI().getPath(), new JsonParser().parse(body).getAsJsonObject(), body);
				byte[] out = reply.getBytes("UTF-8");
				ex.sendResponseHeaders(200, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
		GlobalConfig.im_serverurl = "http://127.0.0.1:" + server.getAddress().getPort() + "/im";
	}

	public void stop() {
		server.stop(0);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) > 0) {
			body.write(buf, 0, n);
		}
		return body.toString("UTF-8");
	}
}

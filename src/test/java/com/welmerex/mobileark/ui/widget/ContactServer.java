package com.welmerex.mobileark.ui.widget;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mos.contact.MAContactManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: a contact server on 127.0.0.1 at /mos/contact; each posted form is answered by
 * the test's answer. Also points the app's settings at ec1 with a clean contact manager.
 */
public class ContactServer {

	/** The reply of the server to one posted form. */
	public interface Answer {
		JSONObject answer(Map<String, String> form) throws Exception;
	}

	private final HttpServer server;

	public ContactServer(final Answer answer) throws IOException {
		OaSetInfo set = new OaSetInfo();
		set.setIp("127.0.0.1");
		set.setPort(443);
		set.setEcid("ec1");
		Global.getInstance().saveSettinfo(set);
		MAContactManager.cleaninit();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mos/contact", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				byte[] out;
				try {
					out = answer.answer(form(ex.getRequestBody())).toString().getBytes("UTF-8");
				} catch (Exception e) {
					throw new IOException(e);
				}
				ex.sendResponseHeaders(200, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/mos/contact";
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) > 0) {
			body.write(buf, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}

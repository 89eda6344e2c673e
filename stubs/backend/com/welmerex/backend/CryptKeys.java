package com.welmerex.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backend stand-in's IM key server (the login reply's encrypturl, POST /cryptkey): form fields
 * sessionid (a live session), ecid (its user's organisation) and password (its user's IM password) get
 * the organisation's key, {"result":0,"key":"&lt;Base64 of 32 bytes&gt;"}, made on the first request and
 * kept in memory; anything else {"result":n,"message":"..."}.
 */
public class CryptKeys implements HttpHandler {

	private final Backend backend;
	private final Map<String, byte[]> keys = new ConcurrentHashMap<String, byte[]>();
	private final SecureRandom random = new SecureRandom();

	CryptKeys(Backend backend) {
		this.backend = backend;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = ContactService.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		Backend.Session s = form.get("sessionid") == null ? null : backend.sessions().get(form.get("sessionid"));
		JsonObject reply = new JsonObject();
		String ecid = s == null ? "" : Backend.str(s.user, "ecid");
		if (s == null) {
			reply.addProperty("result", 1);
			reply.addProperty("message", "session expired");
		} else if (!ecid.equals(form.get("ecid"))
				|| !Backend.str(backend.im().loginFields(s.account()), "im_password").equals(form.get("password"))) {
			reply.addProperty("result", 2);
			reply.addProperty("message", "wrong organisation or password");
		} else {
			reply.addProperty("result", 0);
			reply.addProperty("key", Base64.getEncoder().encodeToString(keys.computeIfAbsent(ecid, e -> {
				byte[] key = new byte[32];
				random.nextBytes(key);
				return key;
			})));
		}
		Backend.send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}
}

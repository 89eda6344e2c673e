package com.welmerex.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The backend stand-in's crash log service: POST &lt;bcsurl&gt;/apperrorlog with the gaea engine's
 * saved crash record ({"appid", "params": {"apperrorlog": {...}}}); each record is kept in memory.
 */
public class AppErrorLogs implements HttpHandler {

	private final List<JsonObject> records = new CopyOnWriteArrayList<JsonObject>();

	/** The records received, oldest first */
	public List<JsonObject> records() {
		return records;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int status = 200;
		JsonObject reply = Backend.ok();
		try {
			JsonObject body = JsonParser.parseString(
					new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			if (!"POST".equals(ex.getRequestMethod()) || !body.has("params")) {
				status = 400;
				reply = Backend.result("400", "a POST with params is required");
			} else {
				records.add(body);
			}
		} catch (Exception e) {
			status = 400;
			reply = Backend.result("400", String.valueOf(e));
		}
		Backend.send(ex, status, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}
}

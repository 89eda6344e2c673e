package com.welmerex.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Location reports (1050): each reported position ({latitude, longitude, radius, address, time})
 * is kept per account, in the order received.
 */
public class LocationEndpoints {

	public static final int LOCATION_REPORT = 1050;

	private final Backend backend;
	private final Map<String, List<JsonObject>> reports = new ConcurrentHashMap<String, List<JsonObject>>();

	LocationEndpoints(Backend backend) {
		this.backend = backend;
	}

	void install() {
		backend.on(LOCATION_REPORT, true, this::report);
	}

	/** The positions the account reported, oldest first */
	public List<JsonObject> reportsOf(String account) {
		return reports.computeIfAbsent(account, a -> new CopyOnWriteArrayList<JsonObject>());
	}

	private JsonObject report(JsonObject body, Backend.Session s) {
		if (!body.has("locations") || !body.get("locations").isJsonArray()) {
			return Backend.result("1", "no locations");
		}
		for (JsonElement l : body.getAsJsonArray("locations")) {
			reportsOf(s.account()).add(l.getAsJsonObject());
		}
		return Backend.ok();
	}
}

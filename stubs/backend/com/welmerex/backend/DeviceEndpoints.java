package com.welmerex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Device compliance (262176): the device the session logged in from (what its login sent) and the
 * account's rules in server.json's "compliance", each checked against that device: a rule is met
 * when every field of its "device" equals the login's.
 */
public class DeviceEndpoints {

	public static final int DEVICE_INFO = 262176;

	private final Backend backend;

	DeviceEndpoints(Backend backend) {
		this.backend = backend;
	}

	void install() {
		backend.on(DEVICE_INFO, true, this::deviceInfo);
	}

	private JsonObject deviceInfo(JsonObject body, Backend.Session s) {
		JsonObject all = backend.data().getAsJsonObject("compliance");
		JsonArray rules = all == null || !all.has(s.account()) ? new JsonArray() : all.getAsJsonArray(s.account());
		JsonArray infos = new JsonArray();
		boolean allMet = true;
		for (JsonElement e : rules) {
			JsonObject rule = e.getAsJsonObject();
			boolean met = true;
			for (Map.Entry<String, JsonElement> want : rule.getAsJsonObject("device").entrySet()) {
				met &= want.getValue().getAsString().equals(Backend.str(s.device, want.getKey()));
			}
			allMet &= met;
			JsonObject info = new JsonObject();
			info.addProperty("rulename", Backend.str(rule, "rulename"));
			info.addProperty("createtime", Backend.str(rule, "createtime"));
			info.addProperty("describe", Backend.str(rule, "describe") + (met ? " (met)" : " (not met)"));
			infos.add(info);
		}
		JsonObject device = new JsonObject();
		device.addProperty("os_type", Backend.str(s.device, "ostype"));
		device.addProperty("esn_imei", Backend.str(s.device, "esn"));
		// the login tells nothing more of the device, nor of its own state (data protection, root, MDM,
		// screen lock: an MDM agent reports those): "" and "0", none
		for (String key : new String[] { "handset_model", "serialnumber", "udid", "owner", "availablememory",
				"availablecapacity", "availablesd" }) {
			device.addProperty(key, "");
		}
		JsonObject security = new JsonObject();
		security.addProperty("conformrule", allMet ? "1" : "2");
		for (String key : new String[] { "dataprotect", "isroot", "mdm_status", "screenpasswd" }) {
			security.addProperty(key, "0");
		}
		security.add("ruleinfos", infos);
		JsonObject r = Backend.ok();
		r.add("deviceinfo", device);
		r.add("securityinfo", security);
		return r;
	}
}

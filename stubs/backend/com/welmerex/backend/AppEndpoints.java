package com.welmerex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;

/**
 * The work-app catalogue of server.json ("apps": appid, apptype, enginetype, appname, description,
 * apppackage, optional accounts allowed, versions oldest first, each with its package under files/):
 * the app list (1027), the download address of a version (1028), the version and permission check
 * (262162) and the download address of a pushed install (1035). An app that names accounts is
 * only for them.
 */
public class AppEndpoints {

	public static final int APP_LIST = 1027;
	public static final int DOWNLOAD_URL = 1028;
	public static final int PUSH_DOWNLOAD_URL = 1035;
	public static final int CHECK_APP = 262162;

	private final Backend backend;

	AppEndpoints(Backend backend) {
		this.backend = backend;
	}

	void install() {
		backend.on(APP_LIST, true, this::appList);
		backend.on(DOWNLOAD_URL, true, this::downloadUrl);
		backend.on(PUSH_DOWNLOAD_URL, true, this::downloadUrl);
		backend.on(CHECK_APP, true, this::checkApp);
	}

	private JsonObject appList(JsonObject body, Backend.Session s) {
		JsonArray apps = new JsonArray();
		for (JsonElement e : catalogue()) {
			JsonObject app = e.getAsJsonObject();
			if (permitted(app, s)) {
				JsonObject o = describe(app, latest(app));
				o.addProperty("description", Backend.str(app, "description"));
				apps.add(o);
			}
		}
		JsonObject r = Backend.ok();
		r.add("apps", apps);
		return r;
	}

	/** The package of the version asked for (the latest when none is named) */
	private JsonObject downloadUrl(JsonObject body, Backend.Session s) {
		JsonObject app = find(body);
		if (app == null || !permitted(app, s)) {
			return Backend.result("1", "no such app for you: " + Backend.str(body, "appid"));
		}
		String asked = Backend.str(body, "appversion");
		JsonObject version = latest(app);
		for (JsonElement v : app.getAsJsonArray("versions")) {
			if (Backend.str(v.getAsJsonObject(), "version").equals(asked)) {
				version = v.getAsJsonObject();
			}
		}
		JsonObject r = describe(app, version);
		r.addProperty("appversion", Backend.str(version, "version"));
		File pkg = new File(backend.dataDir, Backend.str(version, "package"));
		r.addProperty("md5", pkg.isFile() ? Backend.md5(pkg) : "");
		return r;
	}

	/** resultcode 0: permitted and the app's version is the latest; 1: permitted, a newer one (or none installed) */
	private JsonObject checkApp(JsonObject body, Backend.Session s) {
		JsonObject app = find(body);
		if (app == null || !permitted(app, s)) {
			return Backend.result("5", "you may not use this app");
		}
		JsonObject latest = latest(app);
		JsonObject r = describe(app, latest);
		boolean newer = Backend.compareVersions(Backend.str(body, "appversion"), Backend.str(latest, "version")) < 0;
		r.addProperty("resultcode", newer ? "1" : "0");
		return r;
	}

	/** resultcode 0 and the fields the app's parsers read, for this version of the app */
	private static JsonObject describe(JsonObject app, JsonObject version) {
		JsonObject r = Backend.ok();
		for (String key : new String[] { "appid", "apptype", "enginetype", "appname", "apppackage" }) {
			r.addProperty(key, Backend.str(app, key));
		}
		r.addProperty("serversion", Backend.str(version, "version"));
		r.addProperty("downloadurl", Backend.str(version, "package"));
		r.addProperty("artworkurl", "");
		return r;
	}

	private JsonArray catalogue() {
		return backend.data().getAsJsonArray("apps");
	}

	private JsonObject find(JsonObject body) {
		for (JsonElement e : catalogue()) {
			JsonObject app = e.getAsJsonObject();
			if (Backend.str(app, "appid").equals(Backend.str(body, "appid"))
					&& Backend.str(app, "apptype").equals(Backend.str(body, "apptype"))) {
				return app;
			}
		}
		return null;
	}

	private static JsonObject latest(JsonObject app) {
		JsonArray versions = app.getAsJsonArray("versions");
		return versions.get(versions.size() - 1).getAsJsonObject();
	}

	private static boolean permitted(JsonObject app, Backend.Session s) {
		JsonArray accounts = app.getAsJsonArray("accounts");
		return accounts == null || accounts.contains(s.user.get("account"));
	}
}

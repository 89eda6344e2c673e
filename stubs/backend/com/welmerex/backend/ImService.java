package com.welmerex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The IM server (the app's IMCommService/IMStoreService talk to it) under /im of the stand-in:
 * POST /im/user/*, /im/msg/*, /im/group/* with the app's loose JSON bodies ({userId:..,sec:..,...}),
 * answered {result:200,...} (401 without a live session); POST /im/media/store and GET /im/media/get
 * keep and hand out file slices. The IM accounts are the contact members' (contacts.json: im_account,
 * im_password), which the contact login hands out with this address ({@link #loginFields}). One session
 * per IM account: a new login ends the old one (the old device hears it was logged in elsewhere).
 * Everything is kept in memory.
 */
public class ImService {

	/** A stored message: the wire message, whom it goes to and who has read it */
	private static class Msg {
		JsonObject json;
		final Set<Integer> to = new HashSet<Integer>();
		final Set<Integer> read = new HashSet<Integer>();
	}

	private static class Group {
		long id;
		String type = "1", name = "", notice = "", todo = "";
		int rename = 1, creator, lastupdate;
		final List<Integer> members = new ArrayList<Integer>();
		final Map<Integer, Integer> block = new HashMap<Integer, Integer>();
	}

	private final Backend backend;
	/** app account to its contact member (im_account, im_password) */
	private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	private final Map<Integer, String> sessions = new HashMap<Integer, String>();
	private final List<Msg> msgs = new ArrayList<Msg>();
	private final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
	private final Map<String, byte[]> slices = new HashMap<String, byte[]>();
	private final SecureRandom random = new SecureRandom();
	private long nextGroupId = 1;
	private long lastMsgid;

	ImService(Backend backend) {
		this.backend = backend;
		for (Map.Entry<String, JsonElement> org : backend.contacts.orgs().entrySet()) {
			for (JsonElement m : org.getValue().getAsJsonObject().getAsJsonArray("members")) {
				users.put(Backend.str(m.getAsJsonObject(), "username"), m.getAsJsonObject());
			}
		}
	}

	/** The IM server's address: the app's GlobalConfig.im_serverurl */
	public String url() {
		return backend.baseUrl() + "/im";
	}

	/** What the contact login reply hands out for this app account: im_account, im_password, im_serverurl, im_isusable */
	public JsonObject loginFields(String account) {
		JsonObject u = users.get(account);
		JsonObject r = new JsonObject();
		r.addProperty("im_account", u == null ? "" : Backend.str(u, "im_account"));
		r.addProperty("im_password", u == null ? "" : Backend.str(u, "im_password"));
		r.addProperty("im_serverurl", url());
		r.addProperty("im_isusable", "3");
		return r;
	}

	/** Ends the IM account's session, as a login from elsewhere does */
	public synchronized void endSession(int userId) {
		sessions.remove(userId);
	}

	/** The messages received so far, in order, as stored (with their msgid) */
	public synchronized List<JsonObject> messages() {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (Msg m : msgs) {
			out.add(m.json.deepCopy());
		}
		return out;
	}

	/** A group as GetGroupInfo answers it, or null when there is none */
	public synchronized JsonObject group(long groupId) {
		Group g = groups.get(groupId);
		return g == null ? null : info(g);
	}

	/* ---------------- transport ---------------- */

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/im".length());
		if (path.startsWith("/media/")) {
			media(ex, path);
			return;
		}
		JsonObject reply;
		try {
			String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JsonObject req = JsonParser.parseString(text).getAsJsonObject();
			synchronized (this) {
				reply = api(path, req);
			}
		} catch (Exception e) {
			reply = result(500, String.valueOf(e));
		}
		send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, byte[] out) throws IOException {
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
		ex.close();
	}

	private static JsonObject result(int code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("result", code);
		o.addProperty("msg", msg);
		return o;
	}

	/** Slices: POST /media/store?id=..&user=..&sec=.. keeps the body, GET /media/get?id=.. hands it out */
	private void media(HttpExchange ex, String path) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] out = null;
		int status;
		synchronized (this) {
			boolean live = q.get("sec") != null && q.get("sec").equals(sessions.get(num(q.get("user"))));
			if (!live) {
				status = 401;
			} else if (path.equals("/media/store") && q.get("id") != null) {
				slices.put(q.get("id"), body);
				status = 200;
			} else if (path.equals("/media/get") && slices.containsKey(q.get("id"))) {
				out = slices.get(q.get("id"));
				status = 200;
			} else {
				status = 404;
			}
		}
		send(ex, status, out == null ? new byte[0] : out);
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/* ---------------- API ---------------- */

	private JsonObject api(String path, JsonObject req) {
		int user = req.has("userId") ? req.get("userId").getAsInt() : 0;
		if (path.equals("/user/Login")) {
			return login(user, Backend.str(req, "password"));
		}
		if (!req.has("sec") || !Backend.str(req, "sec").equals(sessions.get(user))) {
			return result(401, "not logged in");
		}
		switch (path) {
		case "/user/Logout":
			sessions.remove(user);
			return result(200, "");
		case "/msg/SendMsg":
			return sendMsg(user, req);
		case "/msg/GetOfflineMsgs":
			return offlineMsgs(user, req.get("max_msgid").getAsLong());
		case "/msg/SetMsgReaded":
			for (JsonElement id : req.getAsJsonArray("msgids")) {
				Msg m = byId(id.getAsLong());
				if (m != null && m.to.contains(user)) {
					m.read.add(user);
				}
			}
			return result(200, "");
		case "/msg/InputStatus":
			return known(req.get("peer").getAsInt()) ? result(200, "") : result(404, "unknown user");
		case "/group/Create":
			return create(user, req);
		case "/group/GetGroups":
			return groupsOf(user);
		default:
			return group(path, user, req);
		}
	}

	private JsonObject login(int user, String password) {
		for (JsonObject u : users.values()) {
			if (num(Backend.str(u, "im_account")) == user && password.equals(Backend.str(u, "im_password"))) {
				String sec = String.valueOf(1 + random.nextInt(Integer.MAX_VALUE - 1));
				sessions.put(user, sec);
				JsonObject r = result(200, "");
				r.addProperty("sec", Long.parseLong(sec));
				return r;
			}
		}
		return result(403, "wrong IM account or password");
	}

	private boolean known(int id) {
		for (JsonObject u : users.values()) {
			if (num(Backend.str(u, "im_account")) == id) {
				return true;
			}
		}
		return false;
	}

	private Msg byId(long msgid) {
		for (Msg m : msgs) {
			if (m.json.get("msgid").getAsLong() == msgid) {
				return m;
			}
		}
		return null;
	}

	/** To a known user, or to the members of a group the sender is in (5007: no such group for him) */
	private JsonObject sendMsg(int user, JsonObject req) {
		Msg m = new Msg();
		m.json = req.deepCopy();
		m.json.remove("userId");
		m.json.remove("sec");
		m.json.addProperty("sender", user);
		long gid = req.has("group") ? req.get("group").getAsLong() : 0;
		if (gid != 0) {
			Group g = groups.get(gid);
			if (g == null || !g.members.contains(user)) {
				return result(5007, "no such group");
			}
			m.to.addAll(g.members);
			m.to.remove(user);
		} else {
			int to = req.has("receiver") ? req.get("receiver").getAsInt() : 0;
			if (!known(to)) {
				return result(404, "unknown receiver");
			}
			m.to.add(to);
		}
		// rising; its first ten digits are the time in seconds (the app reads them so)
		long msgid = Math.max(lastMsgid + 1, System.currentTimeMillis() / 1000 * 100000L);
		lastMsgid = msgid;
		m.json.addProperty("msgid", msgid);
		msgs.add(m);
		JsonObject r = result(200, "");
		r.addProperty("msgid", msgid);
		return r;
	}

	private JsonObject offlineMsgs(int user, long maxMsgid) {
		JsonArray list = new JsonArray();
		JsonArray readed = new JsonArray();
		for (Msg m : msgs) {
			if (m.to.contains(user) && m.json.get("msgid").getAsLong() > maxMsgid) {
				list.add(m.json.deepCopy());
				readed.add(m.read.contains(user) ? 1 : 0);
			}
		}
		JsonObject r = result(200, "");
		r.add("offline_msgs", list);
		r.add("readed", readed);
		return r;
	}

	/* ---------------- groups ---------------- */

	/** The members given, unknown ones refused: null and the reply in bad[0] */
	private List<Integer> members(JsonObject req, JsonObject[] bad) {
		List<Integer> out = new ArrayList<Integer>();
		for (JsonElement e : req.getAsJsonArray("members")) {
			if (!known(e.getAsInt())) {
				bad[0] = result(404, "unknown user " + e.getAsInt());
				return null;
			}
			if (!out.contains(e.getAsInt())) {
				out.add(e.getAsInt());
			}
		}
		return out;
	}

	private JsonObject create(int user, JsonObject req) {
		JsonObject[] bad = new JsonObject[1];
		List<Integer> members = members(req, bad);
		if (members == null) {
			return bad[0];
		}
		Group g = new Group();
		g.id = nextGroupId++;
		g.name = Backend.str(req, "name");
		g.type = req.has("type") ? Backend.str(req, "type") : "1";
		g.notice = Backend.str(req, "notice");
		g.todo = Backend.str(req, "todo");
		g.creator = user;
		g.members.addAll(members);
		if (!g.members.contains(user)) {
			g.members.add(user);
		}
		touch(g);
		groups.put(g.id, g);
		JsonObject r = result(200, "");
		r.addProperty("groupId", g.id);
		return r;
	}

	private JsonObject groupsOf(int user) {
		JsonArray ids = new JsonArray();
		JsonArray updates = new JsonArray();
		for (Group g : groups.values()) {
			if (g.members.contains(user)) {
				ids.add(g.id);
				updates.add(g.lastupdate);
			}
		}
		JsonObject r = result(200, "");
		r.add("groups", ids);
		r.add("lastupdates", updates);
		return r;
	}

	private void touch(Group g) {
		g.lastupdate = Math.max(g.lastupdate + 1, (int) (System.currentTimeMillis() / 1000));
	}

	private JsonObject info(Group g) {
		JsonObject o = new JsonObject();
		o.addProperty("groupId", g.id);
		o.addProperty("type", g.type);
		o.addProperty("name", g.name);
		o.addProperty("notice", g.notice);
		o.addProperty("todo", g.todo);
		o.addProperty("rename", g.rename);
		o.addProperty("creator", g.creator);
		o.addProperty("lastupdate", g.lastupdate);
		JsonArray members = new JsonArray();
		JsonArray block = new JsonArray();
		for (int m : g.members) {
			members.add(m);
			block.add(g.block.containsKey(m) ? g.block.get(m) : 0);
		}
		o.add("members", members);
		o.add("block_status", block);
		return o;
	}

	/** The requests on one group: only its members (5007 for others); the owner's own ones only by him (403) */
	private JsonObject group(String path, int user, JsonObject req) {
		Group g = groups.get(req.has("groupId") ? req.get("groupId").getAsLong() : 0);
		if (g == null || !g.members.contains(user)) {
			return result(5007, "no such group");
		}
		boolean owner = g.creator == user;
		JsonObject[] bad = new JsonObject[1];
		List<Integer> members;
		switch (path) {
		case "/group/GetGroupInfo":
			JsonObject r = result(200, "");
			r.add("group", info(g));
			return r;
		case "/group/Delete":
			if (!owner) {
				return result(403, "only the owner deletes the group");
			}
			groups.remove(g.id);
			return result(200, "");
		case "/group/AddMembers":
			members = members(req, bad);
			if (members == null) {
				return bad[0];
			}
			for (int m : members) {
				if (!g.members.contains(m)) {
					g.members.add(m);
				}
			}
			break;
		case "/group/RemoveMembers":
			members = members(req, bad);
			if (members == null) {
				return bad[0];
			}
			if (!owner && !(members.size() == 1 && members.get(0) == user)) {
				return result(403, "only the owner removes others");
			}
			g.members.removeAll(members);
			if (g.members.isEmpty()) {
				groups.remove(g.id);
			}
			break;
		case "/group/SetProp":
		case "/group/DisToGroup":
			setProp(g, req);
			break;
		case "/group/SetOwner":
			int to = num(Backend.str(req, "owner"));
			if (!owner || !g.members.contains(to)) {
				return result(403, "only the owner hands the group to a member");
			}
			g.creator = to;
			setProp(g, req);
			break;
		case "/group/SetBlockStatus":
			g.block.put(user, req.get("status").getAsInt());
			break;
		default:
			return result(404, "unknown request " + path);
		}
		touch(g);
		return result(200, "");
	}

	/** name and prop ({"notice","type","rename"}) */
	private void setProp(Group g, JsonObject req) {
		g.name = Backend.str(req, "name");
		String text = Backend.str(req, "prop");
		if (text.startsWith("{")) {
			JsonObject prop = JsonParser.parseString(text).getAsJsonObject();
			g.notice = prop.has("notice") ? Backend.str(prop, "notice") : g.notice;
			g.type = prop.has("type") ? Backend.str(prop, "type") : g.type;
			g.rename = prop.has("rename") && !prop.get("rename").isJsonNull() ? prop.get("rename").getAsInt() : g.rename;
		}
	}
}

/*
 * Answers the contact calls of an app over HTTP: handle accepts only POST to "/", decodes the form
 * body and passes it to call, which runs the registered method under the object's lock after a
 * session check. A reply that carries "file" is sent as the PNG file of that name under the data
 * folder; any other reply goes out as JSON, and a thrown exception becomes errcode "500". The
 * organisations are read once from contacts.json, and the friend lists of every organisation are
 * copied into one shared list. Frequent contacts, no-disturb targets, friend groups and custom
 * groups live in memory only, keyed by account@ecid, and new ids come from one counter that starts
 * after 100. A client must call login first, since every other registered method needs the
 * sessionid it returns.
 */
package com.welmerex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the contact (MOS) server the login reply names (mossslurl: the backend's base URL):
 * POST / with form fields, "method" naming the call and "sessionid" the contact session; the reply is a
 * JSON object with errcode ("0" ok) and errmsg, as the app's MAContactManager reads it. Sign-in checks
 * account@ecid and password against users.json (or the token of a live backend session). The
 * organisations (departments, members with their IM accounts, friend groups) are contacts.json beside
 * it, one key per ecid; what the users change (frequent contacts, friends, custom groups, no-disturb)
 * is kept in memory. Each method is registered with {@link #on}.
 */
public class ContactService {

	/** One method: the form and the caller's sign-in (null for session-free methods) to a reply */
	public interface Method {
		JsonObject call(Map<String, String> form, Login login) throws Exception;
	}

	/** A contact session */
	public static class Login {
		public final String id;
		public final String account;
		public final String ecid;
		public final JsonObject org;
		public final JsonObject member;

		Login(String id, String account, String ecid, JsonObject org, JsonObject member) {
			this.id = id;
			this.account = account;
			this.ecid = ecid;
			this.org = org;
			this.member = member;
		}

		public String memberId() {
			return Backend.str(member, "member_id");
		}
	}

	private final Backend backend;
	private final File dataDir;
	private final JsonObject orgs;
	private final Map<String, Method> methods = new HashMap<String, Method>();
	private final Set<String> sessionFree = new LinkedHashSet<String>();
	private final Map<String, Login> sessions = new HashMap<String, Login>();
	/** per ecid/account: frequent contacts (member ids), no-disturb targets, friend groups, custom groups */
	private final Map<String, Set<String>> frequent = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> noDisturb = new HashMap<String, Set<String>>();
	private final Map<String, JsonArray> friendTypes = new HashMap<String, JsonArray>();
	private final Map<String, JsonArray> customGroups = new HashMap<String, JsonArray>();
	/** friend requests and friendships of all users: friendid, reqloginid, accloginid, reqtype, acctype, state */
	private final JsonArray friends = new JsonArray();
	private final AtomicInteger ids = new AtomicInteger(100);

	public ContactService(Backend backend, File dataDir) throws IOException {
		this.backend = backend;
		this.dataDir = dataDir;
		orgs = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "contacts.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> org : orgs.entrySet()) {
			friends.addAll(array(org.getValue().getAsJsonObject(), "friends").deepCopy());
		}
		on("login", false, this::login);
		on("updatecheck", true, this::updateCheck);
		on("getgroups", true, (f, l) -> versioned(f, l, "groups"));
		on("syncmembers", true, (f, l) -> versioned(f, l, "members"));
		on("getmembers", true, (f, l) -> list(membersOf(l, f.get("groupid"))));
		on("getprivilege", true, (f, l) -> ok().put("version", version(l)).add("hidden", new JsonArray()).o);
		on("getnodisturb", true, (f, l) -> list(strings(set(noDisturb, l))));
		on("getfrequent", true, (f, l) -> list(members(l, set(frequent, l))));
		on("addfrequent", true, (f, l) -> changeFrequent(f, l, true));
		on("deletefrequent", true, (f, l) -> changeFrequent(f, l, false));
		on("getfieldattrs", true, (f, l) -> list(array(l.org, "fieldattrs")));
		on("getgroupormember", true, (f, l) -> groupOrMember(l, f.get("groupid")));
		on("getmydepartment", true, (f, l) -> groupOrMember(l, Backend.str(l.member, "group_id")));
		on("getmember", true, this::member);
		on("search", true, this::search);
		on("getonlineimmember", true, this::imMembers);
		on("setnotdisturb", true, this::setNotDisturb);
		on("getphoto", true, (f, l) -> ok().put("photo", Backend.str(l.member, "photo")).o);
		on("getmemberphoto", true, (f, l) -> photo(l, f.get("memberid")));
		on("getfriendtype", true, (f, l) -> list(types(l)));
		on("handlefriendtype", true, this::handleFriendType);
		on("getmyfriends", true, this::myFriends);
		on("addordelfriend", true, this::addOrDelFriend);
		on("accorrejectfriend", true, this::acceptOrReject);
		on("changetypefriend", true, this::changeTypeFriend);
		on("getcustomgroups", true, (f, l) -> list(customGroupList(l)));
		on("getcustomgroupmembers", true, this::customGroupMembers);
		on("addcustomgroup", true, this::addCustomGroup);
		on("modifycustomgroup", true, (f, l) -> {
			customGroup(l, f.get("groupid")).addProperty("name", f.get("name"));
			return ok().o;
		});
		on("deletecustomgroup", true, (f, l) -> {
			customGroups(l).remove(customGroup(l, f.get("groupid")));
			return ok().o;
		});
		on("handlecustomgroupmember", true, this::customGroupMember);
		on("setcustomgroupmembers", true, (f, l) -> {
			JsonObject g = customGroup(l, f.get("groupid"));
			g.add("members", new JsonArray());
			addAll(g.getAsJsonArray("members"), f.get("memberids"));
			return ok().o;
		});
		on("handlecustomgroupoutmember", true, this::customGroupOutMember);
	}

	/** Adds (or replaces) a method */
	public synchronized void on(String method, boolean needsSession, Method m) {
		methods.put(method, m);
		if (needsSession) {
			sessionFree.remove(method);
		} else {
			sessionFree.add(method);
		}
	}

	/** The server's address, as the login reply hands it out (mossslurl) */
	public String url() {
		return backend.baseUrl();
	}

	/** The organisations (contacts.json) by ecid, as kept */
	public JsonObject orgs() {
		return orgs;
	}

	/** The organisation's member with this login name (null when none) */
	JsonObject memberOf(String ecid, String username) {
		JsonObject org = orgs.getAsJsonObject(ecid);
		return org == null ? null : memberBy(org, "username", username);
	}

	/** The name of the department the organisation's member with this login name is in ("" when none) */
	String departmentOf(String ecid, String username) {
		JsonObject m = memberOf(ecid, username);
		return m == null ? "" : Backend.str(groupBy(orgs.getAsJsonObject(ecid), Backend.str(m, "group_id")), "name");
	}

	/** The frequent contacts (member ids) of account@ecid */
	public synchronized Set<String> frequent(String loginid) {
		Set<String> s = frequent.get(loginid);
		return s == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(s);
	}

	/* ---------------- transport ---------------- */

	void handle(HttpExchange ex) throws IOException {
		if (!"/".equals(ex.getRequestURI().getPath()) || !"POST".equals(ex.getRequestMethod())) {
			Backend.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		JsonObject reply;
		try {
			Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			reply = call(form);
			if (reply.has("file")) {
				Backend.send(ex, 200, "image/png", Files.readAllBytes(new File(dataDir, reply.get("file").getAsString()).toPath()));
				return;
			}
		} catch (Exception e) {
			reply = error("500", String.valueOf(e));
		}
		Backend.send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private synchronized JsonObject call(Map<String, String> form) throws Exception {
		String name = form.get("method");
		Method m = methods.get(name);
		if (m == null) {
			return error("404", "unknown method " + name);
		}
		Login login = form.get("sessionid") == null ? null : sessions.get(form.get("sessionid"));
		if (login == null && !sessionFree.contains(name)) {
			return error("session_invalid", "no contact session");
		}
		return m.call(form, login);
	}

	static Map<String, String> form(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	/** A reply being built */
	static class Reply {
		final JsonObject o = new JsonObject();

		Reply put(String key, String value) {
			o.addProperty(key, value);
			return this;
		}

		Reply add(String key, JsonElement value) {
			o.add(key, value);
			return this;
		}
	}

	static Reply ok() {
		return new Reply().put("errcode", "0").put("errmsg", "");
	}

	static JsonObject error(String code, String message) {
		return new Reply().put("errcode", code).put("errmsg", message).o;
	}

	private static JsonObject list(JsonArray list) {
		return ok().add("list", list).o;
	}

	/* ---------------- sign-in and sync ---------------- */

	private JsonObject login(Map<String, String> f, Login none) {
		String loginid = f.containsKey("loginid") ? f.get("loginid") : "";
		int at = loginid.lastIndexOf('@');
		String account = at < 0 ? loginid : loginid.substring(0, at);
		String ecid = at < 0 ? "" : loginid.substring(at + 1);
		JsonObject user = null;
		for (JsonElement u : backend.users) {
			JsonObject o = u.getAsJsonObject();
			if (account.equalsIgnoreCase(Backend.str(o, "account")) && ecid.equals(Backend.str(o, "ecid"))) {
				user = o;
			}
		}
		JsonObject org = orgs.has(ecid) ? orgs.getAsJsonObject(ecid) : null;
		JsonObject member = org == null ? null : memberBy(org, "username", account.toLowerCase());
		if (user == null || member == null) {
			return error("1002", "unknown account " + loginid);
		}
		Backend.Session token = f.get("token") == null ? null : backend.sessions().get(f.get("token"));
		boolean tokenOk = token != null && token.account().equals(Backend.str(user, "account"));
		if (!tokenOk && !Backend.str(user, "password").equals(f.get("password"))) {
			return error("1001", "wrong account or password");
		}
		Login l = new Login(UUID.randomUUID().toString().replace("-", ""), Backend.str(user, "account"), ecid, org, member);
		sessions.put(l.id, l);
		JsonObject group = groupBy(org, Backend.str(member, "group_id"));
		return ok().put("sessionid", l.id).put("im_account", Backend.str(member, "im_account"))
				.put("im_password", Backend.str(member, "im_password")).put("im_isusable", "3")
				.put("im_serverurl", backend.im().url()).put("displayname", Backend.str(member, "displayname"))
				.put("groupname", Backend.str(group, "full_name")).put("orgname", Backend.str(org, "name"))
				.put("contactpolicy", "0").put("datatypeisonline", "0").put("updatainfo", "111").o;
	}

	private static String version(Login l) {
		return Backend.str(l.org, "version");
	}

	/** "1" for each of departments, members, privileges whose stored version is not the server's */
	private JsonObject updateCheck(Map<String, String> f, Login l) {
		StringBuilder info = new StringBuilder();
		for (String key : new String[] { "groupversion", "memberversion", "privilegeversion" }) {
			info.append(version(l).equals(f.get(key)) ? '0' : '1');
		}
		return ok().put("updatainfo", info.toString()).o;
	}

	/** All departments or members when the client's version is not the server's, else none */
	private JsonObject versioned(Map<String, String> f, Login l, String key) {
		JsonArray list = new JsonArray();
		if (!version(l).equals(f.get("version"))) {
			list = "members".equals(key) ? members(l, null) : array(l.org, key).deepCopy();
		}
		return ok().put("version", version(l)).add("list", list).add("deleted", new JsonArray()).o;
	}

	/* ---------------- the organisation ---------------- */

	private static JsonArray array(JsonObject o, String key) {
		return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
	}

	private static JsonObject find(JsonArray list, String key, String value) {
		for (JsonElement e : list) {
			if (Backend.str(e.getAsJsonObject(), key).equalsIgnoreCase(value == null ? "" : value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject memberBy(JsonObject org, String key, String value) {
		return find(array(org, "members"), key, value);
	}

	private static JsonObject groupBy(JsonObject org, String id) {
		return find(array(org, "groups"), "group_id", id);
	}

	/** A member as sent: its data without the IM password, with its department and the department's path */
	private static JsonObject sent(JsonObject org, JsonObject m) {
		JsonObject o = m.deepCopy();
		o.remove("im_password");
		JsonObject g = groupBy(org, Backend.str(m, "group_id"));
		o.addProperty("department", Backend.str(g, "name"));
		o.addProperty("full_name", Backend.str(g, "full_name"));
		return o;
	}

	/** Members with these ids (all with null) */
	private static JsonArray members(Login l, Set<String> memberIds) {
		JsonArray out = new JsonArray();
		for (JsonElement e : array(l.org, "members")) {
			if (memberIds == null || memberIds.contains(Backend.str(e.getAsJsonObject(), "member_id"))) {
				out.add(sent(l.org, e.getAsJsonObject()));
			}
		}
		return out;
	}

	private static JsonArray membersOf(Login l, String groupId) {
		JsonArray out = new JsonArray();
		for (JsonElement e : array(l.org, "members")) {
			if (Backend.str(e.getAsJsonObject(), "group_id").equals(groupId)) {
				out.add(sent(l.org, e.getAsJsonObject()));
			}
		}
		return out;
	}

	/** Members of the department and all below it */
	private static int countAll(JsonObject org, String groupId) {
		int n = 0;
		for (JsonElement e : array(org, "members")) {
			n += Backend.str(e.getAsJsonObject(), "group_id").equals(groupId) ? 1 : 0;
		}
		for (JsonElement e : array(org, "groups")) {
			if (Backend.str(e.getAsJsonObject(), "parent_id").equals(groupId)) {
				n += countAll(org, Backend.str(e.getAsJsonObject(), "group_id"));
			}
		}
		return n;
	}

	/**
	 * The sub-departments (type "1") and members (type "2") of a department (the top level, parent "0",
	 * without one), with the user's own department: groupid, groupfullid (ids of its path) and groupname
	 * (its full name).
	 */
	private JsonObject groupOrMember(Login l, String groupId) {
		String id = groupId == null || groupId.isEmpty() ? "0" : groupId;
		JsonArray list = new JsonArray();
		for (JsonElement e : array(l.org, "groups")) {
			JsonObject g = e.getAsJsonObject();
			if (Backend.str(g, "parent_id").equals(id)) {
				list.add(new Reply().put("type", "1").put("contactid", Backend.str(g, "group_id"))
						.put("displayname", Backend.str(g, "name")).put("jianpin", "").put("photo", "")
						.put("memberCountAll", "" + countAll(l.org, Backend.str(g, "group_id"))).o);
			}
		}
		for (JsonElement e : membersOf(l, id)) {
			JsonObject m = e.getAsJsonObject();
			list.add(new Reply().put("type", "2").put("contactid", Backend.str(m, "member_id"))
					.put("displayname", Backend.str(m, "displayname")).put("jianpin", Backend.str(m, "jianpin"))
					.put("photo", Backend.str(m, "photo")).put("im_account", Backend.str(m, "im_account"))
					.put("username", Backend.str(m, "username")).o);
		}
		String mine = Backend.str(l.member, "group_id");
		StringBuilder path = new StringBuilder();
		for (JsonObject g = groupBy(l.org, mine); g != null; g = groupBy(l.org, Backend.str(g, "parent_id"))) {
			path.insert(0, (path.length() == 0 ? "" : "\\") + Backend.str(g, "group_id"));
		}
		return ok().add("list", list).put("groupid", mine).put("groupfullid", path.toString())
				.put("groupname", Backend.str(groupBy(l.org, mine), "full_name")).o;
	}

	private JsonObject member(Map<String, String> f, Login l) {
		JsonObject m = f.get("memberid") != null ? memberBy(l.org, "member_id", f.get("memberid"))
				: memberBy(l.org, "im_account", f.get("imaccount"));
		return m == null ? error("1108", "no such member") : ok().add("member", sent(l.org, m)).o;
	}

	/** Members whose name, letters or login name contain the condition; "addfriend" leaves out the user and friends */
	private JsonObject search(Map<String, String> f, Login l) {
		String key = f.get("condition") == null ? "" : f.get("condition").toLowerCase();
		int from = num(f.get("from"));
		int limit = num(f.get("limit"));
		JsonArray out = new JsonArray();
		int seen = 0;
		for (JsonElement e : array(l.org, "members")) {
			JsonObject m = e.getAsJsonObject();
			boolean hit = !key.isEmpty() && (Backend.str(m, "displayname").toLowerCase().contains(key)
					|| Backend.str(m, "jianpin").toLowerCase().contains(key) || Backend.str(m, "username").contains(key));
			if (hit && "addfriend".equals(f.get("scope"))) {
				hit = !m.equals(l.member) && friendOf(l, Backend.str(m, "username")) == null;
			}
			if (hit && seen++ >= from && (limit <= 0 || out.size() < limit)) {
				out.add(sent(l.org, m));
			}
		}
		return list(out);
	}

	private JsonObject imMembers(Map<String, String> f, Login l) {
		JsonArray out = new JsonArray();
		for (String account : split(f.get("im_accounts"))) {
			JsonObject m = memberBy(l.org, "im_account", account);
			if (m != null) {
				out.add(sent(l.org, m));
			}
		}
		return list(out);
	}

	/** The member's picture (a file under the data folder); none: an error reply */
	private JsonObject photo(Login l, String memberId) {
		JsonObject m = memberBy(l.org, "member_id", memberId);
		String photo = Backend.str(m, "photo");
		if (photo.isEmpty() || !new File(dataDir, photo).isFile()) {
			return error("1404", "no photo");
		}
		return ok().put("file", photo).o;
	}

	private static int num(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static List<String> split(String ids) {
		List<String> out = new ArrayList<String>();
		for (String s : (ids == null ? "" : ids).split(",")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out;
	}

	private static JsonArray strings(Set<String> set) {
		JsonArray out = new JsonArray();
		for (String s : set) {
			out.add(s);
		}
		return out;
	}

	private static void addAll(JsonArray to, String ids) {
		for (String id : split(ids)) {
			if (!to.contains(new com.google.gson.JsonPrimitive(id))) {
				to.add(id);
			}
		}
	}

	/* ---------------- the user's own data ---------------- */

	private static String key(Login l) {
		return l.account + "@" + l.ecid;
	}

	private static Set<String> set(Map<String, Set<String>> map, Login l) {
		Set<String> s = map.get(key(l));
		if (s == null) {
			s = new LinkedHashSet<String>();
			map.put(key(l), s);
		}
		return s;
	}

	/** Adds or removes frequent contacts: member ids of the organisation only */
	private JsonObject changeFrequent(Map<String, String> f, Login l, boolean add) {
		List<String> list = split(f.get("memberids"));
		if (list.isEmpty()) {
			return error("40", "no members");
		}
		for (String id : list) {
			if (memberBy(l.org, "member_id", id) == null) {
				return error("1108", "no such member " + id);
			}
		}
		if (add) {
			set(frequent, l).addAll(list);
		} else {
			set(frequent, l).removeAll(list);
		}
		return ok().o;
	}

	private JsonObject setNotDisturb(Map<String, String> f, Login l) {
		JsonObject m = memberBy(l.org, "username", f.get("undisturbusername"));
		String target = m != null ? Backend.str(m, "member_id") : f.get("imgroup");
		if (target == null || target.isEmpty()) {
			return error("40", "no member or group");
		}
		if ("1".equals(f.get("status"))) {
			set(noDisturb, l).add(target);
		} else {
			set(noDisturb, l).remove(target);
		}
		return ok().o;
	}

	/* ---------------- friends ---------------- */

	private JsonArray types(Login l) {
		JsonArray t = friendTypes.get(key(l));
		if (t == null) {
			t = array(l.org, "friendtypes").deepCopy();
			friendTypes.put(key(l), t);
		}
		return t;
	}

	/** Adds (flag "1"), renames ("2") or deletes ("3", only a deletable one) a friend group */
	private JsonObject handleFriendType(Map<String, String> f, Login l) {
		JsonArray t = types(l);
		if ("1".equals(f.get("flag"))) {
			JsonObject type = new Reply().put("typeid", "" + ids.incrementAndGet()).put("typename", f.get("typename"))
					.put("deletable", "1").o;
			t.add(type);
			return ok().add("type", type).o;
		}
		JsonObject type = find(t, "typeid", f.get("typeid"));
		if (type == null) {
			return error("1094", "no such friend group");
		}
		if ("2".equals(f.get("flag"))) {
			type.addProperty("typename", f.get("typename"));
		} else if ("0".equals(Backend.str(type, "deletable"))) {
			return error("1094", "this friend group cannot be deleted");
		} else {
			t.remove(type);
		}
		return ok().add("type", type).o;
	}

	private JsonObject friendOf(Login l, String other) {
		for (JsonElement e : friends) {
			JsonObject fr = e.getAsJsonObject();
			String req = Backend.str(fr, "reqloginid");
			String acc = Backend.str(fr, "accloginid");
			if (req.equalsIgnoreCase(l.account) && acc.equalsIgnoreCase(other)
					|| acc.equalsIgnoreCase(l.account) && req.equalsIgnoreCase(other)) {
				return fr;
			}
		}
		return null;
	}

	/** A friendship as the user sees it (typeid: the user's friend group) */
	private static JsonObject seen(JsonObject fr, Login l) {
		boolean asker = Backend.str(fr, "reqloginid").equalsIgnoreCase(l.account);
		return new Reply().put("friendid", Backend.str(fr, "friendid")).put("reqloginid", Backend.str(fr, "reqloginid"))
				.put("accloginid", Backend.str(fr, "accloginid")).put("modifiedtime", Backend.str(fr, "modifiedtime"))
				.put("reqimaccount", Backend.str(fr, "reqimaccount"))
				.put("typeid", Backend.str(fr, asker ? "reqtype" : "acctype")).o;
	}

	/** The user's friends and the requests waiting for the user's answer */
	private JsonObject myFriends(Map<String, String> f, Login l) {
		JsonArray friendsNow = new JsonArray();
		JsonArray waiting = new JsonArray();
		for (JsonElement e : friends) {
			JsonObject fr = e.getAsJsonObject();
			boolean mine = Backend.str(fr, "reqloginid").equalsIgnoreCase(l.account)
					|| Backend.str(fr, "accloginid").equalsIgnoreCase(l.account);
			if (mine && "1".equals(Backend.str(fr, "state"))) {
				friendsNow.add(seen(fr, l));
			} else if (mine && Backend.str(fr, "accloginid").equalsIgnoreCase(l.account)) {
				waiting.add(seen(fr, l));
			}
		}
		return ok().put("timestamp", "" + System.currentTimeMillis()).add("new_list", friendsNow)
				.add("delete_list", new JsonArray()).add("undeallist", waiting).o;
	}

	/** Asks another member of the organisation to be a friend (flag "1") or ends a friendship */
	private JsonObject addOrDelFriend(Map<String, String> f, Login l) {
		String other = f.get("accloginid");
		JsonObject fr = friendOf(l, other);
		if ("1".equals(f.get("flag"))) {
			if (memberBy(l.org, "username", other) == null || other.equalsIgnoreCase(l.account)) {
				return error("1100", "no such member " + other);
			}
			if (fr == null) {
				fr = new Reply().put("friendid", "" + ids.incrementAndGet()).put("reqloginid", l.account)
						.put("accloginid", other).put("reqtype", f.get("typeid"))
						.put("reqimaccount", Backend.str(l.member, "im_account")).put("state", "0").o;
				friends.add(fr);
			}
		} else if (fr != null) {
			friends.remove(fr);
		}
		if (fr == null) {
			return error("1100", "not a friend");
		}
		fr.addProperty("modifiedtime", "" + System.currentTimeMillis());
		return ok().add("friend", seen(fr, l)).o;
	}

	/** Accepts (flag "1", into friend group typeid) or rejects a request made to the user */
	private JsonObject acceptOrReject(Map<String, String> f, Login l) {
		JsonObject fr = find(friends, "friendid", f.get("friendid"));
		if (fr == null || !Backend.str(fr, "accloginid").equalsIgnoreCase(l.account)) {
			return error("1102", "no such friend request");
		}
		if ("1".equals(f.get("flag"))) {
			fr.addProperty("state", "1");
			fr.addProperty("acctype", f.get("typeid"));
		} else {
			friends.remove(fr);
		}
		fr.addProperty("modifiedtime", "" + System.currentTimeMillis());
		return ok().put("modifiedtime", Backend.str(fr, "modifiedtime")).o;
	}

	private JsonObject changeTypeFriend(Map<String, String> f, Login l) {
		JsonObject fr = find(friends, "friendid", f.get("friendid"));
		if (fr == null || find(types(l), "typeid", f.get("typeid")) == null) {
			return error("1104", "no such friend or friend group");
		}
		fr.addProperty(Backend.str(fr, "reqloginid").equalsIgnoreCase(l.account) ? "reqtype" : "acctype", f.get("typeid"));
		return ok().o;
	}

	/* ---------------- custom groups ---------------- */

	private JsonArray customGroups(Login l) {
		JsonArray g = customGroups.get(key(l));
		if (g == null) {
			g = new JsonArray();
			customGroups.put(key(l), g);
		}
		return g;
	}

	private JsonObject customGroup(Login l, String id) throws IOException {
		JsonObject g = find(customGroups(l), "groupid", id);
		if (g == null) {
			throw new IOException("no such custom group " + id);
		}
		return g;
	}

	/** The user's custom groups: groupid, name, flag, count */
	private JsonArray customGroupList(Login l) {
		JsonArray out = new JsonArray();
		for (JsonElement e : customGroups(l)) {
			JsonObject g = e.getAsJsonObject();
			out.add(new Reply().put("groupid", Backend.str(g, "groupid")).put("name", Backend.str(g, "name"))
					.put("flag", Backend.str(g, "flag"))
					.put("count", "" + (g.getAsJsonArray("members").size() + g.getAsJsonArray("outmembers").size())).o);
		}
		return out;
	}

	private JsonObject addCustomGroup(Map<String, String> f, Login l) {
		String name = f.get("name") == null ? "" : f.get("name").trim();
		if (name.isEmpty() || find(customGroups(l), "name", name) != null) {
			return error("1126", name.isEmpty() ? "no name" : "the group exists");
		}
		JsonObject g = new Reply().put("groupid", "" + ids.incrementAndGet()).put("name", name).put("flag", f.get("flag"))
				.add("members", new JsonArray()).add("outmembers", new JsonArray()).o;
		customGroups(l).add(g);
		return ok().put("groupid", Backend.str(g, "groupid")).o;
	}

	/** Members of a custom group: from the organisation ("inside") or from outside it */
	private JsonObject customGroupMembers(Map<String, String> f, Login l) throws IOException {
		JsonObject g = customGroup(l, f.get("groupid"));
		if ("outside".equals(f.get("scope"))) {
			return list(g.getAsJsonArray("outmembers").deepCopy());
		}
		Set<String> idSet = new LinkedHashSet<String>();
		for (JsonElement e : g.getAsJsonArray("members")) {
			idSet.add(e.getAsString());
		}
		return list(members(l, idSet));
	}

	/** Adds (type "1") or removes organisation members of a custom group */
	private JsonObject customGroupMember(Map<String, String> f, Login l) throws IOException {
		JsonArray members = customGroup(l, f.get("groupid")).getAsJsonArray("members");
		if ("1".equals(f.get("type"))) {
			for (String id : split(f.get("memberids"))) {
				if (memberBy(l.org, "member_id", id) == null) {
					return error("1132", "no such member " + id);
				}
			}
			addAll(members, f.get("memberids"));
		} else {
			for (String id : split(f.get("memberids"))) {
				members.remove(new com.google.gson.JsonPrimitive(id));
			}
		}
		return ok().o;
	}

	/** Adds (type "1"), changes ("2") or removes ("3") a member from outside the organisation */
	private JsonObject customGroupOutMember(Map<String, String> f, Login l) throws IOException {
		JsonArray out = customGroup(l, f.get("groupid")).getAsJsonArray("outmembers");
		JsonObject m = find(out, "member_id", f.get("memberid"));
		if ("1".equals(f.get("type"))) {
			m = new JsonObject();
			m.addProperty("member_id", "o" + ids.incrementAndGet());
			out.add(m);
		} else if (m == null) {
			return error("1134", "no such member");
		} else if ("3".equals(f.get("type"))) {
			out.remove(m);
			return ok().o;
		}
		for (String k : new String[] { "displayname", "nickname", "phone", "sphone", "telephone", "stelephone", "mail",
				"smail", "title", "company", "caddress", "haddress" }) {
			m.addProperty(k, f.get(k) == null ? "" : f.get(k));
		}
		return ok().put("memberid", Backend.str(m, "member_id")).o;
	}
}

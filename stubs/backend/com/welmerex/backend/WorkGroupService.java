package com.welmerex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The work-group (work circle) service at the login reply's mossslurl (the server's root path): POST form
 * fields method (mapps.wg.*), mpsession (a backend session id) and the call's parameters; the reply is a
 * JSON object with code ("100000" success) and message, as the app's MAWorkGroupManager reads it. Circles
 * and articles come from workgroup.json in the data folder; what the calls change (follows, posts, replies,
 * likes, the messages they make for the article's author) is kept in memory. mapps.wg.file.upload takes a
 * file as the raw request body (form fields in the query) and serves it at GET /wgfile/&lt;id&gt; (a
 * "_WxH" thumbnail suffix is ignored). People are the backend's users, by account.
 */
public class WorkGroupService {

	public static final String OK = "100000";
	public static final String SESSION_EXPIRED = "100002";
	public static final String GROUP_GONE = "120101";
	public static final String ARTICLE_GONE = "120201";
	public static final String COMMENTS_CLOSED = "121203";
	public static final String NOT_ALLOWED = "120301";
	public static final String EMPTY = "120401";
	public static final String NAME_TAKEN = "120102";

	private interface Call {
		JsonObject handle(Map<String, String> form, String me, byte[] body) throws Exception;
	}

	private final Backend backend;
	private final Map<String, Call> calls = new HashMap<String, Call>();
	private final List<JsonObject> circles = new ArrayList<JsonObject>();
	private final List<JsonObject> articles = new ArrayList<JsonObject>();
	private final List<JsonObject> messages = new ArrayList<JsonObject>();
	private final JsonArray backgrounds;
	/** The background each user chose for their own page, by account */
	private final Map<String, String> ownBackgrounds = new HashMap<String, String>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private long lastTime;
	private int lastId = 100;

	WorkGroupService(Backend backend, File dataDir) throws IOException {
		this.backend = backend;
		JsonObject data = JsonParser.parseString(
				new String(Files.readAllBytes(new File(dataDir, "workgroup.json").toPath()), StandardCharsets.UTF_8))
				.getAsJsonObject();
		for (JsonElement e : data.getAsJsonArray("circles")) {
			circles.add(e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("articles")) {
			articles.add(e.getAsJsonObject());
		}
		backgrounds = data.getAsJsonArray("backgrounds");
		calls.put("mapps.wg.group.myfollow", this::myFollow);
		calls.put("mapps.wg.group.recommend", this::recommend);
		calls.put("mapps.wg.group.search", this::search);
		calls.put("mapps.wg.group.follow", (f, me, b) -> follow(f, me, true));
		calls.put("mapps.wg.group.cancelfollow", (f, me, b) -> follow(f, me, false));
		calls.put("mapps.wg.group.members", this::members);
		calls.put("mapps.wg.group.transfer", this::transfer);
		calls.put("mapps.wg.group.create", this::create);
		calls.put("mapps.wg.group.update", this::update);
		calls.put("mapps.wg.group.delete", this::delete);
		calls.put("mapps.wg.group.edit", this::editFollows);
		calls.put("mapps.wg.bg.images", this::bgImages);
		calls.put("mapps.wg.bg.set", this::bgSet);
		calls.put("mapps.wg.article.list", (f, me, b) -> list(f, me, false));
		calls.put("mapps.wg.article.hotlist", (f, me, b) -> list(f, me, true));
		calls.put("mapps.wg.article.personlist", (f, me, b) -> list(f, me, false));
		calls.put("mapps.wg.article.detail", this::detail);
		calls.put("mapps.wg.article.post", this::post);
		calls.put("mapps.wg.article.reply", this::reply);
		calls.put("mapps.wg.article.delreply", this::delReply);
		calls.put("mapps.wg.article.del", this::delArticle);
		for (String mark : new String[] { "like", "fav", "top" }) {
			final String key = mark;
			calls.put("mapps.wg.article." + mark, (f, me, b) -> mark(f, me, key, true));
			calls.put("mapps.wg.article.un" + mark, (f, me, b) -> mark(f, me, key, false));
		}
		calls.put("mapps.wg.msg.list", this::msgList);
		calls.put("mapps.wg.file.upload", this::upload);
	}

	/** Its files at /wgfile/ (the service itself is at /, mossslurl, shared with the contact server) */
	void install(HttpServer https) {
		https.createContext("/wgfile/", this::file);
	}

	/* ---------------- transport ---------------- */

	void serve(HttpExchange ex) throws IOException {
		JsonObject reply;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				form.putAll(parse(new String(body, StandardCharsets.UTF_8)));
			}
			Backend.Session s = backend.sessions().get(get(form, "mpsession"));
			Call call = calls.get(get(form, "method"));
			if (call == null) {
				reply = code("404", "unknown method " + get(form, "method"));
			} else if (s == null) {
				reply = code(SESSION_EXPIRED, "session expired");
			} else {
				synchronized (this) {
					reply = call.handle(form, s.account(), body);
				}
			}
		} catch (Exception e) {
			reply = code("500", String.valueOf(e));
		}
		Backend.send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange ex) throws IOException {
		String id = ex.getRequestURI().getPath().substring("/wgfile/".length()).replaceAll("_\\d+x\\d+$", "");
		byte[] b = files.get(id);
		if (b == null) {
			Backend.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			Backend.send(ex, 200, "application/octet-stream", b);
		}
	}

	private static Map<String, String> parse(String s) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		if (s != null && !s.isEmpty()) {
			for (String kv : s.split("&")) {
				String[] p = kv.split("=", 2);
				form.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
			}
		}
		return form;
	}

	private static String get(Map<String, String> form, String key) {
		String v = form.get(key);
		return v == null ? "" : v;
	}

	private static int num(Map<String, String> form, String key, int dflt) {
		try {
			return Integer.parseInt(get(form, key));
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static JsonObject code(String code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		if (!OK.equals(code)) {
			o.addProperty("message", message);
		}
		return o;
	}

	/** A new id with its prefix (numbers from 101: the data's own are below) */
	private String newId(String prefix) {
		return prefix + (++lastId);
	}

	/** A time later than any given before */
	private long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	/* ---------------- people and circles ---------------- */

	/** Every user, as the app's person objects (userid = account) */
	private JsonArray people() {
		JsonArray out = new JsonArray();
		for (JsonElement u : backend.users) {
			JsonObject user = u.getAsJsonObject();
			JsonObject p = new JsonObject();
			p.addProperty("userid", Backend.str(user, "account"));
			p.addProperty("name", Backend.str(user, "name"));
			p.addProperty("jianpin", Backend.str(user, "spy"));
			p.addProperty("pinyin", Backend.str(user, "spy"));
			p.addProperty("photo", "");
			p.addProperty("nickname", Backend.str(user, "nickname"));
			p.addProperty("active", user.has("active") ? Backend.str(user, "active") : "0");
			out.add(p);
		}
		return out;
	}

	private JsonObject circle(String id) {
		for (JsonObject c : circles) {
			if (Backend.str(c, "id").equals(id)) {
				return c;
			}
		}
		return null;
	}

	private static boolean follows(JsonObject circle, String me) {
		return circle.getAsJsonArray("followers").contains(new JsonPrimitive(me));
	}

	/** A circle as the app reads it, for this user */
	private JsonObject circleOut(JsonObject c, String me) {
		JsonObject o = c.deepCopy();
		o.remove("followers");
		o.addProperty("followed", follows(c, me) ? "1" : "0");
		o.addProperty("follows", String.valueOf(c.getAsJsonArray("followers").size()));
		int n = 0;
		for (JsonObject a : articles) {
			n += Backend.str(a, "groupid").equals(Backend.str(c, "id")) ? 1 : 0;
		}
		o.addProperty("articlenum", String.valueOf(n));
		return o;
	}

	private JsonObject circles(String me, boolean followed, String key) {
		JsonArray list = new JsonArray();
		for (JsonObject c : circles) {
			if (key != null ? Backend.str(c, "name").contains(key) : follows(c, me) == followed) {
				list.add(circleOut(c, me));
			}
		}
		JsonObject r = code(OK, "");
		r.add("list", list);
		r.add("userInfo", people());
		return r;
	}

	private JsonObject myFollow(Map<String, String> f, String me, byte[] b) {
		return circles(me, true, null);
	}

	private JsonObject recommend(Map<String, String> f, String me, byte[] b) {
		return circles(me, false, null);
	}

	private JsonObject search(Map<String, String> f, String me, byte[] b) {
		return get(f, "key").isEmpty() ? code(EMPTY, "no search words") : circles(me, false, get(f, "key"));
	}

	private JsonObject follow(Map<String, String> f, String me, boolean on) {
		JsonObject c = circle(get(f, "groupid"));
		if (c == null) {
			return code(GROUP_GONE, "the circle was deleted");
		}
		JsonArray followers = c.getAsJsonArray("followers");
		followers.remove(new JsonPrimitive(me));
		if (on) {
			followers.add(me);
		}
		return code(OK, "");
	}

	private JsonObject members(Map<String, String> f, String me, byte[] b) {
		JsonObject c = circle(get(f, "groupid"));
		if (c == null) {
			return code(GROUP_GONE, "the circle was deleted");
		}
		JsonArray members = new JsonArray();
		for (JsonElement p : people()) {
			if (follows(c, Backend.str(p.getAsJsonObject(), "userid"))) {
				members.add(p);
			}
		}
		JsonObject r = code(OK, "");
		r.add("members", members);
		return r;
	}

	/** The circle of the form's groupid if this user administers it, else null */
	private JsonObject administered(Map<String, String> f, String me) {
		JsonObject c = circle(get(f, "groupid"));
		return c != null && Backend.str(c, "administrator").equals(me) ? c : null;
	}

	private JsonObject transfer(Map<String, String> f, String me, byte[] b) {
		JsonObject c = administered(f, me);
		if (c == null || !follows(c, get(f, "userid"))) {
			return code(NOT_ALLOWED, "only the administrator can hand the circle to a member");
		}
		c.addProperty("administrator", get(f, "userid"));
		return code(OK, "");
	}

	private JsonObject create(Map<String, String> f, String me, byte[] b) {
		if (get(f, "name").trim().isEmpty()) {
			return code(EMPTY, "a circle needs a name");
		}
		if (nameTaken(f, null)) {
			return code(NAME_TAKEN, "a circle of this name already exists");
		}
		JsonObject c = new JsonObject();
		c.addProperty("id", newId("g"));
		c.addProperty("name", get(f, "name").trim());
		c.addProperty("type", get(f, "type"));
		c.addProperty("remarks", get(f, "remarks"));
		c.addProperty("administrator", me);
		c.addProperty("creator", me);
		c.addProperty("privacyoptions", get(f, "privacyoptions"));
		c.add("followers", new JsonArray());
		c.getAsJsonArray("followers").add(me);
		circles.add(c);
		JsonObject r = code(OK, "");
		r.addProperty("id", Backend.str(c, "id"));
		return r;
	}

	/** Whether a circle other than self has the form's name */
	private boolean nameTaken(Map<String, String> f, JsonObject self) {
		for (JsonObject other : circles) {
			if (other != self && Backend.str(other, "name").equals(get(f, "name").trim())) {
				return true;
			}
		}
		return false;
	}

	/** Circle edit by its administrator: the fields given (name, type, remarks, privacyoptions) */
	private JsonObject update(Map<String, String> f, String me, byte[] b) {
		JsonObject c = administered(f, me);
		if (c == null) {
			return code(NOT_ALLOWED, "only the administrator can edit the circle");
		}
		if (f.containsKey("name") && nameTaken(f, c)) {
			return code(NAME_TAKEN, "a circle of this name already exists");
		}
		for (String key : new String[] { "name", "type", "remarks", "privacyoptions" }) {
			if (f.containsKey(key)) {
				c.addProperty(key, get(f, key));
			}
		}
		return code(OK, "");
	}

	private JsonObject delete(Map<String, String> f, String me, byte[] b) {
		JsonObject c = administered(f, me);
		if (c == null) {
			return code(NOT_ALLOWED, "only the administrator can delete the circle");
		}
		circles.remove(c);
		articles.removeIf(a -> Backend.str(a, "groupid").equals(Backend.str(c, "id")));
		return code(OK, "");
	}

	/**
	 * The followed circles' order (groupids, comma separated; followed circles left out are unfollowed);
	 * answers the followed list in that order as {list: {list: [...]}, userInfo}.
	 */
	private JsonObject editFollows(Map<String, String> f, String me, byte[] b) {
		List<JsonObject> ordered = new ArrayList<JsonObject>();
		for (String id : get(f, "groupids").split(",")) {
			JsonObject c = circle(id.trim());
			if (c != null && follows(c, me)) {
				ordered.add(c);
			}
		}
		for (JsonObject c : circles) {
			if (follows(c, me) && !ordered.contains(c)) {
				c.getAsJsonArray("followers").remove(new JsonPrimitive(me));
			}
		}
		circles.removeAll(ordered);
		circles.addAll(0, ordered);
		JsonObject r = circles(me, true, null);
		JsonObject list = new JsonObject();
		list.add("list", r.remove("list"));
		r.add("list", list);
		return r;
	}

	private JsonObject bgImages(Map<String, String> f, String me, byte[] b) {
		JsonArray list = new JsonArray();
		for (JsonElement e : backgrounds) {
			JsonObject bg = e.getAsJsonObject().deepCopy();
			bg.addProperty("url", backend.baseUrl() + "/clientdownload?" + Backend.str(bg, "url"));
			list.add(bg);
		}
		JsonObject r = code(OK, "");
		r.add("list", list);
		return r;
	}

	/**
	 * With an articleid: closes the article to comments; with a groupid and url: the circle's background; with
	 * an empty groupid: the user's own page's background
	 */
	private JsonObject bgSet(Map<String, String> f, String me, byte[] b) {
		if (f.containsKey("articleid")) {
			JsonObject a = article(get(f, "articleid"));
			if (a == null) {
				return code(ARTICLE_GONE, "the article was deleted");
			}
			a.addProperty("reply_options", "1");
			return code(OK, "");
		}
		if (get(f, "groupid").isEmpty()) {
			ownBackgrounds.put(me, get(f, "url"));
			return code(OK, "");
		}
		JsonObject c = administered(f, me);
		if (c == null) {
			return code(NOT_ALLOWED, "only the administrator can set the background");
		}
		c.addProperty("bgImg", get(f, "url"));
		return code(OK, "");
	}

	/* ---------------- articles ---------------- */

	private JsonObject article(String id) {
		for (JsonObject a : articles) {
			if (Backend.str(a, "id").equals(id)) {
				return a;
			}
		}
		return null;
	}

	private static int heat(JsonObject a) {
		return a.getAsJsonArray("likedby").size() + a.getAsJsonArray("replys").size();
	}

	/** An article as the app reads it, for this user, with its last `replys` replies (0: all) */
	private JsonObject articleOut(JsonObject a, String me, int replys) {
		JsonObject o = new JsonObject();
		for (Map.Entry<String, JsonElement> e : a.entrySet()) {
			if (!e.getKey().equals("likedby") && !e.getKey().equals("favby") && !e.getKey().equals("replys")) {
				o.add(e.getKey(), e.getValue().deepCopy());
			}
		}
		JsonObject c = circle(Backend.str(a, "groupid"));
		o.addProperty("groupname", Backend.str(c, "name"));
		o.addProperty("grouptype", Backend.str(c, "type"));
		o.addProperty("administrator", Backend.str(c, "administrator"));
		JsonArray all = a.getAsJsonArray("replys");
		JsonArray shown = new JsonArray();
		for (int i = replys <= 0 ? 0 : Math.max(0, all.size() - replys); i < all.size(); i++) {
			shown.add(all.get(i).deepCopy());
		}
		o.add("replys", shown);
		o.addProperty("reply", String.valueOf(all.size()));
		o.addProperty("likes", String.valueOf(a.getAsJsonArray("likedby").size()));
		o.addProperty("liked", a.getAsJsonArray("likedby").contains(new JsonPrimitive(me)) ? "1" : "0");
		o.addProperty("isfav", a.getAsJsonArray("favby").contains(new JsonPrimitive(me)) ? "1" : "0");
		return o;
	}

	/** Pinned in the circle whose list this is (a circle's pinned articles lead its first page) */
	private static boolean pinned(JsonObject a, String groupId) {
		return !groupId.isEmpty() && "1".equals(Backend.str(a, "top"));
	}

	/**
	 * The latest articles (groupid: one circle, its pinned ones first; empty: the followed ones; userid: one
	 * person's) older than ts (0: the newest), or the hot ones by likes and replies after the first `heat` of them.
	 */
	private JsonObject list(Map<String, String> f, String me, boolean hot) {
		String groupId = get(f, "groupid");
		String userId = get(f, "userid");
		if (!groupId.isEmpty() && circle(groupId) == null) {
			return code(GROUP_GONE, "the circle was deleted");
		}
		long ts = Long.parseLong(f.containsKey("ts") && !get(f, "ts").isEmpty() ? get(f, "ts") : "0");
		int skip = hot ? num(f, "heat", 0) : 0;
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject a : articles) {
			JsonObject c = circle(Backend.str(a, "groupid"));
			boolean in = !userId.isEmpty() ? Backend.str(a, "author_id").equals(userId)
					: groupId.isEmpty() ? c != null && follows(c, me) : Backend.str(a, "groupid").equals(groupId);
			if (in && (hot || ts <= 0 || (a.get("pt").getAsLong() < ts && !pinned(a, groupId)))) {
				found.add(a);
			}
		}
		found.sort((x, y) -> pinned(x, groupId) != pinned(y, groupId) ? (pinned(x, groupId) ? -1 : 1)
				: hot && heat(x) != heat(y) ? heat(y) - heat(x)
				: Long.compare(y.get("pt").getAsLong(), x.get("pt").getAsLong()));
		int limit = num(f, "limit", 10);
		JsonArray list = new JsonArray();
		long last = ts;
		for (int i = skip; i < found.size() && list.size() < limit; i++) {
			list.add(articleOut(found.get(i), me, num(f, "replys", 8)));
			last = found.get(i).get("pt").getAsLong();
		}
		JsonObject r = code(OK, "");
		r.add("list", list);
		r.addProperty("ts", last);
		r.addProperty("heat", skip + list.size());
		if (groupId.isEmpty() && userId.isEmpty() && (hot ? skip == 0 : ts <= 0)) {
			r.add("recommend", circles(me, false, null).get("list"));
		}
		if (!userId.isEmpty()) {
			r.addProperty("bgImg", ownBackgrounds.getOrDefault(userId, "")); // the person's page background
		}
		r.add("userInfo", people());
		return r;
	}

	private JsonObject detail(Map<String, String> f, String me, byte[] b) {
		JsonObject a = article(get(f, "articleid"));
		if (a == null) {
			return code(ARTICLE_GONE, "the article was deleted");
		}
		JsonObject r = code(OK, "");
		r.add("list", new JsonArray());
		r.getAsJsonArray("list").add(articleOut(a, me, num(f, "replys", 0)));
		r.add("userInfo", people());
		return r;
	}

	/**
	 * A new article in a followed circle: type, subject, content, urls (uploaded files' paths or picture
	 * URLs, comma separated); refused when it has neither words nor pictures.
	 */
	private JsonObject post(Map<String, String> f, String me, byte[] b) {
		JsonObject c = circle(get(f, "groupid"));
		if (c == null) {
			return code(GROUP_GONE, "the circle was deleted");
		}
		if (!follows(c, me)) {
			return code(NOT_ALLOWED, "follow the circle to post in it");
		}
		JsonArray urls = new JsonArray();
		for (String path : get(f, "urls").split(",")) {
			if (files.containsKey(path.trim())) {
				urls.add(backend.baseUrl() + "/wgfile/" + path.trim());
			} else if (path.trim().startsWith("http")) {
				urls.add(path.trim());
			}
		}
		if (get(f, "subject").trim().isEmpty() && get(f, "content").trim().isEmpty() && urls.size() == 0) {
			return code(EMPTY, "the article is empty");
		}
		JsonObject a = new JsonObject();
		a.addProperty("id", newId("a"));
		a.addProperty("groupid", Backend.str(c, "id"));
		a.addProperty("type", get(f, "type"));
		a.addProperty("subject", get(f, "subject"));
		a.addProperty("content", get(f, "content"));
		a.addProperty("author_id", me);
		a.addProperty("pt", now());
		a.addProperty("top", "0");
		a.addProperty("reply_options", "0");
		a.add("urlslist", urls);
		a.add("replys", new JsonArray());
		a.add("likedby", new JsonArray());
		a.add("favby", new JsonArray());
		articles.add(a);
		JsonObject r = code(OK, "");
		r.addProperty("id", Backend.str(a, "id"));
		return r;
	}

	private JsonObject reply(Map<String, String> f, String me, byte[] b) {
		JsonObject a = article(get(f, "articleid"));
		if (a == null) {
			return code(ARTICLE_GONE, "the article was deleted");
		}
		if (!"0".equals(Backend.str(a, "reply_options"))) {
			return code(COMMENTS_CLOSED, "comments are closed");
		}
		if (get(f, "c").trim().isEmpty()) {
			return code(EMPTY, "the reply is empty");
		}
		JsonObject r = new JsonObject();
		r.addProperty("id", newId("r"));
		r.addProperty("ruid", me);
		r.addProperty("ouid", get(f, "ouid"));
		r.addProperty("c", get(f, "c"));
		r.addProperty("nicknamereply", get(f, "nicknamereply"));
		a.getAsJsonArray("replys").add(r);
		message(a, me, "reply", get(f, "c"), Backend.str(a, "author_id"));
		if (!get(f, "ouid").isEmpty() && !get(f, "ouid").equals(Backend.str(a, "author_id"))) {
			message(a, me, "reply", get(f, "c"), get(f, "ouid"));
		}
		JsonObject out = code(OK, "");
		out.addProperty("id", Backend.str(r, "id"));
		return out;
	}

	private JsonObject delReply(Map<String, String> f, String me, byte[] b) {
		JsonObject a = article(get(f, "articleid"));
		if (a == null) {
			return code(ARTICLE_GONE, "the article was deleted");
		}
		JsonArray replys = a.getAsJsonArray("replys");
		for (int i = 0; i < replys.size(); i++) {
			JsonObject r = replys.get(i).getAsJsonObject();
			if (Backend.str(r, "id").equals(get(f, "replyid"))) {
				if (!me.equals(Backend.str(r, "ruid")) && !me.equals(Backend.str(a, "author_id"))) {
					return code(NOT_ALLOWED, "not your reply");
				}
				replys.remove(i);
				return code(OK, "");
			}
		}
		return code(ARTICLE_GONE, "the reply was deleted");
	}

	private JsonObject delArticle(Map<String, String> f, String me, byte[] b) {
		JsonObject a = article(get(f, "articleid"));
		if (a == null) {
			return code(ARTICLE_GONE, "the article was deleted");
		}
		if (!me.equals(Backend.str(a, "author_id"))
				&& !me.equals(Backend.str(circle(Backend.str(a, "groupid")), "administrator"))) {
			return code(NOT_ALLOWED, "only the author or the administrator can delete it");
		}
		articles.remove(a);
		return code(OK, "");
	}

	/** like / fav per user; top (by the circle's administrator) for the article */
	private JsonObject mark(Map<String, String> f, String me, String mark, boolean on) {
		JsonObject a = article(get(f, "articleid"));
		if (a == null) {
			return code(ARTICLE_GONE, "the article was deleted");
		}
		if (mark.equals("top")) {
			if (!me.equals(Backend.str(circle(Backend.str(a, "groupid")), "administrator"))) {
				return code(NOT_ALLOWED, "only the administrator can pin articles");
			}
			a.addProperty("top", on ? "1" : "0");
			return code(OK, "");
		}
		JsonArray by = a.getAsJsonArray(mark.equals("like") ? "likedby" : "favby");
		boolean had = by.remove(new JsonPrimitive(me));
		if (on) {
			by.add(me);
			if (!had && mark.equals("like")) {
				message(a, me, "like", "", Backend.str(a, "author_id"));
			}
		}
		return code(OK, "");
	}

	/* ---------------- messages and files ---------------- */

	/** A message to `to` about article a: msgtype like/reply from `from`; none to oneself */
	private void message(JsonObject a, String from, String type, String text, String to) {
		if (to.isEmpty() || to.equals(from)) {
			return;
		}
		String name = from;
		for (JsonElement p : people()) {
			if (Backend.str(p.getAsJsonObject(), "userid").equals(from)) {
				name = Backend.str(p.getAsJsonObject(), "name");
			}
		}
		JsonObject m = new JsonObject();
		m.addProperty("id", newId("m"));
		m.addProperty("to", to);
		m.addProperty("msgtype", type);
		m.addProperty("from", from);
		m.addProperty("fromname", name);
		m.addProperty("articleid", Backend.str(a, "id"));
		m.addProperty("subject", Backend.str(a, "subject").isEmpty() ? Backend.str(a, "content")
				: Backend.str(a, "subject"));
		m.addProperty("content", text);
		m.addProperty("pushTitle", name + (type.equals("like") ? " liked your article" : " replied: " + text));
		m.addProperty("occurtime", String.valueOf(now()));
		messages.add(0, m);
	}

	/** This user's messages, newest first: type "0" all, else that msgtype; newer than ts (0: all) */
	private JsonObject msgList(Map<String, String> f, String me, byte[] b) {
		String type = get(f, "type");
		long ts = f.containsKey("ts") && !get(f, "ts").isEmpty() ? Long.parseLong(get(f, "ts")) : 0;
		int limit = num(f, "limit", 20);
		JsonArray list = new JsonArray();
		for (JsonObject m : messages) {
			if (list.size() < limit && Backend.str(m, "to").equals(me)
					&& (type.isEmpty() || type.equals("0") || type.equals(Backend.str(m, "msgtype")))
					&& Long.parseLong(Backend.str(m, "occurtime")) > ts) {
				list.add(m.deepCopy());
			}
		}
		JsonObject r = code(OK, "");
		r.add("list", list);
		return r;
	}

	/** The request body kept as a file: its path (for a post's urls) and URL */
	private JsonObject upload(Map<String, String> f, String me, byte[] b) {
		if (b.length == 0) {
			return code(EMPTY, "no file");
		}
		String id = newId("f");
		files.put(id, b);
		JsonObject r = code(OK, "");
		r.addProperty("path", id);
		r.addProperty("url", backend.baseUrl() + "/wgfile/" + id);
		return r;
	}
}

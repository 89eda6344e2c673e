package com.welmerex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The settings screens' requests: message notification (do-not-disturb) settings per account
 * (1076 read, 1077 save), password change (1022), unbinding the device (1021), feedback (1019: a new
 * thread, or a message in one of the user's threads), the user's feedback threads (1043 list, 1044 one
 * thread, 1045 delete). Kept in memory like the rest of the stand-in.
 */
public class SettingsEndpoints {

	public static final int FEEDBACK = 1019;
	public static final int UNBIND = 1021;
	public static final int MODIFY_PASSWORD = 1022;
	public static final int GET_DISTURB = 1076;
	public static final int SET_DISTURB = 1077;
	public static final int FEEDBACK_LIST = 1043;
	public static final int FEEDBACK_THREAD = 1044;
	public static final int FEEDBACK_DELETE = 1045;

	/** the message types a user can mute, with their shown names */
	private static final String[][] PUSH_TYPES = { { "im", "Instant messages" }, { "quanzi", "Work circle" },
			{ "event", "To-do" }, { "application", "Applications" }, { "sysmessage", "System messages" },
			{ "affiche", "Announcements" }, { "suggestions", "Feedback replies" } };

	private final Backend backend;
	/** do-not-disturb settings per account, as last saved */
	private final Map<String, JsonObject> disturb = new ConcurrentHashMap<String, JsonObject>();
	/** feedback received: account, porposalid, contactinfo, message */
	private final List<JsonObject> feedback = new ArrayList<JsonObject>();
	/** feedback threads: porposalid, account, title, reporttime, reports [{message, flag (0 user, 1 reply), reporttime, name}] */
	private final List<JsonObject> threads = new ArrayList<JsonObject>();
	private int lastThreadId;

	SettingsEndpoints(Backend backend) {
		this.backend = backend;
	}

	void install() {
		backend.on(GET_DISTURB, true, this::getDisturb);
		backend.on(SET_DISTURB, true, this::setDisturb);
		backend.on(MODIFY_PASSWORD, true, this::modifyPassword);
		backend.on(UNBIND, true, this::unbind);
		backend.on(FEEDBACK, true, this::feedback);
		backend.on(FEEDBACK_LIST, true, this::feedbackList);
		backend.on(FEEDBACK_THREAD, true, this::feedbackThread);
		backend.on(FEEDBACK_DELETE, true, this::feedbackDelete);
	}

	/** The account's saved settings; never saved: notifications on for every type, no quiet hours. */
	public JsonObject disturbOf(String account) {
		JsonObject d = disturb.get(account);
		if (d == null) {
			d = new JsonObject();
			d.addProperty("disturbflag", "0");
			d.addProperty("starttime", "");
			d.addProperty("endtime", "");
			JsonObject flags = new JsonObject();
			for (String[] t : PUSH_TYPES) {
				flags.addProperty(t[0], "1");
			}
			d.add("flags", flags);
			d.add("users", new JsonArray());
		}
		return d;
	}

	public synchronized List<JsonObject> feedback() {
		return new ArrayList<JsonObject>(feedback);
	}

	private JsonObject getDisturb(JsonObject body, Backend.Session s) {
		JsonObject d = disturbOf(s.account());
		JsonObject r = Backend.ok();
		r.addProperty("disturbflag", Backend.str(d, "disturbflag"));
		r.addProperty("starttime", Backend.str(d, "starttime"));
		r.addProperty("endtime", Backend.str(d, "endtime"));
		JsonArray lists = new JsonArray();
		JsonObject flags = d.getAsJsonObject("flags");
		for (String[] t : PUSH_TYPES) {
			JsonObject o = new JsonObject();
			o.addProperty("pushtype", t[0]);
			o.addProperty("displayname", t[1]);
			o.addProperty("flag", Backend.str(flags, t[0]));
			lists.add(o);
		}
		r.add("concermedlists", lists);
		JsonArray users = new JsonArray();
		for (JsonElement id : d.getAsJsonArray("users")) {
			JsonObject u = user(id.getAsString());
			JsonObject m = backend.contacts.memberOf(Backend.str(u, "ecid"), Backend.str(u, "account"));
			JsonObject o = new JsonObject();
			o.addProperty("loginid", Backend.str(u, "account"));
			o.addProperty("username", Backend.str(u, "name"));
			o.addProperty("depname", backend.contacts.departmentOf(Backend.str(u, "ecid"), Backend.str(u, "account")));
			o.addProperty("useravatarurl", "");
			o.addProperty("usernamejianpin", Backend.str(m, "jianpin"));
			o.addProperty("useruuid", Backend.str(m, "member_id"));
			users.add(o);
		}
		r.add("concermedusers", users);
		return r;
	}

	/** Saves what the app sends; flags of types it does not send keep their value. */
	private JsonObject setDisturb(JsonObject body, Backend.Session s) {
		String flag = Backend.str(body, "disturbflag");
		if (!"0".equals(flag) && !"1".equals(flag)) {
			return Backend.result("1", "disturbflag must be 0 or 1");
		}
		String start = Backend.str(body, "starttime");
		String end = Backend.str(body, "endtime");
		if (!hhmm(start) || !hhmm(end)) {
			return Backend.result("1", "starttime and endtime are HHmm");
		}
		JsonArray users = new JsonArray();
		for (JsonElement e : body.getAsJsonArray("concermedusers")) {
			String id = Backend.str(e.getAsJsonObject(), "loginid");
			if (user(id) == null) {
				return Backend.result("2", "unknown user " + id);
			}
			users.add(id);
		}
		JsonObject d = disturbOf(s.account()).deepCopy();
		d.addProperty("disturbflag", flag);
		d.addProperty("starttime", start);
		d.addProperty("endtime", end);
		JsonObject flags = d.getAsJsonObject("flags");
		for (JsonElement e : body.getAsJsonArray("concermedlists")) {
			JsonObject o = e.getAsJsonObject();
			String type = Backend.str(o, "pushtype");
			if (flags.has(type)) {
				flags.addProperty(type, "0".equals(Backend.str(o, "Flag")) ? "0" : "1");
			}
		}
		d.add("users", users);
		disturb.put(s.account(), d);
		return Backend.ok();
	}

	private JsonObject modifyPassword(JsonObject body, Backend.Session s) {
		String old = Backend.str(body, "oldpassword");
		String neu = Backend.str(body, "newpassword");
		synchronized (backend) {
			if (!old.equals(Backend.str(s.user, "password"))) {
				return Backend.result("2", "the current password is wrong");
			}
			if (neu.isEmpty()) {
				return Backend.result("1", "the new password is empty");
			}
			s.user.addProperty("password", neu);
		}
		return Backend.ok();
	}

	/** The device is no longer bound: the session ends. */
	private JsonObject unbind(JsonObject body, Backend.Session s) {
		backend.sessions().remove(s.id);
		return Backend.ok();
	}

	/** A message with no porposalid starts a thread; with one, it goes into that thread of the user's. */
	private synchronized JsonObject feedback(JsonObject body, Backend.Session s) {
		String message = Backend.str(body, "message");
		if (message.trim().isEmpty()) {
			return Backend.result("1", "the feedback is empty");
		}
		String id = Backend.str(body, "porposalid");
		JsonObject thread;
		if (id.isEmpty()) {
			id = String.valueOf(++lastThreadId);
			thread = new JsonObject();
			thread.addProperty("porposalid", id);
			thread.addProperty("account", s.account());
			thread.addProperty("title", message);
			thread.addProperty("reporttime", now());
			thread.add("reports", new JsonArray());
			threads.add(thread);
		} else {
			thread = thread(s.account(), id);
			if (thread == null) {
				return Backend.result("3", "no such feedback " + id);
			}
		}
		thread.getAsJsonArray("reports").add(report(message, "0", Backend.str(s.user, "name")));
		JsonObject f = body.deepCopy();
		f.addProperty("porposalid", id);
		f.addProperty("account", s.account());
		feedback.add(f);
		return Backend.result("0", "Thank you, your feedback was sent");
	}

	/** The service desk answers in a thread; false when there is no such thread. */
	public synchronized boolean reply(String porposalid, String message) {
		for (JsonObject t : threads) {
			if (porposalid.equals(Backend.str(t, "porposalid"))) {
				t.getAsJsonArray("reports").add(report(message, "1", "Service desk"));
				return true;
			}
		}
		return false;
	}

	/** The user's threads, newest first */
	private synchronized JsonObject feedbackList(JsonObject body, Backend.Session s) {
		JsonArray list = new JsonArray();
		for (int i = threads.size() - 1; i >= 0; i--) {
			JsonObject t = threads.get(i);
			if (s.account().equals(Backend.str(t, "account"))) {
				JsonObject o = new JsonObject();
				o.addProperty("porposalid", Backend.str(t, "porposalid"));
				o.addProperty("title", Backend.str(t, "title"));
				o.addProperty("reporttime", Backend.str(t, "reporttime"));
				list.add(o);
			}
		}
		JsonObject r = Backend.ok();
		r.addProperty("hasmore", "0");
		r.add("proposallist", list);
		return r;
	}

	private synchronized JsonObject feedbackThread(JsonObject body, Backend.Session s) {
		JsonObject t = thread(s.account(), Backend.str(body, "porposalid"));
		if (t == null) {
			return Backend.result("3", "no such feedback " + Backend.str(body, "porposalid"));
		}
		JsonObject r = Backend.ok();
		r.addProperty("hasmore", "0");
		r.add("proposalreports", t.getAsJsonArray("reports").deepCopy());
		return r;
	}

	private synchronized JsonObject feedbackDelete(JsonObject body, Backend.Session s) {
		JsonObject t = thread(s.account(), Backend.str(body, "porposalid"));
		if (t == null) {
			return Backend.result("3", "no such feedback " + Backend.str(body, "porposalid"));
		}
		threads.remove(t);
		return Backend.ok();
	}

	private JsonObject thread(String account, String porposalid) {
		for (JsonObject t : threads) {
			if (porposalid.equals(Backend.str(t, "porposalid")) && account.equals(Backend.str(t, "account"))) {
				return t;
			}
		}
		return null;
	}

	private static JsonObject report(String message, String flag, String name) {
		JsonObject o = new JsonObject();
		o.addProperty("message", message);
		o.addProperty("flag", flag);
		o.addProperty("reporttime", now());
		o.addProperty("name", name);
		return o;
	}

	private static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	private JsonObject user(String account) {
		for (JsonElement u : backend.users) {
			if (account.equals(Backend.str(u.getAsJsonObject(), "account"))) {
				return u.getAsJsonObject();
			}
		}
		return null;
	}

	/** "" (no quiet hours) or HHmm */
	private static boolean hhmm(String t) {
		return t.isEmpty() || t.matches("([01][0-9]|2[0-3])[0-5][0-9]");
	}
}

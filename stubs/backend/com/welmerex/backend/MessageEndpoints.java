package com.welmerex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The message tab's refresh requests, from server.json's "messages" (per account): system messages
 * (1031) each handed out once, a page at a time; to-dos newer than the app's timestamp (262164);
 * notices newer than the app's timestamp (262165), a page at a time; the channel list (262179) and the channel contents newer than
 * the app's timestamp (262180).
 */
public class MessageEndpoints {

	public static final int SYSTEM_MESSAGES = 1031;
	public static final int EVENTS = 262164;
	public static final int NOTICES = 262165;
	public static final int CHANNELS = 262179;
	public static final int CONTENTS = 262180;
	/** items per reply; hasmore tells the app to ask again */
	public static final int PAGE = 2;

	private final Backend backend;
	/** account + list name -> indexes of the items already handed out */
	private final Map<String, Set<Integer>> taken = new ConcurrentHashMap<String, Set<Integer>>();

	MessageEndpoints(Backend backend) {
		this.backend = backend;
	}

	void install() {
		backend.on(SYSTEM_MESSAGES, true, this::systemMessages);
		backend.on(EVENTS, true, this::events);
		backend.on(NOTICES, true, this::notices);
		backend.on(CHANNELS, true, this::channels);
		backend.on(CONTENTS, true, this::contents);
	}

	/** The account's list of this name in server.json's messages (an empty one when it has none) */
	public JsonArray list(String account, String name) {
		JsonObject all = backend.data().getAsJsonObject("messages");
		JsonObject mine = all == null ? null : all.getAsJsonObject(account);
		JsonArray list = mine == null ? null : mine.getAsJsonArray(name);
		return list == null ? new JsonArray() : list;
	}

	/** Up to a page of the items not handed out yet, marked handed out; hasmore when more wait. */
	private synchronized JsonObject untaken(Backend.Session s, String name, String key) {
		JsonArray list = list(s.account(), name);
		Set<Integer> done = taken.get(s.account() + "/" + name);
		if (done == null) {
			done = new HashSet<Integer>();
			taken.put(s.account() + "/" + name, done);
		}
		JsonArray page = new JsonArray();
		int left = 0;
		for (int i = 0; i < list.size(); i++) {
			if (done.contains(i)) {
				continue;
			}
			if (page.size() < PAGE) {
				page.add(list.get(i).deepCopy());
				done.add(i);
			} else {
				left++;
			}
		}
		JsonObject r = Backend.ok();
		r.add(key, page);
		r.addProperty("hasmore", left > 0);
		return r;
	}

	private JsonObject systemMessages(JsonObject body, Backend.Session s) {
		return untaken(s, "sysmessages", "messagelist");
	}

	/**
	 * To-dos with a time after the app's timestamp, all in one reply (the app reads no hasmore for
	 * them), with the time of the newest one
	 */
	private JsonObject events(JsonObject body, Backend.Session s) {
		String since = Backend.str(body, "timestamp");
		String stamp = since;
		JsonArray newer = new JsonArray();
		for (JsonElement e : list(s.account(), "events")) {
			String time = Backend.str(e.getAsJsonObject(), "timestamp");
			if (time.compareTo(since) > 0) {
				newer.add(e.deepCopy());
				stamp = max(stamp, time);
			}
		}
		JsonObject r = Backend.ok();
		r.add("events", newer);
		r.addProperty("timestamp", stamp);
		return r;
	}

	/** Notices with a time after the app's timestamp, oldest first, a page at a time */
	private JsonObject notices(JsonObject body, Backend.Session s) {
		String since = Backend.str(body, "timestamp");
		List<JsonObject> newer = new ArrayList<JsonObject>();
		for (JsonElement e : list(s.account(), "notices")) {
			if (Backend.str(e.getAsJsonObject(), "noticetime").compareTo(since) > 0) {
				newer.add(e.getAsJsonObject());
			}
		}
		newer.sort((a, b) -> Backend.str(a, "noticetime").compareTo(Backend.str(b, "noticetime")));
		JsonArray page = new JsonArray();
		String stamp = since;
		for (int i = 0; i < newer.size() && i < PAGE; i++) {
			page.add(newer.get(i).deepCopy());
			stamp = Backend.str(newer.get(i), "noticetime");
		}
		JsonObject r = Backend.ok();
		r.add("noticelist", page);
		r.addProperty("timestamp", stamp);
		r.addProperty("hasmore", newer.size() > PAGE);
		return r;
	}

	/** The account's channels (without their contents); the channel server's success is "1" */
	private JsonObject channels(JsonObject body, Backend.Session s) {
		JsonArray out = new JsonArray();
		for (JsonElement e : list(s.account(), "channels")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			c.remove("contents");
			out.add(c);
		}
		JsonObject r = Backend.result("1", "");
		r.add("channels", out);
		return r;
	}

	/**
	 * The contents published after the app's timestamp ("publish_time publish_stamp"), per channel
	 * and publishing time; the timestamp of the newest content.
	 */
	private JsonObject contents(JsonObject body, Backend.Session s) {
		String since = Backend.str(body, "timestamp");
		String stamp = since;
		JsonArray channels = new JsonArray();
		for (JsonElement e : list(s.account(), "channels")) {
			JsonObject channel = e.getAsJsonObject();
			JsonArray published = new JsonArray();
			JsonArray contents = channel.getAsJsonArray("contents");
			for (int i = 0; contents != null && i < contents.size(); i++) {
				JsonObject c = contents.get(i).getAsJsonObject();
				String time = Backend.str(c, "publish_time") + " " + Backend.str(c, "publish_stamp");
				if (time.compareTo(since) <= 0) {
					continue;
				}
				stamp = max(stamp, time);
				JsonObject entry = new JsonObject();
				entry.addProperty("publish_time", Backend.str(c, "publish_time"));
				entry.addProperty("publish_stamp", Backend.str(c, "publish_stamp"));
				JsonArray one = new JsonArray();
				JsonObject content = c.deepCopy();
				content.remove("publish_time");
				content.remove("publish_stamp");
				one.add(content);
				entry.add("contents", one);
				published.add(entry);
			}
			JsonObject o = new JsonObject();
			o.addProperty("channel_code", Backend.str(channel, "channel_code"));
			o.add("contents_list", published);
			channels.add(o);
		}
		JsonObject r = Backend.result("1", "");
		r.add("channels", channels);
		r.addProperty("timestamp", stamp);
		return r;
	}

	private static String max(String a, String b) {
		return a.compareTo(b) >= 0 ? a : b;
	}
}

/*
 * Runs the work-circle server calls and keeps the data they return. Each static fromnet method
 * turns its arguments into an ordered field map with params(). It passes that map, a fresh reply
 * object and two message codes to call(). call() posts on a new thread, fills the reply from the
 * JSON body, and sends either result(rsp) to the ok Handler or the error text to the error
 * Handler. The singleton holds the people map, loaded lazily from WorkGroupDB, and the recommended
 * circles of this run; the other lists go straight to WorkGroupDB.
 */
package com.welmerex.mos.workgroup;

import android.os.Handler;
import android.os.Message;

import com.welmerex.common.components.httpclient.OkHttpClient;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.JsonReader;
import com.welmerex.mos.workgroup.database.WorkGroupDB;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mos.workgroup.response.GetGroupArticleListResponse;
import com.welmerex.mos.workgroup.response.GetGroupMyfollowAndRecommendResponse;
import com.welmerex.mos.workgroup.response.GetWorkGroupMsgListResponse;
import com.welmerex.mos.workgroup.response.GroupArticleReplyResponse;
import com.welmerex.mos.workgroup.response.GroupArticleTopResponse;
import com.welmerex.mos.workgroup.response.GroupArticleUNFavResponse;
import com.welmerex.mos.workgroup.response.GroupArticleUNLikeResponse;
import com.welmerex.mos.workgroup.response.GroupArticleUNTopResponse;
import com.welmerex.mos.workgroup.response.GroupBackgroundMaterialResponse;
import com.welmerex.mos.workgroup.response.GroupBackgroundSetResponse;
import com.welmerex.mos.workgroup.response.GroupCancelFollowResponse;
import com.welmerex.mos.workgroup.response.GroupCreateResponse;
import com.welmerex.mos.workgroup.response.GroupDeleteResponse;
import com.welmerex.mos.workgroup.response.GroupEditResponse;
import com.welmerex.mos.workgroup.response.GroupFileUploadResponse;
import com.welmerex.mos.workgroup.response.GetGroupListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The work group (work circle) module's manager. cleaninit() forgets it before another login.
 * <p>
 * Server calls: POST GlobalSet.MOSSSL_URL (from the login reply), form fields method=&lt;name&gt;,
 * mpsession=&lt;session id&gt; and the call's parameters below; the reply is a JSON object with
 * code ("100000" success), message on failure and the call's fields. The ok Handler gets the
 * call's result as msg.obj (below), the error Handler the failure text with arg1 the server's
 * code as a number (0 when there is none). msg.what is the call's code: ok/error.
 * <p>
 * Calls (method: parameters -> result):
 * <ul>
 * <li>mapps.wg.group.myfollow: start, limit -> GetGroupMyfollowAndRecommendResponse (2054/2055)</li>
 * <li>mapps.wg.group.cancelfollow: groupid -> response (2016/2017)</li>
 * <li>mapps.wg.article.list: groupid (empty: all followed), limit, ts, replys -> WorkGroupArticlesinfo
 * (2020/2021; error code 120101: the circle is gone)</li>
 * <li>mapps.wg.article.hotlist: limit, ts, replys, heat -> WorkGroupArticlesinfo (2022/2023)</li>
 * <li>mapps.wg.article.reply: articleid, ouid (replied-to user, empty for the article), c (text),
 * nicknamereply -> the new reply's id (2024/2025)</li>
 * <li>mapps.wg.article.delreply: articleid, replyid; mapps.wg.article.like / unlike / fav / unfav
 * / top / untop / del: articleid; mapps.wg.bg.set: articleid -> response (2026..2043)</li>
 * <li>mapps.wg.msg.list: type, limit, ts -> GetWorkGroupMsgListResponse</li>
 * <li>mapps.wg.group.members: groupid -> GetGroupListResponse "members" (2060/2061);
 * mapps.wg.group.transfer: groupid, userid (2062/2063); mapps.wg.group.recommend -> "list"
 * (2064/2065); mapps.wg.group.follow: groupid (2066/2067); mapps.wg.group.search: key -> "list"
 * (2068/2069); mapps.wg.group.create: name, type, remarks -> the new circle's id (2070/2071);
 * mapps.wg.article.post: groupid, type, subject, content, urls (uploaded paths, comma separated) ->
 * the new article's id (2072/2073); mapps.wg.file.upload (the file as the body, the form fields in
 * the query) -> its path (2078/2079);
 * mapps.wg.article.detail: articleid, replys -> WorkGroupArticlesinfo with the one article
 * (2074/2075); mapps.wg.article.personlist: userid, limit, ts, replys -> WorkGroupArticlesinfo with the
 * person's page background (2076/2077)</li>
 * <li>mapps.wg.group.update: groupid, name, type, remarks -> GroupEditResponse (2080/2081);
 * mapps.wg.group.delete: groupid -> GroupDeleteResponse (2082/2083); mapps.wg.bg.images ->
 * GroupBackgroundMaterialResponse (2084/2085); mapps.wg.bg.set: groupid, url -> a circle's background
 * (empty groupid: the user's own page's) (2086/2087)</li>
 * </ul>
 */
public class MAWorkGroupManager {

	/**
	 * Compared with the reply's code field; any other code, including a missing one, takes the
	 * error path.
	 */
	public static final String SUCCESS = "100000";

	/**
	 * Created on the first getInstance and dropped by cleaninit, so the next getInstance starts
	 * with an empty people map and no recommended circles in memory.
	 */
	private static MAWorkGroupManager instance;

	public static synchronized MAWorkGroupManager getInstance() {
		if (instance == null) {
			instance = new MAWorkGroupManager();
		}
		return instance;
	}

	/**
	 * Only drops the reference; data stored in WorkGroupDB is untouched, and the next instance
	 * reloads people from it.
	 */
	public static synchronized void cleaninit() {
		instance = null;
	}

	/** People of the circles by user id; filled from the local store and every reply. */
	private final Map<String, WorkGroupPersoninfo> personinfoMap = new HashMap<String, WorkGroupPersoninfo>();
	/**
	 * Set before the load runs, so a load that throws is not retried for this instance.
	 */
	private boolean personsLoaded;

	/**
	 * Returns the live map, not a copy, so callers see people added later by addPersoninfos. The
	 * first call reads every stored person; later calls return at once.
	 */
	public synchronized Map<String, WorkGroupPersoninfo> getPersoninfoMap() {
		if (!personsLoaded) {
			personsLoaded = true;
			try {
				for (WorkGroupPersoninfo p : WorkGroupDB.getInstance().getPersoninfos()) {
					// Keyed by userid; if the store holds the same userid twice, the later row
					// wins.
					personinfoMap.put(p.userid, p);
				}
			} catch (RuntimeException e) {
				// no account yet: nothing stored to load
			}
		}
		return personinfoMap;
	}

	/** Keeps the people a reply named (map and local store). */
	public void addPersoninfos(List<WorkGroupPersoninfo> list) {
		// Only entries with a non-empty userid are kept, in both the map and the store; a person
		// with a null or empty id is dropped without notice.
		ArrayList<WorkGroupPersoninfo> valid = new ArrayList<WorkGroupPersoninfo>();
		for (WorkGroupPersoninfo p : list) {
			if (p.userid != null && p.userid.length() > 0) {
				// Going through getPersoninfoMap makes the one-time load from the store happen
				// before the first put.
				getPersoninfoMap().put(p.userid, p);
				valid.add(p);
			}
		}
		if (!valid.isEmpty()) {
			// Written as one batch after the loop; when no entry qualified, the store is not
			// touched.
			WorkGroupDB.getInstance().insertPersoninfos(valid);
		}
	}

	/** The followed circles in the order the user set. */
	public ArrayList<WorkGroupinfo> getWorkGroupinfos() {
		// Read back from the store in the position order they were saved with; followed is always
		// "1" for these.
		return WorkGroupDB.getInstance().getWorkGroupinfos(false);
	}

	public void insertWorkGroupinfos(List<WorkGroupinfo> list) {
		// Replaces every stored followed circle with this list, and the list's order becomes the
		// saved order.
		WorkGroupDB.getInstance().insertWorkGroupinfos(list, false);
	}

	/** The recommended circles last received in this run, with their followers, article count and background */
	private ArrayList<WorkGroupinfo> recinfos;

	/** The recommended circles last received (else the stored ones, which keep no counts). */
	public ArrayList<WorkGroupinfo> getWorkRecinfos() {
		// Returns a copy, so callers cannot change the cached list; before any insertWorkRecinfos
		// on this instance, it falls back to the store.
		return recinfos != null ? new ArrayList<WorkGroupinfo>(recinfos) : WorkGroupDB.getInstance().getWorkGroupinfos(true);
	}

	public void insertWorkRecinfos(List<WorkGroupinfo> list) {
		// Copied so later changes to the caller's list do not reach the cache; the stored
		// recommended circles are replaced as well.
		recinfos = new ArrayList<WorkGroupinfo>(list);
		WorkGroupDB.getInstance().insertWorkGroupinfos(list, true);
	}

	/** The latest articles last received. */
	public ArrayList<WorkGroupArticleinfo> getLastestGroupArticleinfos() {
		// Straight from the store, in the order insertGroupArticleinfos wrote them.
		return WorkGroupDB.getInstance().getGroupArticleinfos();
	}

	public void insertGroupArticleinfos(List<WorkGroupArticleinfo> list) {
		WorkGroupDB.getInstance().insertGroupArticleinfos(list);
	}

	public static void getMyFollowAndRecommendGroupfromnet(Handler ok, Handler err, int start, int limit) {
		// Numbers go as decimal text: start 0 and limit 20 become the fields start=0 and limit=20,
		// in that order.
		call("mapps.wg.group.myfollow", params("start", start, "limit", limit),
				new GetGroupMyfollowAndRecommendResponse(), ok, 2054, err, 2055);
	}

	public static void groupCancelFollowfromnet(Handler ok, Handler err, String groupId) {
		call("mapps.wg.group.cancelfollow", params("groupid", groupId), new GroupCancelFollowResponse(), ok, 2016,
				err, 2017);
	}

	public static void getGroupArticleListfromnet(Handler ok, Handler err, String groupId, int limit, long ts,
			int replys) {
		// A null groupId is sent as an empty groupid field rather than left out.
		call("mapps.wg.article.list", params("groupid", groupId == null ? "" : groupId, "limit", limit, "ts", ts,
				"replys", replys), new GetGroupArticleListResponse(), ok, 2020, err, 2021);
	}

	public static void getGroupArticleHotListfromnet(Handler ok, Handler err, int limit, long ts, int replys,
			long heat) {
		call("mapps.wg.article.hotlist", params("limit", limit, "ts", ts, "replys", replys, "heat", heat),
				new GetGroupArticleListResponse(), ok, 2022, err, 2023);
	}

	public static void getGroupArticleReplyfromnet(Handler ok, Handler err, String articleId, String ouid,
			String text, String nicknameReply) {
		// A null ouid or nickname becomes an empty field; the ok Handler gets the new reply's id
		// through result().
		call("mapps.wg.article.reply", params("articleid", articleId, "ouid", ouid == null ? "" : ouid, "c", text,
				"nicknamereply", nicknameReply == null ? "" : nicknameReply), new GroupArticleReplyResponse(), ok,
				2024, err, 2025);
	}

	public static void groupArticleDelReplyfromnet(Handler ok, Handler err, String articleId, String replyId) {
		// FhContactResponse is not one of result()'s special types, so the ok Handler receives the
		// reply object itself; the same holds for every call here except the list, create, upload,
		// reply and post calls.
		call("mapps.wg.article.delreply", params("articleid", articleId, "replyid", replyId), new FhContactResponse(),
				ok, 2026, err, 2027);
	}

	public static void groupArticleLikefromnet(Handler ok, Handler err, String articleId) {
		call("mapps.wg.article.like", params("articleid", articleId), new FhContactResponse(), ok, 2028, err, 2029);
	}

	public static void groupArticleUNLikefromnet(Handler ok, Handler err, String articleId) {
		call("mapps.wg.article.unlike", params("articleid", articleId), new GroupArticleUNLikeResponse(), ok, 2030,
				err, 2031);
	}

	public static void groupArticleFavfornet(Handler ok, Handler err, String articleId) {
		call("mapps.wg.article.fav", params("articleid", articleId), new FhContactResponse(), ok, 2032, err, 2033);
	}

	public static void groupArticleUNFavfornet(Handler ok, Handler err, String articleId) {
		call("mapps.wg.article.unfav", params("articleid", articleId), new GroupArticleUNFavResponse(), ok, 2034,
				err, 2035);
	}

	public static void groupArticleDelfromnet(Handler ok, Handler err, String articleId) {
		call("mapps.wg.article.del", params("articleid", articleId), new FhContactResponse(), ok, 2036, err, 2037);
	}

	public static void groupArticleTopfromnet(Handler ok, Handler err, String articleId) {
		call("mapps.wg.article.top", params("articleid", articleId), new GroupArticleTopResponse(), ok, 2038, err,
				2039);
	}

	public static void groupArticleUNTopfromnet(Handler ok, Handler err, String articleId) {
		call("mapps.wg.article.untop", params("articleid", articleId), new GroupArticleUNTopResponse(), ok, 2040,
				err, 2041);
	}

	public static void groupBackgroundSetfornet(Handler ok, Handler err, String articleId) {
		// Sends only articleid; groupBackgroundImageSetfornet uses the same method name with
		// groupid and url instead, with the same reply type but different message codes.
		call("mapps.wg.bg.set", params("articleid", articleId), new GroupBackgroundSetResponse(), ok, 2042, err,
				2043);
	}

	public static void getGroupMembersfromnet(Handler ok, Handler err, String groupId) {
		// The ok Handler receives the whole GetGroupListResponse, and the members are read from it
		// there.
		call("mapps.wg.group.members", params("groupid", groupId), new GetGroupListResponse(), ok, 2060, err, 2061);
	}

	public static void groupTransferAdminfromnet(Handler ok, Handler err, String groupId, String userid) {
		call("mapps.wg.group.transfer", params("groupid", groupId, "userid", userid), new FhContactResponse(), ok,
				2062, err, 2063);
	}

	public static void getRecommendGroupfromnet(Handler ok, Handler err) {
		// params() with no arguments gives an empty map, so only method and mpsession are posted.
		call("mapps.wg.group.recommend", params(), new GetGroupListResponse(), ok, 2064, err, 2065);
	}

	public static void groupFollowfromnet(Handler ok, Handler err, String groupId) {
		call("mapps.wg.group.follow", params("groupid", groupId), new FhContactResponse(), ok, 2066, err, 2067);
	}

	public static void searchGroupfromnet(Handler ok, Handler err, String key) {
		call("mapps.wg.group.search", params("key", key), new GetGroupListResponse(), ok, 2068, err, 2069);
	}

	public static void groupCreatefromnet(Handler ok, Handler err, String name, String type, String remarks) {
		call("mapps.wg.group.create", params("name", name, "type", type, "remarks", remarks),
				new GroupCreateResponse(), ok, 2070, err, 2071);
	}

	public static void groupArticlePostfromnet(Handler ok, Handler err, String groupId, String type, String subject,
			String content, String urls) {
		// Uses the reply type of article replies, so result() hands the new article's id to the ok
		// Handler.
		call("mapps.wg.article.post", params("groupid", groupId, "type", type, "subject", subject, "content",
				content, "urls", urls), new GroupArticleReplyResponse(), ok, 2072, err, 2073);
	}

	/** A file for a post, sent as the request body: the ok Handler gets its server path (for urls). */
	public static void groupFileUploadfromnet(Handler ok, Handler err, byte[] data) {
		// Uses the call form that takes a body: the bytes go as application/octet-stream, and
		// method and mpsession move into the query string.
		call("mapps.wg.file.upload", params(), data, new GroupFileUploadResponse(), ok, 2078, err, 2079);
	}

	public static void getGroupArticleDetailfromnet(Handler ok, Handler err, String articleId, int replys) {
		// The detail reply shares the article-list reply type, so the ok Handler gets its articles
		// list.
		call("mapps.wg.article.detail", params("articleid", articleId, "replys", replys),
				new GetGroupArticleListResponse(), ok, 2074, err, 2075);
	}

	public static void getPersonArticleListfromnet(Handler ok, Handler err, String userid, int limit, long ts,
			int replys) {
		call("mapps.wg.article.personlist", params("userid", userid, "limit", limit, "ts", ts, "replys", replys),
				new GetGroupArticleListResponse(), ok, 2076, err, 2077);
	}

	/** A circle's edit by its administrator */
	public static void groupEditfromnet(Handler ok, Handler err, String groupId, String name, String type,
			String remarks) {
		call("mapps.wg.group.update", params("groupid", groupId, "name", name, "type", type, "remarks", remarks),
				new GroupEditResponse(), ok, 2080, err, 2081);
	}

	public static void groupDeletefromnet(Handler ok, Handler err, String groupId) {
		call("mapps.wg.group.delete", params("groupid", groupId), new GroupDeleteResponse(), ok, 2082, err, 2083);
	}

	public static void getGroupBackgroundListfromnet(Handler ok, Handler err) {
		call("mapps.wg.bg.images", params(), new GroupBackgroundMaterialResponse(), ok, 2084, err, 2085);
	}

	public static void groupBackgroundImageSetfornet(Handler ok, Handler err, String groupId, String url) {
		// A null groupId becomes an empty field, which the call list describes as setting the
		// user's own page background.
		call("mapps.wg.bg.set", params("groupid", groupId, "url", url), new GroupBackgroundSetResponse(), ok, 2086,
				err, 2087);
	}

	/**
	 * Pairs the arguments as key, value, key, value, and LinkedHashMap keeps that order in the
	 * posted form. Values become text with String.valueOf, and null becomes "".
	 */
	private static Map<String, String> params(Object... kv) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// The i + 1 bound drops an odd trailing key that has no value, so params("key") gives an
		// empty map.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			map.put(String.valueOf(kv[i]), kv[i + 1] == null ? "" : String.valueOf(kv[i + 1]));
		}
		return map;
	}

	/** What the ok Handler gets for a reply. */
	private static Object result(FhContactResponse rsp) {
		// Checked in this order, and any other reply type is passed on as the object itself; an
		// article-list reply gives its articles field and a create reply gives its getId().
		if (rsp instanceof GetGroupArticleListResponse) {
			return ((GetGroupArticleListResponse) rsp).articles;
		}
		if (rsp instanceof GroupCreateResponse) {
			return ((GroupCreateResponse) rsp).getId();
		}
		if (rsp instanceof GroupFileUploadResponse) {
			return ((GroupFileUploadResponse) rsp).getPath();
		}
		if (rsp instanceof GroupArticleReplyResponse) {
			return ((GroupArticleReplyResponse) rsp).id;
		}
		return rsp;
	}

	/**
	 * Work-circle messages (mapps.wg.msg.list): type, limit, ts (messages after ts, 0 all); reply
	 * "list" of {id, pushTitle, occurtime}.
	 */
	public static void geWorkGroupMsgListfornet(Handler ok, Handler err, String type, int limit, long ts) {
		// Built by hand rather than with params(); a null type is still posted as "" because
		// call() replaces null values.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("type", type);
		params.put("limit", String.valueOf(limit));
		params.put("ts", String.valueOf(ts));
		call("mapps.wg.msg.list", params, new GetWorkGroupMsgListResponse(), ok, 2050, err, 2051);
	}

	/** Runs one call on its own thread and answers the Handlers. */
	static void call(String method, Map<String, String> params, FhContactResponse rsp, Handler ok, int okWhat,
			Handler err, int errWhat) {
		// The form-post case: passes null as the body.
		call(method, params, null, rsp, ok, okWhat, err, errWhat);
	}

	/** data: the request body (the form fields then go in the query), null for a form post */
	static void call(final String method, final Map<String, String> params, final byte[] data,
			final FhContactResponse rsp, final Handler ok, final int okWhat, final Handler err, final int errWhat) {
		// Each call gets its own named thread; the Handlers bring the outcome back to their own
		// threads.
		new Thread("wg-" + method) {
			@Override
			public void run() {
				String error;
				// Stays 0 unless the reply carried a code that parses as a number.
				int errCode = 0;
				String replyMessage = null;
				try {
					// method and mpsession are always the first fields; a missing session id is
					// sent as an empty mpsession.
					FormBody.Builder form = new FormBody.Builder().add("method", method).add("mpsession",
							GlobalSet.getSESSIONID() == null ? "" : GlobalSet.getSESSIONID());
					for (Map.Entry<String, String> e : params.entrySet()) {
						form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
					}
					// The default request posts the form body to MOSSSL_URL.
					Request.Builder builder = new Request.Builder().url(GlobalSet.MOSSSL_URL).post(form.build());
					if (data != null) {
						// With a body, the same fields go into the query of the same URL and the
						// raw bytes replace the form body; builder.url and post overwrite what was
						// set just above.
						HttpUrl.Builder url = HttpUrl.get(GlobalSet.MOSSSL_URL).newBuilder();
						// The form is built a second time only to read its names and values in
						// order.
						FormBody fields = form.build();
						for (int i = 0; i < fields.size(); i++) {
							url.addQueryParameter(fields.name(i), fields.value(i));
						}
						builder.url(url.build()).post(RequestBody.create(MediaType.get("application/octet-stream"), data));
					}
					Request request = builder.build();
					// execute blocks until the reply arrives, which is why the work runs on its
					// own thread.
					Response response = OkHttpClient.getInstance().newCall(request).execute();
					try {
						// The whole body is read as text and stored with setBody before parsing,
						// so it is kept even when the JSON turns out to be invalid.
						String body = response.body().string();
						rsp.setBody(body);
						JSONObject json = new JSONObject(body);
						rsp.parseReader(new JsonReader(json));
						// The top-level message is kept as a fallback in case the reply object did
						// not take one.
						replyMessage = json.optString("message", null);
					} finally {
						// Closed in finally so the connection is released even when parsing
						// throws; that exception then reaches the outer catch.
						response.close();
					}
					// Only the exact code "100000" counts as success, and the return skips the
					// error send below.
					if (SUCCESS.equals(rsp.getCode())) {
						send(ok, okWhat, 0, result(rsp));
						return;
					}
					// Prefers the message the reply object holds, and otherwise uses the raw
					// message field.
					error = rsp.getMessage() != null ? rsp.getMessage() : replyMessage;
					try {
						// A code of "120101" gives arg1 120101; a missing code, or one that is not
						// a whole number, gives 0.
						errCode = rsp.getCode() == null ? 0 : Integer.parseInt(rsp.getCode());
					} catch (NumberFormatException e) {
						errCode = 0;
					}
				} catch (Exception e) {
					// Any exception, from the network or from JSON parsing, is written onto the
					// reply as code "-1" with its message, while arg1 stays 0. An exception
					// without a message produces the text "null" here.
					rsp.setErrorCode("-1");
					rsp.setMsg(e.getMessage());
					error = String.valueOf(e.getMessage());
				}
				// Exactly one of the two Handlers hears about each call; a null error text is sent
				// as "".
				send(err, errWhat, errCode, error == null ? "" : error);
			}
		}.start();
	}

	/**
	 * A null Handler means that outcome is not delivered; otherwise the message is queued for the
	 * Handler's thread, and arg2 is always 0.
	 */
	private static void send(Handler handler, int what, int arg1, Object obj) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what, arg1, 0, obj);
			handler.sendMessage(msg);
		}
	}
}

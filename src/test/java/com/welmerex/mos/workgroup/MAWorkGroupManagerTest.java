package com.welmerex.mos.workgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticlesinfo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The work circle's server calls against a loopback work-group server that keeps replies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MAWorkGroupManagerTest {

	private WorkGroupServer server;
	private final List<Map<String, String>> calls = new ArrayList<Map<String, String>>();
	private final JSONArray replies = new JSONArray();

	@Before
	public void setUp() throws Exception {
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
		MAWorkGroupManager.cleaninit();
		server = new WorkGroupServer(this::answer);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Stand-in work-group server: stores replies, lists article a1 with them, circle "gone" is gone. */
	private JSONObject answer(String body) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		for (String kv : body.split("&")) {
			String[] p = kv.split("=", 2);
			form.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
		}
		calls.add(form);
		JSONObject reply = new JSONObject();
		String method = form.get("method");
		if ("mapps.wg.article.reply".equals(method)) {
			String id = "r" + (replies.length() + 1);
			replies.put(new JSONObject().put("id", id).put("ruid", "u1").put("c", form.get("c")));
			reply.put("code", "100000").put("id", id);
		} else if ("mapps.wg.article.list".equals(method) && "gone".equals(form.get("groupid"))) {
			reply.put("code", "120101").put("message", "circle deleted");
		} else if ("mapps.wg.article.list".equals(method)) {
			JSONObject article = new JSONObject().put("id", "a1").put("groupid", "g1").put("type", "1")
					.put("subject", "hello").put("author_id", "u1").put("replys", replies);
			reply.put("code", "100000").put("ts", 77).put("list", new JSONArray().put(article))
					.put("userInfo", new JSONArray().put(new JSONObject().put("userid", "u1").put("name", "Ann")));
		} else {
			reply.put("code", "100000");
		}
		return reply;
	}

	/** Handler that keeps the last message it got. */
	private static class Catch extends Handler {
		Message last;

		Catch() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			last = Message.obtain(msg);
		}
	}

	private static void waitFor(Catch a, Catch b) throws InterruptedException {
		for (int i = 0; i < 100 && a.last == null && b.last == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void aReplyPostedIsListedUnderItsArticle() throws Exception {
		Catch ok = new Catch(), err = new Catch();
		MAWorkGroupManager.getGroupArticleReplyfromnet(ok, err, "a1", null, "nice", "");
		waitFor(ok, err);
		assertEquals("r1", ok.last.obj);
		assertEquals("s1", calls.get(0).get("mpsession"));

		Catch ok2 = new Catch(), err2 = new Catch();
		MAWorkGroupManager.getGroupArticleListfromnet(ok2, err2, null, 10, 0, 8);
		waitFor(ok2, err2);
		WorkGroupArticlesinfo page = (WorkGroupArticlesinfo) ok2.last.obj;
		assertEquals(2020, ok2.last.what);
		assertEquals(77, page.ts);
		WorkGroupArticleinfo article = page.workGroupArticleinfos.get(0);
		assertEquals("nice", article.workGroupArticleReplayinfos.get(0).rpcontent);
		assertEquals("Ann", article.getAuthor_id().name);
	}

	@Test
	public void aFailedCallGivesTheServersCodeAndText() throws Exception {
		Catch ok = new Catch(), err = new Catch();
		MAWorkGroupManager.getGroupArticleListfromnet(ok, err, "gone", 10, 0, 8);
		waitFor(ok, err);
		assertTrue(ok.last == null);
		assertEquals(2021, err.last.what);
		assertEquals(120101, err.last.arg1);
		assertEquals("circle deleted", err.last.obj);
	}
}

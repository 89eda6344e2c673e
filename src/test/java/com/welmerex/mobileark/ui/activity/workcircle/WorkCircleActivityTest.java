package com.welmerex.mobileark.ui.activity.workcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.WorkGroupServer;
import com.gzgas.mobileark.R;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The work circle opened as a screen: its feed lists the articles the work-group server has. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WorkCircleActivityTest {

	private WorkGroupServer server;

	@Before
	public void setUp() throws Exception {
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
		OaSetInfo set = new OaSetInfo();
		set.setEcid("ec1");
		Global.getInstance().saveSettinfo(set);
		PersonInfo person = new PersonInfo();
		person.setAccount("ann");
		Global.getInstance().savePerson(person);
		MAWorkGroupManager.cleaninit();
		server = new WorkGroupServer(this::answer);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private JSONObject answer(String body) throws Exception {
		JSONObject reply = new JSONObject().put("code", "100000");
		if (body.contains("method=mapps.wg.group.myfollow")) {
			reply.put("list", new JSONArray().put(new JSONObject().put("id", "g1").put("name", "Cyclists")));
		} else if (body.contains("method=mapps.wg.article.list")) {
			reply.put("list", new JSONArray().put(new JSONObject().put("id", "a1").put("groupid", "g1")
					.put("groupname", "Cyclists").put("type", "1").put("subject", "Sunday ride").put("author_id", "u1")));
		}
		return reply;
	}

	private static TextView findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	public void theFeedShowsTheServersArticle() throws Exception {
		WorkCircleActivity a = Robolectric.buildActivity(WorkCircleActivity.class).setup().get();
		RecyclerView list = (RecyclerView) a.findViewById(R.id.mobark_circle_list_recyclerview);
		for (int i = 0; i < 100 && findText(list, "Sunday ride") == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
		}
		assertTrue(findText(list, "Sunday ride") != null);
		// the latest feed is kept for the next start
		assertEquals("a1", MAWorkGroupManager.getInstance().getLastestGroupArticleinfos().get(0).id);
	}
}

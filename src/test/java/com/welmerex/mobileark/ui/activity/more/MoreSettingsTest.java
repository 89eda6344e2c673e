package com.welmerex.mobileark.ui.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.gzgas.mobileark.R;
import com.welmerex.backend.Backend;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.net.HttpHandler;
import com.welmerex.mobileark.net.event.LoginEvent;
import com.welmerex.mobileark.net.rsp.LoginRsp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The settings screens against the backend stand-in, logged in as zhangwei. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoreSettingsTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
		backend = StartRun.backend();
		OaSetInfo set = new OaSetInfo();
		set.setIp("127.0.0.1");
		set.setPort(backend.port());
		set.setEcid("welmerex");
		Global.getInstance().saveSettinfo(set);
		assertTrue(login("zhangwei", "zw2024"));
		assertFalse(GlobalSet.SESSIONID.isEmpty());
	}

	private static boolean login(String account, String password) throws Exception {
		LoginEvent login = new LoginEvent(Robolectric.buildActivity(Activity.class).get());
		login.setLoginName(account);
		login.setPassword(password);
		LoginRsp rsp = new LoginRsp();
		new HttpHandler(RuntimeEnvironment.getApplication()).sendMessage(login, rsp);
		return rsp.isOK();
	}

	@After
	public void tearDown() {
		GlobalSet.SESSIONID = "";
		backend.stop();
	}

	private JsonObject saved() {
		return backend.settings().disturbOf("zhangwei");
	}

	@Test
	public void doNotDisturbIsLoadedAndEachSwitchIsSaved() throws Exception {
		final NotificationRemindActivity a = Robolectric.buildActivity(NotificationRemindActivity.class).setup().get();
		StartRun.waitFor("the settings", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) a.findViewById(R.id.person_num)).getText().length() > 0;
			}
		});
		// nothing saved yet: off, quiet hours default to 23:00 - 07:00 next day
		assertEquals(View.GONE, a.findViewById(R.id.receive_msg_lay).getVisibility());
		assertEquals("23:00", ((TextView) a.findViewById(R.id.startTime)).getText().toString());
		assertEquals("次日 07:00", ((TextView) a.findViewById(R.id.endTime)).getText().toString());

		a.findViewById(R.id.open_bt).performClick();
		StartRun.waitFor("the master switch saved", new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(saved().get("disturbflag").getAsString());
			}
		});
		StartRun.waitFor("the type switches shown", new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.receive_msg_lay).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("2300", saved().get("starttime").getAsString());
		assertEquals("0700", saved().get("endtime").getAsString());

		a.findViewById(R.id.im_bt).performClick();
		StartRun.waitFor("the IM switch saved", new Callable<Boolean>() {
			public Boolean call() {
				return "0".equals(saved().getAsJsonObject("flags").get("im").getAsString());
			}
		});
		assertEquals("1", saved().getAsJsonObject("flags").get("quanzi").getAsString());
	}

	@Test
	public void passwordChangeChecksTheFieldsThenTheServer() throws Exception {
		final PwdModifyActivity a = Robolectric.buildActivity(PwdModifyActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_modifypwd_old)).setText("zw2024");
		((EditText) a.findViewById(R.id.et_modifypwd_new)).setText("new-1");
		((EditText) a.findViewById(R.id.et_modifypwd_query)).setText("new-2");
		a.findViewById(R.id.mobark_img_third).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(a.getString(R.string.more_pwd_query_equal), ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.et_modifypwd_old)).setText("wrong");
		((EditText) a.findViewById(R.id.et_modifypwd_query)).setText("new-1");
		a.findViewById(R.id.mobark_img_third).performClick();
		StartRun.waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return "the current password is wrong".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(a.isFinishing());

		((EditText) a.findViewById(R.id.et_modifypwd_old)).setText("zw2024");
		a.findViewById(R.id.mobark_img_third).performClick();
		StartRun.waitFor("the change", new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertFalse(login("zhangwei", "zw2024"));
		assertTrue(login("zhangwei", "new-1"));
	}

	@Test
	public void feedbackReachesTheServerAndTheFormIsCleared() throws Exception {
		final ProposaReportActivity a = Robolectric.buildActivity(ProposaReportActivity.class).setup().get();
		final EditText comment = (EditText) a.findViewById(R.id.emp_proposa_comment_input);
		a.findViewById(R.id.report_ok).performClick();
		assertTrue(backend.settings().feedback().isEmpty());

		comment.setText("The login page is slow");
		((EditText) a.findViewById(R.id.emp_proposa_address_input)).setText("13800000001");
		a.findViewById(R.id.report_ok).performClick();
		StartRun.waitFor("the feedback", new Callable<Boolean>() {
			public Boolean call() {
				return comment.getText().length() == 0;
			}
		});
		JsonObject f = backend.settings().feedback().get(0);
		assertEquals("zhangwei", f.get("account").getAsString());
		assertEquals("The login page is slow", f.get("message").getAsString());
		assertEquals("13800000001", f.get("contactinfo").getAsString());
	}
}

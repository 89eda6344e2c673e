/*
 * Runs the start chain's jobs from the launcher against a local backend: splash, guide, server
 * settings, login, phone checks, update offer, logout, start-up images and location reports. Each
 * test begins with freshProcess and a new backend. StartRun drives the screens: launch builds the
 * first activity, next expects the one that follows, and asked records the activities started.
 * Tests that start twice call freshProcess again in between, so the second start sees only what
 * the first saved. Replies from the backend arrive asynchronously, so checks on them go through
 * waitFor.
 */
package com.welmerex.mobileark;

import static com.welmerex.mobileark.StartRun.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.gzgas.mobileark.R;
import com.welmerex.backend.Backend;
import com.google.gson.JsonObject;
import com.welmerex.im.imdb.LoadingImageDbHelper;
import com.welmerex.loc.broadcast.LocalService;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.ui.activity.GuideActivity;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.PhoneBindActivity;
import com.welmerex.mobileark.ui.activity.PhoneValidateActivity;
import com.welmerex.mobileark.ui.activity.WelcomeActivity;
import com.welmerex.mobileark.ui.activity.more.GesturePwdSetActivity;
import com.welmerex.mobileark.ui.activity.more.SettingActivity;
import com.welmerex.mobileark.ui.widget.MessageDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The start chain's jobs, run from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

	private Backend backend;
	private StartRun run;

	@Before
	public void setUp() throws Exception {
		// Clears what earlier tests left in this JVM, so each test begins as a first start.
		StartRun.freshProcess();
		backend = StartRun.backend();
		run = new StartRun(false);
	}

	@After
	public void tearDown() {
		// Stops the backend so its port and threads are released before the next test builds its
		// own.
		backend.stop();
	}

	/** Signs in as zhangwei and waits until the login reply is stored */
	private MainActivity loggedIn() throws Exception {
		return run.loginToMain(backend, "zhangwei", "zw2024");
	}

	/**
	 * Text of the latest toast, or empty when none was shown, so comparisons never meet null.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void firstStartAsksForTheServerThenShowsLogin() throws Exception {
		run.launch(WelcomeActivity.class);
		run.passGuide();
		SettingActivity settings = run.next(SettingActivity.class);
		EditText ip = (EditText) settings.findViewById(R.id.set_ip);
		EditText port = (EditText) settings.findViewById(R.id.set_port);

		// Save with both fields empty reports the empty ip first. With the ip filled in, the empty
		// port is reported as wrong, and the screen stays open.
		settings.findViewById(R.id.set_save).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(settings.getString(R.string.setting_ip_empty), toast());
		ip.setText("127.0.0.1");
		settings.findViewById(R.id.set_save).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(settings.getString(R.string.setting_port_wrong), toast());
		assertFalse(settings.isFinishing());

		// A valid port lets save go on to the login screen, and both values are stored in the
		// settings.
		port.setText(String.valueOf(backend.port()));
		settings.findViewById(R.id.set_save).performClick();
		run.next(LoginActivity.class);
		assertEquals("127.0.0.1", Global.getInstance().getSettinfo().getIp());
		assertEquals(backend.port(), Global.getInstance().getSettinfo().getPort());
	}

	@Test
	public void loginChecksFieldsAndPassword() throws Exception {
		LoginActivity login = run.toLogin(backend);

		// An empty account is reported before the password is checked; both checks toast without
		// reaching the server.
		signIn(login, "", "");
		ShadowLooper.idleMainLooper();
		assertEquals(login.getString(R.string.login_id), toast());
		signIn(login, "zhangwei", "");
		ShadowLooper.idleMainLooper();
		assertEquals(login.getString(R.string.login_pwd), toast());

		// A wrong password shows the server's refusal text as a toast and creates no session.
		signIn(login, "zhangwei", "wrong");
		StartRun.waitFor("the server's refusal", () -> toast().equals("wrong account or password"));
		assertTrue(backend.sessions().isEmpty());

		signIn(login, "zhangwei", "zw2024");
		run.next(MainActivity.class);
		// The main screen can open before the login reply is stored, so the test waits for the
		// user name first.
		StartRun.waitFor("the user saved", () -> "Zhang Wei".equals(GlobalSet.USERNAME));
		Backend.Session s = backend.sessions().get(GlobalSet.getSESSIONID());
		assertNotNull(s);
		assertEquals("zhangwei", s.account());
		// The login reply also fills in an encryption key.
		assertFalse(GlobalSet.encrykey.isEmpty());
		// the stand-in's licence grants nothing
		assertFalse(MenuUtil.isLicenseModule(login, "im"));
		assertFalse(MenuUtil.isLicensePage(login, "contact"));
	}

	@Test
	public void nextStartLogsTheRememberedAccountInAgain() throws Exception {
		loggedIn();
		String first = GlobalSet.getSESSIONID();

		// Second start in the same JVM: the remembered account is signed in again without the
		// login screen, and gets a new session id.
		StartRun.freshProcess();
		run.asked.clear();
		run.launch(WelcomeActivity.class);
		run.next(MainActivity.class);

		assertFalse(run.asked.contains(LoginActivity.class.getName()));
		StartRun.waitFor("a new session", () -> !GlobalSet.getSESSIONID().isEmpty()
				&& !first.equals(GlobalSet.getSESSIONID()));
		assertEquals("zhangwei", backend.sessions().get(GlobalSet.getSESSIONID()).account());
	}

	@Test
	public void rememberedLoginOlderThanTheServersLimitAsksAgain() throws Exception {
		loggedIn();
		PersonInfo person = Global.getInstance().getPersonInfo();
		assertEquals("72", person.getClientAutologinValidtime());
		// Last login 73 hours back: 73 × 3600 × 1000 = 262,800,000 ms, past the 72-hour limit of
		// 259,200,000 ms, so the next start falls back to the login screen.
		person.setLastLoginTime(String.valueOf(System.currentTimeMillis() - 73 * 3600 * 1000L));
		Global.getInstance().savePerson(person);

		StartRun.freshProcess();
		run.launch(WelcomeActivity.class);
		run.next(LoginActivity.class);
		// Still one session on the server: the expired remembered login made no new one.
		assertEquals(1, backend.sessions().size());
	}

	@Test
	public void startupImagesAreStoredAndShownOnTheNextSplash() throws Exception {
		loggedIn();
		// Opens the start-up image database at version 3 with an empty password, then waits until
		// row day1 points at a file that is not empty.
		final LoadingImageDbHelper helper = new LoadingImageDbHelper("LoadingImg.db", null, 3);
		StartRun.waitFor("the start-up image stored", () -> {
			SQLiteDatabase db = helper.getReadableDatabase("");
			Cursor c = db.query("loading_img", null, "imageId = ?", new String[] { "day1" }, null, null, null);
			// moveToFirst is false when no row matches, which stops the check before the path is
			// read.
			boolean found = c.moveToFirst() && new File(c.getString(c.getColumnIndex("imagePath"))).length() > 0;
			c.close();
			db.close();
			return found;
		});

		StartRun.freshProcess();
		WelcomeActivity splash = run.launch(WelcomeActivity.class);
		// On the next start the splash shows the stored picture as its background, a
		// BitmapDrawable.
		assertTrue(splash.findViewById(R.id.rl_welcome).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void newerClientOnTheServerOffersTheUpdate() throws Exception {
		// Raising the server's client version to 1.1 makes the login show an update dialog, and
		// the main screen is never started.
		backend.data().getAsJsonObject("client").addProperty("version", "1.1");
		LoginActivity login = run.toLogin(backend);

		signIn(login, "zhangwei", "zw2024");
		StartRun.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(StartRun.texts(update.getWindow().getDecorView()).contains("New version with bug fixes"));
		assertFalse(run.asked.contains(MainActivity.class.getName()));
	}

	@Test
	public void logoutEndsTheSessionAndReturnsToLogin() throws Exception {
		loggedIn();
		String session = GlobalSet.getSESSIONID();
		run.asked.clear();

		// Logs out through the gesture screen's forget control and the dialog's negative button.
		// This must return to login, end the session on the server and clear the stored password.
		GesturePwdSetActivity gesture = Robolectric.buildActivity(GesturePwdSetActivity.class).setup().get();
		gesture.findViewById(R.id.forget_gesture_pwd).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mobark_dialog_negative).performClick();

		run.next(LoginActivity.class);
		StartRun.waitFor("the session ended", () -> !backend.sessions().containsKey(session));
		PersonInfo person = Global.getInstance().getPersonInfo();
		assertEquals("", person.getPassword());
	}

	@Test
	public void guideShowsItsPagesOnlyOnTheFirstStart() throws Exception {
		run.launch(WelcomeActivity.class);
		GuideActivity guide = run.next(GuideActivity.class);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guide_content);
		// The number of guide pages comes from the settings and must match the pager's page count.
		int count = Integer.parseInt(Global.getInstance().getSettinfo().getGuideCount());
		assertTrue(count > 0);
		assertEquals(count, pages.getAdapter().getCount());

		// On the next start the guide is skipped, and the chain goes from the splash straight to
		// server settings.
		StartRun.freshProcess();
		run.asked.clear();
		run.launch(WelcomeActivity.class);
		run.next(SettingActivity.class);
		assertFalse(run.asked.contains(GuideActivity.class.getName()));
	}

	/** Types into a field of the phone screen and taps a control */
	private static void phoneScreen(PhoneBindActivity screen, int field, String text, int tap) {
		if (field != 0) {
			((EditText) screen.findViewById(field)).setText(text);
		}
		screen.findViewById(tap).performClick();
	}

	@Test
	public void aUserAskedToBindAPhoneBindsItBeforeTheMainScreen() throws Exception {
		// chenjie's login leads to the bind screen. Tapping get code with no number is refused
		// before any request is sent.
		signIn(run.toLogin(backend), "chenjie", "cj2024");
		PhoneBindActivity bind = run.next(PhoneBindActivity.class);
		phoneScreen(bind, 0, null, R.id.phone_bind_get_code);
		assertEquals(bind.getString(R.string.phone_bind_number_empty), toast());

		phoneScreen(bind, R.id.phone_bind_number, "13800000009", R.id.phone_bind_get_code);
		StartRun.waitFor("the code sent", () -> toast().equals(bind.getString(R.string.phone_bind_code_sent)));
		String code = backend.phone().codeSentTo("13800000009");
		// Picks a code that differs from the one sent: 000001 if the real code is 000000,
		// otherwise 000000.
		phoneScreen(bind, R.id.phone_bind_code, code.equals("000000") ? "000001" : "000000", R.id.phone_bind_ok);
		StartRun.waitFor("the wrong code refused", () -> toast().equals("wrong code"));

		phoneScreen(bind, R.id.phone_bind_code, code, R.id.phone_bind_ok);
		run.next(MainActivity.class);
		// The bound number is written into the session's user record on the server.
		assertEquals("13800000009", backend.sessions().get(GlobalSet.getSESSIONID()).user.get("phone").getAsString());
	}

	@Test
	public void aUserWithABoundPhoneConfirmsItByCodeBeforeTheMainScreen() throws Exception {
		signIn(run.toLogin(backend), "liuyang", "ly2024");
		PhoneValidateActivity check = run.next(PhoneValidateActivity.class);
		phoneScreen(check, 0, null, R.id.phone_bind_get_code);
		// The validate screen needs no number typed in; the code goes to the phone already bound,
		// 13800000005.
		StartRun.waitFor("the code sent", () -> backend.phone().codeSentTo("13800000005") != null);
		phoneScreen(check, R.id.phone_bind_code, backend.phone().codeSentTo("13800000005"), R.id.phone_bind_ok);
		run.next(MainActivity.class);
	}

	@Test
	public void smsSignInAndPasswordResetFromTheLoginScreen() throws Exception {
		LoginActivity login = run.toLogin(backend);
		// The reset screen is PhoneBindActivity opened with type forget_pwd; the second part
		// reuses it with type msg_login for SMS sign-in.
		login.startActivity(new Intent(login, PhoneBindActivity.class).putExtra(PhoneBindActivity.EXTRA_TYPE, "forget_pwd"));
		PhoneBindActivity reset = run.next(PhoneBindActivity.class);
		phoneScreen(reset, R.id.phone_bind_number, "13800000001", R.id.phone_bind_get_code);
		StartRun.waitFor("the code sent", () -> backend.phone().codeSentTo("13800000001") != null);
		((EditText) reset.findViewById(R.id.phone_bind_new_password)).setText("zw2025");
		phoneScreen(reset, R.id.phone_bind_code, backend.phone().codeSentTo("13800000001"), R.id.phone_bind_ok);
		StartRun.waitFor("the password reset", () -> reset.isFinishing());

		login.startActivity(new Intent(login, PhoneBindActivity.class).putExtra(PhoneBindActivity.EXTRA_TYPE, "msg_login"));
		PhoneBindActivity sms = run.next(PhoneBindActivity.class);
		phoneScreen(sms, R.id.phone_bind_number, "13800000001", R.id.phone_bind_get_code);
		StartRun.waitFor("the code sent", () -> backend.phone().codeSentTo("13800000001") != null);
		phoneScreen(sms, R.id.phone_bind_code, backend.phone().codeSentTo("13800000001"), R.id.phone_bind_ok);
		run.next(MainActivity.class);
		assertEquals("zhangwei", backend.sessions().get(GlobalSet.getSESSIONID()).account());
		// The SMS login signs in as zhangwei, whose stored password is now the one the reset set.
		assertEquals("zw2025", backend.sessions().get(GlobalSet.getSESSIONID()).user.get("password").getAsString());
	}

	@Test
	public void locationIsReportedAtOnceThenEachIntervalInTheWindow() throws Exception {
		// Location policy on the server: reporting on, one report at once, interval 5, and a
		// window covering the whole day so the current time always falls inside it.
		JsonObject policy = backend.data().getAsJsonObject("policy").getAsJsonObject("location");
		policy.addProperty("islocation", "1");
		policy.addProperty("immediately", "1");
		policy.addProperty("interval", 5);
		policy.addProperty("starttime", "00:00");
		policy.addProperty("endtime", "23:59");
		Application app = RuntimeEnvironment.getApplication();
		// The granted permission and a last known GPS fix let the service read a position without
		// a live provider.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.13);
		here.setLongitude(113.26);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		loggedIn();
		Intent started;
		// Takes started-service intents in order until LocalService; the loop body is empty
		// because the condition consumes each intent.
		while (!(started = shadowOf(app).getNextStartedService()).getComponent().getClassName()
				.equals(LocalService.class.getName())) {
			// the main screen's other services
		}
		// Robolectric does not run started services by itself, so LocalService is built and
		// started by hand with the intent the app sent.
		Robolectric.buildService(LocalService.class, started).create().startCommand(0, 1);
		List<JsonObject> reports = backend.locations().reportsOf("zhangwei");
		StartRun.waitFor("the first report", () -> reports.size() == 1);
		assertEquals(23.13, reports.get(0).get("latitude").getAsDouble(), 1e-9);
		// Moving the main looper's clock on by five minutes runs the report due one interval
		// later, which gives the second report.
		ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
		StartRun.waitFor("the report after the interval", () -> reports.size() == 2);
	}
}

/*
 * Drives the app's start flow under Robolectric: it launches screens from the Intents the app
 * queues, idles the main looper while polling against time limits, and reads back what each screen
 * shows. Static helpers set up process state: stored server settings, a login through the app's
 * own HTTP handler, and reflection that nulls cached singletons so each test opens its stores
 * again. The instance methods chain in the order the app starts screens: launch or next builds
 * each activity and show prints it, and toMain, toLogin and loginToMain string these calls
 * together. The Stand rule wraps each test: freshProcess and a Backend before; IM shutdown,
 * backend stop, waiting for HTTP threads and another freshProcess after.
 */
package com.welmerex.mobileark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gzgas.mobileark.R;
import com.welmerex.backend.Backend;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.DbQueue;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.notify.db.NotifyDb;
import com.welmerex.im.remind.db.RemindDb;
import com.welmerex.mobileark.channel.db.ChannelDB;
import com.welmerex.mobileark.channel.http.GetChannelListEvent;
import com.welmerex.mobileark.channel.http.GetChannelListRsp;
import com.welmerex.mobileark.channel.http.GetContentEvent;
import com.welmerex.mobileark.channel.http.GetContentListRsp;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.ui.activity.GuideActivity;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.WelcomeActivity;
import com.welmerex.push.db.PushMsgManager;
import com.welmerex.push.util.NotificationMessageClickManager;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.pushsdk.PushManager;
import com.welmerex.mobileark.ui.activity.more.SettingActivity;
import com.welmerex.mobileark.ui.fragment.workcircle.WorkCircleFragment;
import com.welmerex.mos.workgroup.database.WorkGroupDB;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the host's part in the start example and the start-chain tests: brings up the screens the app
 * asks for (as Android would, from the Intents it starts), waits for the app's threads, and tells what
 * each screen shows.
 */
public class StartRun {

	/** print each screen reached */
	public boolean print;
	/** class names of every screen the app asked for, in order */
	public final List<String> asked = new ArrayList<String>();

	public StartRun(boolean print) {
		this.print = print;
	}

	/** The backend stand-in on a free loopback port, with its data from stubs/backend */
	public static Backend backend() throws Exception {
		// Port 0 lets the OS pick the port, so callers must read it back through port() before
		// pointing the settings at it.
		return new Backend(Backend.defaultDataDir()).start(0);
	}

	/** The backend stand-in, pointed at by the server settings (ecid welmerex), logged in as zhangwei */
	public static Backend loggedIn() throws Exception {
		Backend backend = backend();
		// The settings must be saved before the login request, since that request goes to the
		// saved address and port.
		serverAt(backend.port(), "welmerex");
		if (!login("zhangwei", "zw2024")) {
			throw new AssertionError("login failed");
		}
		return backend;
	}

	/** Server settings as the settings screen saves them: 127.0.0.1, this port, this organisation code */
	public static void serverAt(int port, String ecid) {
		OaSetInfo set = new OaSetInfo();
		set.setIp("127.0.0.1");
		set.setPort(port);
		set.setEcid(ecid);
		Global.getInstance().saveSettinfo(set);
		// The same save-then-clearSettingInfo pair is used in toLogin; keep the two in step if
		// either changes.
		Global.getInstance().clearSettingInfo();
	}

	/** Logs in through the app's own login request; true when the server accepts it */
	public static boolean login(String account, String password) throws Exception {
		// A refused login returns false here, while loginAs throws AssertionError for the same
		// reply.
		return loginReply(account, password).isOK();
	}

	/** Logs in through the app's login request and keeps the reply as the login manager does */
	public static void loginAs(String account, String password) throws Exception {
		com.welmerex.mobileark.net.rsp.LoginRsp rsp = loginReply(account, password);
		if (!rsp.isOK()) {
			throw new AssertionError("login of " + account + " refused");
		}
		// saveUserInfo takes an activity, so a bare Robolectric activity is built only to supply
		// one.
		com.welmerex.util.Utils.saveUserInfo(rsp, account, Robolectric.buildActivity(Activity.class).get());
	}

	/** The login request the login screen sends, and the server's reply */
	public static com.welmerex.mobileark.net.rsp.LoginRsp loginReply(String account, String password) throws Exception {
		// LoginEvent takes an activity, so a bare one is built for it.
		com.welmerex.mobileark.net.event.LoginEvent login = new com.welmerex.mobileark.net.event.LoginEvent(
				Robolectric.buildActivity(Activity.class).get());
		login.setLoginName(account);
		login.setPassword(password);
		com.welmerex.mobileark.net.rsp.LoginRsp rsp = new com.welmerex.mobileark.net.rsp.LoginRsp();
		// rsp is returned as soon as sendMessage returns, so callers rely on sendMessage having
		// filled it by then.
		new com.welmerex.mobileark.net.HttpHandler(RuntimeEnvironment.getApplication()).sendMessage(login, rsp);
		return rsp;
	}

	/**
	 * A new process of the app: no screens, nothing the last one kept in memory (the stored settings
	 * and account stay, as on a device).
	 */
	public static void freshProcess() throws Exception {
		// Empties the app's own screen stack before the static state is reset.
		ActivityManager.getScreenManager().popAllActivity();
		// The session id is reset so no request of the new run carries the last one's session.
		GlobalSet.SESSIONID = "";
		for (String name : new String[] { "settingInfo", "person" }) {
			Field f = Global.class.getDeclaredField(name);
			f.setAccessible(true);
			// Nulling these static fields of Global by reflection drops the copies held in memory;
			// the stored settings and account stay. A renamed field fails here with
			// NoSuchFieldException.
			f.set(null, null);
		}
		// the message and work circle stores, opened again on this run's files, and the push taps' handler
		// (it keeps the first application it is given)
		for (Class<?> c : new Class<?>[] { NotifyDb.class, RemindDb.class, PushMsgManager.class, ChannelDB.class,
				YuntxMsgManger.class, NotificationMessageClickManager.class, WorkGroupDB.class }) {
			// YuntxMsgManger and WorkGroupDB keep their singleton in a field named "instance", the
			// others in "mInstance"; a wrong name fails with NoSuchFieldException.
			Field f = c.getDeclaredField(c == YuntxMsgManger.class || c == WorkGroupDB.class ? "instance" : "mInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		WorkCircleFragment.circleSelectList = new ArrayList<>(); // the circle tabs
		// The context is set again after the reset so Global points at the current test's
		// Application.
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
	}

	/** Launches the app as the launcher does: its launcher activity with a MAIN/LAUNCHER Intent */
	public <T extends Activity> T launch(Class<T> launcher) {
		// setClass makes the Intent explicit; setup() then runs the activity through create,
		// start, resume and visible.
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), launcher);
		T a = Robolectric.buildActivity(launcher, i).setup().get();
		show(a);
		return a;
	}

	/**
	 * Waits (running the main thread's work) until the app starts a screen of this class, brings it up
	 * from the app's Intent and returns it; screens of other classes started meanwhile are passed over.
	 */
	public <T extends Activity> T next(Class<T> screen) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The deadline is 60 s of wall-clock time. Each round idles the main looper, drains every
		// queued start Intent, then sleeps 50 ms so background threads can post more work.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				// Every started Intent is recorded in asked, including those passed over; one
				// without a component is recorded by its toString.
				asked.add(next.getComponent() == null ? String.valueOf(next) : next.getComponent().getClassName());
				// getNextStartedActivity consumes each Intent, so a screen of another class is
				// dropped for good and never built.
				if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
					// The screen is built from the app's own Intent so its extras reach onCreate.
					T a = Robolectric.buildActivity(screen, next).setup().get();
					show(a);
					return a;
				}
				if (print) {
					System.out.println("  (also asked for " + next + ")");
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError(screen.getSimpleName() + " was not started");
	}

	/** Waits (running the main thread's work) until the condition holds */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			// Boolean.TRUE.equals treats a null result from the condition as false, so polling
			// goes on.
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/**
	 * One Service per class name, kept for this StartRun's lifetime, so later start commands reach
	 * the same object and create runs once per class.
	 */
	private final java.util.Map<String, android.app.Service> services = new java.util.HashMap<String, android.app.Service>();

	/**
	 * Hands the services the app started their start commands, as Android would (one instance per
	 * service class), then runs the main thread's work due within the next seconds (delayed tasks).
	 */
	public void runServices(long seconds) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent i;
		// Start ids count from 1 and restart at each call of runServices.
		int id = 0;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			String name = i.getComponent().getClassName();
			android.app.Service s = services.get(name);
			if (s == null) {
				s = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class)).create().get();
				services.put(name, s);
			}
			s.onStartCommand(i, 0, ++id);
		}
		// This form advances the looper's clock as well, so tasks posted with delays up to that
		// many seconds run now.
		ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
	}

	/** The Intent as the screen it starts gets it on a device: with its own copy of the extras */
	public static Intent received(Intent sent) {
		// Writing to a Parcel and reading back gives a new Intent with its own extras;
		// setDataPosition(0) rewinds before reading, without which createFromParcel would read
		// from the end.
		android.os.Parcel copy = android.os.Parcel.obtain();
		sent.writeToParcel(copy, 0);
		copy.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(copy);
	}

	/** Screen class and the texts it shows, e.g. "LoginActivity [Login | ...]" */
	public static String describe(Activity a) {
		return a.getClass().getSimpleName() + " " + texts(a.getWindow().getDecorView());
	}

	/** The texts of the shown text views under v, in layout order */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is INVISIBLE or GONE is skipped with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			CharSequence t = tv.getText();
			// Texts are trimmed. An empty or blank text falls back to the hint in angle brackets,
			// e.g. an empty EditText with hint "Password" adds "<Password>".
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			} else if (tv.getHint() != null && tv.getHint().toString().trim().length() > 0) {
				out.add("<" + tv.getHint().toString().trim() + ">");
			}
		}
		// Depth-first: a group's own text, if it is a TextView, comes before its children, which
		// are visited in index order.
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Goes through the guide of a first start: to its last page, which a tap closes */
	public void passGuide() throws Exception {
		GuideActivity guide = next(GuideActivity.class);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guide_content);
		// The last page is count minus one, e.g. page 3 of a four-page adapter.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		// Lets the page change settle before the taps.
		ShadowLooper.idleMainLooper();
		// Every child of the pager is tapped, since which child shows the last page is not
		// tracked.
		for (int i = 0; i < pages.getChildCount(); i++) {
			pages.getChildAt(i).performClick();
		}
	}

	/**
	 * A first start up to the main screen: the guide, the server settings (127.0.0.1, the stand-in's
	 * port, organisation code welmerex), login as zhangwei / zw2024.
	 */
	public MainActivity toMain(Backend backend) throws Exception {
		passGuide();
		// The guide is passed first because the settings screen is only started after it.
		SettingActivity settings = next(SettingActivity.class);
		((EditText) settings.findViewById(R.id.set_ip)).setText("127.0.0.1");
		((EditText) settings.findViewById(R.id.set_port)).setText(String.valueOf(backend.port()));
		((EditText) settings.findViewById(R.id.set_ecid)).setText("welmerex");
		// Saving starts the login screen that the next call waits for.
		settings.findViewById(R.id.set_save).performClick();
		return toMain(next(LoginActivity.class), "zhangwei", "zw2024");
	}

	public void show(Activity a) {
		if (print) {
			System.out.println("screen: " + describe(a));
		}
	}

	/** A start with the server set (guide seen), up to the login screen */
	public LoginActivity toLogin(Backend backend) throws Exception {
		// Edits the stored settings object instead of a new one, so fields not set here, such as
		// the organisation code, keep their stored values.
		OaSetInfo set = Global.getInstance().getSettinfo();
		set.setIp("127.0.0.1");
		set.setPort(backend.port());
		set.setShowGuide(false);
		Global.getInstance().saveSettinfo(set);
		Global.getInstance().clearSettingInfo();
		// WelcomeActivity is launched as the launcher's entry point; next then passes over any
		// screens between it and login.
		launch(WelcomeActivity.class);
		return next(LoginActivity.class);
	}

	/**
	 * A start with the server set (guide seen) through the login screen as this account, up to the
	 * main screen (a pad's on a large screen), once the login reply is stored
	 */
	public MainActivity loginToMain(Backend backend, String account, String password) throws Exception {
		return toMain(toLogin(backend), account, password);
	}

	/** Types the account and password on the login screen and taps its login button */
	public static void signIn(LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.LoginID)).setText(account);
		((EditText) login.findViewById(R.id.PassWord)).setText(password);
		login.findViewById(R.id.ex_emp_ok).performClick();
	}

	/** Signs in on the login screen, up to the main screen, once the login reply is stored */
	private MainActivity toMain(LoginActivity login, String account, String password) throws Exception {
		// Signs in through the screen's own button so the app's full login path runs.
		signIn(login, account, password);
		// the reply is stored beside the start of the main screen (LoginManager): the screen is made once it is
		waitFor("the account saved", new Callable<Boolean>() {
			public Boolean call() {
				// isAutoLogin on the stored person is read as the sign that the login reply has
				// been stored.
				return Global.getInstance().getPersonInfo().isAutoLogin();
			}
		});
		// isPad picks which main screen class to wait for; next passes over the other one if it is
		// started.
		return ActivityUtil.isPad(login) ? next(MainPadActivity.class) : next(MainActivity.class);
	}

	/** Waits for the app's requests under way (LightHttpClient's threads) to end */
	public static void requestsEnded() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Threads are matched by class-name suffix; each join waits up to 10 s and does not
			// fail if the thread is still running.
			if (t.getClass().getName().endsWith("LightHttpClient$HttpMsgThread")) {
				t.join(10000);
			}
		}
	}

	/**
	 * Ends the IM session a test started (ImCoreHelperManger.imLogout) and waits until its work under way has
	 * ended: the app's IM threads, the IM store's requests, the IM database writes (DbQueue) and what they hand
	 * the main thread, twice in a row with nothing left. Nothing of it then reaches the next test.
	 */
	public static void imEnded() throws Exception {
		// The logout is requested first, and everything below waits for what it and earlier work
		// set going.
		ImCoreHelperManger.getInstance().imLogout();
		// io is IMStoreService's ExecutorService and add is DbQueue's non-public enqueue method,
		// both reached by reflection.
		final Field io = IMStoreService.class.getDeclaredField("io");
		io.setAccessible(true);
		final Method add = DbQueue.class.getDeclaredMethod("add", Runnable.class);
		add.setAccessible(true);
		// quiet counts consecutive checks with no busy IM thread and an idle main looper, and any
		// busy check resets it. E.g. idle, busy, idle, idle gives 1, 0, 1, 2, and waitFor ends at
		// 2.
		final int[] quiet = { 0 };
		waitFor("the app's IM work to end", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				if (imThreadsBusy()) {
					quiet[0] = 0;
					return false;
				}
				// the requests queued before this one are answered, their replies handed to the main thread
				((ExecutorService) io.get(IMStoreService.instance)).submit(new Runnable() {
					public void run() {
					}
				}).get(60, TimeUnit.SECONDS);
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					// Only the first thread named imdbthread triggers the check; if none exists
					// the step is skipped.
					if ("imdbthread".equals(t.getName())) { // the writes queued before this one are done
						CountDownLatch written = new CountDownLatch(1);
						// The latch is counted down by a Runnable put on DbQueue's own queue, so
						// the wait covers the writes queued before it.
						add.invoke(DbQueue.getDbQueueInstance(), (Runnable) written::countDown);
						written.await(60, TimeUnit.SECONDS);
						break;
					}
				}
				// isIdle tells whether the main looper has nothing due now; work handed over by
				// the steps above makes it false and resets the count.
				quiet[0] = shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0;
				return quiet[0] == 2;
			}
		});
	}

	/** A thread other than this one runs the app's IM code (an imdbthread only waiting for its queue does not) */
	private static boolean imThreadsBusy() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			// The checking thread is skipped so it never counts itself as busy.
			if (e.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement f : e.getValue()) {
				String c = f.getClassName();
				// A frame of any class under these three package prefixes marks the thread busy,
				// except DbQueue's own frames, so an imdbthread parked in its queue is not
				// counted.
				if ((c.startsWith("com.welmerex.im.") || c.startsWith("com.welmerex.imsdk.") || c.startsWith("com.welmerex.rtc."))
						&& !c.equals(DbQueue.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** The stand-in's channels and their contents stored, as the channel refresh behind the "mrs" licence stores them */
	public static void storeChannels() throws Exception {
		GetChannelListRsp channels = new GetChannelListRsp();
		GetContentListRsp contents = new GetContentListRsp();
		// Both lists are fetched before either is written, so a failed fetch leaves the channel
		// store unchanged.
		fetch(new GetChannelListEvent(), channels);
		fetch(new GetContentEvent(), contents);
		ChannelDB.getInstance().updateChannel(channels.getList());
		ChannelDB.getInstance().updateContent(contents.getList());
	}

	/** Sends a request to the server as the app does and waits for its reply */
	public static void fetch(BaseRequest request, ResponseMsg response) throws Exception {
		// The listener counts down whatever isSuccess is, so a failed reply returns normally; only
		// no reply within 20 s throws.
		final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		new LightHttpClient().sendHttpMsg(request, response, new LightHttpClient.HttpClientListener() {
			@Override
			public void onReceiveRsp(boolean isSuccess) {
				done.countDown();
			}
		});
		if (!done.await(20, java.util.concurrent.TimeUnit.SECONDS)) {
			throw new AssertionError("no reply to " + request.getEventType());
		}
	}

	/**
	 * Test rule: a new process of the app (freshProcess) and the backend stand-in for each test; after it
	 * the IM work the test started ends (imEnded), the stand-in stops and the process ends. The push channel a
	 * login opens is closed before and after.
	 */
	public static class Stand extends ExternalResource {

		/**
		 * Set in before() and read by the tests for its port.
		 */
		public Backend backend;

		@Override
		protected void before() throws Throwable {
			freshProcess();
			// The push service is stopped before the backend starts, and again in after().
			PushManager.getPushInstance().stopPushService(RuntimeEnvironment.getApplication());
			backend = backend();
		}

		@Override
		protected void after() {
			PushManager.getPushInstance().stopPushService(RuntimeEnvironment.getApplication());
			try {
				imEnded();
				// The backend stops only after imEnded, so IM requests still going can get their
				// replies.
				backend.stop();
				// requests still under way end before the next test's stores are opened (their replies write there)
				requestsEnded();
				freshProcess();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}

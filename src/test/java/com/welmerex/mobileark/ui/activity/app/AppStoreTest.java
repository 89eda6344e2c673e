package com.welmerex.mobileark.ui.activity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.gzgas.mobileark.R;
import com.welmerex.backend.Backend;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.push.service.SamsungPushInstallService;
import com.welmerex.push.util.PushAppInstall;
import com.welmerex.sprite.FHSpriteUtil;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.common.FHBaseActivity;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Callable;

/** The app catalogue of the backend stand-in through the app store, logged in as zhangwei. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppStoreTest {

	private Backend backend;
	private AppStoreActivity store;

	@Before
	public void setUp() throws Exception {
		StartRun.freshProcess();
		backend = StartRun.loggedIn();
		AppBiz.initAppDownDb(RuntimeEnvironment.getApplication());
		AppManager.getInstance().clear(AppManager.INSTALLED_WIDGET);
	}

	@After
	public void tearDown() throws Exception {
		backend.stop();
		StartRun.freshProcess();
	}

	private void openStore() throws Exception {
		store = Robolectric.buildActivity(AppStoreActivity.class).setup().get();
		// the rows first show the catalogue AppManager kept from an earlier fetch: the wait is for this fetch's reply
		StartRun.requestsEnded();
		waitFor("the catalogue", new Callable<Boolean>() {
			public Boolean call() {
				return StartRun.texts(store.findViewById(R.id.simple_buttons)).size() == 6;
			}
		});
	}

	/** The action button of the app's row */
	private Button action(String appname) {
		ViewGroup rows = (ViewGroup) store.findViewById(R.id.simple_buttons);
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			if (StartRun.texts(row).get(0).startsWith(appname + " ") && row.getChildCount() > 1) {
				return (Button) row.getChildAt(1);
			}
		}
		return null;
	}

	private void tap(String appname, final String expected) throws Exception {
		assertEquals(expected, action(appname).getText().toString());
		action(appname).performClick();
	}

	/** Twice StartRun's wait: the downloads share afinal's small thread pool with the other tests' */
	private static void waitFor(String what, Callable<Boolean> c) throws Exception {
		try {
			StartRun.waitFor(what, c);
		} catch (AssertionError e) {
			StartRun.waitFor(what, c);
		}
	}

	private static Callable<Boolean> installed(final String appid, final String apptype, final String version) {
		return new Callable<Boolean>() {
			public Boolean call() {
				AppDataInfo app = AppManager.getInstance().getApp(appid, apptype);
				return app != null && version.equals(app.version_);
			}
		};
	}

	@Test
	public void theStoreListsTheCatalogueAndInstallsEachApp() throws Exception {
		openStore();
		String shown = StartRun.texts(store.findViewById(R.id.simple_buttons)).toString();
		assertTrue(shown, shown.contains("Notes  1.1") && shown.contains("To-do  1.0") && shown.contains("Meeting  1.0"));

		tap("Notes", "Install");
		waitFor("Notes installed", installed("notes", "4", "1.1"));
		assertTrue(new File(AppManager.getInstance().getApp("notes", "4").indexHtml).isFile());

		tap("To-do", "Install");
		waitFor("To-do installed", installed("todo", "1", "1.0"));
		assertTrue(AppManager.getInstance().getApp("todo", "1").isSprite());
		// opened as the worktable opens a sprite app: its home script asks for its first page
		FHSpriteUtil.init(store);
		final JSONObject[] opened = new JSONObject[1];
		FHSpriteUtil.openApp(store, "todo", AppManager.getInstance().getApp("todo", "1").appAbsolutePath + "/app.json",
				new JSONObject("{\"type\":\"normal\"}"), jo -> opened[0] = jo);
		waitFor("the app opened", () -> opened[0] != null);
		assertEquals(0, opened[0].getInt("resCode"));
		assertEquals(FHBaseActivity.class.getName(), shadowOf(store).getNextStartedActivityForResult().intent.getComponent().getClassName());
		FHApplicationInfoManager.getInstance().clearApp();

		tap("Meeting", "Install");
		final Intent[] installer = new Intent[1];
		waitFor("the package installer", new Callable<Boolean>() {
			public Boolean call() {
				Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (i != null && "application/vnd.android.package-archive".equals(i.getType())) {
					installer[0] = i;
				}
				return installer[0] != null;
			}
		});
		// the installer reads the package through the app's FileProvider, as Android 7+ requires
		assertEquals("content", installer[0].getData().getScheme());
		assertTrue((installer[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		InputStream apk = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(installer[0].getData());
		assertTrue(apk.read() >= 0);
		apk.close();
		waitFor("the rows' state", new Callable<Boolean>() {
			public Boolean call() {
				return "Uninstall".equals(action("Notes").getText().toString());
			}
		});
	}

	@Test
	public void aMissingPackageStopsTheDownload() throws Exception {
		catalogueApp("todo").getAsJsonArray("versions").get(0).getAsJsonObject().addProperty("package", "files/apps/gone.zip");
		openStore();

		tap("To-do", "Install");

		waitFor("the toast", new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(": download stopped");
			}
		});
		assertFalse(AppManager.getInstance().hasApp("todo", "1"));
	}

	@Test
	public void aNewerVersionIsOfferedAndInstalled() throws Exception {
		JsonArray versions = catalogueApp("notes").getAsJsonArray("versions");
		JsonObject newer = versions.remove(1).getAsJsonObject();
		openStore();
		tap("Notes", "Install");
		waitFor("Notes 1.0 installed", installed("notes", "4", "1.0"));
		assertEquals(0, check("notes"));

		versions.add(newer);
		assertEquals(2, check("notes"));
		store.finish();
		openStore();
		tap("Notes", "Update");

		waitFor("Notes 1.1 installed", installed("notes", "4", "1.1"));
		assertEquals(0, check("notes"));
		assertEquals(1, AppUtils.getAllAppDataInfo(false).size());
	}

	@Test
	public void anUninstalledAppLeavesTheList() throws Exception {
		openStore();
		tap("Notes", "Install");
		waitFor("Notes installed", installed("notes", "4", "1.1"));
		waitFor("the row's state", new Callable<Boolean>() {
			public Boolean call() {
				return "Uninstall".equals(action("Notes").getText().toString());
			}
		});

		tap("Notes", "Uninstall");
		ShadowDialog.getLatestDialog().findViewById(R.id.mobark_dialog_negative).performClick();

		assertFalse(AppManager.getInstance().hasApp("notes", "4"));
		assertEquals(0, AppUtils.getAllAppDataInfo(false).size());
		assertEquals("Install", action("Notes").getText().toString());
	}

	@Test
	public void aPushedInstallGetsItsAddressAndInstalls() throws Exception {
		Intent push = new Intent(RuntimeEnvironment.getApplication(), SamsungPushInstallService.class);
		PushAppInstall app = PushAppInstall.parse("{\"appid\":\"todo\",\"apptype\":\"1\",\"appversion\":\"1.0\"}");
		app.setType("appinstall");
		push.putExtra("data", app);
		Robolectric.buildService(SamsungPushInstallService.class, push).create().startCommand(0, 1);
		AppManager.getInstance().searchInstalledWidget();

		waitFor("To-do installed", installed("todo", "1", "1.0"));
	}

	/** AppManager's update check: 0 current, 2 a newer version */
	private static int check(String appid) throws Exception {
		final int[] code = { 99 };
		AppManager.getInstance().isNeedInstallOrUpdate(appid, "4", new AppManager.AppCheckCallback() {
			public void onFinish(int resultCode) {
				code[0] = resultCode;
			}
		});
		waitFor("the check", new Callable<Boolean>() {
			public Boolean call() {
				return code[0] != 99;
			}
		});
		return code[0];
	}

	private JsonObject catalogueApp(String appid) {
		for (com.google.gson.JsonElement e : backend.data().getAsJsonArray("apps")) {
			if (appid.equals(e.getAsJsonObject().get("appid").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}

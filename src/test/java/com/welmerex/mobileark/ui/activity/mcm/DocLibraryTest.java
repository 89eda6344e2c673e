/*
 * Exercises the document library against a Backend started by StartRun.loggedIn. The first test
 * browses the top level and one folder, and queues one download from each. It then checks the
 * transfer and downloaded lists and opens a finished file through an ACTION_VIEW Intent whose file
 * content is read back. The second test cold-starts with a launch Intent that asks for a document
 * folder, and checks that EnterpriseDocActivity is never started for this account. Each test
 * begins from StartRun.freshProcess with a new DocDownloadManager singleton, and stops the backend
 * afterwards.
 */
package com.welmerex.mobileark.ui.activity.mcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.gzgas.mobileark.R;
import com.welmerex.backend.Backend;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.manager.DocDownloadManager;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The enterprise document library of the backend stand-in, logged in as zhangwei. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DocLibraryTest {

	/**
	 * Started in setUp and stopped in tearDown.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		StartRun.freshProcess();
		backend = StartRun.loggedIn();
		// a new process: the download records of this run's device only
		java.lang.reflect.Field f = DocDownloadManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		// Writing null into the static instance field makes the next getInstance build a new
		// manager, so the STATE_DONE count below starts from this test's downloads only.
		f.set(null, null);
	}

	@After
	public void tearDown() throws Exception {
		backend.stop();
		// Stop the backend before resetting process state, so the next test starts its own.
		StartRun.freshProcess();
	}

	/** Brings up the screen from the Intent and waits for its list */
	private static <T extends Activity> T open(Class<T> screen, Intent intent, final int lines) throws Exception {
		// setup() runs the lifecycle, but the rows fill in asynchronously, so this polls until the
		// simple_buttons container holds exactly the given number of children.
		final T a = Robolectric.buildActivity(screen, intent).setup().get();
		StartRun.waitFor("the list", new Callable<Boolean>() {
			public Boolean call() {
				return list(a).getChildCount() == lines;
			}
		});
		return a;
	}

	/**
	 * Every screen in this test lists its rows in a container with the same id, so one helper
	 * serves the library, folder, transfer and downloaded screens.
	 */
	private static ViewGroup list(Activity a) {
		return (ViewGroup) a.findViewById(R.id.simple_buttons);
	}

	@Test
	public void browseDownloadAndOpenDocuments() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The type extra, taken from FILE_TYPE.ENTERPRISE, selects the enterprise library at its
		// top level.
		Intent top = new Intent(app, EnterpriseDocActivity.class).putExtra("type", DocumentList.FILE_TYPE.ENTERPRISE.getValue());
		EnterpriseDocActivity library = open(EnterpriseDocActivity.class, top, 2);
		// Folder rows end in a slash, and the folder comes before the file.
		assertEquals(Arrays.asList("Policies/", "handbook.txt"), StartRun.texts(list(library)));

		list(library).getChildAt(0).performClick();
		// The folder tap starts a new EnterpriseDocActivity; that Intent is taken from the
		// application shadow and used to build the subfolder screen, whose title drops the slash.
		Intent sub = shadowOf(app).getNextStartedActivity();
		EnterpriseDocActivity folder = open(EnterpriseDocActivity.class, sub, 1);
		assertEquals("Policies", folder.titleText.getText().toString());

		// Tapping the top-level file and the folder's only file queues two downloads, which the
		// transfer screen lists in tap order.
		list(library).getChildAt(1).performClick();
		list(folder).getChildAt(0).performClick();
		FileTransActivity transfers = Robolectric.buildActivity(FileTransActivity.class).setup().get();
		assertEquals(Arrays.asList("handbook.txt", "travel.txt"), StartRun.texts(list(transfers)));

		// Downloads finish off the main thread, so the downloaded screen is only opened once both
		// count as STATE_DONE.
		StartRun.waitFor("both downloaded", new Callable<Boolean>() {
			public Boolean call() {
				return DocDownloadManager.getInstance().getCount(DocDownloadManager.STATE_DONE) == 2;
			}
		});
		DocDownloadedActivity downloaded = open(DocDownloadedActivity.class, new Intent(app, DocDownloadedActivity.class), 2);
		// The order of downloaded rows is not fixed here, so the handbook row is found by its text
		// prefix (file name, then a newline). If row 0 is travel.txt, handbook becomes 1.
		int handbook = StartRun.texts(list(downloaded)).get(0).startsWith("handbook.txt\n") ? 0 : 1;
		assertTrue(StartRun.texts(list(downloaded)).get(handbook).startsWith("handbook.txt\n"));
		list(downloaded).getChildAt(handbook).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().getPath().endsWith("handbook.txt"));
		// Reading the file at the viewed path proves the bytes on disk are the document's content.
		assertEquals("Staff handbook: working hours are 9 to 6.\n",
				new String(java.nio.file.Files.readAllBytes(new java.io.File(view.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void aStartWithADocumentFolderOpensItOnlyBehindTheContentLicence() throws Exception {
		// The login goes through the UI to the main screen first; freshProcess then resets process
		// state before the cold start below.
		StartRun run = new StartRun(false);
		run.loginToMain(backend, "zhangwei", "zw2024");
		StartRun.freshProcess();
		Application app = RuntimeEnvironment.getApplication();
		// The two extras ask the start to open the document folder with id policies.
		Intent start = new Intent(Intent.ACTION_MAIN).setClass(app, WelcomeActivity.class)
				.putExtra("mobilearkstartDoclist", true).putExtra("folderid", "policies");
		Robolectric.buildActivity(WelcomeActivity.class, start).setup();
		run.next(MainActivity.class);
		// Idling the main looper for a second lets delayed starts happen before the started
		// Intents are checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Drains every Intent started on the application; none may target EnterpriseDocActivity.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) { // zhangwei holds no content licence
			assertNotEquals(EnterpriseDocActivity.class.getName(), i.getComponent().getClassName());
		}
	}
}

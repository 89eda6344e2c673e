/*
 * Installs, updates and removes gaea app packages through ExmobiUtil, using zip files built on the
 * fly. It checks both the listener's answers and the app info read back afterwards. Answers arrive
 * on the main looper after work elsewhere, so each call is followed by await, which idles that
 * looper until the listener writes a result.
 */
package com.welmerex.exmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.welmerex.gaea.export.ExMobiAppInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Installing, reading and removing a gaea app package, as the app's download callback does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExmobiUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context ctx;

	/** onSuccess gives the operation, onError the negative error code. */
	private final int[] result = new int[1];

	/**
	 * The anonymous listener cannot assign a local, so it writes into the one-slot array the test
	 * reads.
	 */
	private final ExmobiListener listener = new ExmobiListener() {
		@Override
		public void onSuccess(int operationType) {
			result[0] = operationType;
		}

		@Override
		public void onError(int operationType, int errorCode) {
			result[0] = -errorCode;
		}
	};

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		ExmobiUtil.init(ctx, null, null, false);
	}

	private File zip(String name, String entry, String text) throws Exception {
		File f = tmp.newFile(name);
		// Each archive holds a single entry with the given name and UTF-8 text.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
		out.putNextEntry(new ZipEntry(entry));
		out.write(text.getBytes("UTF-8"));
		out.closeEntry();
		out.close();
		return f;
	}

	/** Waits for the worker thread's answer on the main looper. */
	private int await() throws InterruptedException {
		// The slot is cleared first so an earlier answer is not taken for this one. Up to 200
		// rounds of 20 ms give about four seconds before 0 is returned.
		result[0] = 0;
		for (int i = 0; i < 200 && result[0] == 0; i++) {
			Thread.sleep(20);
			// Idling runs the callbacks posted to the main looper, which is where the listener is
			// called.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result[0];
	}

	@Test
	public void setupThenUpdateThenRemove() throws Exception {
		File v1 = zip("a1.zip", "config.xml",
				"<config id=\"oa\" version=\"1.0\"><name>Office</name></config>");
		// The first package gives id and version as attributes and the name as an element; the
		// update gives appid and version as elements. Both forms must be read.
		ExmobiUtil.setupApp(ctx, "oa", v1.getPath(), listener);
		assertEquals(ExmobiUtil.OP_SETUP, await());
		ExMobiAppInfo info = ExmobiUtil.getAppInfo(ctx, "oa");
		assertEquals("oa", info.appId);
		assertEquals("Office", info.appName);
		assertEquals("1.0", info.version);

		File v2 = zip("a2.zip", "config.xml", "<config><appid>oa</appid><version>1.1</version></config>");
		ExmobiUtil.upadateApp(ctx, "oa", 1, v2.getPath(), listener);
		assertEquals(ExmobiUtil.OP_UPDATE, await());
		assertEquals("1.1", ExmobiUtil.getAppInfo(ctx, "oa").version);

		ExmobiUtil.removeApp(ctx, "oa", listener);
		assertEquals(ExmobiUtil.OP_REMOVE, await());
		// After removal no info is found for the app.
		assertNull(ExmobiUtil.getAppInfo(ctx, "oa"));
	}

	@Test
	public void aPackageWithoutConfigIsRefusedAndTheOldOneStays() throws Exception {
		ExmobiUtil.setupApp(ctx, "crm", zip("c1.zip", "config.xml",
				"<config id=\"crm\" version=\"2\"/>").getPath(), listener);
		assertEquals(ExmobiUtil.OP_SETUP, await());

		ExmobiUtil.upadateApp(ctx, "crm", 1, zip("c2.zip", "index.uixml", "<html/>").getPath(),
				listener);
		// An update whose archive has no config.xml fails with ERROR_NO_CONFIG, negated in the
		// slot, and the installed version 2 stays.
		assertEquals(-ExmobiUtil.ERROR_NO_CONFIG, await());
		assertEquals("2", ExmobiUtil.getAppInfo(ctx, "crm").version);
	}
}

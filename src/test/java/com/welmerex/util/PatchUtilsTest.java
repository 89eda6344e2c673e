/*
 * Builds a bsdiff patch in memory with jbsdiff, writes the old package and the patch to a
 * temporary folder, and runs PatchUtils.patch on them. It then compares the MD5 that the callback
 * reports with PatchUtils.getFileMd5 of the expected bytes. A file that is not a bsdiff patch must
 * report "". Because the result arrives through a callback, run polls for it while draining the
 * main looper.
 */
package com.welmerex.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import io.sigpipe.jbsdiff.Diff;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A client update by patch: the old package and a bsdiff patch make the new one; a bad patch fails. */
@RunWith(RobolectricTestRunner.class)
public class PatchUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void patchMakesTheNewPackageAndABadPatchFails() throws Exception {
		byte[] oldApk = "classes v1 resources v1 manifest".getBytes("UTF-8");
		byte[] newApk = "classes v2 resources v1 manifest and more".getBytes("UTF-8");
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		Diff.diff(oldApk, newApk, patch);
		File old = write("old.apk", oldApk);
		File made = new File(tmp.getRoot(), "new.apk");

		assertEquals(PatchUtils.getFileMd5(write("expected.apk", newApk)),
				run(old, made, write("update.patch", patch.toByteArray())));
		// A bad patch must still call back, with "" rather than null; null would mean the polling
		// in run gave up with no callback at all.
		assertEquals("", run(old, new File(tmp.getRoot(), "bad.apk"), write("bad.patch", "not a patch".getBytes("UTF-8"))));
	}

	private String run(File old, File made, File patch) throws Exception {
		// A one-element array lets the anonymous callback store the MD5 where the test thread can
		// read it after the call returns.
		final String[] md5 = { null };
		PatchUtils.patch(old.getPath(), made.getPath(), patch.getPath(), new com.welmerex.mobileark.model.AppPatchCallback() {
			public void onFinish(String newApkmd5) {
				md5[0] = newApkmd5;
			}
		});
		// Polls at most 500 times with 10 ms sleeps, about 5 s in all, and idles the main looper
		// on each pass so that a callback posted to it actually runs under Robolectric. It returns
		// null if onFinish never came.
		for (int i = 0; i < 500 && md5[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return md5[0];
	}

	private File write(String name, byte[] data) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), data);
		return f;
	}
}

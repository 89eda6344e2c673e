/*
 * Checks that UAALogUtil writes nothing and creates no folder before init. After init with file
 * output on, it must write debug and error lines into a single file, prefixed with level and tag.
 * With file output off, the folder must not be created.
 */
package com.welmerex.mobiark.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UAALogUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void logsLinesToTheFolderAfterInitOnly() throws Exception {
		File dir = new File(tmp.getRoot(), "log/UAA");
		// Calls made before init are dropped, not buffered: their text never shows up in the later
		// file.
		UAALogUtil.d("before init");
		UAALogUtil.e(new IllegalStateException("before init"));
		assertTrue(!dir.exists());

		UAALogUtil.init("UAA", dir.getPath(), true, true);
		UAALogUtil.d("session started");
		UAALogUtil.e(new IllegalStateException("upload refused"));

		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("D/UAA: session started"));
		// An exception is written as its class name followed by its message.
		assertTrue(text.contains("E/UAA: java.lang.IllegalStateException: upload refused"));
		assertTrue(!text.contains("before init"));
	}

	@Test
	public void writesNoFileWhenFileOutputIsOff() {
		File dir = new File(tmp.getRoot(), "console");
		UAALogUtil.init("UAA", dir.getPath(), false, true);
		UAALogUtil.d("console only");
		assertTrue(!dir.exists());
	}
}

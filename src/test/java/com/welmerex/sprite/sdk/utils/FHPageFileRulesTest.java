/*
 * Holds two unrelated groups of checks. FHColorUtil scales a colour's alpha and maps alpha to a
 * PixelFormat opacity. FHCryptographyFileInputStream, keyed by an app name, reads back a file it
 * encrypted. The write and readAll helpers do the file round trip, and readAll reads in a chunk
 * size chosen by the caller.
 */
package com.welmerex.sprite.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.PixelFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FHPageFileRulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void colourAlphaIsMultipliedAndOpacityFollowsIt() {
		int red = 0xFFFF0000;
		// Alpha is scaled by factor / 255: 255 keeps 0xFF, 0 gives 0x00, and 128 gives 0xFF * 128
		// / 255 = 0x80. The colour bits stay the same.
		assertEquals(red, FHColorUtil.multiplyColorAlpha(red, 255));
		assertEquals(0x00FF0000, FHColorUtil.multiplyColorAlpha(red, 0));
		assertEquals(0x80FF0000, FHColorUtil.multiplyColorAlpha(red, 128));
		// Full alpha is OPAQUE, zero is TRANSPARENT, and anything between is TRANSLUCENT.
		assertEquals(PixelFormat.OPAQUE, FHColorUtil.getOpacityFromColor(red));
		assertEquals(PixelFormat.TRANSPARENT, FHColorUtil.getOpacityFromColor(0x00FF0000));
		assertEquals(PixelFormat.TRANSLUCENT, FHColorUtil.getOpacityFromColor(0x80FF0000));
	}

	/** The stream's cipher is its own inverse: a page stored through it reads back whole, across key blocks. */
	@Test
	public void encryptedPageReadsBackAcrossKeyBlocks() throws Exception {
		StringBuilder page = new StringBuilder();
		// Repeats a line with Chinese text until the page reaches 3000 characters.
		while (page.length() < 3000) {
			page.append("<ui><text>页面 text</text></ui>\n");
		}
		byte[] plain = page.toString().getBytes(StandardCharsets.UTF_8);
		File file = new File(tmp.getRoot(), "home.uixml");
		write(file, plain);
		// Reading the plain file through the stream gives the encrypted bytes, which are then
		// written back in place of the plain text.
		byte[] stored = readAll(new FHCryptographyFileInputStream(file, "app1"), 700);
		// The encrypted bytes no longer contain the markup.
		assertFalse(new String(stored, StandardCharsets.UTF_8).contains("<ui>"));
		write(file, stored);

		// A different chunk size, 333, moves the read boundaries, yet decoding still gives the
		// exact plain bytes.
		assertArrayEquals(plain, readAll(new FHCryptographyFileInputStream(file, "app1"), 333));
		// Another app name as the key does not restore the plain page.
		byte[] otherApp = readAll(new FHCryptographyFileInputStream(file, "app2"), 4096);
		assertFalse(Arrays.equals(plain, otherApp));
	}

	private static void write(File file, byte[] data) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}

	private static byte[] readAll(InputStream in, int chunk) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[chunk];
		int n;
		// Reads until read returns 0 or -1, then closes the stream it was given.
		while ((n = in.read(buf, 0, chunk)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}

/*
 * Registers two apps on one root folder, "full" and the SDK-opened "sdk", and checks how
 * FHFileUtil resolves page paths for each. getFilePath gives a filesystem path.
 * getFilePathByBaseDir resolves against a page's folder and keeps res: form for relative paths.
 * getCurrentDir gives a page url's folder. A data: image is decoded to a file only by getFilePath.
 */
package com.welmerex.sprite.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.welmerex.sprite.SpriteAppCase;
import com.welmerex.sprite.sdk.engine.FHApplicationInfo;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Paths in pages: res: is the app's folder (its apps/ subfolder for a full app), a relative path
 * is taken against the page's folder, file: and absolute paths stay, a data: image is written
 * to <res>/image/base64.<type>.
 */
@RunWith(RobolectricTestRunner.class)
public class FHFilePathTest extends SpriteAppCase {
	@Test
	public void resRelativeAndDataPaths() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		File root = tmp.newFolder("app");
		FHApplicationInfo full = new FHApplicationInfo(activity, "full");
		full.setAppRootPath(root.getPath());
		FHApplicationInfoManager.getInstance().addApp("full", full);
		FHApplicationInfo opened = new FHApplicationInfo(activity, "sdk");
		opened.setAppRootPath(root.getPath());
		opened.isSDKOpenApp = true;
		FHApplicationInfoManager.getInstance().addApp("sdk", opened);

		// For the full app, res: maps under root/apps.
		assertEquals(root.getPath() + "/apps/pages/a.uixml", FHFileUtil.getFilePath("res:pages/a.uixml", "full", activity));
		// For the SDK app, res: maps directly under root, and the slash after res: adds no extra
		// level.
		assertEquals(root.getPath() + "/pages/a.uixml", FHFileUtil.getFilePath("res:/pages/a.uixml", "sdk", activity));
		// A relative path is joined to the base folder and keeps the res: form.
		assertEquals("res:pages/img/b.png", FHFileUtil.getFilePathByBaseDir("img/b.png", "res:pages", "sdk", activity));
		// A res: path ignores the base folder and resolves as getFilePath would.
		assertEquals(root.getPath() + "/x.js", FHFileUtil.getFilePathByBaseDir("res:x.js", "res:pages", "sdk", activity));
		// file: is stripped, leaving the absolute path; an http(s) url is returned unchanged.
		assertEquals("/sdcard/y.png", FHFileUtil.getFilePathByBaseDir("file:/sdcard/y.png", "res:pages", "sdk", activity));
		assertEquals("https://h/z.png", FHFileUtil.getFilePathByBaseDir("https://h/z.png", "res:pages", "sdk", activity));
		assertEquals("res:pages", FHFileUtil.getCurrentDir("res:pages/a.uixml"));
		// A page at the top of res: gives "res:" with nothing after it.
		assertEquals("res:", FHFileUtil.getCurrentDir("res:a.uixml"));

		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		// The image folder is created first, since getFilePath writes the decoded data image
		// there.
		new File(root, "image").mkdirs();
		String path = FHFileUtil.getFilePathByBaseDir("data:image/png;base64," + Base64.getEncoder().encodeToString(png),
				"res:pages", "sdk", activity);
		assertEquals("data: stays for the caller", "data:image/png;base64,iVBORwECAw==", path);
		path = FHFileUtil.getFilePath("data:image/png;base64," + Base64.getEncoder().encodeToString(png), "sdk", activity);
		// The image type comes from the mime type, giving base64.png, and the file holds the
		// decoded bytes exactly.
		assertEquals(root.getPath() + "/image/base64.png", path);
		assertArrayEquals(png, Files.readAllBytes(new File(path).toPath()));
	}
}

/*
 * Writes a page as the packer stores it and opens it as the app "encapp". The cipher undoes
 * itself, so reading the plain file through FHCryptographyFileInputStream, keyed by the app name,
 * produces the encrypted bytes. Those bytes are stored after three header bytes in the app's root
 * folder. Both readText and openPage must then give back the plain page.
 */
package com.welmerex.sprite.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TextView;

import com.welmerex.sprite.SpriteAppCase;
import com.welmerex.sprite.sdk.engine.FHApplicationInfo;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.engine.FHPageInstance;
import com.welmerex.sprite.sdk.unity.FHOpenInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A page file stored encrypted by the app packer (header EE BF BB, then the app's cipher) opens
 * like a plain one.
 */
@RunWith(RobolectricTestRunner.class)
public class FHEncryptedPageTest extends SpriteAppCase {
	@Test
	public void anEncryptedPageOpensLikeAPlainOne() throws Exception {
		StringBuilder page = new StringBuilder("<page><style>text { color: #00ff00 }</style><ui><box>");
		// Empty boxes pad the page to at least 2500 characters, so the text and the style rule lie
		// well past the start of the file.
		while (page.length() < 2500) {
			page.append("<box/>");
		}
		// Chinese text checks that multi-byte UTF-8 survives the round trip.
		page.append("<text>秘密 page</text></box></ui></page>");
		byte[] plain = page.toString().getBytes(StandardCharsets.UTF_8);

		// the cipher is its own inverse: reading the plain file through the stream encrypts it
		File root = tmp.newFolder("enc");
		File work = new File(tmp.newFolder("work"), "main.uixml");
		Files.write(work.toPath(), plain);
		ByteArrayOutputStream stored = new ByteArrayOutputStream();
		stored.write(new byte[] { (byte) 0xEE, (byte) 0xBF, (byte) 0xBB });
		FHCryptographyFileInputStream in = new FHCryptographyFileInputStream(work, "encapp");
		byte[] buf = new byte[plain.length];
		// A single read of the whole length. Only the n bytes it reports are stored.
		int n = in.read(buf, 0, buf.length);
		in.close();
		stored.write(buf, 0, n);
		try (FileOutputStream out = new FileOutputStream(new File(root, "main.uixml"))) {
			out.write(stored.toByteArray());
		}

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FHApplicationInfo app = new FHApplicationInfo(activity, "encapp");
		// The root is the folder holding main.uixml, so res:main.uixml resolves to that file for
		// this app.
		app.setAppRootPath(root.getPath());
		app.isSDKOpenApp = true;
		FHApplicationInfoManager.getInstance().addApp("encapp", app);

		// readText recognises the header, decodes the rest and gives back the exact plain page.
		assertEquals(page.toString(), FHFileUtil.readText("res:main.uixml", "encapp", activity));
		FHOpenInfo info = new FHOpenInfo();
		info.url = "res:main.uixml";
		FHPageInstance opened = app.getFHPageManager().openPage(activity, null, info, "encapp", 480, 800);
		assertNotNull(opened);
		// The root box's last child is the text, placed after all the empty boxes. Its green comes
		// from the encrypted style block.
		TextView text = (TextView) opened.uiDom.getLastChild().view.getSysView();
		assertEquals("秘密 page", text.getText().toString());
		assertEquals(0xff00ff00, text.getCurrentTextColor());
	}
}

/*
 * Two readers that never throw: readAsset gives text or "", and openStream gives an open stream or
 * null, using the asset manager or a local file depending on the key's prefix.
 */
package com.welmerex.gaea.client.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Reads the client's bundled assets and the files of an app page.
 */
public class FileUtil {

	/** The asset at path as UTF-8 text, "" if it cannot be read. */
	public static String readAsset(String path, Context context) {
		if (context == null)
			return "";
		try {
			return FileHelper.readStream(context.getAssets().open(path));
		} catch (Exception e) {
			return "";
		}
	}

	/** A stream of key: a file path ("file://" allowed) or "assets:/name"; null if none. */
	public static InputStream openStream(String key, Context context) {
		if (key == null || key.length() == 0)
			return null;
		try {
			if (key.startsWith("assets:/"))
				return context.getAssets().open(key.substring("assets:/".length()));
			File f = new File(key.startsWith("file://") ? key.substring(7) : key);
			// Folders and missing files give null rather than an exception.
			return f.isFile() ? new FileInputStream(f) : null;
		} catch (Exception e) {
			return null;
		}
	}
}

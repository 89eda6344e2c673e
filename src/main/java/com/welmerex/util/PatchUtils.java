/*
 * Computes file MD5 digests, and rebuilds a package from an old file plus a bsdiff patch on a
 * background thread. The MD5 of the rebuilt file, or an empty string on failure, is then handed to
 * the callback on the main thread.
 */
package com.welmerex.util;

import com.welmerex.mobileark.utils.MD5Utils;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * 升级包校验。
 */
public class PatchUtils {

	/** 文件的 md5(小写十六进制)，读不了时为空串 */
	public static String getFileMd5(File file) {
		try {
			// Reads in 8 KB chunks so a large package is never held whole; any failure, such as a
			// missing file, returns an empty string.
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					md.update(buf, 0, len);
				}
			} finally {
				in.close();
			}
			return MD5Utils.toHex(md.digest());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getFileMd5(String path) {
		// A null path gives an empty string, the same as an unreadable file.
		return path == null ? "" : getFileMd5(new File(path));
	}

	/**
	 * Makes newApk from oldApk and a bsdiff patch, off the main thread; the callback hears (on the
	 * main thread) the md5 of the package made, or an empty value when the patch failed.
	 */
	public static void patch(final String oldApk, final String newApk, final String patch,
			final com.welmerex.mobileark.model.AppPatchCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays empty unless both patching and hashing succeed, so an empty result always
				// means failure.
				String md5 = "";
				try {
					OutputStream out = new FileOutputStream(newApk);
					try {
						// Both inputs are read fully into memory, while the output streams to
						// newApk; the stream is closed before hashing so the digest covers the
						// whole file.
						Patch.patch(Files.readAllBytes(new File(oldApk).toPath()),
								Files.readAllBytes(new File(patch).toPath()), out);
					} finally {
						out.close();
					}
					md5 = getFileMd5(newApk);
				} catch (Exception e) {
					// A partly written output is deleted, so no broken package is left at newApk.
					new File(newApk).delete();
				}
				final String result = md5;
				// Posting through a main-looper Handler runs the callback on the main thread,
				// where it may touch the UI.
				new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onFinish(result);
					}
				});
			}
		}).start();
	}
}

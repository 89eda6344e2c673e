package com.welmerex.util;

import com.welmerex.mobileark.utils.MD5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 升级包校验。
 */
public class PatchUtils {

	/** 文件的 md5(小写十六进制)，读不了时为空串 */
	public static String getFileMd5(File file) {
		try {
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
		return path == null ? "" : getFileMd5(new File(path));
	}

	/**
	 * Makes newApk from oldApk and a bsdiff patch. The patcher was a native library, which this
	 * build does not have: the callback hears (on the main thread) an empty md5, i.e. failed, so
	 * callers fall back as on a bad patch.
	 */
	public static void patch(String oldApk, String newApk, String patch,
			final com.welmerex.mobileark.model.AppPatchCallback callback) {
		new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFinish("");
			}
		});
	}
}

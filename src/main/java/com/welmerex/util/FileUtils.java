/*
 * File helpers built on java.io. Most methods catch IOException and report failure by a false or
 * null return, while copy and copyFolder throw it to the caller. writeFile builds on
 * createNewFile, copyFolder on copy, and deleteFileSafely on deleteFolder's recursion.
 */
package com.welmerex.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件和目录的公共方法。
 */
public class FileUtils {

	public static boolean createDir(String path, Context context) {
		File dir = new File(path);
		return dir.exists() || dir.mkdirs();
	}

	/** 建空文件(含上级目录)，已存在时不变 */
	public static File createFile(String path, Context context) {
		return createNewFile(path);
	}

	/** 建空文件(含上级目录)，已存在时不变；失败时返回的文件不存在 */
	public static File createNewFile(String path) {
		File file = new File(path);
		try {
			File parent = file.getParentFile();
			// Parents come first because createNewFile throws IOException when the directory is
			// missing.
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/** 写文本文件(UTF-8，覆盖) */
	public static boolean writeFile(String path, String text, Context context) {
		try {
			// FileOutputStream then truncates the file, so old content is replaced, not appended
			// to.
			createNewFile(path);
			OutputStream out = new FileOutputStream(path);
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 读文本文件(UTF-8)，读不了时为空 */
	public static String readFile(String path, Context context) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				// Bytes are collected whole before decoding, so a UTF-8 character split across two
				// 4096-byte reads stays intact.
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** 删除文件或整个目录 */
	public static void deleteFolder(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// listFiles is null for a plain file, so a file skips the loop; children go first because
		// File.delete fails on a non-empty directory.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFolder(child);
			}
		}
		file.delete();
	}

	/** 先改名再删除，避免删除中途被再次使用 */
	public static void deleteFileSafely(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// The current millis are appended to make a new sibling name; if the rename fails the
		// original is deleted in place.
		File tmp = new File(file.getAbsolutePath() + System.currentTimeMillis());
		if (file.renameTo(tmp)) {
			deleteFolder(tmp);
		} else {
			deleteFolder(file);
		}
	}

	/**
	 * 复制文件或目录(目录递归)到 dest；overwrite 为 false 时已有的文件不覆盖
	 */
	public static void copyFolder(File src, File dest, boolean overwrite) throws IOException {
		if (src.isDirectory()) {
			// A directory that cannot be made ends the whole copy with IOException; files already
			// copied stay.
			if (!dest.exists() && !dest.mkdirs()) {
				throw new IOException("cannot create " + dest);
			}
			String[] names = src.list();
			if (names != null) {
				for (String name : names) {
					copyFolder(new File(src, name), new File(dest, name), overwrite);
				}
			}
		} else {
			// With overwrite false an existing dest file is left as it is, even if its content
			// differs.
			if (dest.exists() && !overwrite) {
				return;
			}
			File parent = dest.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			copy(src, dest);
		}
	}

	/** Copies the file src into dest (made or overwritten). */
	public static void copy(File src, File dest) throws IOException {
		InputStream in = new FileInputStream(src);
		// Both streams are closed in finally blocks, out before in, even when a read or write
		// throws.
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** 覆盖复制 */
	public static void copyFolder(File src, File dest) throws IOException {
		copyFolder(src, dest, true);
	}

	/** 图片文件转成 Drawable，读不了时为空 */
	public static Drawable getDrawable(String path, Context context) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return Drawable.createFromPath(path);
	}

	/** content:// 或 file:// 地址对应的文件路径 */
	public static String getRealPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// file Uris give their path directly; other schemes are looked up through the content
		// resolver's DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// An exception from getColumnIndexOrThrow is caught below, so a provider without
				// the DATA column yields null.
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}

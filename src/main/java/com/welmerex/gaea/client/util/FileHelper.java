/*
 * Thin wrappers over java.io and the asset manager that log failures and turn them into null or
 * false instead of throwing. All reads go through readStream, which buffers the whole stream and
 * decodes it as UTF-8. readText chooses between an asset read and a file read by the "assets:"
 * prefix. deleteDirectory walks the tree depth first, so each folder is empty before it is
 * removed.
 */
package com.welmerex.gaea.client.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

/**
 * File helpers of the engine: whole-file text reads and writes (UTF-8), asset reads
 * ("assets:/name") and folder removal.
 */
public class FileHelper {
	/**
	 * Entries are matched as name suffixes, so each one keeps its dot.
	 */
	private static final String[] SUPPORTED_TYPES = { ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx",
			".pdf", ".txt", ".zip", ".rar", ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".mp3", ".mp4", ".apk" };

	/** The file's text, or null when it is missing or unreadable. */
	public static String readFile(String path, Context context) {
		if (path == null)
			return null;
		File file = new File(path);
		// isFile rules out folders and missing paths before any stream is opened.
		if (!file.isFile())
			return null;
		try {
			return readStream(new FileInputStream(file));
		} catch (Exception e) {
			Logger.error("FileHelper", "readFile " + path, e.getMessage());
			return null;
		}
	}

	/** Like readFile, and "assets:/name" reads an asset. */
	public static String readText(String path, Context context) {
		if (path != null && path.startsWith("assets:"))
			return readReourceText(path, context);
		return readFile(path, context);
	}

	/** Text of the asset "assets:/name", or null. */
	public static String readReourceText(String path, Context context) {
		if (path == null || context == null)
			return null;
		// Both "assets:/a.txt" and "assets:a.txt" name the asset "a.txt".
		String name = path.startsWith("assets:") ? path.substring(7) : path;
		while (name.startsWith("/"))
			name = name.substring(1);
		try {
			return readStream(context.getAssets().open(name));
		} catch (Exception e) {
			Logger.error("FileHelper", "asset " + name, e.getMessage());
			return null;
		}
	}

	/** Writes the text (UTF-8) over the file, making its folder. */
	public static boolean writeFile(String path, String text) {
		try {
			File file = new File(path);
			// A bare file name has no parent, so no folder is made.
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file, false);
			// A null text throws here and is reported as false.
			out.write(text.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (Exception e) {
			Logger.error("FileHelper", "writeFile " + path, e.getMessage());
			return false;
		}
	}

	public static Drawable loadDrawable(String path, Context context) {
		if (path == null || !new File(path).isFile())
			return null;
		return Drawable.createFromPath(path);
	}

	/** Removes the folder and all it holds; true when it is gone. */
	public static boolean deleteDirectory(File dir) {
		// A missing folder counts as already removed.
		if (dir == null || !dir.exists())
			return true;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children are removed before the folder itself, because a folder that is not
				// empty cannot be deleted.
				if (child.isDirectory())
					deleteDirectory(child);
				else
					child.delete();
			}
		}
		// Only the top folder's result is returned; any child that could not be deleted keeps the
		// folder non-empty and makes this false.
		return dir.delete();
	}

	public static boolean deleteDirectory(String path) {
		// A null path gives false, while a null File gives true.
		return path != null && deleteDirectory(new File(path));
	}

	public static boolean deleteDir(String path) {
		return deleteDirectory(path);
	}

	/** True for a name (or ".ext") of a document, image, media or archive type. */
	public static boolean isSupportedFileType(String name) {
		if (name == null)
			return false;
		// Lower-casing with Locale.US lets "REPORT.PDF" match ".pdf" whatever the device locale
		// is.
		String n = name.toLowerCase(Locale.US).trim();
		for (String type : SUPPORTED_TYPES) {
			if (n.endsWith(type))
				return true;
		}
		return false;
	}

	/** The stream's text (UTF-8), the stream closed. */
	public static String readStream(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
		in.close();
		// The bytes are decoded once at the end, so a UTF-8 character split across two 4096-byte
		// reads still decodes correctly.
		return out.toString("UTF-8");
	}
}

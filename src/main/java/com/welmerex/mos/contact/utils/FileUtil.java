/*
 * File helpers: readFile hands off to FileUtils, and copyFile streams one file onto another,
 * creating the target folder first.
 */
package com.welmerex.mos.contact.utils;

import android.content.Context;

import com.welmerex.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the contact and IM code.
 */
public class FileUtil {

	/** The text of the file (UTF-8), or null when it cannot be read. */
	public static String readFile(String path, Context context) {
		return FileUtils.readFile(path, context);
	}

	/** Copies src over dest, making dest's folder; false when the copy failed. */
	public static boolean copyFile(File src, File dest) {
		// A missing source, or one that is a directory, returns false before anything is created.
		if (src == null || !src.isFile()) {
			return false;
		}
		File parent = dest.getParentFile();
		if (parent != null) {
			// The result of mkdirs is not checked; if the folder cannot be made, opening dest
			// throws and the copy returns false.
			parent.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			// The file is copied in 8 KB chunks, and each write uses only the n bytes that the
			// read returned.
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// The return value is fixed before finally runs, so an error while closing does not
			// change it.
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException ignored) {
			}
		}
	}

	public static boolean copyFile(String src, String dest) {
		// Wraps both paths in File objects and gives the same results as the File version.
		return copyFile(new File(src), new File(dest));
	}
}

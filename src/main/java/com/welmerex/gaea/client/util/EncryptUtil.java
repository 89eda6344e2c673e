/*
 * Decides whether content is encrypted by comparing a file's first three bytes to MARK.
 * isEncryptedUrl only tells whether a url is a local file url, the one kind that can point at such
 * a file.
 */
package com.welmerex.gaea.client.util;

import java.io.File;
import java.io.FileInputStream;

/**
 * Encrypted app content: local files that start with the three-byte mark "EXE" hold their
 * content encrypted (see DecryptInputStream); only local file urls can point at one.
 */
public class EncryptUtil {
	public static final byte[] MARK = { 'E', 'X', 'E' };

	public static boolean isEncryptedUrl(String url) {
		return url != null && url.startsWith("file://");
	}

	public static boolean isEncryptedFile(File file) {
		// Folders, missing files and files shorter than the mark are never marked.
		if (file == null || !file.isFile() || file.length() < MARK.length)
			return false;
		byte[] head = new byte[MARK.length];
		try {
			FileInputStream in = new FileInputStream(file);
			int n = in.read(head);
			in.close();
			// A short read counts as unmarked.
			if (n != MARK.length)
				return false;
		} catch (Exception e) {
			return false;
		}
		for (int i = 0; i < MARK.length; i++)
			if (head[i] != MARK[i])
				return false;
		return true;
	}
}

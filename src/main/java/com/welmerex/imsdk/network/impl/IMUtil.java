package com.welmerex.imsdk.network.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * File helpers of the IM upload: a file is sent in slices, each stored under the MD5 of its bytes.
 */
public class IMUtil {

	/** Size of one upload slice. */
	public static final int SLICE_SIZE = 512 * 1024;

	/** One slice of a file: where it starts, how long it is, its key (MD5 hex). */
	public static class FileSliceInfo {
		public String sliceKey;
		public long startPos;
		public int length;
	}

	/** Fills slices with the file's slices and returns the MD5 hex of the whole file (null on error). */
	public static String getFileMD5AndSlices(File file, List<FileSliceInfo> slices) {
		InputStream in = null;
		try {
			MessageDigest whole = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buf = new byte[SLICE_SIZE];
			long pos = 0;
			while (true) {
				int n = 0;
				while (n < buf.length) {
					int r = in.read(buf, n, buf.length - n);
					if (r < 0) {
						break;
					}
					n += r;
				}
				if (n == 0) {
					break;
				}
				whole.update(buf, 0, n);
				MessageDigest part = MessageDigest.getInstance("MD5");
				part.update(buf, 0, n);
				FileSliceInfo slice = new FileSliceInfo();
				slice.sliceKey = hex(part.digest());
				slice.startPos = pos;
				slice.length = n;
				slices.add(slice);
				pos += n;
				if (n < buf.length) {
					break;
				}
			}
			return hex(whole.digest());
		} catch (IOException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}

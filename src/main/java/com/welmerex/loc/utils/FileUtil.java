package com.welmerex.loc.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the file explorer.
 */
public class FileUtil {

	/** Copies the file from to the path to (overwriting it); false when it could not be copied. */
	public static boolean copyFile(String from, String to) {
		File target = new File(to);
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		try {
			InputStream in = new FileInputStream(from);
			try {
				OutputStream out = new FileOutputStream(target);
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
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}

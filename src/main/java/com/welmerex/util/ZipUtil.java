/*
 * Extracts a zip archive entry by entry into a folder, creating folders as needed and checking
 * each entry's resolved path before writing it.
 */
package com.welmerex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks app and module packages.
 */
public class ZipUtil {

	/** Unpacks the zip file into destDir (made if missing). */
	public static void unZip(String zipPath, String destDir) throws IOException {
		File dest = new File(destDir);
		dest.mkdirs();
		String destPath = dest.getCanonicalPath();
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
		try {
			ZipEntry e;
			byte[] buf = new byte[8192];
			while ((e = zin.getNextEntry()) != null) {
				File f = new File(dest, e.getName());
				String fPath = f.getCanonicalPath();
				// Canonical paths resolve "..", so an entry such as "../x" fails with an
				// IOException, leaving earlier files in place. The separator keeps /data/app2 from
				// passing as inside /data/app.
				if (!fPath.equals(destPath) && !fPath.startsWith(destPath + File.separator)) {
					throw new IOException("Zip entry outside destination folder: " + e.getName());
				}
				if (e.isDirectory()) {
					f.mkdirs();
					continue;
				}
				// Archives may list a file without its folder entries, so parents are made here.
				f.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(f);
				try {
					int n;
					while ((n = zin.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zin.close();
		}
	}
}

/*
 * Extracts a zip stream into a folder, and writes a file or folder tree into a zip stream. unZip
 * copies each entry to disk through an 8 KB buffer and closes the zip stream, and with it the
 * input, whether it finishes or fails. ZipFiles recurses through folders, naming each entry by its
 * path relative to folderPath, and leaves closing zipOut to the caller.
 */
package com.welmerex.sprite.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * zip 解压与压缩
 */
public class FHZipUtil {

	/**
	 * 把 zip 流解到 destDir 下
	 */
	public static void unZip(InputStream is, String destDir) throws IOException {
		File root = new File(destDir);
		// The trailing separator keeps a sibling such as "/data/app2" from passing a prefix check
		// meant for "/data/app".
		String rootPath = root.getCanonicalPath() + File.separator;
		ZipInputStream zis = new ZipInputStream(is);
		try {
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			while ((entry = zis.getNextEntry()) != null) {
				File target = new File(root, entry.getName());
				// An entry whose canonical path falls outside destDir, such as "../x", stops
				// extraction with an IOException. Files written before it remain on disk.
				if (!(target.getCanonicalPath() + File.separator).startsWith(rootPath)) {
					throw new IOException("Invalid zip entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are created here because a zip need not list directory entries
				// before the files inside them.
				target.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(target);
				try {
					int len;
					while ((len = zis.read(buffer)) > 0) {
						os.write(buffer, 0, len);
					}
				} finally {
					os.close();
				}
			}
		} finally {
			zis.close();
		}
	}

	/**
	 * 把 folderPath 下的 fileName (文件或目录) 写入 zip 流
	 */
	public static void ZipFiles(String folderPath, String fileName, ZipOutputStream zipOut) throws IOException {
		if (zipOut == null) {
			return;
		}
		// folderPath is joined without a separator, so it must end with one: "/sdcard/" + "a"
		// gives "/sdcard/a".
		File file = new File(folderPath + fileName);
		if (file.isFile()) {
			zipOut.putNextEntry(new ZipEntry(fileName));
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) > 0) {
					zipOut.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			zipOut.closeEntry();
		} else if (file.isDirectory()) {
			String[] list = file.list();
			// A null listing is handled like an empty folder. Either way, one entry ending in the
			// separator is written so the folder still appears in the zip.
			if (list == null || list.length == 0) {
				zipOut.putNextEntry(new ZipEntry(fileName + File.separator));
				zipOut.closeEntry();
				return;
			}
			// A path that is neither a file nor a folder, such as a missing one, adds nothing.
			for (String child : list) {
				ZipFiles(folderPath, fileName + File.separator + child, zipOut);
			}
		}
	}
}

/*
 * Collects readable storage roots. If the primary external storage is mounted it goes first. Next,
 * each line of /proc/mounts is split on whitespace. A line is kept only if its filesystem type is
 * vfat, exfat, sdcardfs or fuse-based, its mount point lies under /storage/ or /mnt/, and the path
 * is a readable directory not already in the list.
 */
package com.welmerex.mobileark.ui.activity.selector;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the storage mount points: the primary external storage first, then each removable card
 * listed in /proc/mounts.
 */
public class SDCardScanner {

	public static List<String> getExtSDCardPaths() {
		List<String> paths = new ArrayList<String>();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File primary = Environment.getExternalStorageDirectory();
			if (primary != null) {
				paths.add(primary.getAbsolutePath());
			}
		}
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// A mount line reads device, mount point, type and so on. For example,
					// "/dev/block/x /storage/ABCD vfat rw 0 0" gives dir /storage/ABCD and type
					// vfat.
					String[] parts = line.split("\\s+");
					// Any line containing secure, asec or emulated anywhere is skipped, as is any
					// line with fewer than three fields.
					if (parts.length < 3 || line.contains("secure") || line.contains("asec")
							|| line.contains("emulated")) {
						continue;
					}
					String type = parts[2];
					String dir = parts[1];
					if (!(type.equals("vfat") || type.equals("exfat") || type.equals("sdcardfs")
							|| type.startsWith("fuse")) || !(dir.startsWith("/storage/") || dir.startsWith("/mnt/"))) {
						continue;
					}
					File f = new File(dir);
					// The contains check stops the primary path or a repeated mount from being
					// added twice.
					if (f.isDirectory() && f.canRead() && !paths.contains(dir)) {
						paths.add(dir);
					}
				}
			} finally {
				// The reader is closed even when reading fails partway through.
				reader.close();
			}
		} catch (Exception e) {
			// no mount table: only the primary storage is known
		}
		// If /proc/mounts cannot be read, the list holds at most the primary path; if nothing is
		// mounted, it is empty.
		return paths;
	}
}

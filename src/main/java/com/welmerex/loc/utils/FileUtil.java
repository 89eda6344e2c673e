package com.welmerex.loc.utils;

import com.welmerex.util.FileUtils;

import java.io.File;
import java.io.IOException;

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
			FileUtils.copy(new File(from), target);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}

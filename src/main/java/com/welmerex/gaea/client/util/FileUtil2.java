/*
 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
 * test.
 */
package com.welmerex.gaea.client.util;

import com.welmerex.gaea.client.config.AppConfig;

import java.io.File;

/**
 * Security check for files a page script asks to read.
 */
public class FileUtil2 {

	/** True (fails) when the file lies outside the client's root folder, e.g. through "..". */
	public static boolean failsSecurityCheck(File file) {
		try {
			// The trailing separator keeps a sibling such as "<root>-x" from passing as inside the
			// root; any error fails the check.
			String root = new File(AppConfig.getRootPath()).getCanonicalPath() + File.separator;
			return !file.getCanonicalPath().startsWith(root);
		} catch (Exception e) {
			return true;
		}
	}
}

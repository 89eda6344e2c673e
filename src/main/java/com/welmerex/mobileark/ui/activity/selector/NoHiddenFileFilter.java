/*
 * A filter for directory listings that rejects any entry the platform marks hidden or whose name
 * starts with a dot. For example, ".thumbnails" is left out.
 */
package com.welmerex.mobileark.ui.activity.selector;

import java.io.File;
import java.io.FileFilter;

/**
 * Lets through every file and folder that is not hidden (names starting with a dot).
 */
public class NoHiddenFileFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		return !file.isHidden() && !file.getName().startsWith(".");
	}
}

/*
 * Orders files for a picker list. Folders always come before files. Within each group, names are
 * compared ignoring case, so folder "Zeta" precedes file "alpha.txt", and "apple" precedes
 * "Banana".
 */
package com.welmerex.mobileark.ui.activity.selector;

import java.io.File;
import java.util.Comparator;

/**
 * Folders first, then files; each by name, ignoring case.
 */
public class FileComparator implements Comparator<File> {

	@Override
	public int compare(File a, File b) {
		if (a.isDirectory() != b.isDirectory()) {
			return a.isDirectory() ? -1 : 1;
		}
		return a.getName().compareToIgnoreCase(b.getName());
	}
}

/*
 * Lazily created singleton holding the paths of uploads under way, handed out as a snapshot.
 */
package com.welmerex.mobileark.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * The document uploads under way (the document screen shows their number).
 */
public class DocUploadManager {

	private static DocUploadManager instance;
	private final List<String> uploading = new ArrayList<String>();

	public static synchronized DocUploadManager getInstance() {
		if (instance == null) {
			instance = new DocUploadManager();
		}
		return instance;
	}

	/** The paths of the files being uploaded. */
	public synchronized List<String> getUpLoadingList_() {
		// A copy, so its size is the count at the moment of the call and later changes do not show
		// in it.
		return new ArrayList<String>(uploading);
	}
}

/*
 * Serializable pair of paths that can travel between screens in an Intent or Bundle; the
 * constructor stores both as given.
 */
package com.welmerex.mobileark.model;

import java.io.Serializable;

/**
 * A recorded video to forward to chats: the video file and its thumbnail.
 */
public class ForwardVideoItem implements Serializable {

	/**
	 * Fixed, so stored forms stay readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	public String filePath;
	public String thumbnailPath;

	public ForwardVideoItem(String filePath, String thumbnailPath) {
		this.filePath = filePath;
		this.thumbnailPath = thumbnailPath;
	}
}

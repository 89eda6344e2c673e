/*
 * Holds one static, process-wide thumbnail path that any class may set or read. Nothing here ever
 * clears it.
 */
package com.welmerex.mobileark.ui.activity.im.shortview;

/**
 * The full-screen player of chat videos. What forwarding needs of it: the thumbnail of the video
 * last forwarded, which the player shows before playing.
 */
public class VideoPlayFullScreenActivity {

	public static String thumbnailVideoPath;
}

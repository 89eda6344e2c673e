/*
 * Holds the items of the open media screen in one static shared list.
 */
package com.welmerex.mediaselector.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The items selected on the media screen open now (one selection at a time).
 */
public class MediaCache {

	public static final List<MediaItem> tempSelectMedia = new ArrayList<MediaItem>();
}

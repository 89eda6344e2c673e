/*
 * Carries the picture paths and the selection flag between the picker, the grid and the emoji
 * store.
 */
package com.welmerex.mediaselector.util;

import java.io.Serializable;

/**
 * A picture (or GIF, or video) chosen from the device: the original, its thumbnail and its very
 * small thumbnail, and whether it is selected in a grid.
 */
public class MediaItem implements Serializable {
	/**
	 * A fixed ID lets serialized items read back as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public enum TYPE {
		IMAGE, GIF, VIDEO
	}

	public TYPE type = TYPE.IMAGE;
	public String mediaPath;
	public String thumbnailPath;
	public String ultraSmallThumbPath;
	public boolean isSelected;
}

/*
 * Mutable pair of a tile's position index and its bitmap.
 */
package com.welmerex.im.iminfo;

import android.graphics.Bitmap;

/**
 * One tile of a bitmap cut into pieces (see Utils.split).
 */
public class ImagePiece {
	public int index;
	public Bitmap bitmap;
}

// Stand-in for the gaea engine's painter (the canvas its views paint into).
package com.welmerex.gaea.client.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Graphics {

	public Canvas canvas;

	public void drawImage(Bitmap bitmap, Rectangle r) {
		if (canvas != null && bitmap != null)
			canvas.drawBitmap(bitmap, r.x, r.y, null);
	}
}

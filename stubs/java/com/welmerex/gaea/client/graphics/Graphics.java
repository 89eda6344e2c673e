// Stand-in for the gaea engine's second painter API (the one DragRefreshView draws with), over an
// Android canvas.
package com.welmerex.gaea.client.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class Graphics {

	public Canvas nativeCanvas;

	public Graphics(Canvas canvas) {
		nativeCanvas = canvas;
	}

	public int stringWidth(Font font, String text) {
		if (font == null || text == null)
			return 0;
		return (int) Math.ceil(font.paint().measureText(text));
	}

	public void fillRect(Bounds b, int color, int round, double alpha, Paint.Style style) {
		if (nativeCanvas == null)
			return;
		Paint p = new Paint();
		p.setColor(color);
		p.setStyle(style);
		nativeCanvas.drawRect(b.x, b.y, b.getRight(), b.getBottom(), p);
	}

	public void drawDrawable(Drawable d, Canvas canvas, Bounds b, int mode, Object view) {
		if (canvas == null || d == null)
			return;
		d.setBounds(b.x, b.y, b.getRight(), b.getBottom());
		d.draw(canvas);
	}

	public void drawBitmap(Bitmap bitmap, Rect src, Rect dst) {
		if (nativeCanvas != null && bitmap != null)
			nativeCanvas.drawBitmap(bitmap, src, dst, null);
	}

	public void drawString(String text, int color, Bounds b, int align, int valign, Font font, int maxLines) {
		if (nativeCanvas == null || text == null || font == null)
			return;
		Paint p = font.paint();
		p.setColor(color);
		nativeCanvas.drawText(text, b.x, b.y - p.getFontMetrics().ascent, p);
	}
}

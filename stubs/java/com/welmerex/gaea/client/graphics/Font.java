// Stand-in for the gaea engine's font: a text size and style.
package com.welmerex.gaea.client.graphics;

import android.graphics.Paint;

public class Font {

	public final int style;
	public final int size;

	public Font(int style, int size) {
		this.style = style;
		this.size = size;
	}

	public static int getHeight(int size) {
		Paint p = new Paint();
		p.setTextSize(size);
		Paint.FontMetricsInt fm = p.getFontMetricsInt();
		return fm.descent - fm.ascent;
	}

	public Paint paint() {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(size);
		return p;
	}
}

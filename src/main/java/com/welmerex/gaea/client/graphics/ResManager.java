/*
 * A shared access point for drawing resources. A lazily created ResManager instance scales font
 * sizes. A static Fonts cache hands out one Font per style and size pair. String lookup is static
 * and goes through ResUtil.
 */
package com.welmerex.gaea.client.graphics;

import android.content.Context;
import android.content.res.Resources;

import com.welmerex.gaea.client.common.ResUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Resources of the drawing views: strings by name, fonts by style and size, and font sizes scaled
 * from design pixels to the screen.
 */
public class ResManager {
	private static ResManager instance;
	public static final Fonts fonts = new Fonts();

	public static class Fonts {
		private final Map<String, Font> cache = new HashMap<String, Font>();

		/**
		 * synchronized, so two threads asking for the same pair never build two Font objects.
		 */
		public synchronized Font getFont(int style, int size) {
			// For example, style 1 and size 16 give the key "1:16". Entries are never removed, so
			// the cache grows with each new pair.
			String key = style + ":" + size;
			Font f = cache.get(key);
			if (f == null) {
				f = new Font(style, size);
				cache.put(key, f);
			}
			return f;
		}
	}

	public static ResManager getInstance() {
		if (instance == null)
			instance = new ResManager();
		return instance;
	}

	public static String getString(String name, Context context) {
		// A null context returns an empty string without any lookup.
		return context == null ? "" : ResUtil.getString(name, context);
	}

	/** A size given for a 160 dpi screen, in this screen's pixels. */
	public int scaleFontSize(int size) {
		// scaledDensity includes the user's font scale. For example, 12 at 1.5 gives 18, and 13 at
		// 1.5 gives 19.5, which Math.round makes 20.
		return Math.round(size * Resources.getSystem().getDisplayMetrics().scaledDensity);
	}
}

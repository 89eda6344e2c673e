// Stand-in for the gaea engine's window manager: one window.
package com.welmerex.gaea.client.core.engine;

import com.welmerex.gaea.client.core.view.WindowView;

public class WindowManager {

	private static final WindowManager INSTANCE = new WindowManager();
	private final WindowView window = new WindowView();

	public static WindowManager getInstance() {
		return INSTANCE;
	}

	public WindowView getWindow(int index) {
		return index == 0 ? window : null;
	}
}

// Stand-in for the gaea engine's skin manager; with no skins installed no style is found.
package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.html.view.BaseView;

public class SkinManager {

	private static final SkinManager INSTANCE = new SkinManager();

	public static SkinManager getInstance() {
		return INSTANCE;
	}

	public int getSkinId(BaseView view) {
		return 0;
	}

	public SkinStyle getStyle(int skinId, String appId, String id) {
		return null;
	}
}

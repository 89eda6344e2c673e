// Stand-in for the gaea engine's event manager: it hands out the web view manager and takes the
// engine's open-app and load-page events, which need the engine (not available) and are dropped.
package com.welmerex.gaea.client.core.event;

import android.content.Context;

import com.welmerex.gaea.client.core.action.ActionManager;

public class EventManager {

	private static final EventManager INSTANCE = new EventManager();

	public static EventManager getInstance() {
		return INSTANCE;
	}

	public Object getManager(int index) {
		return ActionManager.getInstance().getViewManager(index);
	}

	public void dispatchEvent(int type, Object event, Context context) {
	}
}

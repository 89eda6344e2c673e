/*
 * Keeps a table of script contexts keyed by integer id, held by a single process-wide manager.
 * startNewJsContext destroys any context under the id, makes a new FHJScriptInstance, reads the
 * script and runs it, and then starts the script's App component with the launch data.
 * fireAppEvent sends one event to the App component of every live context. The table is a plain
 * HashMap, so calls are expected to come from one thread.
 */
package com.welmerex.sprite.sdk.jsservice;

import android.content.Context;

import com.welmerex.sprite.sdk.component.singleton.FHAppComponent;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.sdk.utils.FHLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The background scripts of JsService: one script context per id, each running one script file
 * with no page. App events fired by pages or by these scripts reach their App handlers.
 */
public class FHJsManager {
	private static FHJsManager instance;

	private final Context mContext;
	private final HashMap<Integer, FHJScriptInstance> contexts = new HashMap<Integer, FHJScriptInstance>();

	private FHJsManager(Context context) {
		mContext = context;
	}

	/**
	 * The first call gives the context (the service); later calls may pass null.
	 */
	public static synchronized FHJsManager getInstance(Context context) {
		// A new manager is built on the first call, or when a different non-null context is
		// passed; the new manager starts with an empty table.
		if (instance == null || (context != null && instance.mContext != context)) {
			instance = new FHJsManager(context);
		}
		return instance;
	}

	/**
	 * Runs the script file at path (already resolved) in a new context under id, then fires its
	 * App "launch" with type "app" and data (JSON text) when the script listens for it.
	 */
	public void startNewJsContext(String appid, int id, String path, String data) {
		// Destroying any earlier context first means reusing an id replaces the old script instead
		// of leaving it running.
		destoryJsContextById(id);
		// the app's info in this process, for the components that look it up (App.fire)
		FHApplicationInfoManager.getInstance().getApplicationInfoByAppId(mContext, appid);
		FHJScriptInstance js = new FHJScriptInstance(mContext, appid);
		// The context is stored before the source is read, so an id whose script is missing still
		// counts as started and can be destroyed.
		contexts.put(id, js);
		String source = FHFileUtil.readText(path, appid, mContext);
		if (source == null || source.length() == 0) {
			FHLog.e("FHJsManager", "script not found: " + path);
			return;
		}
		js.executeScript(source, path);
		FHAppComponent app = js.getAppComponent();
		if (app != null) {
			// With null data the launch gets null. Any other text is parsed as JSON first.
			app.launchApp(data == null ? null : FHJsonUtil.string2JsonObject(data));
		}
	}

	public void destoryJsContextById(int id) {
		FHJScriptInstance js = contexts.remove(id);
		if (js != null) {
			js.destroy();
		}
	}

	public boolean isStarted(int id) {
		return contexts.containsKey(id);
	}

	/**
	 * params: event name, then its arguments (as App.fire passes them).
	 */
	public void fireAppEvent(String[] params) {
		if (params == null || params.length == 0) {
			return;
		}
		// The loop walks a copy of the values, so a handler that starts or destroys a context
		// while the event is being fired does not disturb the iteration.
		for (FHJScriptInstance js : new ArrayList<FHJScriptInstance>(contexts.values())) {
			FHAppComponent app = js.getAppComponent();
			if (app != null) {
				// The first entry is the event name. The rest, from index 1, become its arguments;
				// for {"login", "u1"}, "login" is fired with "u1".
				app.fireEvent(params[0], app.getParamArray(params, 1));
			}
		}
	}
}

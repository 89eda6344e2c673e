/*
 * Manages Nashorn engines that each run the script runtime. Static state is guarded by the class
 * lock: the factory, the runtime source text, one spare context and the id counter. obtain reads
 * the runtime from assets once, takes the spare context or makes a new one, binds the native
 * object, evaluates the runtime and keeps its global Bridge. After that, executeScript and
 * callBridge run under the instance lock until release, after which both return null.
 */
package com.welmerex.sprite.v8;

import android.content.Context;

import com.welmerex.sprite.sdk.utils.FHLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

/**
 * One script context (one page, or one background script): a Nashorn engine with its own
 * global object, with the script runtime (assets/sprite/runtime.js) loaded into it.
 */
public class V8Context {
	public static final String RUNTIME_ASSET = "sprite/runtime.js";

	private static NashornScriptEngineFactory factory;
	/**
	 * Read once and then reused for every context. It stays null if the asset cannot be read, and
	 * then every obtain throws from start.
	 */
	private static String runtimeSource;
	/**
	 * At most one spare context is kept. obtain hands it out once and then clears it.
	 */
	private static V8Context freeContext;
	/**
	 * Ids count up from 1. The constructor runs only inside synchronized static methods, so no two
	 * contexts get the same id.
	 */
	private static int nextContextId = 1;

	public final int contextId;
	private final ScriptEngine engine;
	private Object bridge;
	private boolean released;

	public static synchronized void init() {
		if (factory == null) {
			factory = new NashornScriptEngineFactory();
		}
	}

	/**
	 * Reads the runtime and makes one context ready ahead, so the next page does not wait
	 * for the engine to start.
	 */
	public static synchronized void createFreeContext(Context context) {
		init();
		loadRuntime(context);
		if (freeContext == null) {
			freeContext = new V8Context();
		}
	}

	/**
	 * Takes the ready context (or makes one) and loads the runtime into it with the given
	 * object as its native side.
	 */
	public static synchronized V8Context obtain(Context context, Object nativeSide) throws ScriptException {
		init();
		loadRuntime(context);
		V8Context v8 = freeContext != null ? freeContext : new V8Context();
		// Clearing the spare means the next obtain builds a new engine, unless createFreeContext
		// runs first.
		freeContext = null;
		v8.start(nativeSide);
		return v8;
	}

	private static void loadRuntime(Context context) {
		// Returns without reading when the text is already loaded, or when no Context is available
		// to open assets.
		if (runtimeSource != null || context == null) {
			return;
		}
		InputStream in = null;
		try {
			in = context.getAssets().open(RUNTIME_ASSET);
			// The asset is read fully into memory and decoded as UTF-8 in one step.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			runtimeSource = out.toString("UTF-8");
		} catch (IOException e) {
			FHLog.e("V8Context", "runtime not found: " + e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private V8Context() {
		contextId = nextContextId++;
		// Each call to getScriptEngine gives a separate engine with its own global object, so
		// scripts in one context do not see another's globals. "--language=es6" turns on ES6
		// syntax.
		engine = factory.getScriptEngine(new String[] { "--language=es6" }, V8Context.class.getClassLoader());
	}

	private void start(Object nativeSide) throws ScriptException {
		if (runtimeSource == null) {
			throw new ScriptException("script runtime " + RUNTIME_ASSET + " not loaded");
		}
		// The native object is bound before the runtime is evaluated, so runtime code can use
		// __spriteNative while it loads.
		engine.getBindings(ScriptContext.ENGINE_SCOPE).put("__spriteNative", nativeSide);
		executeScript(runtimeSource, RUNTIME_ASSET);
		// Keeps the global named Bridge that the runtime defines, which is the target of every
		// callBridge call.
		bridge = engine.get("Bridge");
	}

	public synchronized Object executeScript(String js, String fileName) throws ScriptException {
		if (released) {
			return null;
		}
		// FILENAME is the name the engine shows in script error messages and stack traces.
		engine.put(ScriptEngine.FILENAME, fileName == null ? "<script>" : fileName);
		return engine.eval(js);
	}

	/**
	 * Calls a function of the runtime's Bridge object.
	 */
	public synchronized Object callBridge(String name, Object... args) throws ScriptException {
		if (released) {
			return null;
		}
		try {
			return ((Invocable) engine).invokeMethod(bridge, name, args);
		} catch (NoSuchMethodException e) {
			// Wraps a missing Bridge function as a ScriptException, so callers handle only one
			// exception type.
			throw new ScriptException(e.getMessage());
		}
	}

	public synchronized void release() {
		released = true;
		bridge = null;
		// Clearing the engine-scope bindings drops the native object and the script globals held
		// by this engine.
		engine.getBindings(ScriptContext.ENGINE_SCOPE).clear();
	}

	public boolean isReleased() {
		return released;
	}
}

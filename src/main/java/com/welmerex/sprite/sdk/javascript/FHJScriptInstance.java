/*
 * Bridges one page's script runtime and its Java components. Java objects handed to script get a
 * number from addScriptObj, and the runtime calls back in by that number. invoke runs an annotated
 * method, describe lists those methods, require hands out singleton components, and loadModule
 * wraps script files as modules. In the other direction, callFunction and callTemplateFunction
 * call script functions by callback id. The script context starts lazily on first use, and timers
 * run on the main thread. destroy cancels timers, destroys components and releases the context;
 * after that every call returns null or does nothing.
 */
package com.welmerex.sprite.sdk.javascript;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.component.FHComponent;
import com.welmerex.sprite.sdk.component.FHComponentManager;
import com.welmerex.sprite.sdk.component.singleton.FHAppComponent;
import com.welmerex.sprite.sdk.component.singleton.FHConsoleComponent;
import com.welmerex.sprite.sdk.component.singleton.FHWindowComponent;
import com.welmerex.sprite.sdk.component.template.FHTemplateModule;
import com.welmerex.sprite.sdk.component.ui.FHUIComponent;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.engine.FHApplicationInfo;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.engine.FHConfig;
import com.welmerex.sprite.sdk.engine.FHPageInstance;
import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.FHLog;
import com.welmerex.sprite.v8.ParamObject;
import com.welmerex.sprite.v8.V8Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptException;

/**
 * The script side of one page (or one background script): its script context, the table of
 * Java objects its script can reach (by objectId), its singleton components, and the calls in
 * both directions. The public methods without a Java caller are the runtime's native side
 * (assets/sprite/runtime.js calls them as __spriteNative).
 */
public class FHJScriptInstance {
	private static final String TAG = "FHJScriptInstance";
	private static final String TEMPLATE_COMPONENT = "com.welmerex.sprite.sdk.component.template.FHTemplateComponent";

	/** per class: jsFunctionName -> method */
	private static final Map<Class<?>, Map<String, Method>> methodCache = new HashMap<Class<?>, Map<String, Method>>();
	/**
	 * Shared by all instances and guarded by the class lock, so object ids are unique across every
	 * page's table, not just this one.
	 */
	private static int nextObjId = 1;

	public FHPageInstance pageInstance;
	public Context context;
	public String appid;

	private V8Context v8;
	/**
	 * Once set, script calls are refused; nothing ever resets it.
	 */
	private boolean destroyed;
	/**
	 * Maps objectId to object. Entries are removed only by destroy, which clears them all.
	 */
	private final HashMap<Integer, JavaScriptObject> scriptObjs = new HashMap<Integer, JavaScriptObject>();
	/**
	 * Maps a component name to its one instance; multitons are never stored here.
	 */
	private final HashMap<String, JavaScriptObject> singletons = new HashMap<String, JavaScriptObject>();
	/**
	 * Maps a callback id to its pending runnable, so clearTimer and destroy can cancel it.
	 */
	private final HashMap<Integer, Runnable> timers = new HashMap<Integer, Runnable>();
	/**
	 * Created with the first timer and bound to the main looper, so timer callbacks always run on
	 * the main thread.
	 */
	private Handler handler;

	public FHJScriptInstance(FHPageInstance pageInstance, String appid) {
		this.pageInstance = pageInstance;
		this.context = pageInstance.activity;
		this.appid = appid;
	}

	/**
	 * A script context without a page (background script of JsService): a page instance is
	 * made around it for the components that ask for one.
	 */
	public FHJScriptInstance(Context context, String appid) {
		this.context = context;
		this.appid = appid;
		// context and appid are assigned first, so they are already set when the new page instance
		// receives this.
		this.pageInstance = new FHPageInstance(this, appid);
	}

	public Activity getActivity() {
		if (pageInstance != null && pageInstance.activity != null) {
			return pageInstance.activity;
		}
		// With no page screen, the context is used only when it is itself an Activity; otherwise
		// the result is null.
		return context instanceof Activity ? (Activity) context : null;
	}

	/**
	 * The script context, started on first use.
	 */
	public V8Context getV8() {
		if (v8 == null) {
			try {
				// Falls back to the page's Activity when no context was given. A failed start is
				// rethrown unchecked, so callers see an IllegalStateException rather than a
				// ScriptException.
				v8 = V8Context.obtain(context != null ? context : getActivity(), this);
			} catch (ScriptException e) {
				throw new IllegalStateException("script runtime failed: " + e.getMessage(), e);
			}
		}
		return v8;
	}

	/**
	 * Runs script source; an error is logged (and sent to the debug tool's console) and gives null.
	 */
	public Object executeScript(String js, String fileName) {
		if (destroyed || js == null) {
			return null;
		}
		// Registered with the component manager before each run, as callFunction and invoke also
		// do.
		FHComponentManager.setJsInstance(this);
		// Errors never propagate: script errors and Java runtime exceptions are logged and
		// reported as a null result.
		try {
			return getV8().executeScript(js, fileName);
		} catch (ScriptException e) {
			scriptError(e.getMessage());
			return null;
		} catch (RuntimeException e) {
			scriptError(String.valueOf(e));
			return null;
		}
	}

	private static void scriptError(String message) {
		FHLog.e(TAG, "script error: " + message);
		FHConsoleComponent.sendLogToMBuilder(3, message, "error");
	}

	// ---------------------------------------------------------------- objects

	public int addScriptObj(JavaScriptObject obj) {
		int id;
		synchronized (FHJScriptInstance.class) {
			id = nextObjId++;
		}
		scriptObjs.put(id, obj);
		return id;
	}

	public JavaScriptObject getScriptObj(int objId) {
		return scriptObjs.get(objId);
	}

	public FHWindowComponent getWindowComponent() {
		return (FHWindowComponent) singletons.get("Window");
	}

	public FHAppComponent getAppComponent() {
		return (FHAppComponent) singletons.get("App");
	}

	/**
	 * The page's one instance of a singleton component (made on first use), or a new instance
	 * of a multiton; null when no component has that name.
	 */
	public JavaScriptObject newSingletonComponent(String name) {
		// A cached instance wins, so require("App") called twice returns the same object.
		JavaScriptObject obj = singletons.get(name);
		if (obj != null) {
			return obj;
		}
		Class<?> clazz = FHComponentManager.getInstance().getComponentClass(name);
		if (clazz == null) {
			return null;
		}
		obj = construct(clazz, new Class<?>[] { FHJScriptInstance.class }, this);
		// A multiton, or a failed construction, is not cached, so the next call constructs again.
		if (obj != null && !FHComponentManager.getInstance().isMultiton(name)) {
			singletons.put(name, obj);
		}
		return obj;
	}

	/**
	 * The script object of a ui element: its component if it has one, else a new one of the
	 * class registered for its tag (FHUIComponent when none).
	 */
	public JavaScriptObject newUIComponent(FHDomObject dom) {
		if (dom == null) {
			return null;
		}
		// An element keeps the first component made for it, and all later calls share it.
		if (dom.component != null) {
			return dom.component;
		}
		Class<?> clazz = FHComponentManager.getInstance().getComponentClass(dom.getTag());
		// A registered class that is not a ui component is ignored, and plain FHUIComponent is
		// used instead.
		if (clazz == null || !FHUIComponent.class.isAssignableFrom(clazz)) {
			clazz = FHUIComponent.class;
		}
		dom.component = (FHUIComponent) construct(clazz, new Class<?>[] { FHJScriptInstance.class, FHDomObject.class }, this, dom);
		return dom.component;
	}

	public JavaScriptObject newTemplateComponent(FHDomObject dom) {
		if (dom == null) {
			return null;
		}
		if (dom.component == null) {
			try {
				// Loaded by name at run time. When the class is absent, the element keeps no
				// component and null is returned.
				Class<?> clazz = Class.forName(TEMPLATE_COMPONENT);
				dom.component = (FHUIComponent) construct(clazz, new Class<?>[] { FHJScriptInstance.class, FHDomObject.class }, this, dom);
			} catch (ClassNotFoundException e) {
				FHLog.e(TAG, e.getMessage());
			}
		}
		return dom.component;
	}

	private JavaScriptObject construct(Class<?> clazz, Class<?>[] types, Object... args) {
		try {
			// Needs a public constructor with exactly these parameter types. Any failure is logged
			// and gives null, and an exception thrown by the constructor itself is logged by its
			// cause.
			Constructor<?> ctor = clazz.getConstructor(types);
			return (JavaScriptObject) ctor.newInstance(args);
		} catch (InvocationTargetException e) {
			FHLog.e(TAG, "cannot make " + clazz.getName() + ": " + e.getCause());
		} catch (Exception e) {
			FHLog.e(TAG, "cannot make " + clazz.getName() + ": " + e);
		}
		return null;
	}

	// ---------------------------------------------------------------- Java -> script

	/**
	 * Calls the script function with this callback id; `thisObj` is its `this` (null: the
	 * global object). The arguments are a ParamObject[], a List of ParamObject, one other value,
	 * or null for none. Returns the function's result as text (objects as JSON), or null.
	 */
	public Object callFunction(JavaScriptObject thisObj, int functionId, Object params) {
		if (destroyed) {
			return null;
		}
		ParamObject[] list;
		if (params == null) {
			list = new ParamObject[0];
		} else if (params instanceof ParamObject[]) {
			list = (ParamObject[]) params;
		} else if (params instanceof List) {
			// A list is copied into an array. A single value of any other type becomes one
			// argument, so callFunction(null, 7, "hi") passes one argument wrapping "hi".
			list = ((List<?>) params).toArray(new ParamObject[0]);
		} else {
			list = new ParamObject[] { new ParamObject(params) };
		}
		String[] args = new String[list.length];
		for (int i = 0; i < args.length; i++) {
			// Null entries are sent as an encoded null rather than skipped, which keeps argument
			// positions intact.
			args[i] = list[i] == null ? new ParamObject(null).encode() : list[i].encode();
		}
		FHComponentManager.setJsInstance(this);
		try {
			return getV8().callBridge("callFunction", functionId, thisObj == null ? 0 : thisObj.getObjId(), args);
		} catch (ScriptException e) {
			scriptError(e.getMessage());
		} catch (RuntimeException e) {
			scriptError(String.valueOf(e));
		}
		return null;
	}

	/**
	 * Calls function `funName` of the template script registered as `jsName`, with the element's
	 * object as `this`.
	 */
	public Object callTemplateFunction(String jsName, String funName, JavaScriptObject target, ParamObject... params) {
		if (destroyed || target == null) {
			return null;
		}
		// A null varargs array means no arguments.
		String[] args = new String[params == null ? 0 : params.length];
		for (int i = 0; i < args.length; i++) {
			args[i] = params[i] == null ? new ParamObject(null).encode() : params[i].encode();
		}
		try {
			return getV8().callBridge("callTemplateFun", jsName, funName, target.getObjId(), args);
		} catch (ScriptException e) {
			FHLog.e(TAG, "script error in " + jsName + "." + funName + ": " + e.getMessage());
		} catch (RuntimeException e) {
			FHLog.e(TAG, "script error in " + jsName + "." + funName + ": " + e);
		}
		return null;
	}

	/**
	 * A Java value in the text form the runtime decodes: "SpriteResult:" + type letter (14
	 * characters) and the value.
	 */
	public String parseResult(Object result) {
		return new ParamObject(result).encode();
	}

	// ---------------------------------------------------------------- script -> Java (runtime)

	/**
	 * A call of a @JavaScriptMethod; the result in the runtime's text form, a Java error as
	 * type "e".
	 */
	public String invoke(int objId, String name, String[] args) {
		JavaScriptObject obj = scriptObjs.get(objId);
		if (obj == null) {
			return ParamObject.HEADER + "e" + "no object " + objId;
		}
		Method method = methodsOf(obj.getClass()).get(name);
		if (method == null) {
			return ParamObject.HEADER + "e" + obj.getClass().getSimpleName() + " has no method " + name;
		}
		FHComponentManager.setJsInstance(this);
		try {
			// The String[] is cast to Object so that reflection passes it as the method's one
			// parameter instead of spreading its elements.
			Object result = method.invoke(obj, (Object) args);
			// Methods returning void answer with type "u" alone, whatever invoke returned.
			if (method.getReturnType() == void.class) {
				return ParamObject.HEADER + "u";
			}
			return parseResult(result);
		} catch (InvocationTargetException e) {
			// The method's own exception is reported, not the reflection wrapper.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			FHLog.e(TAG, name + ": " + cause);
			return ParamObject.HEADER + "e" + name + ": " + cause;
		} catch (IllegalAccessException e) {
			return ParamObject.HEADER + "e" + name + ": " + e;
		}
	}

	/**
	 * "ClassName:method,method..." for the runtime to build the object's proxy; null when the
	 * id is unknown.
	 */
	public String describe(int objId) {
		JavaScriptObject obj = scriptObjs.get(objId);
		if (obj == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(obj.getClass().getName()).append(':');
		boolean first = true;
		// Names come in the order of the cached method map, for example "com.x.Foo:open,close".
		for (String name : methodsOf(obj.getClass()).keySet()) {
			if (!first) {
				sb.append(',');
			}
			sb.append(name);
			first = false;
		}
		return sb.toString();
	}

	/**
	 * require(name) of the runtime: the objectId of the component with that name, or 0 when
	 * there is none (the runtime then loads a script module).
	 */
	public int require(String name) {
		JavaScriptObject obj = newSingletonComponent(name);
		return obj == null ? 0 : obj.getObjId();
	}

	public String componentNames() {
		return FHComponentManager.getInstance().getGlobalNames();
	}

	/**
	 * Reads a script module (an alias of app.json's jsPaths, or a path against the page's
	 * directory) and registers it with requireSprite under its name.
	 */
	public void loadModule(String name) {
		String path = null;
		FHConfig config = getConfig();
		// An app.json alias wins. Other names get ".js" appended and are resolved against the
		// page's current directory, so "util" becomes util.js there.
		if (config != null && config.getJsAliasMap().containsKey(name)) {
			path = config.getJsAliasMap().get(name);
		} else {
			String file = name.endsWith(".js") ? name : name + ".js";
			String dir = pageInstance == null ? null : pageInstance.mCurrentDirPath;
			path = FHFileUtil.getFilePathByBaseDir(file, dir, appid, context);
		}
		// An unresolved or unreadable module is skipped silently, and nothing is registered.
		if (path == null) {
			return;
		}
		String source = FHFileUtil.readText(path, appid, context);
		if (source == null) {
			return;
		}
		// Backslashes are doubled before quotes are escaped, so the added backslashes are not
		// doubled again: a'b becomes 'a\'b'.
		String quoted = name.replace("\\", "\\\\").replace("'", "\\'");
		// The newline before the closing brace stops a trailing line comment in the module from
		// swallowing it. The real path is passed as the file name for error reports.
		executeScript("requireSprite.register('" + quoted + "', function(module, exports, requireSprite){" + source
				+ "\n});", path);
	}

	private FHConfig getConfig() {
		FHApplicationInfo info = FHApplicationInfoManager.getInstance().getAppMap().get(appid);
		return info == null ? null : info.getFHPageManager().getConfig();
	}

	/**
	 * The template script name of a template element's object, or null.
	 */
	public String templateJsName(int objId) {
		JavaScriptObject obj = scriptObjs.get(objId);
		// Only ui component objects can be templates; any other id, or an unknown one, gives null.
		if (!(obj instanceof FHUIComponent)) {
			return null;
		}
		FHDomObject dom = ((FHUIComponent) obj).getDomObject();
		FHTemplateModule module = dom == null ? null : FHComponentManager.getInstance().getTemplateInfo(dom.getTag());
		return module == null ? null : module.getJSName();
	}

	public void log(String level, String message) {
		// error and warn go to the error log; every other level goes to debug.
		if ("error".equals(level) || "warn".equals(level)) {
			FHLog.e("SpriteScript", message);
		} else {
			FHLog.d("SpriteScript", message);
		}
	}

	/**
	 * setTimeout/setInterval of the runtime, on the main thread; the id is the callback's id.
	 */
	public int setTimer(final int functionId, final int delay, final boolean repeat) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		Runnable run = new Runnable() {
			@Override
			public void run() {
				if (!repeat) {
					// A one-shot timer leaves the table before it runs, so clearing it from its
					// own callback finds nothing.
					timers.remove(functionId);
				} else {
					// A repeating timer posts itself again before calling the script, so a
					// clearTimer inside the callback removes that new post. The gap between runs
					// is at least 1 ms.
					handler.postDelayed(this, Math.max(delay, 1));
				}
				callFunction(null, functionId, null);
				if (!repeat) {
					// After a one-shot call, the script side drops the callback too.
					forgetFunction(functionId);
				}
			}
		};
		timers.put(functionId, run);
		// A negative delay is treated as 0.
		handler.postDelayed(run, Math.max(delay, 0));
		// The timer id is the callback id itself, so each callback maps to at most one table
		// entry.
		return functionId;
	}

	public void clearTimer(int id) {
		Runnable run = timers.remove(id);
		if (run != null && handler != null) {
			handler.removeCallbacks(run);
			// The callback is dropped only when a timer was still pending; a one-shot that already
			// fired was dropped after it ran.
			forgetFunction(id);
		}
	}

	/** drops a callback the script will not be called with again */
	private void forgetFunction(int functionId) {
		// There is nothing to drop once destroyed, or before the context ever started.
		if (destroyed || v8 == null) {
			return;
		}
		try {
			v8.callBridge("removeFunction", functionId);
		} catch (ScriptException e) {
			FHLog.e(TAG, e.getMessage());
		}
	}

	private static synchronized Map<String, Method> methodsOf(Class<?> clazz) {
		Map<String, Method> methods = methodCache.get(clazz);
		if (methods == null) {
			methods = new LinkedHashMap<String, Method>();
			// Only public methods, inherited ones included, that take exactly one String[] can be
			// script methods.
			for (Method m : clazz.getMethods()) {
				Class<?>[] types = m.getParameterTypes();
				if (types.length != 1 || types[0] != String[].class) {
					continue;
				}
				JavaScriptMethod tag = findTag(m);
				// When two methods carry the same script name, the first one met keeps it.
				if (tag != null && !methods.containsKey(tag.jsFunctionName())) {
					// a component class need not be public (an inner class of a module)
					m.setAccessible(true);
					methods.put(tag.jsFunctionName(), m);
				}
			}
			// Cached per class for the life of the process and shared by all instances.
			methodCache.put(clazz, methods);
		}
		return methods;
	}

	/** the annotation on the method or on the method it overrides */
	private static JavaScriptMethod findTag(Method m) {
		// Walks up the superclasses, so an override without the annotation still exposes the name
		// declared on the overridden method. Interfaces are not searched.
		for (Class<?> c = m.getDeclaringClass(); c != null; c = c.getSuperclass()) {
			try {
				JavaScriptMethod tag = c.getDeclaredMethod(m.getName(), String[].class).getAnnotation(JavaScriptMethod.class);
				if (tag != null) {
					return tag;
				}
			} catch (NoSuchMethodException e) {
				// not declared here
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- end

	public void destroy() {
		if (destroyed) {
			return;
		}
		// Timers are cancelled first, so none fires into a context that is being torn down.
		if (handler != null) {
			for (Runnable run : timers.values()) {
				handler.removeCallbacks(run);
			}
		}
		timers.clear();
		for (JavaScriptObject obj : new ArrayList<JavaScriptObject>(scriptObjs.values())) {
			if (obj instanceof FHComponent) {
				((FHComponent) obj).destroy();
			}
		}
		destroyed = true;
		scriptObjs.clear();
		singletons.clear();
		// The context is released only if it was ever started.
		if (v8 != null) {
			v8.release();
		}
	}

	public boolean isDestroyed() {
		return destroyed;
	}
}

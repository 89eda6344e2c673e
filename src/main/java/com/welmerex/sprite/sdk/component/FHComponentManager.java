/*
 * Holds three lookup tables: script component names, view tags and template tags, with the first
 * two seeded from the built-in class-name lists when the single instance is made. A lookup
 * resolves a class name with Class.forName on first use and stores the Class back in the map, so
 * later lookups skip reflection; a class that cannot be found is logged and its entry removed.
 * getGlobalNames reads the component table to tell the script runtime which capitalised names to
 * expose and which act as constructors. A static field also records the script instance that is
 * calling into Java.
 */
package com.welmerex.sprite.sdk.component;

import com.welmerex.sprite.sdk.component.multiton.FHMultitonComponent;
import com.welmerex.sprite.sdk.component.template.FHTemplateModule;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.utils.FHLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of what page scripts and page files can name: script components by name
 * (singletons like App, multitons like WebSocket, and the script side of ui tags), views by
 * ui tag, and template modules (.component files) by tag or path. Built-in entries are named by
 * class name and loaded when first used; FHSDKEngine registers the optional ones.
 */
public class FHComponentManager {
	/**
	 * Prefix for every built-in class name; an entry whose class is not at this path is dropped on
	 * its first lookup.
	 */
	private static final String PKG = "com.welmerex.sprite.sdk.component.";

	/** built-in script components: name -> class name */
	private static final String[][] BUILTIN_COMPONENTS = {
			{ "App", PKG + "singleton.FHAppComponent" },
			{ "Window", PKG + "singleton.FHWindowComponent" },
			{ "Console", PKG + "singleton.FHConsoleComponent" },
			{ "AudioPlay", PKG + "singleton.FHAudioPlayComponent" },
			{ "AudioRecord", PKG + "singleton.FHAudioRecordComponent" },
			{ "Contact", PKG + "singleton.FHContactComponent" },
			{ "Encryption", PKG + "singleton.FHEncryptionComponent" },
			{ "File", PKG + "singleton.FHFileComponent" },
			{ "Http", PKG + "singleton.FHHttpComponent" },
			{ "Location", PKG + "singleton.FHLocationComponent" },
			{ "Phone", PKG + "singleton.FHPhoneComponent" },
			{ "JsService", PKG + "singleton.FHJsServiceComponent" },
			{ "WebSocket", PKG + "multiton.FHWebSocketComponent" },
			{ "ListAdapter", PKG + "ui.list.FHAdapterComponent" },
			{ "SimpleListAdapter", PKG + "ui.simplelist.FHSimpleAdapterComponent" },
			// script side of ui tags
			{ "box", PKG + "ui.box.FHUIBoxComponent" },
			{ "textfield", PKG + "ui.textfield.FHUITextfieldComponent" },
			{ "textarea", PKG + "ui.textfield.FHUITextfieldComponent" },
			{ "image", PKG + "ui.image.FHUIImageComponent" },
			{ "imgspreview", PKG + "ui.imageshow.FHUIImgspreviewComponent" },
			{ "imageshow", PKG + "ui.imageshow.FHUIImgspreviewComponent" },
			{ "refresh", PKG + "ui.refresh.FHUIRefreshComponent" },
			{ "list", PKG + "ui.list.FHUIListComponent" },
			{ "simplelist", PKG + "ui.simplelist.FHUISimpleListComponent" },
			{ "cell", PKG + "ui.list.FHUICellComponent" },
			{ "section", PKG + "ui.list.FHUISectionComponent" },
			{ "left", PKG + "ui.list.FHUILeftComponent" },
			{ "right", PKG + "ui.list.FHUIRightComponent" },
			{ "webview", PKG + "ui.webview.FHUIWebViewComponent" } };

	/** built-in views: ui tag -> class name */
	private static final String[][] BUILTIN_VIEWS = {
			{ "box", PKG + "ui.box.FHUIBox" },
			{ "text", PKG + "ui.text.FHUIText" },
			{ "textfield", PKG + "ui.textfield.FHUITextfield" },
			{ "textarea", PKG + "ui.textfield.FHUITextfield" },
			{ "image", PKG + "ui.image.FHUIImage" },
			{ "imgspreview", PKG + "ui.imageshow.FHUIImgspreview" },
			{ "imageshow", PKG + "ui.imageshow.FHUIImgspreview" },
			{ "slider", PKG + "ui.slider.FHUISlider" },
			{ "refresh", PKG + "ui.refresh.FHUIRefresh" },
			{ "list", PKG + "ui.list.FHUIList" },
			{ "simplelist", PKG + "ui.simplelist.FHUISimpleList" },
			{ "cell", PKG + "ui.list.FHUICell" },
			{ "section", PKG + "ui.list.FHUISection" },
			{ "left", PKG + "ui.list.FHUILeft" },
			{ "right", PKG + "ui.list.FHUIRight" },
			{ "header", PKG + "ui.box.FHUIBox" },
			{ "footer", PKG + "ui.box.FHUIBox" },
			{ "webview", PKG + "ui.webview.FHUIWebView" } };

	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static FHComponentManager instance;
	/**
	 * Static and overwritten by every setJsInstance call, so it names the last caller rather than
	 * a per-thread value.
	 */
	private static FHJScriptInstance jsInstance;

	/** name -> Class, or class name not loaded yet */
	private final Map<String, Object> components = new LinkedHashMap<String, Object>();
	/**
	 * Values follow the same pattern as components: a String class name until the first lookup,
	 * then the loaded Class. components is a LinkedHashMap so getGlobalNames keeps registration
	 * order.
	 */
	private final Map<String, Object> views = new HashMap<String, Object>();
	/**
	 * Filled only through registerTemplate; no template modules are built in.
	 */
	private final Map<String, FHTemplateModule> templates = new HashMap<String, FHTemplateModule>();

	public static synchronized FHComponentManager getInstance() {
		if (instance == null) {
			instance = new FHComponentManager();
		}
		return instance;
	}

	/**
	 * The script instance whose script is calling into Java at the moment (the last one that
	 * started a call), for code that is not handed one.
	 */
	public static FHJScriptInstance getJsInstance() {
		return jsInstance;
	}

	public static void setJsInstance(FHJScriptInstance scriptInstance) {
		jsInstance = scriptInstance;
	}

	private FHComponentManager() {
		// Built-ins go in first, so a later registerComponent or registerView under the same name
		// replaces them.
		for (String[] entry : BUILTIN_COMPONENTS) {
			components.put(entry[0], entry[1]);
		}
		for (String[] entry : BUILTIN_VIEWS) {
			views.put(entry[0], entry[1]);
		}
	}

	public void registerComponent(String name, Class<?> clazz) {
		// Stores a Class directly, so this entry never goes through Class.forName.
		components.put(name, clazz);
	}

	public void registerView(String tag, String className) {
		// Class-name form: resolved lazily like the built-ins and dropped if the class cannot be
		// found.
		views.put(tag, className);
	}

	public void registerView(String tag, Class<?> clazz) {
		views.put(tag, clazz);
	}

	public void registerTemplate(String tag, FHTemplateModule module) {
		templates.put(tag, module);
	}

	public FHTemplateModule getTemplateInfo(String tag) {
		return tag == null ? null : templates.get(tag);
	}

	/**
	 * The script component class for a name or ui tag; null when none is registered or the
	 * class is not in the build.
	 */
	public Class<?> getComponentClass(String name) {
		return load(components, name);
	}

	/**
	 * The view class for a ui tag; null when none is registered or the class is not in the
	 * build.
	 */
	public Class<?> getViewClass(String tag) {
		return load(views, tag);
	}

	public boolean isMultiton(String name) {
		Class<?> clazz = getComponentClass(name);
		// True for FHMultitonComponent and any subclass; an unknown name gives false.
		return clazz != null && FHMultitonComponent.class.isAssignableFrom(clazz);
	}

	/**
	 * Names the script runtime makes global: singletons as they are, multitons with a leading
	 * "*" (they become constructors). Ui tags are left out.
	 */
	public String getGlobalNames() {
		StringBuilder sb = new StringBuilder();
		// Iterates over a copy of the keys because getComponentClass may remove an entry whose
		// class is missing, which would break iteration over the live key set.
		for (String name : new ArrayList<String>(components.keySet())) {
			// Only names that start with an upper-case letter count, which is how tags such as box
			// or list are left out; e.g. when their classes load, the result begins
			// "App,Window,Console", and a multiton named X appears as "*X".
			if (name.length() == 0 || !Character.isUpperCase(name.charAt(0))) {
				continue;
			}
			Class<?> clazz = getComponentClass(name);
			// Names whose class is missing from the build are skipped; load has already removed
			// them.
			if (clazz == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			if (FHMultitonComponent.class.isAssignableFrom(clazz)) {
				sb.append('*');
			}
			sb.append(name);
		}
		return sb.toString();
	}

	private static Class<?> load(Map<String, Object> map, String key) {
		if (key == null) {
			return null;
		}
		Object value = map.get(key);
		// Already resolved, so no reflection is needed.
		if (value instanceof Class) {
			return (Class<?>) value;
		}
		if (value instanceof String) {
			try {
				Class<?> clazz = Class.forName((String) value);
				// Replacing the name with the Class caches the result, so the map changes during a
				// lookup.
				map.put(key, clazz);
				return clazz;
			} catch (ClassNotFoundException e) {
				FHLog.e("FHComponentManager", "not in the build: " + value);
				// Removing the entry means the error is logged once; later lookups just return
				// null.
				map.remove(key);
			}
		}
		// Also reached for unknown keys and for values of any other type.
		return null;
	}
}

/*
 * Uses reflection to turn class names into a ComponentFactory that holds the factory instance, its
 * create methods and the context constructor, then picks a create method on each call. load throws
 * when a class, a constructor or the one-argument method is missing. The two-argument method is
 * optional.
 */
package com.welmerex.gaea.client.core.plugin;

import android.content.Context;

import com.welmerex.gaea.client.html.view.HtmlView;

/**
 * Loads a plug-in by class names and makes its components. The plug-in's factory class has a
 * public no-argument constructor and createComponentByType(String) or createComponent(String) (and, for components that
 * take the page's old url, createComponentByType(String, String)); its context class has a
 * constructor (Component, String appId, Context).
 */
public class ComponentLoader {

	public static ComponentFactory load(String factoryClassName, String contextClassName) throws Exception {
		ComponentFactory factory = new ComponentFactory();
		// Class.forName uses this class's loader, so the plug-in classes must be visible to it.
		factory.clazz = Class.forName(factoryClassName);
		factory.instance = factory.clazz.getConstructor().newInstance();
		try {
			// The by-type name is tried first. When neither name exists, the NoSuchMethodException
			// from the second getMethod leaves load.
			factory.createComponentMethod = factory.clazz.getMethod("createComponentByType", String.class);
		} catch (NoSuchMethodException e) {
			// a plug-in built on the plug-in base names it createComponent(String)
			factory.createComponentMethod = factory.clazz.getMethod("createComponent", String.class);
		}
		try {
			factory.createComponentMethodTag = factory.clazz.getMethod("createComponentByType", String.class, String.class);
		} catch (NoSuchMethodException e) {
			// Null marks that the factory cannot take an old url, so create then uses the
			// one-argument path.
			factory.createComponentMethodTag = null;
		}
		factory.componentContextClazz = Class.forName(contextClassName);
		// The constructor is looked up now, so a context class without exactly this constructor
		// fails at load time rather than later.
		factory.componentContextConstructor = factory.componentContextClazz.getConstructor(Component.class,
				String.class, Context.class);
		return factory;
	}

	/** A component of that type for the view, or null when the plug-in cannot make it. */
	public static Component create(ComponentFactory factory, String type, String oldUrl, String appId, HtmlView view,
			Context context) {
		// The two-argument path runs only when an old url is given and the plug-in supports it.
		// Otherwise the old url is dropped.
		if (oldUrl != null && factory.createComponentMethodTag != null)
			return factory.createComponentByType(type, oldUrl, appId, view, context);
		return factory.createComponentByType(type, appId, view, context);
	}
}

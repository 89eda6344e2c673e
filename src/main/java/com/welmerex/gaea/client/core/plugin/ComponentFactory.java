/*
 * Builds Component wrappers for plugin objects produced by a reflected creator method on instance.
 * Each create method calls its creator with the type, the second adding oldUrl, then wraps the
 * result, looks up its methods and initializes it with a context from createComponentContext. Any
 * failure along the way is logged and null is returned. The reflective fields must be set before
 * any create call, or invoke fails and null comes back.
 */
package com.welmerex.gaea.client.core.plugin;

import android.content.Context;

import com.welmerex.gaea.client.html.view.HtmlView;
import com.welmerex.gaea.client.util.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 组建对象工厂，用反射机制将组件的实例创建出来并调用相关方法
 */
public class ComponentFactory {
	String TAG = "ComponentFactory";
	/** clazz */
	Class clazz;
	/** 反射方法createComponentByType */
	Method createComponentMethod;
	/** 对象实例 */
	Object instance;
	/** component上下文类 */
	Class componentContextClazz;
	/** component上下文类的构造函数 */
	Constructor componentContextConstructor;
	/** 反射方法createComponentByType */
	Method createComponentMethodTag;

	/**
	 * 根据类型创建组件
	 *
	 * @param type
	 * @param appid
	 * @param view 
	 * @param activity
	 * @return
	 */
	Component createComponentByType(String type, String appid, HtmlView view, Context activity) {
		try {
			// A null object from the creator makes loadMethods fail on the null peer, giving null
			// here; loadMethods must run before _sys_initComponent, which uses a handle it sets.
			Object object = createComponentMethod.invoke(instance,new Object[] {type});
			Component component = new Component(this, object, appid, view, activity);
			component.loadMethods();
			component._sys_initComponent();
			return component;
		} catch (Exception e) {
			Logger.logException(TAG, "component createComponentByType fail", e);
			Logger.log(e.getMessage());
		}
		return null;
	}
	/**
	 * 根据类型创建组件
	 *
	 * @param type
	 * @param oldUrl
	 * @param appid
	 * @param view 
	 * @param activity
	 * @return
	 */
	Component createComponentByType(String type,String oldUrl, String appid, HtmlView view, Context activity) {
		try {
			// Same steps as the other overload, but the creator receives type and oldUrl.
			Object object = createComponentMethodTag.invoke(instance,new Object[] {type,oldUrl});
			Component component = new Component(this, object, appid, view, activity);
			component.loadMethods();
			component._sys_initComponent();
			return component;
		} catch (Exception e) {
			Logger.logException(TAG, "component createComponentByType fail", e);
			Logger.log(e.getMessage());
		}
		return null;
	}
	
	/**
	 * 创建上下文对象
	 *
	 * @param component
	 * @return
	 */
	Object createComponentContext (Component component) {
		try {
			// The constructor receives the component, its appId and its activity, in that order; a
			// null return here makes _sys_initComponent throw.
			Object context = componentContextConstructor.newInstance(new Object[] { component,
					component.appId, component.activity });
			return context;
		} catch (Exception e) {
			Logger.logException(TAG, "component createComponentContext fail", e);
			Logger.log(e.getMessage());
		}
		return null;
	}

}

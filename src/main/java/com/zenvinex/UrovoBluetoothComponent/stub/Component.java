/*
 * Base class for a plugin component. The host hands in a context object, then drives the component
 * through lifecycle, property and call methods. Each helper_ method reaches back to the host by
 * invoking a public method of the same name on that context. It returns null or false when there
 * is no context, no such method, or the call throws.
 */
package com.zenvinex.UrovoBluetoothComponent.stub;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Method;

/**
 * 插件组件基类 (gaea 引擎的 plugin/Component 通过反射调用这些方法).
 * 宿主在 _sys_initComponent 传入组件上下文对象; helper_* 方法转给该对象的同名方法
 * (上下文本身是 Context 时直接使用).
 */
public abstract class Component {

	private Object componentContext;
	private String projectName;

	public void _sys_initComponent(Object context) {
		this.componentContext = context;
	}

	public void init() {
	}

	public void release() {
	}

	public abstract View getView();

	public void setProjectName(String name) {
		this.projectName = name;
	}

	public String getProjectName() {
		return projectName;
	}

	public abstract void set(String name, String value);

	public abstract String get(String name);

	public void addChildElement(String name, Object attributes) {
	}

	public abstract String call(String functionName, String param1, String param2, String param3,
			String param4, String param5, String param6, String param7);

	/** 宿主的 Activity */
	public Context helper_getAndroidContext() {
		// A context that is itself an Android Context is returned as is, without reflection.
		if (componentContext instanceof Context) {
			return (Context) componentContext;
		}
		Object context = callContext("helper_getAndroidContext", new Class[] {}, new Object[] {});
		return context instanceof Context ? (Context) context : null;
	}

	/** 在宿主页面执行脚本 */
	public boolean helper_callJsScript(String script) {
		Object result = callContext("helper_callJsScript", new Class[] { String.class }, new Object[] { script });
		// Only a Boolean true from the host counts as success; null, a missing method or a failure
		// all give false.
		return Boolean.TRUE.equals(result);
	}

	private Object callContext(String name, Class[] types, Object[] args) {
		if (componentContext == null) {
			return null;
		}
		try {
			// getMethod finds only public methods, inherited ones included, whose parameter types
			// match exactly. Any lookup or invocation exception is printed and turned into null.
			Method method = componentContext.getClass().getMethod(name, types);
			return method.invoke(componentContext, args);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

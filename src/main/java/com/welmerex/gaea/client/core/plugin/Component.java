/*
 * Wraps a plugin object, the peer, made by ComponentFactory, and forwards lifecycle, key,
 * property, child-element and call requests to it through java.lang.reflect.Method handles looked
 * up by name in loadMethods. Nine of those methods are required; the others are optional, and a
 * missing one leaves its handle null so its wrapper does nothing or returns a default. Most
 * wrappers return early once peer is null, which release sets, and most catch and log failures
 * from the peer instead of throwing. The helper_ methods work the other way round, letting the
 * peer reach the hosting HtmlView, its page script, its page opener and a lazily built
 * JSCacheValue.
 */
package com.welmerex.gaea.client.core.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.html.request.PageRequest;
import com.welmerex.gaea.client.html.js.JSCacheValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.HtmlPageWindow;
import com.welmerex.gaea.client.html.view.HtmlView;
import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.FileHelper;
import com.welmerex.gaea.client.util.Logger;

import java.lang.reflect.Method;
import java.util.Map;

import org.mozilla.javascript.NativeJson;

/**
 * 组件对象
 */
public class Component {
	static String TAG = "Client-Component";
	/** widgets */
	Object peer;
	
	/** appid */
	String appId;
	/** 工厂对象 */
	ComponentFactory factory;
	/** jscache */
	JSCacheValue cache_;
	/** html-view */
	HtmlView view;
	/** activity */
	Context activity;

	/** sys_initComponent */
	Method method_sys_initComponent;
	/** init */
	Method method_init;
	/** release */
	Method method_release;
	/** getView */
	Method method_getView;
    /** getNativeView */
    Method method_getNativeView;
	/** setProjectName */
	Method method_setProjectName;	
	/** set */
	Method method_set;
	/** get */
	Method method_get;
	/** addChildElement */
	Method method_addChildElement;
	/** call */
	Method method_call;
	/** onResume */
	Method method_onResume;
	/** onPause */
	Method method_onPause;
	/** onKeyUp */
	Method method_onKeyUp;
	/** onKeyDown */
	Method method_onKeyDown;
	/** onActivityResult */
	Method method_onActivityResult;
	/** onActivityResult */
	Method method_onActivityRequestAndResult;
    /** onStart */
    Method method_onStart;
    /** onStop */
    Method method_onStop;
    /** handleReceiver */
    Method method_handleReceiver;
    /** 设置 view.visibility */
    Method method_setVisibility;
	/**
	 * 构造函数
	 * @param factory
	 * @param peer
	 * @param appid
	 * @param view
	 * @param activity
	 */
	protected Component(ComponentFactory factory, Object peer, String appid, HtmlView view, Context activity) {
		// Only stores references; no reflection happens until loadMethods, and the peer is not
		// initialized until _sys_initComponent.
		this.factory = factory;
		this.peer = peer;
		this.appId = appid;
		this.view = view;
		this.activity = activity;
	}

	/**
	 * 获取jsCache
	 * @return
	 */
	private JSCacheValue getCacheDatabase(){
		try {
			// Creates one JSCacheValue per component, bound to the view's page; cache_ is assigned
			// before setValue, so if setValue throws, the object is kept and later calls reuse it
			// without retrying.
			if(this.cache_ == null){
				this.cache_ = new JSCacheValue();
				this.cache_.setValue(this.view.getPage());
			}
		} catch (Exception e) {
			Logger.logException(TAG, "get Cache Database fail", e);
			Logger.log(e.getMessage());
		}
		return this.cache_;
	}
	
	/**
	 * 初始化context
	 * @throws Exception
	 */
	public void _sys_initComponent() throws Exception {
		// Must follow loadMethods, which sets method_sys_initComponent; the factory-built context
		// is handed to the peer's own _sys_initComponent, and errors propagate to the caller.
		Object context = factory.createComponentContext(this);
		if(context == null)
			throw new Exception("Can not init component");
		method_sys_initComponent.invoke(peer, context);
	}
	
	/**
	 * 添加子节点
	 * @param name
	 * @param attributes
	 */
	public void addChildElement(String name, Map attributes) {
		if (this.peer!=null) {
			try {
				// Attributes are passed as the Object parameter of the peer's addChildElement; a
				// released component skips the call silently.
				this.method_addChildElement.invoke(peer, name, attributes);
			} catch (Throwable e) {
				Logger.logThrowable(TAG, "component addChildElement fail", e);
				Logger.log(e.getMessage());
			}
		}
	}
    
	/**
	 * call方法
	 * @param datas
	 * @return
	 */
	public String call(String[] datas) {
		if (peer==null)
			return null;
		// A missing function name gives an empty string, distinct from the null returned for a
		// released component or a failed call.
		if (datas.length == 0) {
			Logger.logError(TAG, "must give a function name in parameter");
			return "";
		}
		// The peer's call takes exactly eight Strings, so datas is copied into a fixed array of
		// eight: for example {play, 1} becomes play, 1 and six nulls, and entries past the eighth
		// are dropped.
		Object[] args = new Object[8];
		for (int i = 0; i < 8; i++) {
			if (i < datas.length) {
				args[i] = datas[i];
			}
		}

		try {
			// A non-String result fails the cast; the ClassCastException is caught and the method
			// returns null.
			String value = (String) method_call.invoke(peer, args);
			return value;
		} catch (Throwable e) {
			Logger.logThrowable(TAG, "component call fail", e);
			Logger.log(e.getMessage());
		}
		return null;
	}

	
	/**
	 * 获取key对应的值
	 * @param key
	 * @return
	 */
	public String get(String key) {
		if (peer==null)
			return null;
		Logger.logDebug(TAG, "call native component get "+key);

		try {
			String value = (String) method_get.invoke(peer, key);
			return value;			
		} catch (Throwable e) {
			Logger.logThrowable(TAG, "component get fail", e);
			Logger.log(e.getMessage());
		}
		return null;
	}

	/**
	 * 获取内部View
	 * @return
	 */
    public View getNativeView(View parentView) {
        if (peer==null)
            return null;
        try {
    		// getNativeView is optional; when the peer lacks it the handle is null, invoke throws
    		// NullPointerException, and the catch turns that into a null result.
    		View view = (View) method_getNativeView.invoke(peer, parentView);
            return view;
        } catch (Exception e) {
            Logger.logException(TAG, "component getNativeView fail", e);
            Logger.log(e.getMessage());
        }
        return null;
    }
    
	/**
	 * 获取内部View
	 * @return
	 */
	public View getView() {
		if (peer==null)
			return null;
		try {
			// Null comes back when released, when the peer throws, or when the result is not a
			// View.
			View view = (View) method_getView.invoke(peer);
			return view;
		} catch (Exception e) {
			Logger.logException(TAG, "component getView fail", e);
			Logger.log(e.getMessage());
		}
		return null;
	}

	/**
	 * 调用handleReceiver
	 */
	public void handleReceiver(Context context , Intent intent) {
		if (peer==null)
			return;
		try {
			// handleReceiver is optional, so a peer without it ignores broadcasts.
			if(this.method_handleReceiver!=null){
				method_handleReceiver.invoke(peer, context, intent);
			}
		} catch (Throwable e) {
			Logger.logThrowable(TAG, "component onActivityResult fail", e);
			Logger.log(e.getMessage());
		}
	}

	/**
	 * 调用JS函数
	 * @param functionName
	 * @param param
	 */
	public void helper_callJsFunctionScript(String functionName, String param){
		if(peer == null)
			return;
		if(this.view == null)
			return;
		try {
			JScript script = this.view.getPage().getScript();
			// Nothing is called unless the page has a script and functionName is non-empty; param
			// is wrapped in a NativeJson and passed as the single argument.
			if(script != null && functionName != null && functionName.length()>0)
				script.callJSFunction(functionName, new Object[]{new NativeJson(param, 0)});
		} catch (Exception e) {
			Logger.logException(TAG, "call jsScript fail", e);
			Logger.log(e.getMessage());
		}
	}

	/**
	 *  执行JS脚本
	 *
	 * @param script
	 * @return
	 */
	public boolean helper_callJsScript(String script){
		if(peer == null)
			return false;
		if(this.view == null)
			return false;
		if(script == null)
			return false;
		try {
			// An empty script returns false without opening anything; otherwise the string is
			// resolved against the view like a path and opened as a new request with target _blank
			// in the page's app, and openPage's result is returned.
			if(script.length() > 0){
				script = this.view.resolvePath(script);
				HtmlPageWindow page = this.view.getPage();
				// 打开页面并执行脚本	            
				return page.openPage(
						new PageRequest(
								script, 
								"_blank", 
								page.appId), 
								this.view, 
								false, AppContext.context);
			}
		} catch (Exception e) {
			Logger.logException(TAG, "call jsScript fail", e);
			Logger.log(e.getMessage());
		}
		return false;
	}
	
	/**
	 *  关闭当前页面
	 */
	public void helper_closeWindow(){
		if(this.peer == null)
			return;
		if(this.view == null)
			return;
		try {
			// Closes the hosting page against the current activity; any exception is swallowed
			// without logging.
			if(this.view instanceof HtmlView)
				this.view.getPage().close(AppContext.getCurrentActivity(), true);//回退				
		} catch (Exception e) {
			//do nothing
		}
	}
	
	/**
	 * 返回文件的全路径
	 *
	 * @param relativePath 相对路径
	 * @return
	 */
	public String helper_getAbsolutePath(String relativePath){
		// Returns the input unchanged when released, when there is no view, or when resolving
		// fails.
		if(peer == null)
			return relativePath;
		if(this.view == null)
			return relativePath;
		try {
			return this.view.resolvePath(relativePath);
		} catch (Exception e) {
			Logger.logException(TAG, "call getAbsolutePath fail", e);
			Logger.log(e.getMessage());
		}
		return relativePath;
	}
	
	/**
	 * 获取cache值
	 * @param key
	 * @return
	 */
	public String helper_getCacheItem(String key){
		if(peer == null)
			return null;
		try {
			// Goes through getCacheDatabase, so the first cache helper call on a component creates
			// its JSCacheValue.
			return this.getCacheDatabase().jsFunction_getCache(new Object[]{key});
		} catch (Exception e) {
			Logger.logException(TAG, "get Cache Item fail", e);
			Logger.log(e.getMessage());
		}
		return null;
	}

	/**
	 * 获取图片
	 *
	 * @param url
	 */
	public Drawable helper_getImage(String url){
		// Resolves url from the page's app id, page path, app path and page URL, then loads a
		// drawable from the result; it does not check peer, so it still works after release while
		// view is set.
		String realPath = CommonUtils.resolveUri(this.view.getPage().appId, url, this.view.getPage().pagePath, this.view.getPage().appPath, this.view.getPage().pageUrl);
		Drawable drawable = FileHelper.loadDrawable(realPath, AppContext.context);
		return drawable;
	}
	
	/**
	 * 获取真实地址
	 * @param url
	 */
	public String helper_getRealpathOfUri(String url){
		// Same resolution as helper_getImage, returning the resolved string itself.
		String realUrl = CommonUtils.resolveUri(this.view.getPage().appId, url, this.view.getPage().pagePath, this.view.getPage().appPath, this.view.getPage().pageUrl);
		return realUrl;
	}
	
	/**
	 * 获取value值
	 *
	 * @return
	 */
	public String helper_getValue() {
		if(peer == null)
			return "";
		if(this.view == null)
			return "";
		// Starts empty so a failing getValue also returns empty, matching the released and no-view
		// cases.
		String value = "";
		try {
			value = this.view.getValue();
		} catch (Exception e) {
			Logger.logException(TAG, "call setValue fail", e);
			Logger.log(e.getMessage());
		}
		return value;
	}
	
	/**
	 * 移除cache
	 * @param key
	 */
	public void helper_removeCacheItem(String key){
		if(peer == null)
			return ;
		try {
			this.getCacheDatabase().jsFunction_remove(new Object[]{key});
		} catch (Exception e) {
			Logger.logException(TAG, "remove Cache Item fail", e);
			Logger.log(e.getMessage());
		}
	}
	
	/**
	 * 保存cache
	 * @param key
	 * @param value
	 */
	public void helper_setCacheItem(String key, String value){
		// Has no peer check and no catch, so it still writes after release and any exception from
		// the cache reaches the caller.
		this.getCacheDatabase().jsFunction_setCache(new Object[]{key, value});
	}
	
	/**
	 * 设置requestCode
	 *
	 * @param requestCode
	 */
	public void helper_setRequestCode(Integer requestCode) {
		if(peer == null)
			return;
		if(this.view == null)
			return;
		try {
			// A null requestCode fails on unboxing; the NullPointerException is caught and logged.
			this.view.setRequestCode(requestCode.intValue());
		} catch (Exception e) {
			Logger.logException(TAG, "call setRequestCode fail", e);
			Logger.log(e.getMessage());
		}
	}
	
	/**
	 * 设置Value值
	 *
	 * @param value
	 */
	public void helper_setValue(String value) {
		if(peer == null)
			return;
		if(this.view == null)
			return;
		try {
			this.view.setValue(value);
		} catch (Exception e) {
			Logger.logException(TAG, "call setValue fail", e);
			Logger.log(e.getMessage());
		}
	}
	
	/**
	 * 初始化组件
	 */
	public void init() {
		if (peer==null)
			return;
		Logger.logDebug(TAG, "call native component init");
		try {
			// ComponentFactory's create methods do not call this, so the holder of the component
			// must call it after creation.
			method_init.invoke(peer);
		} catch (Exception e) {
			Logger.logException(TAG, "component init fail", e);
			Logger.log(e.getMessage());
		}
	}

	/**
	 * 初始化方法
	 *
	 * @throws NoSuchMethodException
	 */
	@SuppressWarnings("unchecked")
	void loadMethods() throws NoSuchMethodException {

		// A null peer throws NullPointerException here, and a missing required method throws
		// NoSuchMethodException; getMethod finds only public methods, including inherited ones.
		Class clazz = peer.getClass();

		method_sys_initComponent = clazz.getMethod("_sys_initComponent", new Class[]{Object.class});
		method_sys_initComponent.setAccessible(true);
		method_init = clazz.getMethod("init", new Class[]{});
		method_init.setAccessible(true);

		method_release = clazz.getMethod("release", new Class[]{});
		method_release.setAccessible(true);

		method_getView = clazz.getMethod("getView", new Class[]{});
		method_getView.setAccessible(true);
		
		try {		
			// From here on, lookups are optional: a failure leaves the handle null and the
			// matching wrapper either checks for null or catches the resulting error.
			method_getNativeView = clazz.getMethod("getNativeView", new Class[]{ View.class });
			method_getNativeView.setAccessible(true);
		} catch (Exception e) {
			//not support
		}

		method_setProjectName = clazz.getMethod("setProjectName", new Class[]{String.class});
		method_setProjectName.setAccessible(true);

		method_set = clazz.getMethod("set", new Class[]{String.class, String.class });
		method_set.setAccessible(true);

		method_get = clazz.getMethod("get", new Class[]{String.class});
		method_get.setAccessible(true);

		// The lookup is (String, Object), so the Map passed by addChildElement fits the Object
		// parameter.
		method_addChildElement =  clazz.getMethod("addChildElement", new Class[]{String.class, Object.class});
		method_addChildElement.setAccessible(true);

		// Exactly eight String parameters; call pads or truncates its arguments to match.
		method_call = clazz.getMethod("call", new Class[]{String.class,
			String.class, String.class, String.class, String.class,
			String.class, String.class, String.class });
		method_call.setAccessible(true);
		
		try {
			method_handleReceiver = clazz.getMethod("handleReceiver", new Class[]{Context.class, Intent.class});
			method_handleReceiver.setAccessible(true);
		} catch (Exception e) {
			Logger.log(e.getMessage());
			// not support
		}
		
		try {
			// Two onActivityResult overloads are looked up, (Integer, Object) and (Integer,
			// Integer, Object); a peer may provide either or both.
			method_onActivityResult = clazz.getMethod("onActivityResult", new Class[]{Integer.class, Object.class});
			method_onActivityResult.setAccessible(true);
		} catch (Exception e) {
			Logger.log(e.getMessage());
			// not support
		}
		
		try {
			method_onActivityRequestAndResult = clazz.getMethod("onActivityResult", new Class[]{Integer.class, Integer.class, Object.class});
			method_onActivityRequestAndResult.setAccessible(true);			
		} catch (Exception e) {
			Logger.log(e.getMessage());
			// not support
		}
		
		try {
			method_onStart = clazz.getMethod("onStart", new Class[]{});
			method_onStart.setAccessible(true);
		} catch (Exception e) {
			Logger.log(e.getMessage());
			// not support
		}
		
		try {
			method_onStop = clazz.getMethod("onStop", new Class[]{});
			method_onStop.setAccessible(true);
		} catch (Exception e) {
			Logger.log(e.getMessage());
			// not support
		}
		
		try {
			method_onResume = clazz.getMethod("onResume", new Class[]{});
			method_onResume.setAccessible(true);
		} catch (Exception e) {
			Logger.log(e.getMessage());
			// not support
		}
		
		try {
			// The parameter type is Integer, not int, so a peer declaring setVisibility(int) is
			// not found and setVisibility then does nothing.
			method_setVisibility = clazz.getMethod("setVisibility", new Class[]{ Integer.class });
			method_setVisibility.setAccessible(true);
		} catch (Exception e) {
			Logger.log(e.getMessage());
			// not support
		}
		
		try {
			method_onPause = clazz.getMethod("onPause", new Class[]{});
			method_onPause.setAccessible(true);			
		} catch (Exception e) {
			Logger.log(e.getMessage());
			// not support
		}
		
		try {
			// Missing key handlers are logged at error level, unlike the other optional methods.
			method_onKeyUp = clazz.getMethod("onKeyUp", new Class[]{Integer.class, KeyEvent.class});
			method_onKeyUp.setAccessible(true);
		} catch (Exception e) {
			Logger.logError("=====Component====", "getMethod(onKeyUp) fail");
		}
		
		try {
			method_onKeyDown = clazz.getMethod("onKeyDown", new Class[]{Integer.class, KeyEvent.class});
			method_onKeyDown.setAccessible(true);
		} catch (Exception e) {
			Logger.logError("=====Component====", "getMethod(onKeyDown) fail");
		}
	}

	/**
	 * 其他页面返回
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (peer==null)
			return;
		
		try {
			if(this.method_onActivityResult!=null){
				// When the peer has both overloads both run, the two-argument one first, and each
				// has its own try so a failure in the first does not stop the second.
				method_onActivityResult.invoke(peer, new Object[] { requestCode, data });
			}
		} catch (Throwable e) {
			Logger.logThrowable(TAG, "component onActivityResult fail", e);
			Logger.log(e.getMessage());
		}

		try {
			if(this.method_onActivityRequestAndResult!=null){
				method_onActivityRequestAndResult.invoke(peer, new Object[] { requestCode, resultCode, data });
			}
		} catch (Throwable e) {
			Logger.logThrowable(TAG, "component onActivityResult fail", e);
			Logger.log(e.getMessage());
		}
	}
	
	/**
	 * 按钮按下
	 *
	 * @param keyCode
	 * @param event
	 * @return
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (peer==null)
			return false;
		if(method_onKeyDown==null)
			return false;
		
		try {
			// keyCode is boxed to Integer to match the lookup; a Boolean result is returned, and
			// any other result, null included, gives false.
			Object value = method_onKeyDown.invoke(peer, new Object[]{ keyCode, event });
			if(value!=null && value instanceof Boolean)
				return (Boolean)value;
		} catch (Throwable e) {
			Logger.logThrowable(TAG, "component onPause fail", e);
			Logger.log(e.getMessage());
		}
		return false;
	}
	
	/**
	 * 按钮弹起
	 *
	 * @param keyCode
	 * @param event
	 * @return
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (peer==null)
			return false;
		if(method_onKeyUp==null)
			return false;
		
		try {
			// Same handling as onKeyDown, for key release.
			Object value = method_onKeyUp.invoke(peer, new Object[]{ keyCode, event });
			if(value!=null && value instanceof Boolean)
				return (Boolean)value;
		} catch (Throwable e) {
			Logger.logThrowable(TAG, "component onPause fail", e);
			Logger.log(e.getMessage());
		}
		return false;
	}
	
	/**
	 * onPause
	 */
	public void onPause() {
		if (peer==null)
			return;
		// A missing optional lifecycle method makes its wrapper a no-op.
		if(method_onPause==null)
			return;
		try {
			method_onPause.invoke(peer);			
		} catch (Throwable e) {
			Logger.logThrowable(TAG, "component onPause fail", e);
			Logger.log(e.getMessage());
		}
	}

	/**
	 * onResume
	 */
	public void onResume() {
		if (peer==null)
			return;
		if(method_onResume==null)
			return;
		try {
			method_onResume.invoke(peer);			
		} catch (Throwable e) {
			Logger.logThrowable(TAG, "component onResume fail", e);
			Logger.log(e.getMessage());
		}
	}	
	
	/**
	 * 调用onStart
	 */
	public void onStart() {
		if (peer==null)
			return;
		if(this.method_onStart==null)
			return;
		try {
			method_onStart.invoke(peer);
		} catch (Throwable e) {
			Logger.logThrowable(TAG, "component onStart fail", e);
			Logger.log(e.getMessage());
		}
	}
	
	/**
	 * 调用onStop
	 */
	public void onStop() {
		if (peer==null)
			return;
		if(this.method_onStop==null)
			return;
		try {
			method_onStop.invoke(peer);
		} catch (Throwable e) {
			Logger.logThrowable(TAG, "component onStop fail", e);
			Logger.log(e.getMessage());
		}
	}
	
	/**
	 * 释放资源
	 */
	public void release() {
		if (peer==null)
			return;
		Logger.logDebug(TAG, "call native component release");

		try {
			// A failing peer release is logged by message only and does not stop the cache release
			// or the clearing of peer.
			method_release.invoke(peer);
		} catch (Exception e) {
			Logger.log(e.getMessage());
		}

		if(this.cache_!=null){
			try {
				this.cache_.release();
				this.cache_ = null;
			} catch (Exception e) {
				Logger.logException(TAG, "component release fail", e);
				Logger.log(e.getMessage());
			}
		}
		// After this, every wrapper that checks peer returns its default, so the peer's release is
		// not invoked a second time.
		this.peer = null;
	}

	/**
	 * 设置关键值
	 *
	 * @param name
	 * @param value
	 */
	public void set(String name, String value) {
		if (peer==null)
			return;
		Logger.logDebug(TAG, "call native component set "+name+"="+value);

		try {
			method_set.invoke(peer, new Object[] { name, value });
		} catch (Throwable e) {
			Logger.logThrowable(TAG, "component set fail", e);
			Logger.log(e.getMessage());
		}
	}

	/**
	 * 设置project名称
	 *
	 * @param name
	 */
	public void setProjectName(String name) {
		if (peer==null)
			return;
		Logger.logDebug(TAG, "call native component setProjectName ("+name+")");

		try {
			method_setProjectName.invoke(peer, new Object[] { name });
		} catch (Throwable e) {
			Logger.logThrowable(TAG, "component setProjectName fail", e);
			Logger.log(e.getMessage());
		}
	}
	
	/**
	 * 设置 visibility
	 * @param visibility
	 */
	public void setVisibility(int visibility) {
		if (peer==null)
			return;
		if(this.method_setVisibility==null)
			return;
		try {
			// visibility is boxed to Integer, matching the lookup in loadMethods.
			method_setVisibility.invoke(peer, new Object[]{ visibility });
		} catch (Throwable e) {
			Logger.logThrowable(TAG, "component onResume fail", e);
			Logger.log(e.getMessage());
		}
	}
}

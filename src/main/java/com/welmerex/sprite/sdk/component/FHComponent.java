/*
 * Common base for objects that scripts call: each exposed method takes the raw String[] arguments
 * and reads them by position through the getParam helpers. Script code registers handlers with
 * on(name, fnId); the ids are kept in functionMap and later run through fireEvent or callBack,
 * which wrap Java values in ParamObject and hand them to scriptInstance.callFunction. After
 * destroy, named events and named callbacks return null without reaching script.
 */
package com.welmerex.sprite.sdk.component;

import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.javascript.JavaScriptObject;
import com.welmerex.sprite.v8.ParamObject;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every script-visible component. Script calls arrive as String[] (numbers, JSON text,
 * function ids); handlers registered with on(name, fn) are kept here by name as function ids
 * and called back through the script instance.
 */
public class FHComponent extends JavaScriptObject {
	/**
	 * The script context this component belongs to; every event and callback is dispatched through
	 * it.
	 */
	public FHJScriptInstance scriptInstance;

	/**
	 * 事件名/回调名 -> 脚本函数id
	 */
	protected HashMap<String, Integer> functionMap = new HashMap<String, Integer>();

	public FHComponent(FHJScriptInstance scriptInstance) {
		super(scriptInstance);
		this.scriptInstance = scriptInstance;
	}

	public FHJScriptInstance getScriptInstance() {
		return scriptInstance;
	}

	/**
	 * Script call on(name, fnId): the id arrives as text, a missing or non-numeric id reads as -1
	 * and the call is ignored, and a second on with the same name replaces the first handler.
	 */
	@JavaScriptMethod(jsFunctionName = "on")
	public void on(String[] params) {
		String eventName = getParamString(params, 0);
		int functionId = getParamInt(params, 1, -1);
		if (eventName != null && functionId != -1) {
			setFunction(eventName, functionId);
		}
	}

	/**
	 * fire(name, ...args): every argument after the name is passed on, with JSON-looking text
	 * turned back into objects by getParamArray.
	 */
	@JavaScriptMethod(jsFunctionName = "fire")
	public void fire(String[] params) {
		String eventName = getParamString(params, 0);
		fireEvent(eventName, getParamArray(params, 1));
	}

	public void destroy() {
		// Only forgets handler ids; later events and named callbacks then return null.
		functionMap.clear();
	}

	public void setFunction(String name, int functionId) {
		functionMap.put(name, functionId);
	}

	public boolean isHasFunction(String name) {
		// A null name counts as not registered instead of being looked up.
		return name != null && functionMap.containsKey(name);
	}

	/**
	 * 触发脚本中 on(name, fn) 注册的函数, this 为本组件
	 */
	@Override
	public Object fireEvent(String name, ParamObject... params) {
		return fireEventByTarget(this, name, params);
	}

	/**
	 * 触发事件, 脚本函数的 this 为 target; 返回脚本函数的结果, 无注册函数时为 null
	 */
	public Object fireEventByTarget(JavaScriptObject target, String name, ParamObject... params) {
		// Lets a handler registered on this component run with another object as its this; an
		// unknown or null name returns null without calling script.
		Integer functionId = name == null ? null : functionMap.get(name);
		if (functionId == null) {
			return null;
		}
		return scriptInstance.callFunction(target, functionId, params);
	}

	/**
	 * 按函数id回调脚本, 参数可为 ParamObject/JSONObject/JSONArray/String/数字/布尔
	 */
	public Object callBack(int functionId, Object... args) {
		// A negative id, such as the -1 default for a missing function argument, means no callback
		// and returns null.
		if (functionId < 0) {
			return null;
		}
		return scriptInstance.callFunction(this, functionId, toParams(args));
	}

	public Object callBackId(int functionId, ParamObject param) {
		// The single ParamObject goes through the varargs overload, where toParams keeps it as is
		// rather than wrapping it again.
		return callBack(functionId, param);
	}

	/**
	 * 按名称回调 setFunction(name, id) 记下的函数
	 */
	public Object callBack(String name, Object... args) {
		Integer functionId = name == null ? null : functionMap.get(name);
		if (functionId == null) {
			return null;
		}
		return callBack(functionId, args);
	}

	public Object callBackName(String name, ParamObject... params) {
		// Cast to Object[] so the array spreads into the varargs instead of arriving as one
		// argument.
		return callBack(name, (Object[]) params);
	}

	private static ParamObject[] toParams(Object[] args) {
		if (args == null) {
			return new ParamObject[0];
		}
		ParamObject[] params = new ParamObject[args.length];
		for (int i = 0; i < args.length; i++) {
			// Values already wrapped are reused; anything else, null included, is wrapped in a new
			// ParamObject.
			params[i] = args[i] instanceof ParamObject ? (ParamObject) args[i] : new ParamObject(args[i]);
		}
		return params;
	}

	// ---- 参数读取: 按位置读字符串参数 ----

	public String getParamString(String[] params, int index) {
		// Negative and out-of-range indexes both read as a missing argument, null.
		if (params == null || index < 0 || index >= params.length) {
			return null;
		}
		return params[index];
	}

	/**
	 * 缺少参数时为 Integer.MIN_VALUE; 不是数字时抛 NumberFormatException
	 */
	public int getParamInt(String[] params, int index) {
		String value = getParamString(params, index);
		if (value == null) {
			// Integer.MIN_VALUE marks a missing argument; callers that want their own default use
			// the three-argument form.
			return Integer.MIN_VALUE;
		}
		value = value.trim();
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			// Text with a fraction or exponent falls back to double and is truncated toward zero,
			// e.g. "3.9" gives 3 and "-2.5" gives -2; values beyond int range clamp, e.g.
			// "2147483648" gives Integer.MAX_VALUE.
			return (int) Double.parseDouble(value);
		}
	}

	public int getParamInt(String[] params, int index, int defaultValue) {
		try {
			String value = getParamString(params, index);
			// Text neither parser accepts gives the default, e.g. "abc" or "" with default -1
			// gives -1, the same as a missing index.
			return value == null ? defaultValue : getParamInt(params, index);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public boolean getParamBoolean(String[] params, int index) {
		return getParamBoolean(params, index, false);
	}

	public boolean getParamBoolean(String[] params, int index, boolean defaultValue) {
		String value = getParamString(params, index);
		if (value == null || value.trim().length() == 0) {
			return defaultValue;
		}
		value = value.trim();
		// Accepts true or false in any case, and 1 or 0; other text such as "yes" or "2" gives the
		// default.
		if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
			return true;
		}
		if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
			return false;
		}
		return defaultValue;
	}

	public JSONObject getParamJson(String[] params, int index) {
		String value = getParamString(params, index);
		if (value == null) {
			return null;
		}
		try {
			// Malformed JSON yields null, the same as a missing argument, so callers cannot tell
			// the two apart.
			return new JSONObject(value);
		} catch (JSONException e) {
			return null;
		}
	}

	public JSONArray getParamJsonArray(String[] params, int index) {
		String value = getParamString(params, index);
		if (value == null) {
			return null;
		}
		try {
			return new JSONArray(value);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 从 index 起的参数: JSON 文本还原为 JSONObject/JSONArray, 其余为字符串
	 */
	public ParamObject[] getParamArray(String[] params, int index) {
		// An index past the end gives an empty array; index must be 0 or more.
		if (params == null || index >= params.length) {
			return new ParamObject[0];
		}
		ParamObject[] result = new ParamObject[params.length - index];
		for (int i = index; i < params.length; i++) {
			String value = params[i];
			Object obj = value;
			if (value != null) {
				// Only a leading { or [ after trimming triggers parsing, so "12" and "true" stay
				// strings; "[1,2]" becomes a JSONArray, while "[oops" fails to parse and is passed
				// on as the original untrimmed text.
				String text = value.trim();
				try {
					if (text.startsWith("{")) {
						obj = new JSONObject(text);
					} else if (text.startsWith("[")) {
						obj = new JSONArray(text);
					}
				} catch (JSONException e) {
					obj = value;
				}
			}
			result[i - index] = new ParamObject(obj);
		}
		return result;
	}
}

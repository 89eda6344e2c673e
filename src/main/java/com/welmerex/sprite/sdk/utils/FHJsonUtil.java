package com.welmerex.sprite.sdk.utils;

import android.text.TextUtils;

import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.javascript.JavaScriptObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * the utils for processing JSONObject
 */
public class FHJsonUtil {

	/** check the key in json whether existed */
	public static boolean containsKey(JSONObject jsonObj, String key) {
		// Throws NullPointerException when jsonObj is null, unlike the getters below that fall
		// back to the default.
		return jsonObj.has(key);
	}

	/** get boolean from json, if error then the default value is false */
	public static boolean getBoolean(JSONObject jsonObj, String key) {
		return getBoolean(jsonObj, key, false);
	}

	/** get boolean from json */
	public static boolean getBoolean(JSONObject jsonObj, String key, boolean df) {
		if (jsonObj != null) {
			try {
				// org.json coerces here, so a string "true" or "false" (any case) is accepted as
				// well as a real boolean.
				return jsonObj.getBoolean(key);
			} catch (Exception e) {
				// A missing key or a value that cannot be coerced lands here and the caller gets
				// df, so a stored value equal to df cannot be told apart from a failure.
				FHLog.d(e.getMessage());
			}
		} else {
			return df;
		}
		return df;
	}

	/** get boolean from json, if error then the default value is false */
	public static boolean getBoolean(JSONArray jsonArray, int index) {
		return getBoolean(jsonArray, index, false);
	}

	/** get boolean from json */
	public static boolean getBoolean(JSONArray jsonArray, int index, boolean df) {
		if (jsonArray != null) {
			try {
				return jsonArray.getBoolean(index);
			} catch (Exception e) {
				FHLog.d(e.getMessage());
			}
		} else {
			return df;
		}
		return df;
	}

	/** get int from json, if error then the default value is Integer.MIN_VALUE */
	public static int getInt(JSONObject jsonObj, String key) {
		// Integer.MIN_VALUE is the sentinel for missing or unreadable; callers must test for it
		// rather than for 0.
		return getInt(jsonObj, key, Integer.MIN_VALUE);
	}

	/** get int from json */
	public static int getInt(JSONObject jsonObj, String key, int df) {
		if (jsonObj != null) {
			try {
				// org.json truncates numbers and numeric strings, so 3.9 or "3.9" yields 3.
				return jsonObj.getInt(key);
			} catch (Exception e) {
				FHLog.d(e.getMessage());
			}
		} else {
			return df;
		}
		return df;
	}

	/** get int from json, if error then the default value is Integer.MIN_VALUE */
	public static int getInt(JSONArray jsonArray, int index) {
		return getInt(jsonArray, index, Integer.MIN_VALUE);
	}

	/** get int from json */
	public static int getInt(JSONArray jsonArray, int index, int df) {
		if (jsonArray != null) {
			try {
				return jsonArray.getInt(index);
			} catch (Exception e) {
				FHLog.d(e.getMessage());
			}
		} else {
			return df;
		}
		return df;
	}

	/** get long from json, if error then the default value is Long.MIN_VALUE */
	public static long getLong(JSONObject jsonObj, String key) {
		return getLong(jsonObj, key, Long.MIN_VALUE);
	}

	/** get long from json */
	public static long getLong(JSONObject jsonObj, String key, long df) {
		if (jsonObj != null) {
			try {
				return jsonObj.getLong(key);
			} catch (Exception e) {
				FHLog.d(e.getMessage());
			}
		} else {
			return df;
		}
		return df;
	}

	/** get long from json, if error then the default value is Long.MIN_VALUE */
	public static long getLong(JSONArray jsonArray, int index) {
		return getLong(jsonArray, index, Long.MIN_VALUE);
	}

	/** get long from json */
	public static long getLong(JSONArray jsonArray, int index, long df) {
		if (jsonArray != null) {
			try {
				return jsonArray.getLong(index);
			} catch (Exception e) {
				FHLog.d(e.getMessage());
			}
		} else {
			return df;
		}
		return df;
	}

	/** get float from json, if error then the default value is Float.NaN */
	public static float getFloat(JSONObject jsonObj, String key) {
		// Float.NaN is the sentinel; test it with Float.isNaN, since NaN never equals itself.
		return getFloat(jsonObj, key, Float.NaN);
	}

	/** get float from json */
	public static float getFloat(JSONObject jsonObj, String key, float df) {
		if (jsonObj != null) {
			try {
				// Read as double and narrowed, so values beyond the float range become infinity
				// and precision is lost, e.g. 0.1 reads as 0.1f.
				return (float) jsonObj.getDouble(key);
			} catch (Exception e) {
				FHLog.d(e.getMessage());
			}
		} else {
			return df;
		}
		return df;
	}

	/** get float from json, if error then the default value is Float.NaN */
	public static float getFloat(JSONArray jsonArray, int index) {
		return getFloat(jsonArray, index, Float.NaN);
	}

	/** get float from json */
	public static float getFloat(JSONArray jsonArray, int index, float df) {
		if (jsonArray != null) {
			try {
				return (float) jsonArray.getDouble(index);
			} catch (Exception e) {
				FHLog.d(e.getMessage());
			}
		} else {
			return df;
		}
		return df;
	}

	/**
	 * get double from json, if error then the default value is Double.NaN
	 */
	public static double getDouble(JSONObject jsonObj, String key) {
		return getDouble(jsonObj, key, Double.NaN);
	}

	/** get double from json */
	public static double getDouble(JSONObject jsonObj, String key, double df) {
		if (jsonObj != null) {
			try {
				return jsonObj.getDouble(key);
			} catch (Exception e) {
				FHLog.d(e.getMessage());
			}
		} else {
			return df;
		}
		return df;
	}

	/**
	 * get double from json, if error then the default value is Double.NaN
	 */
	public static double getDouble(JSONArray jsonArray, int index) {
		return getDouble(jsonArray, index, Double.NaN);
	}

	/** get double from json */
	public static double getDouble(JSONArray jsonArray, int index, double df) {
		if (jsonArray != null) {
			try {
				return jsonArray.getDouble(index);
			} catch (Exception e) {
				FHLog.d(e.getMessage());
			}
		} else {
			return df;
		}
		return df;
	}

	/** get String from json, if error then the default value is null */
	public static String getString(JSONObject jsonObj, String key) {
		return getString(jsonObj, key, null);
	}

	/** get String from json */
	public static String getString(JSONObject jsonObj, String key, String df) {
		if (jsonObj != null) {
			try {
				// org.json turns non-string values into text here, so a number 5 comes back as
				// "5".
				return jsonObj.getString(key);
			} catch (Exception e) {
				FHLog.d(e.getMessage());
			}
		} else {
			return df;
		}
		return df;
	}

	/** get String from json, if error then the default value is null */
	public static String getString(JSONArray jsonArray, int index) {
		return getString(jsonArray, index, null);
	}

	/** get String from json */
	public static String getString(JSONArray jsonArray, int index, String df) {
		if (jsonArray != null) {
			try {
				return jsonArray.getString(index);
			} catch (Exception e) {
				FHLog.d(e.getMessage());
			}
		} else {
			return df;
		}
		return df;
	}

	/** get Object from json, if error then the default value is null */
	public static Object getObject(JSONObject jsonObj, String key) {
		return getObject(jsonObj, key, null);
	}

	/** get Object from json */
	public static Object getObject(JSONObject jsonObj, String key, Object df) {
		try {
			// No null check on jsonObj here: a null object throws inside the try and df is
			// returned, with the exception message logged.
			return jsonObj.get(key);
		} catch (Exception e) {
			FHLog.d(e.getMessage());
		}
		return df;
	}

	/** get JSONObject from json, if error then the default value is null */
	public static JSONObject getJSONObject(JSONObject jsonObj, String key) {
		return getJSONObject(jsonObj, key, null);
	}

	/** get JSONObject from json */
	public static JSONObject getJSONObject(JSONObject jsonObj, String key,
			JSONObject df) {
		if (jsonObj != null) {
			try {
				return jsonObj.getJSONObject(key);
			} catch (Exception e) {
				FHLog.d(e.getMessage());
			}
		} else {
			return df;
		}
		return df;
	}

	/** get JSONObject from json, if error then the default value is null */
	public static JSONObject getJSONObject(JSONArray jsonArray, int index) {
		return getJSONObject(jsonArray, index, null);
	}

	/** get JSONObject from json */
	public static JSONObject getJSONObject(JSONArray jsonArray, int index,
			JSONObject df) {
		try {
			// A null jsonArray is handled by the catch, giving df, the same result the null
			// branches elsewhere give.
			return jsonArray.getJSONObject(index);
		} catch (Exception e) {
			FHLog.d(e.getMessage());
		}
		return df;
	}

	/** get JSONArray from json, if error then the default value is null */
	public static JSONArray getJSONArray(JSONObject jsonObj, String key) {
		return getJSONArray(jsonObj, key, null);
	}

	/** get JSONArray from json */
	public static JSONArray getJSONArray(JSONObject jsonObj, String key,
			JSONArray df) {
		if (jsonObj != null) {
			try {
				return jsonObj.getJSONArray(key);
			} catch (Exception e) {
				FHLog.d(e.getMessage());
			}
		} else {
			return df;
		}
		return df;
	}

	/** get JSONArray from json, if error then the default value is null */
	public static JSONArray getJSONArray(JSONArray jsonArray, int index) {
		return getJSONArray(jsonArray, index, null);
	}

	/** get JSONArray from json */
	public static JSONArray getJSONArray(JSONArray jsonArray, int index,
			JSONArray df) {
		if (jsonArray != null) {
			try {
				return jsonArray.getJSONArray(index);
			} catch (Exception e) {
				FHLog.d(e.getMessage());
			}
		} else {
			return df;
		}
		return df;
	}

	/**
	 * get JavaScriptObject from json: reads the number following "objectId"
	 * in the stored string and looks it up in the script instance
	 */
	public static JavaScriptObject getJavascriptObject(JSONObject jsonObj,
			String key, FHJScriptInstance scriptInstance) {
		try {
			String objStr = jsonObj.getString(key);
			if (objStr == null) {
				return null;
			}
			// The value is scanned as text, not parsed as JSON; index is -1 when "objectId" is
			// absent.
			int index = objStr.indexOf("objectId");
			// Runs before the index check; with index -1 the offset is 6, so a string shorter than
			// 6 throws and is caught, returning null.
			String substring = objStr.substring(index + 7);
			// A match at position 0 is rejected as well as a missing one.
			if (index > 0) {
				int mindex = substring.indexOf(":");
				int endindex = substring.indexOf(",");
				int lastindex = substring.indexOf("}");
				// With no comma after the colon, the closing brace ends the number, e.g.
				// {"objectId": 12} gives " 12".
				if (endindex <= 0) {
					endindex = lastindex;
				}
				// Nothing is looked up unless the colon comes before the terminator; otherwise
				// null is returned.
				if (mindex > 0 && endindex > 0 && mindex < endindex) {
					// Example: for {"objectId":7,"a":1} the text between ':' and ',' is "7", so
					// objId is 7.
					String numberAsString = substring.substring(mindex + 1,
							endindex).trim().replace("}", "");
					int objId = 0;
					try {
						objId = Integer.parseInt(numberAsString);
					} catch (NumberFormatException e) {
						FHLog.d(e.getMessage());
						return null;
					}
					return scriptInstance.getScriptObj(objId);
				}
			}
		} catch (Exception e) {
			FHLog.d(e.getMessage());
		}
		return null;
	}

	/** put boolean into json */
	public static void putBoolean(JSONObject jsonObj, String key, boolean value) {
		try {
			jsonObj.put(key, value);
		} catch (Exception e) {
			FHLog.d(e.getMessage());
		}
	}

	/** put int into json */
	public static void putInt(JSONObject jsonObj, String key, int value) {
		try {
			jsonObj.put(key, value);
		} catch (Exception e) {
			FHLog.d(e.getMessage());
		}
	}

	/** put long into json */
	public static void putLong(JSONObject jsonObj, String key, long value) {
		try {
			jsonObj.put(key, value);
		} catch (Exception e) {
			FHLog.d(e.getMessage());
		}
	}

	/** put float into json */
	public static void putFloat(JSONObject jsonObj, String key, float value) {
		// Widened to double before storing; the stored number can show float rounding, e.g. 0.1f
		// becomes 0.10000000149011612.
		double dvlu = value;
		try {
			// org.json rejects NaN and infinite numbers; such a put is only logged and the key is
			// left unchanged.
			jsonObj.put(key, dvlu);
		} catch (Exception e) {
			FHLog.d(e.getMessage());
		}
	}

	/** put double into json */
	public static void putDouble(JSONObject jsonObj, String key, double value) {
		try {
			jsonObj.put(key, value);
		} catch (Exception e) {
			FHLog.d(e.getMessage());
		}
	}

	/** put String into json */
	public static void putString(JSONObject jsonObj, String key, String value) {
		try {
			jsonObj.put(key, value);
		} catch (Exception e) {
			FHLog.d(e.getMessage());
		}
	}

	/** put JSONobject into json */
	public static void putJsonObject(JSONObject jsonObj, String key,
			JSONObject value) {
		try {
			jsonObj.put(key, value);
		} catch (Exception e) {
			FHLog.d(e.getMessage());
		}
	}

	/** put JSONArray into json */
	public static void putJsonArray(JSONObject jsonObj, String key,
			JSONArray value) {
		try {
			jsonObj.put(key, value);
		} catch (Exception e) {
			FHLog.d(e.getMessage());
		}
	}

	/** put Object into json */
	public static void putObject(JSONObject jsonObj, String key, Object value) {
		try {
			// A null value removes the key from jsonObj rather than storing JSON null.
			jsonObj.put(key, value);
		} catch (Exception e) {
			FHLog.d(e.getMessage());
		}
	}

	/** convert the string to JSONObject */
	public static JSONObject string2JsonObject(String string) {
		// Never returns null: unparseable input, including null, gives an empty JSONObject.
		return string2JsonObject(string, null, null);
	}

	/** convert the string to JSONObject */
	public static JSONObject string2JsonObject(String string, String errorMsg) {
		return string2JsonObject(string, null, errorMsg);
	}

	/** convert the string to JSONObject */
	public static JSONObject string2JsonObject(String string, String TAG,
			String errorMsg) {

		JSONObject JaveJsonObj = null;
		try {
			JaveJsonObj = new JSONObject(string);
		} catch (Exception ex) {
			JaveJsonObj = new JSONObject();
			// Logs the exception message unless a tag or message is given; a given errorMsg
			// replaces the exception text.
			if (TextUtils.isEmpty(TAG) && TextUtils.isEmpty(errorMsg)) {
				FHLog.e(ex.getMessage());
			} else {
				if (TextUtils.isEmpty(TAG)) {
					FHLog.e(errorMsg);
				} else {
					if (TextUtils.isEmpty(errorMsg)) {
						FHLog.e(TAG, ex.getMessage());
					} else {
						FHLog.e(TAG, errorMsg);
					}
				}
			}

		}
		return JaveJsonObj;
	}

	/** convert the string to JSONArray */
	public static JSONArray string2JsonArray(String string) {
		JSONArray javaJsonArray = null;
		try {
			// Like string2JsonObject, bad input yields an empty array, never null.
			javaJsonArray = new JSONArray(string);
		} catch (Exception ex) {
			javaJsonArray = new JSONArray();
			FHLog.d(ex.getMessage());
		}
		return javaJsonArray;
	}

	/** convert the JSON string to Map data whose key and value is string */
	public static Map<String, String> json2Map(String json_str) {
		Map<String, String> data = new HashMap<String, String>();
		// A null string gives an empty map; a malformed one also gives an empty map through
		// string2JsonObject.
		if (json_str != null) {
			JSONObject json = string2JsonObject(json_str);
			Iterator<?> keys = json.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				// Values are stringified, so nested objects come back as their JSON text.
				String value = getString(json, key);
				data.put(key, value);
			}
		}
		return data;
	}

	/** convert the JSONObject to Map data whose key and value is string */
	public static HashMap<String, String> json2Map(JSONObject json) {
		HashMap<String, String> data = new HashMap<String, String>();
		// Throws NullPointerException for a null json, unlike the String overload.
		Iterator<?> keys = json.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			String value = getString(json, key);
			data.put(key, value);
		}
		return data;
	}

	/** convert JSONArray to String array */
	public static String[] toStringArray(JSONArray array) {
		// Returns null, not an empty array, for both null and empty input.
		if (array == null || array.length() == 0) {
			return null;
		}

		int len = array.length();
		String[] arrs = new String[len];
		for (int i = 0; i < len; i++) {
			try {
				arrs[i] = array.getString(i);
			} catch (JSONException e) {
				FHLog.d(e.getMessage());
				// Unreadable elements become "" so the result keeps the input's length and
				// positions.
				arrs[i] = "";
			}
		}
		return arrs;
	}

	/** convert JSONArray to int array */
	public static int[] toIntArray(JSONArray array) {
		if (array == null || array.length() == 0) {
			return null;
		}

		int len = array.length();
		int[] arrs = new int[len];
		for (int i = 0; i < len; i++) {
			try {
				arrs[i] = array.getInt(i);
			} catch (JSONException e) {
				// Unreadable elements become -1, which cannot be told apart from a real -1.
				arrs[i] = -1;
				FHLog.d(e.getMessage());
			}
		}
		return arrs;
	}

}

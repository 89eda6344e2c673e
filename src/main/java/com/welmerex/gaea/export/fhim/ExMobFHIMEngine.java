/*
 * Forwards script calls to an engine class that is looked up by name at runtime and called through
 * reflection, so the app runs whether or not that class is present. Each method resolves the class
 * and a static method of fixed signature, then invokes it, usually with the application context
 * from AppContext. Any failure is logged and swallowed, and getters then return null or false.
 * Asynchronous operations store the caller's script function in a static field per operation, and
 * the matching *Rsp method later calls that function with the JSON result. Only one pending
 * callback is held per operation, so a newer request replaces an older one's callback.
 */
package com.welmerex.gaea.export.fhim;

import android.content.Context;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.config.PackageUtil;
import com.welmerex.gaea.client.util.Logger;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

public class ExMobFHIMEngine {
	/**
	 * Resolved again with Class.forName on every call, so nothing is cached between calls.
	 */
	static String packageName = "com.welmerex.fhim.SdkFHIMEngine";

	/**
	 * Set by login and called and cleared by onLoginResp.
	 */
	static Function monLoginFunction;
	
	public static final String TAG = "ExMobFHIMEngine";

	/**
	 * Any failure, whether the class is absent, the method is missing or the target throws, is
	 * only logged, so the caller cannot tell whether the engine started.
	 */
	public static void init(Context cxt, String appName) {
		try {
			Class instance = Class.forName(packageName);
			Method init = instance.getMethod("init", Context.class,
					String.class);
			init.setAccessible(true);
			// The Class object is passed as the receiver, which Method.invoke ignores for static
			// methods; every target resolved in this class must therefore be static.
			init.invoke(instance, cxt, appName);
		} catch (Exception e) {
			Logger.logWithTag(TAG, "===init fail===");
			return;
		}

	}

	public static void logout() {
		try {
			Class instance = Class.forName(packageName);
			Method logout = instance.getMethod("logout");
			logout.setAccessible(true);
			logout.invoke(instance);
			return;
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}

	}

	/**
	 * The target takes the JSON first and the context second, the reverse of init's order.
	 */
	public static void setSettingInfo(String json) {
		try {
			Class instance = Class.forName(packageName);
			Method setSettingInfo = instance.getMethod("setSettingInfo",
					String.class, Context.class);
			setSettingInfo.setAccessible(true);
			setSettingInfo.invoke(instance, json, AppContext.getContext());

		} catch (Exception e) {
			Logger.logWithTag("ExMobIMEngine", "===setSettingInfo fail===" + e.getMessage());
		}
	}

	/**
	 * The target's result is cast to JSONObject; a null result, or a cast failure caught below,
	 * makes this return null.
	 */
	public static Object getSettingInfo() {
		try {
			Class instance = Class.forName(packageName);
			Method getSettingInfo = instance.getMethod("getSettingInfo");
			getSettingInfo.setAccessible(true);
			JSONObject returnValue = (JSONObject) getSettingInfo
					.invoke(instance);

			if (returnValue != null) {
				NativeJson ret = new NativeJson(returnValue.toString());
				return ret;
			}

		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
		return null;
	}

	/**
	 * The callback is stored before the invoke, so a response delivered while invoke is still
	 * running still finds it; if invoke fails, the callback stays stored.
	 */
	public static void login(String json, Function callBackFunction) {
		monLoginFunction = callBackFunction;
		try {
			Class instance = Class.forName(packageName);
			Method login = instance.getMethod("login", String.class,
					Context.class);
			login.setAccessible(true);
			login.invoke(instance, json, AppContext.getContext());

		} catch (Exception e) {
			Logger.logWithTag(TAG, "===login fail===" +e.getMessage());
		}
	}

	/**
	 * Passes the integer result as the callback's only argument and then drops the callback, so
	 * later responses are ignored until the next login. If the call throws, the catch skips the
	 * clearing and the function stays stored.
	 */
	public static void onLoginResp(Integer result) {
		try {
			Object[] args = new Object[1];
			args[0] = result;
			if (monLoginFunction != null)
				monLoginFunction.call(args);
			monLoginFunction = null;
		} catch (Exception e) {
			Logger.logWithTag(TAG, "onLoginFunction " + e.getMessage());
		}
	}

	/**
	 * The engine is initialised on every call, using the application context and the package's app
	 * name, before the message is passed on. If init fails it only logs, and dispatch is still
	 * attempted.
	 */
	public static void processImMessage(Context cxt, String jsonMsg,
			String messageFromPush, String messType) {
		try {
			String appName = PackageUtil.getAppName(cxt);
			init(cxt.getApplicationContext(), appName);
			Class instance = Class.forName(packageName);
			Method processImMessage = instance.getMethod("processImMessage",
					Context.class, String.class, String.class, String.class);
			processImMessage.setAccessible(true);
			processImMessage.invoke(instance, cxt, jsonMsg, messageFromPush,
					messType);

		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
	}

	/* 获取未读消息数 */
	public static Object getUnreadMessageNumber() {
		// Only a String result is turned into a NativeJson; any other type, null or failure gives
		// null.
		try {
			Class instance = Class.forName(packageName);
			Method getUnreadMessageNumber = instance.getMethod(
					"getUnreadMessageNumber", Context.class);
			getUnreadMessageNumber.setAccessible(true);
			Object returnValue = getUnreadMessageNumber.invoke(instance,
					AppContext.getContext());
			if (returnValue instanceof String) {
				NativeJson ret = new NativeJson(returnValue + "");
				return ret;
			}
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
		return null;
	}

	/* 清空群聊记录 */
	public static Boolean clearGroupMessage(String groupId) {
		// Returns the target's Boolean as is, and false when the call fails or returns a
		// non-Boolean.
		try {
			Class instance = Class.forName(packageName);
			Method clearGroupMessage = instance.getMethod(
					"clearGroupMessage", String.class, Context.class);
			clearGroupMessage.setAccessible(true);
			Object returnValue = clearGroupMessage.invoke(instance,
					groupId, AppContext.getContext());
			if (returnValue != null && returnValue instanceof Boolean) {
				Boolean ret = (Boolean) returnValue;
				return ret;
			}
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
		return false;
	}

	/* 清空成员聊天记录 */
	public static boolean clearMemberMessage(String memberId) {
		// Same as clearGroupMessage, but the Boolean is unboxed to a primitive, so the failure
		// value is plain false.
		try {
			Class instance = Class.forName(packageName);
			Method clearMemberMessage = instance.getMethod(
					"clearMemberMessage", String.class, Context.class);
			clearMemberMessage.setAccessible(true);
			Object returnValue = clearMemberMessage.invoke(instance,
					memberId, AppContext.getContext());
			if (returnValue != null && returnValue instanceof Boolean) {
				Boolean ret = (Boolean) returnValue;
				return ret;
			}
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
		return false;
	}

	// 创建群组
	public static Function mCreateGroupCallBack = null;

	/**
	 * Stores the callback and then invokes the engine; the engine's answer comes later through
	 * createGroupRsp. A second createGroup before that answer replaces the first callback, so only
	 * the newer caller is notified.
	 */
	public static void createGroup(String jsonMsg, Function callbalck) {
		mCreateGroupCallBack = callbalck;
		try {
			Class instance = Class.forName(packageName);
			Method createGroup = instance.getMethod("createGroup",
					String.class, Context.class);
			createGroup.setAccessible(true);
			createGroup.invoke(instance, jsonMsg, AppContext.getContext());
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
	}

	/**
	 * Returns early when no callback was ever stored or the JSON is null. The callback is not
	 * cleared after use, so a later response also reaches it.
	 */
	public static void createGroupRsp(String json) {
		if (mCreateGroupCallBack == null || json == null)
			return;
		NativeJson stringify = new NativeJson(json);
		try {
			if (mCreateGroupCallBack != null) {
				Object[] args = new Object[1];
				args[0] = stringify;
				mCreateGroupCallBack.call(args);
			}
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}

	}

	// 修改群组属性
	public static Function mModifyGroupCallBack = null;

	/**
	 * Follows the same store-then-invoke pattern as createGroup; modifyGroupRsp delivers the
	 * answer.
	 */
	public static void modifyGroup(String jsonMsg, Function callbalck) {
		mModifyGroupCallBack = callbalck;
		try {
			Class instance = Class.forName(packageName);
			Method modifyGroup = instance.getMethod("modifyGroup",
					String.class, Context.class);
			modifyGroup.setAccessible(true);
			modifyGroup.invoke(instance, jsonMsg, AppContext.getContext());
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
	}

	/**
	 * Unlike onLoginResp, this keeps the callback after calling it.
	 */
	public static void modifyGroupRsp(String json) {
		if (mModifyGroupCallBack == null || json == null)
			return;
		NativeJson stringify = new NativeJson(json);
		try {
			if (mModifyGroupCallBack != null) {
				Object[] args = new Object[1];
				args[0] = stringify;
				mModifyGroupCallBack.call(args);
			}
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
	}

	// 解散群组
	public static Function mDeleteGroupCallBack = null;

	/**
	 * deleteGroupRsp later calls the callback stored here.
	 */
	public static void deleteGroup(String jsonMsg, Function callbalck) {
		mDeleteGroupCallBack = callbalck;
		try {
			Class instance = Class.forName(packageName);
			Method deleteGroup = instance.getMethod("deleteGroup",
					String.class, Context.class);
			deleteGroup.setAccessible(true);
			deleteGroup.invoke(instance, jsonMsg, AppContext.getContext());
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
	}

	/**
	 * Does nothing until deleteGroup has stored a callback.
	 */
	public static void deleteGroupRsp(String json) {
		if (mDeleteGroupCallBack == null || json == null)
			return;
		NativeJson stringify = new NativeJson(json);
		try {
			if (mDeleteGroupCallBack != null) {
				Object[] args = new Object[1];
				args[0] = stringify;
				mDeleteGroupCallBack.call(args);
			}
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
	}

	// 邀请新成员进入群
	public static Function mInviteGroupMemberCallBack = null;

	/**
	 * inviteGroupMemberRsp later delivers the engine's answer to this callback.
	 */
	public static void inviteGroupMember(String jsonMsg, Function callbalck) {
		mInviteGroupMemberCallBack = callbalck;
		try {
			Class instance = Class.forName(packageName);
			Method inviteGroupMember = instance.getMethod(
					"inviteGroupMember", String.class, Context.class);
			inviteGroupMember.setAccessible(true);
			inviteGroupMember.invoke(instance, jsonMsg, AppContext.getContext());
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
	}

	public static void inviteGroupMemberRsp(String json) {
		if (mInviteGroupMemberCallBack == null || json == null)
			return;
		NativeJson stringify = new NativeJson(json);
		try {
			if (mInviteGroupMemberCallBack != null) {
				Object[] args = new Object[1];
				args[0] = stringify;
				mInviteGroupMemberCallBack.call(args);
			}
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
	}

	// 将成员移出群
	public static Function mDeleteGroupMemberCallBack = null;

	/**
	 * The response for this request arrives through removerMemberRsp, whose name differs from this
	 * method's.
	 */
	public static void deleteGroupMember(String jsonMsg, Function callbalck) {
		mDeleteGroupMemberCallBack = callbalck;
		try {
			Class instance = Class.forName(packageName);
			Method deleteGroupMember = instance.getMethod(
					"deleteGroupMember", String.class, Context.class);
			deleteGroupMember.setAccessible(true);
			deleteGroupMember.invoke(instance, jsonMsg, AppContext.getContext());
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
	}

	/**
	 * Reads the callback stored by deleteGroupMember.
	 */
	public static void removerMemberRsp(String json) {
		if (mDeleteGroupMemberCallBack == null || json == null)
			return;
		NativeJson stringify = new NativeJson(json);
		try {
			if (mDeleteGroupMemberCallBack != null) {
				Object[] args = new Object[1];
				args[0] = stringify;
				mDeleteGroupMemberCallBack.call(args);
			}
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
	}

	// 设置消息免打扰状态
	static Function mSetGroupBlockStatusCallBack = null;

	/**
	 * setGroupBlockStatusRsp later calls the callback stored here; a newer request replaces it.
	 */
	public static void setGroupBlockStatus(String jsonMsg, Function callbalck) {
		mSetGroupBlockStatusCallBack = callbalck;
		try {
			Class instance = Class.forName(packageName);
			Method setGroupBlockStatus = instance.getMethod(
					"setGroupBlockStatus", String.class, Context.class);
			setGroupBlockStatus.setAccessible(true);
			setGroupBlockStatus.invoke(instance, jsonMsg, AppContext.getContext());
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
	}

	public static void setGroupBlockStatusRsp(String json) {
		if (mSetGroupBlockStatusCallBack == null || json == null)
			return;
		NativeJson stringify = new NativeJson(json);
		try {
			if (mSetGroupBlockStatusCallBack != null) {
				Object[] args = new Object[1];
				args[0] = stringify;
				mSetGroupBlockStatusCallBack.call(args);
			}
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}

	}

	// 获取群属性
	public static Function mgetGroupInfoCallBack = null;

	/**
	 * getGroupInfoRsp later calls the callback stored here.
	 */
	public static void getGroupInfo(String jsonMsg, Function callbalck) {
		mgetGroupInfoCallBack = callbalck;
		try {
			Class instance = Class.forName(packageName);
			Method getGroupInfo = instance.getMethod("getGroupInfo",
					String.class, Context.class);
			getGroupInfo.setAccessible(true);
			getGroupInfo.invoke(instance, jsonMsg, AppContext.getContext());
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
	}

	public static void getGroupInfoRsp(String json) {
		if (mgetGroupInfoCallBack == null || json == null)
			return;
		// Uses the two-argument NativeJson constructor, unlike every other response here.
		NativeJson stringify = new NativeJson(json, 0);
		try {
			if (mgetGroupInfoCallBack != null) {
				Object[] args = new Object[1];
				args[0] = stringify;
				mgetGroupInfoCallBack.call(args);
			}
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
	}

	// 判断群组是否存在
	static Function mgroupExistsCallBack = null;

	/**
	 * groupExistsRsp later calls the callback stored here.
	 */
	public static void groupExists(String jsonMsg, Function callbalck) {
		mgroupExistsCallBack = callbalck;
		try {
			Class instance = Class.forName(packageName);
			Method groupExists = instance.getMethod("groupExists",
					String.class, Context.class);
			groupExists.setAccessible(true);
			groupExists.invoke(instance, jsonMsg, AppContext.getContext());
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
	}

	public static void groupExistsRsp(String json) {
		if (mgroupExistsCallBack == null || json == null)
			return;
		NativeJson stringify = new NativeJson(json);
		try {
			if (mgroupExistsCallBack != null) {
				Object[] args = new Object[1];
				args[0] = stringify;
				mgroupExistsCallBack.call(args);
			}
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
	}

	// 获取自己管理的群组
	static Function mGetOwnGroupCallBack = null;

	/**
	 * Takes no JSON; only the application context is passed to the engine, and getOwnGroupRsp
	 * later calls the callback.
	 */
	public static void getOwnGroup(Function callbalck) {
		mGetOwnGroupCallBack = callbalck;
		try {
			Class instance = Class.forName(packageName);
			Method getOwnGroup = instance.getMethod("getOwnGroup",
					Context.class);
			getOwnGroup.setAccessible(true);
			getOwnGroup.invoke(instance, AppContext.getContext());
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
	}

	/**
	 * Like the other group responses, this ignores a null JSON and keeps the callback after
	 * calling it.
	 */
	public static void getOwnGroupRsp(String json) {
		if (mGetOwnGroupCallBack == null || json == null)
			return;
		NativeJson stringify = new NativeJson(json);
		try {
			if (mGetOwnGroupCallBack != null) {
				Object[] args = new Object[1];
				args[0] = stringify;
				mGetOwnGroupCallBack.call(args);
			}
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
	}
}

/*
 * Connects script code running on Rhino to an instant-messaging SDK class, SdkIMEngine, which it
 * looks up by name at run time with no compile-time link to it. Each request method stores the
 * caller's Rhino Function in a static field, then calls the SDK's static method of the same name
 * through reflection. The SDK later reports back through the matching *Rsp or on*Resp method,
 * which wraps the JSON text in a NativeJson and calls the stored Function. Server settings live in
 * sys/imsetting.xml: setSettingInfo writes the file, loadImSetting and getSettingInfo read it, and
 * openNotifyPage reads its page paths. All state is static and shared, so each request kind has
 * one callback slot, and each reflective failure is caught and logged instead of thrown.
 */
package com.welmerex.gaea.export.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welmerex.gaea.client.base.Global;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.LoadPageEvent;
import com.welmerex.gaea.client.core.event.OpenAppEvent;
import com.welmerex.gaea.client.core.view.PageView;
import com.welmerex.gaea.client.core.view.WebViewManager;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.xml.XmlElement;
import com.welmerex.gaea.client.common.xml.XmlParser;
import com.welmerex.gaea.client.html.HtmlWindow;
import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.FileHelper;
import com.welmerex.gaea.client.util.Logger;
import com.welmerex.gaea.export.mam.ExMobMAMEngine;
import com.welmerex.gaea.export.mam.StringUtils;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

public class ExMobIMEngine {
	/**
	 * Tag used by the Logger.debug calls in this class.
	 */
	public static final String TAG = "ExMobIMEngine";
	/**
	 * Notification extras stored by openNotifyPage. onAutoLoginResp reads the Main_FromUserName
	 * and Main_Session entries from it and does nothing while it is null.
	 */
	public static Bundle mData = null;
	/**
	 * These four fields are assigned only by openNotifyPage, from imsetting.xml. setSettingInfo
	 * has a parameter and locals with the same names, so it never changes them.
	 */
	static String notifyPath = "";
	static String chatPath = "";
	static String groupChatPath = "";
	static String appId = "";
	/**
	 * Login result callback. login sets it and onLoginResp clears it after calling it.
	 */
	static Function monLoginFunction;
	/**
	 * Refresh callback. refreshImData sets it and the Runnable posted by onRefreshResp clears it.
	 */
	static Function mRereshFunction;
	/**
	 * Group and profile callbacks. Each request method overwrites its field and the matching *Rsp
	 * method calls it without clearing it. A later response of the same kind therefore reaches the
	 * same Function until another request replaces it.
	 */
	public static Function mCreateGroupCallBack = null;
	public static Function mGetGroupMembersCallBack = null;
	public static Function mGetGroupMemberCallBack = null;
	public static Function mSearchGroupByIdCallBack = null;
	/**
	 * Set by searchGroupByName. searchGroupRsp calls it when its flag is false.
	 */
	public static Function msearchGroupByNameCallBackCallBack = null;
	public static Function mGetOwnGroupCallBack = null;
	public static Function mQuitGroupCallBack = null;
	public static Function mJoinGroupCallBack = null;
	/**
	 * Set by deleteGroupMember and called by removerMemberRsp.
	 */
	public static Function mDeleteGroupMemberCallBack = null;
	public static Function mForbidGroupMemberCallBack = null;
	public static Function mAllowGroupMemberCallBack = null;
	public static Function mInviteGroupMemberCallBack = null;
	public static Function mModifyGroupCallBack = null;
	/**
	 * Package-private, unlike the fields around it. clearMediaStoreLocalCache sets it and
	 * clearMediaStoreLocalCacheRsp reads it.
	 */
	static Function clearMediaMessageCallBack = null;
	public static Function mDeleteGroupCallBack = null;
	public static Function mSetGroupRuleCallBack = null;
	public static Function mSetPersonInfoCallBack = null;
	public static Function mGetPersonInfoCallBack = null;
	public static Function mgetGroupInfoCallBack = null;
	/**
	 * The four send callbacks are one-shot: sendMessageRsp calls at most one per pair and clears
	 * each one it calls.
	 */
	public static Function sendTextCallBack = null;
	public static Function sendImageCallBack = null;
	public static Function sendGroupTextCallBack = null;
	public static Function sendGroupImageCallBack = null;

	/**
	 * Returns the SDK's account as a JSONObject. It returns null when the class or method is
	 * missing, when the SDK returns null, or when the result is not a JSONObject, because the
	 * failed cast throws ClassCastException and the catch absorbs it.
	 */
	public static JSONObject getAccount() {
		JSONObject jsonObject = null;
		try {
			Class<?> cls = Class
					.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method methodCreate = cls.getMethod("getAccount");
			methodCreate.setAccessible(true);
			// Passing the Class object as receiver works only because Method.invoke ignores the
			// receiver of a static method. An instance method would fail here with
			// IllegalArgumentException. The same pattern is used in every reflective call below.
			Object object = methodCreate.invoke(cls);

			if (object != null) {
				jsonObject = (JSONObject) object;
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
		return jsonObject;
	}

	/**
	 * Reads sys/imsetting.xml, pushes its server addresses and alert flags into the SDK, then
	 * hands mosUrl to ExMobMAMEngine. Nothing happens when the file is missing or empty. If the
	 * text does not parse to an element, the SDK still receives the initial empty and false
	 * values. Called by login and at the end of setSettingInfo.
	 */
	public static void loadImSetting() {
		String ip = "";
		String port = "";
		String imDataUrl = "";
		String imIconUrl = "";
		String lvsIp = "";
		String lvsPort = "";
		String fileIp = "";
		String filePort = "";
		String mosUrl = "";
		String fileContent = FileHelper.readFile(CommonUtils.getPath("sys", "imsetting.xml"),	Global.getContext());
		boolean vibrate = false;
		boolean sound = false;
		if (fileContent != null && fileContent.length() > 0) {
			XmlElement element = XmlParser.parse(fileContent);
			if (element != null) {
				XmlElement elementIp = element.getChild("ip");
				if (elementIp != null) {
					ip = elementIp.getText();
				}
				XmlElement elementPort = element.getChild("port");
				if (elementPort != null) {
					port = elementPort.getText();
				}
				XmlElement elementLvsIp = element.getChild("lvsIp");
				if (elementLvsIp != null) {
					lvsIp = elementLvsIp.getText();
				}
				XmlElement elementLvsPort = element.getChild("lvsPort");
				if (elementLvsPort != null) {
					lvsPort = elementLvsPort.getText();
				}
				XmlElement elementFileIp = element.getChild("fileIp");
				if (elementFileIp != null) {
					fileIp = elementFileIp.getText();
				}
				XmlElement elementfilePort = element.getChild("filePort");
				if (elementfilePort != null) {
					filePort = elementfilePort.getText();
				}
				XmlElement elementmosUrl = element.getChild("mosUrl");
				if (elementmosUrl != null) {
					mosUrl = elementmosUrl.getText();
				}
				XmlElement elementimDataUrl = element.getChild("imDataUrl");
				if (elementimDataUrl != null) {
					imDataUrl = elementimDataUrl.getText();
				}

				XmlElement elementimIconUrl = element.getChild("imIconUrl");
				if (elementimIconUrl != null) {
					imIconUrl = elementimIconUrl.getText();
				}
				XmlElement elementvibrate = element.getChild("vibrate");
				if (elementvibrate != null) {
					// Only the text true, in any letter case, turns the flag on. Values such as
					// yes or 1 leave it false.
					vibrate = "true".equalsIgnoreCase(elementvibrate.getText());
				}
				XmlElement elementsound = element.getChild("sound");
				if (elementsound != null) {
					sound = "true".equalsIgnoreCase(elementsound.getText());
				}
				XmlElement elementnotifyPath = element.getChild("notifyPath");
				if (elementnotifyPath != null) {
					elementnotifyPath.getText();
				}
				XmlElement elementchatPath = element.getChild("chatPath");
				if (elementchatPath != null) {
					elementchatPath.getText();
				}
				XmlElement elementgroupChatPath = element.getChild("groupChatPath");
				if (elementgroupChatPath != null) {
					elementgroupChatPath.getText();
				}

			}
			
			try {
				Class<?> cls = Class
						.forName("com.welmerex.speedtong.im.SdkIMEngine");
				// getMethod matches parameter types exactly, so the SDK method must declare
				// Boolean, not primitive boolean, for the fifth and sixth parameters. The ports
				// are passed as the raw element text, not as numbers.
				Method m = cls.getMethod("loadSettingInfo", String.class,
						String.class, String.class, String.class,
						Boolean.class, Boolean.class, String.class,
						String.class, String.class, String.class);
				m.setAccessible(true);
				// The argument order differs from the XML: the icon URL comes before the data URL,
				// and the lvs and file pairs come after the two flags. This order must match the
				// signature looked up above.
				m.invoke(cls, ip, port, imIconUrl, imDataUrl, vibrate, sound,
						lvsIp, lvsPort, fileIp, filePort);
			} catch (Exception e) {
				Logger.error(e.getMessage());
			}

			// Runs even when the SDK call failed, and passes an empty string when the file has no
			// mosUrl element.
			ExMobMAMEngine.setMosAdress(mosUrl, Global.getContext());
		}
	}

	/**
	 * Gives the SDK the app's package name and a photo directory from the pluginphoto path,
	 * creating that directory first if it does not exist.
	 */
	public static void initPlugin() {
		String ppath = "";
		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method mdoalDataUpdate = cls.getMethod("setPackageName",
					String.class);
			mdoalDataUpdate.setAccessible(true);
			mdoalDataUpdate.invoke(cls, Global.getContext().getPackageName());

		} catch (Exception e1) {
			Logger.error(e1.getMessage());
		}

		// File.mkdir creates only the last directory in the path, so this step relies on the
		// parent already existing.
		ppath = CommonUtils.getPath("pluginphoto", "/");

		if (ppath != null) {
			File f = new File(ppath);
			if (!f.exists()) {
				f.mkdir();
			}
		}

		// cls stays non-null once Class.forName has succeeded, even if setPackageName failed, so
		// setPhotoPath is still tried. Only a missing class skips it.
		if (cls != null) {
			try {
				Method mdoalDataUpdate = cls.getMethod("setPhotoPath",
						String.class);
				mdoalDataUpdate.setAccessible(true);
				mdoalDataUpdate.invoke(cls, ppath);
			} catch (Exception e1) {
				Logger.error(e1.getMessage());
			}
		}
	}

	/**
	 * Gives the SDK the application context from Global. Unlike login, it pushes no package name,
	 * photo path or settings.
	 */
	public static void loadSDKIMEngine() {
		try {
			Class<?> cls = Class
					.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method methodCreate = cls.getMethod("setContext", Context.class);
			methodCreate.setAccessible(true);
			methodCreate.invoke(cls, Global.getContext());

		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Stores the callback first so that onLoginResp can reach it. Then it pushes the package name,
	 * photo path and server settings ahead of the SDK login call. A second login before the
	 * response replaces the first callback.
	 */
	public static void login(String name, Function functon) {
		monLoginFunction = functon;
		initPlugin();
		loadImSetting();
		try {
			Class<?> cls = Class
					.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method methodCreate = cls.getMethod("login", String.class,
					Context.class);
			methodCreate.setAccessible(true);
			methodCreate.invoke(cls, name, Global.getContext());

		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Asks the SDK to log out. No callback is stored and no callback field is cleared.
	 */
	public static void logout() {
		try {
			Class<?> cls = Class
					.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method methodCreate = cls.getMethod("logout");
			methodCreate.setAccessible(true);
			methodCreate.invoke(cls);

		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	public static Object getUnreadMessageNumber() { // 获取P+app消息以及IM消息未读数
		NativeJson jsonObject = null;
		try {
			Class<?> cls = Class
					.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method methodCreate = cls.getMethod("getUnreadMessageNumber",
					Context.class);
			methodCreate.setAccessible(true);
			Object object = methodCreate.invoke(cls, Global.getContext());
			// Only a String result is wrapped. Any other type, or null, leaves the method
			// returning null, so callers must handle null.
			if (object instanceof String) {
				jsonObject = new NativeJson(String.valueOf(object));
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
		return jsonObject;
	}

	/**
	 * Passes the group id and global context to the SDK. The answer comes back through
	 * getGroupMembersRsp.
	 */
	public static void getGroupMembers(String groupID, Function function) {
		mGetGroupMembersCallBack = function;

		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method mGetGroupMember = cls.getMethod("getGroupMembers",
					String.class, Context.class);
			mGetGroupMember.setAccessible(true);
			mGetGroupMember.invoke(cls, groupID, Global.getContext());
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * The answer reaches fn through getGroupInfoRsp.
	 */
	public static void getGroupInfo(String groupid, Function fn) {
		mgetGroupInfoCallBack = fn;
		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method mGetGroupMember = cls.getMethod("getGroupInfo", String.class,
					Context.class);
			mGetGroupMember.setAccessible(true);
			mGetGroupMember.invoke(cls, groupid, Global.getContext());
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Only the context is passed. The answer comes back through getOwnGroupRsp.
	 */
	public static void getOwnGroup(Function function) {
		mGetOwnGroupCallBack = function;

		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method mGetOwnGroup = cls.getMethod("getOwnGroup", Context.class);
			mGetOwnGroup.setAccessible(true);
			mGetOwnGroup.invoke(cls, Global.getContext());
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * searchGroupRsp with a true flag delivers the result.
	 */
	public static void searchGroupById(String groupID, Function function) {
		mSearchGroupByIdCallBack = function;

		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method searchGroupById = cls.getMethod("searchGroupById",
					String.class, Context.class);
			searchGroupById.setAccessible(true);
			searchGroupById.invoke(cls, groupID, Global.getContext());
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * searchGroupRsp with a false flag delivers the result.
	 */
	public static void searchGroupByName(String groupname, Function function) {
		msearchGroupByNameCallBackCallBack = function;

		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method searchGroupByName = cls.getMethod("searchGroupByName",
					String.class, Context.class);
			searchGroupByName.setAccessible(true);
			searchGroupByName.invoke(cls, groupname, Global.getContext());
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * The SDK receives the group name. createGroupRsp delivers the result.
	 */
	public static void createGroup(String groupname, Function function) {
		mCreateGroupCallBack = function;

		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method createGroup = cls.getMethod("createGroup", String.class,
					Context.class);
			createGroup.setAccessible(true);
			createGroup.invoke(cls, groupname, Global.getContext());
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * quitGroupRsp delivers the result.
	 */
	public static void quitGroup(String groupID, Function function)
	{
		mQuitGroupCallBack = function;

		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method quitGroup = cls.getMethod("quitGroup", String.class,
					Context.class);
			quitGroup.setAccessible(true);
			quitGroup.invoke(cls, groupID, Global.getContext());
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * joinGroupRsp delivers the result.
	 */
	public static void joinGroup(String groupID, Function function) {
		mJoinGroupCallBack = function;

		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method joinGroup = cls.getMethod("joinGroup", String.class,
					Context.class);
			joinGroup.setAccessible(true);
			joinGroup.invoke(cls, groupID, Global.getContext());
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * The response comes back through removerMemberRsp; there is no method with the
	 * deleteGroupMember name on the response side.
	 */
	public static void deleteGroupMember(String groupID, Function function) {
		mDeleteGroupMemberCallBack = function;

		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method deleteGroupMember = cls.getMethod("deleteGroupMember",
					String.class, Context.class);
			deleteGroupMember.setAccessible(true);
			deleteGroupMember.invoke(cls, groupID, Global.getContext());
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * The SDK method looked up is forbidGroupMember, whatever the local variable is called.
	 * forbidGroupMemberRsp delivers the result.
	 */
	public static void forbidGroupMember(String groupID, Function function) {
		mForbidGroupMemberCallBack = function;

		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method deleteGroupMember = cls.getMethod("forbidGroupMember",
					String.class, Context.class);
			deleteGroupMember.setAccessible(true);
			deleteGroupMember.invoke(cls, groupID, Global.getContext());
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * The SDK method is allowGroupMember. allowGroupMemberRsp delivers the result.
	 */
	public static void allowGroupMember(String groupID, Function function) {
		mAllowGroupMemberCallBack = function;

		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method deleteGroupMember = cls.getMethod("allowGroupMember",
					String.class, Context.class);
			deleteGroupMember.setAccessible(true);
			deleteGroupMember.invoke(cls, groupID, Global.getContext());
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * The SDK method is inviteGroupMember. inviteGroupMemberRsp delivers the result.
	 */
	public static void inviteGroupMember(String groupID, Function function) {
		mInviteGroupMemberCallBack = function;

		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method deleteGroupMember = cls.getMethod("inviteGroupMember",
					String.class, Context.class);
			deleteGroupMember.setAccessible(true);
			deleteGroupMember.invoke(cls, groupID, Global.getContext());
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * modifyGroupRsp delivers the result.
	 */
	public static void modifyGroup(String groupID, Function function) {
		mModifyGroupCallBack = function;

		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method modifyGroup = cls.getMethod("modifyGroup", String.class,
					Context.class);
			modifyGroup.setAccessible(true);
			modifyGroup.invoke(cls, groupID, Global.getContext());
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * setGroupRuleRsp delivers the result.
	 */
	public static void setGroupRule(String groupID, Function function) {
		mSetGroupRuleCallBack = function;

		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method setGroupRule = cls.getMethod("setGroupRule", String.class,
					Context.class);
			setGroupRule.setAccessible(true);
			setGroupRule.invoke(cls, groupID, Global.getContext());
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * The string is passed to the SDK's setPersonInfo unchanged. setPersonInfoRsp delivers the
	 * result.
	 */
	public static void setPersonInfo(String groupID, Function function) {
		mSetPersonInfoCallBack = function;

		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method setPersonInfo = cls.getMethod("setPersonInfo", String.class,
					Context.class);
			setPersonInfo.setAccessible(true);
			setPersonInfo.invoke(cls, groupID, Global.getContext());
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * The single string is passed through unchanged. getGroupMemberRsp delivers the result, which
	 * is separate from getGroupMembersRsp.
	 */
	public static void getGroupMember(String goupIDAndUserID, Function function) {
		mGetGroupMemberCallBack = function;

		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method getPersonInfo = cls.getMethod("getGroupMember",
					String.class, Context.class);
			getPersonInfo.setAccessible(true);
			getPersonInfo.invoke(cls, goupIDAndUserID, Global.getContext());
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Only the context is passed. getPersonInfoRsp delivers the result.
	 */
	public static void getPersonInfo(Function function) {
		mGetPersonInfoCallBack = function;

		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method getPersonInfo = cls
					.getMethod("getPersonInfo", Context.class);
			getPersonInfo.setAccessible(true);
			getPersonInfo.invoke(cls, Global.getContext());
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * The SDK method takes no arguments at all. Its flag comes back through
	 * clearMediaStoreLocalCacheRsp.
	 */
	public static void clearMediaStoreLocalCache(Function function) {
		clearMediaMessageCallBack = function;

		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method clearMediaStoreLocalCache = cls
					.getMethod("clearMediaStoreLocalCache");
			clearMediaStoreLocalCache.setAccessible(true);
			clearMediaStoreLocalCache.invoke(cls);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * 清除跟指定群和人的消息记录
	 * 
	 * userID 组ID或者发送者的账号
	 */
	public static boolean clearMemberMessage(String userID) {
		// Returns the SDK's Boolean result. It returns false when the lookup or call fails, or
		// when the SDK returns anything other than a Boolean.
		boolean bool = false;
		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method clearMemberMessage = cls.getMethod("clearMemberMessage",
					String.class, Context.class);
			clearMemberMessage.setAccessible(true);
			Object object = clearMemberMessage.invoke(cls, userID, Global.getContext());
			if (object != null && object instanceof Boolean) {
				return ((Boolean) object).booleanValue();
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
		return bool;
	}

	/**
	 * 清空群消息
	 */
	public static Boolean clearGroupMessage(String groupId) {
		// Declared to return a boxed Boolean, yet every path yields true or false and never null.
		boolean bool = false;
		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method clearGroupMessage = cls.getMethod("clearGroupMessage",
					String.class, Context.class);
			clearGroupMessage.setAccessible(true);
			Object object = clearGroupMessage.invoke(cls, groupId, Global.getContext());
			if (object != null && object instanceof Boolean) {
				return ((Boolean) object).booleanValue();
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
		return bool;
	}

	/**
	 * Returns false without calling the SDK.
	 */
	public static boolean clearNotifyMessage() {
		return false;
	}

	/**
	 * 删除群
	 */
	public static void deleteGroup(String groupId, Function fn) {
		// deleteGroupRsp delivers the answer to fn.
		mDeleteGroupCallBack = fn;

		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method deleteGroup = cls.getMethod("deleteGroup", String.class,
					Context.class);
			deleteGroup.setAccessible(true);
			deleteGroup.invoke(cls, groupId, Global.getContext());
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Routes one send result through two independent chains. The first chain prefers the group
	 * image callback over the image callback. Each chain calls at most one Function, then clears
	 * it even if the call threw. Example: with sendImageCallBack and sendTextCallBack both set,
	 * one response reaches both and clears both. A null json_res changes nothing and leaves every
	 * callback in place.
	 */
	public static void sendMessageRsp(String json_res) {

		if (null != sendGroupImageCallBack && null != json_res) {
			NativeJson obj = new NativeJson(json_res);
			try {
				if (null != sendGroupImageCallBack) {
					Object[] params = { obj };
					sendGroupImageCallBack.call(params);
				}
			} catch (Exception e) {
				Logger.error(e.getMessage());
			}
			// Cleared after the call so that a later response cannot reach it again.
			sendGroupImageCallBack = null;
		}else if (null != sendImageCallBack && null != json_res) {
			if (null != json_res) {
				NativeJson obj = new NativeJson(json_res);
				try {
					if (null != sendImageCallBack) {
						Object[] params = { obj };
						sendImageCallBack.call(params);
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}
			
			sendImageCallBack = null;
		}

		// The second chain is checked whatever the first did, and sendTextCallBack wins over
		// sendGroupTextCallBack.
		if (null != sendTextCallBack && null != json_res) {
			NativeJson obj = new NativeJson(json_res);
			try {
				if (null != sendTextCallBack) {
					Object[] params = { obj };
					sendTextCallBack.call(params);
				}
			} catch (Exception e) {
				Logger.error(e.getMessage());
			}
			sendTextCallBack = null;
		}else if (null != sendGroupTextCallBack && null != json_res) {
			if (null != json_res) {
				NativeJson obj = new NativeJson(json_res);
				try {
					if (null != sendGroupTextCallBack) {
						Object[] params = { obj };
						sendGroupTextCallBack.call(params);
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}
			
			sendGroupTextCallBack = null;
		}
	}

	/**
	 * Passes the caller's JSON text to the SDK unchanged. The result comes back through
	 * sendMessageRsp.
	 */
	public static void sendText(String json) {
		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method sendText = cls.getMethod("sendText", String.class,
					Context.class);
			sendText.setAccessible(true);
			sendText.invoke(cls, json, Global.getContext());
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	public static void sendText(String json, Function fn) {
		sendTextCallBack = fn;
		sendText(json);
	}

	/**
	 * Uses the same SDK sendText call as one-to-one text. Only the callback slot differs, and that
	 * decides its place in sendMessageRsp's second chain.
	 */
	public static void sendGroupText(String json, Function fn) {
		sendGroupTextCallBack = fn;
		sendText(json);
	}

	/**
	 * Reads voipId, groupId, imgPath and nickName from the JSON, resolves imgPath against the
	 * current window of the web view manager, and sends it through the SDK. Nothing is sent when
	 * the JSON does not parse. A callback stored by the two-argument overloads then stays pending.
	 */
	public static void sendImage(String json) {
		WebViewManager mainPu = (WebViewManager) EventManager.getInstance()
				.getManager(0);

		PageView pimmanagerpageview = null;
		HtmlWindow pimmanagerwindow = null;

		if (mainPu != null)
			pimmanagerpageview = mainPu.getPageView();
		// The current window is taken only when the page view holds at least one window.
		if (pimmanagerpageview != null
				&& pimmanagerpageview.windows.size() > 0)
			pimmanagerwindow = pimmanagerpageview.getCurrentWindow();

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e1) {
			Logger.error(e1.getMessage());
		}
		if (jsonObject != null) {
			String userId = "";
			String groupId = "";
			String localPath = "";
			String nickName = "";

			// Each key is read in its own try, so a missing key empties only that value.
			try {
				userId = jsonObject.getString("voipId");
			} catch (JSONException e1) {
				Logger.error(e1.getMessage());
			}
			// voipId wins as the target, and groupId replaces it only when StringUtils.isEmpty
			// reports it empty. Example: {"groupId":"g7"} gives userId g7, while
			// {"voipId":"u1","groupId":"g7"} keeps u1.
			try {
				groupId = jsonObject.getString("groupId");
				if (StringUtils.isEmpty(userId)) {
					userId = groupId;
				}
			} catch (JSONException e1) {
				Logger.error(e1.getMessage());
			}
			try {
				localPath = jsonObject.getString("imgPath");
			} catch (JSONException e1) {
				Logger.error(e1.getMessage());
			}
			try {
				nickName = jsonObject.getString("nickName");
			} catch (JSONException e1) {
				Logger.error(e1.getMessage());
			}
			// The window's app id, page path, app root and page context are all passed to
			// CommonUtils.resolvePath along with the raw imgPath.
			localPath = CommonUtils.resolvePath(pimmanagerwindow.appId,localPath, pimmanagerwindow.pagePath, pimmanagerwindow.appRoot, pimmanagerwindow.pageContext);

			Class<?> cls = null;
			try {
				cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
				Method sendImage = cls.getMethod("sendImage", String.class,
						String.class, String.class, Context.class);
				sendImage.setAccessible(true);
				sendImage.invoke(cls, userId, localPath, nickName, Global.getContext());
			} catch (Exception e) {
				Logger.error(e.getMessage());
			}

		}

	}

	/**
	 * Fills the image slot, which sendMessageRsp checks after the group image slot.
	 */
	public static void sendImage(String json, Function fn) {
		sendImageCallBack = fn;
		sendImage(json);
	}

	/**
	 * Fills the group image slot, which sendMessageRsp checks first.
	 */
	public static void sendGroupImage(String json, Function fn) {
		sendGroupImageCallBack = fn;
		sendImage(json);
	}

	/**
	 * Posts the delivery to CommonUtils.handler, so the callback runs later rather than on the
	 * caller's stack. The flag is passed as is and the callback is not cleared.
	 */
	public static void clearMediaStoreLocalCacheRsp(final Integer flag) {
		CommonUtils.handler.post(new Runnable() {

			@Override
			public void run() {
				if (clearMediaMessageCallBack == null) {
					return;
				}
				try {
					if (clearMediaMessageCallBack != null) {
						Object[] params = { flag };
						clearMediaMessageCallBack.call(params);
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}
		});
	}

	/**
	 * Pattern shared by the *Rsp methods below: return at once if no callback is set or the text
	 * is null, otherwise wrap the text in a NativeJson and call the Function with it as the only
	 * argument, logging any exception the call throws. The NativeJson is built outside the try, so
	 * an exception there reaches the caller. The call runs on the caller's thread.
	 */
	public static void createGroupRsp(String json_res) {
		if (mCreateGroupCallBack == null || null == json_res) {
			return;
		}

		NativeJson obj = new NativeJson(json_res);
		try {
			if (mCreateGroupCallBack != null) {
				Object[] params = { obj };
				mCreateGroupCallBack.call(params);
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Delivers to the callback stored by getGroupMembers.
	 */
	public static void getGroupMembersRsp(String json_res) {
		if (mGetGroupMembersCallBack == null || null == json_res) {
			return;
		}

		NativeJson obj = new NativeJson(json_res);
		try {
			if (mGetGroupMembersCallBack != null) {
				Object[] params = { obj };
				mGetGroupMembersCallBack.call(params);
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Delivers to the callback stored by getGroupMember.
	 */
	public static void getGroupMemberRsp(String json_res) {
		if (mGetGroupMemberCallBack == null || null == json_res) {
			return;
		}

		NativeJson obj = new NativeJson(json_res);
		try {
			if (mGetGroupMemberCallBack != null) {
				Object[] params = { obj };
				mGetGroupMemberCallBack.call(params);
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Delivers to the callback stored by getPersonInfo.
	 */
	public static void getPersonInfoRsp(String json_res) {
		if (mGetPersonInfoCallBack == null || null == json_res) {
			return;
		}

		NativeJson obj = new NativeJson(json_res);
		try {
			if (mGetPersonInfoCallBack != null) {
				Object[] params = { obj };
				mGetPersonInfoCallBack.call(params);
			}
		}

		catch (Exception e) {

			Logger.error(e.getMessage());

		}
	}

	/**
	 * Delivers to the callback stored by setPersonInfo.
	 */
	public static void setPersonInfoRsp(String json_res) {
		if (mSetPersonInfoCallBack == null || null == json_res) {
			return;
		}

		NativeJson obj = new NativeJson(json_res);
		try {
			if (mSetPersonInfoCallBack != null) {
				Object[] params = { obj };
				mSetPersonInfoCallBack.call(params);
			}
		}

		catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Delivers to the callback stored by setGroupRule.
	 */
	public static void setGroupRuleRsp(String json_res) {
		if (mSetGroupRuleCallBack == null || null == json_res) {
			return;
		}

		NativeJson obj = new NativeJson(json_res);
		try {
			if (mSetGroupRuleCallBack != null) {
				Object[] params = { obj };
				mSetGroupRuleCallBack.call(params);
			}
		}

		catch (Exception e) {

			Logger.error(e.getMessage());

		}
	}

	/**
	 * Delivers to the callback stored by modifyGroup.
	 */
	public static void modifyGroupRsp(String json_res) {
		if (mModifyGroupCallBack == null || null == json_res) {
			return;
		}

		NativeJson obj = new NativeJson(json_res);
		try {
			if (mModifyGroupCallBack != null) {
				Object[] params = { obj };
				mModifyGroupCallBack.call(params);
			}
		} catch (Exception e) {

			Logger.error(e.getMessage());

		}
	}

	/**
	 * Delivers to the callback stored by allowGroupMember.
	 */
	public static void allowGroupMemberRsp(String json_res) {
		if (mAllowGroupMemberCallBack == null || null == json_res) {
			return;
		}

		NativeJson obj = new NativeJson(json_res);
		try {
			if (mAllowGroupMemberCallBack != null) {
				Object[] params = { obj };
				mAllowGroupMemberCallBack.call(params);
			}
		} catch (Exception e) {

			Logger.error(e.getMessage());

		}
	}

	/**
	 * Delivers to the callback stored by forbidGroupMember.
	 */
	public static void forbidGroupMemberRsp(String json_res) {
		if (mForbidGroupMemberCallBack == null || null == json_res) {
			return;
		}

		NativeJson obj = new NativeJson(json_res);
		try {
			if (mForbidGroupMemberCallBack != null) {
				Object[] params = { obj };
				mForbidGroupMemberCallBack.call(params);
			}
		} catch (Exception e) {

			Logger.error(e.getMessage());

		}
	}

	/**
	 * Delivers to the callback stored by inviteGroupMember.
	 */
	public static void inviteGroupMemberRsp(String json_res) {
		if (mInviteGroupMemberCallBack == null || null == json_res) {
			return;
		}

		NativeJson obj = new NativeJson(json_res);
		try {
			if (mInviteGroupMemberCallBack != null) {
				Object[] params = { obj };
				mInviteGroupMemberCallBack.call(params);
			}
		} catch (Exception e) {

			Logger.error(e.getMessage());

		}
	}

	/**
	 * Delivers to the callback stored by getOwnGroup.
	 */
	public static void getOwnGroupRsp(String json_res) {
		if (mGetOwnGroupCallBack == null || null == json_res) {
			return;
		}

		NativeJson obj = new NativeJson(json_res);
		try {
			if (mGetOwnGroupCallBack != null) {
				Object[] params = { obj };
				mGetOwnGroupCallBack.call(params);
			}
		} catch (Exception e) {

			Logger.error(e.getMessage());

		}
	}

	/**
	 * bewtwen picks the target: true sends to the searchGroupById callback, false to the
	 * searchGroupByName one. A null Boolean throws NullPointerException when unboxed, outside any
	 * try.
	 */
	public static void searchGroupRsp(String json_res, Boolean bewtwen) {
		if (bewtwen) {
			if (mSearchGroupByIdCallBack == null || null == json_res) {
				return;
			}

			NativeJson obj = new NativeJson(json_res);
			try {
				if (mSearchGroupByIdCallBack != null) {
					Object[] params = { obj };
					mSearchGroupByIdCallBack.call(params);
				}
			} catch (Exception e) {

				Logger.error(e.getMessage());

			}
		} else {
			if (msearchGroupByNameCallBackCallBack == null || null == json_res) {
				return;
			}

			NativeJson obj = new NativeJson(json_res);
			try {
				if (msearchGroupByNameCallBackCallBack != null) {
					Object[] params = { obj };
					msearchGroupByNameCallBackCallBack.call(params);
				}
			} catch (Exception e) {

				Logger.error(e.getMessage());

			}
		}
	}

	/**
	 * Delivers to the callback stored by getGroupInfo.
	 */
	public static void getGroupInfoRsp(String json_res) {
		if (mgetGroupInfoCallBack == null || null == json_res) {
			return;
		}

		NativeJson obj = new NativeJson(json_res);
		try {
			if (mgetGroupInfoCallBack != null) {
				Object[] params = { obj };
				mgetGroupInfoCallBack.call(params);
			}
		} catch (Exception e) {

			Logger.error(e.getMessage());

		}
	}

	/**
	 * Delivers to the callback stored by deleteGroup.
	 */
	public static void deleteGroupRsp(String json_res) {
		if (mDeleteGroupCallBack == null || null == json_res) {
			return;
		}

		NativeJson obj = new NativeJson(json_res);
		try {
			if (mDeleteGroupCallBack != null) {
				Object[] params = { obj };
				mDeleteGroupCallBack.call(params);
			}
		} catch (Exception e) {

			Logger.error(e.getMessage());

		}
	}

	/**
	 * Delivers to the callback stored by quitGroup.
	 */
	public static void quitGroupRsp(String json_res) {
		if (mQuitGroupCallBack == null || null == json_res) {
			return;
		}

		NativeJson obj = new NativeJson(json_res);
		try {
			if (mQuitGroupCallBack != null) {
				Object[] params = { obj };
				mQuitGroupCallBack.call(params);
			}
		} catch (Exception e) {

			Logger.error(e.getMessage());

		}
	}

	/**
	 * Delivers to the callback stored by joinGroup.
	 */
	public static void joinGroupRsp(String json_res) {
		if (mJoinGroupCallBack == null || null == json_res) {
			return;
		}

		NativeJson obj = new NativeJson(json_res);
		try {
			if (mJoinGroupCallBack != null) {
				Object[] params = { obj };
				mJoinGroupCallBack.call(params);
			}
		} catch (Exception e) {

			Logger.error(e.getMessage());

		}
	}

	/**
	 * Delivers to the callback stored by deleteGroupMember.
	 */
	public static void removerMemberRsp(String json_res) {
		if (mDeleteGroupMemberCallBack == null || null == json_res) {
			return;
		}

		NativeJson obj = new NativeJson(json_res);
		try {
			if (mDeleteGroupMemberCallBack != null) {
				Object[] params = { obj };
				mDeleteGroupMemberCallBack.call(params);
			}
		} catch (Exception e) {

			Logger.error(e.getMessage());

		}
	}

	/**
	 * Passes the SDK's login code to the callback stored by login. The reset to null sits inside
	 * the try, after the call, so it is skipped when the call throws.
	 */
	public static void onLoginResp(Integer param) {
		try {
			Object[] params = { param };
			if (monLoginFunction != null) {
				monLoginFunction.call(params);
			}
			monLoginFunction = null;
		} catch (Exception e) {

			Logger.debug(TAG, "onLoginFunction " + e.getMessage());
		}

	}

	/**
	 * Acts only after openNotifyPage has stored mData and read a non-empty chatPath. It builds a
	 * query string from the notification's session key and sender name.
	 */
	public static void onAutoLoginResp(Integer ret) {

		try {
			if (mData == null) {
				return;
			}
			String fromUserName = mData
					.getString("Main_FromUserName");
			String sessionKey = mData.getString("Main_Session");
			if (chatPath != null && chatPath.length() > 0) {
				String jsonStr = "imVoipId=" + sessionKey + "&" + "imMemberName="
						+ fromUserName;
				// A session key starting with g or G marks a group. Example: Main_Session G42 with
				// Main_FromUserName Team gives imGroupId=G42&imGroupName=Team, while u42 with Ann
				// gives imVoipId=u42&imMemberName=Ann.
				if (sessionKey != null&& sessionKey.toLowerCase().startsWith("g")) {
					jsonStr = "imGroupId=" + sessionKey + "&imGroupName="
							+ fromUserName;
				}

				WebViewManager webView = (WebViewManager) EventManager
						.getInstance().getManager(0);

				if (webView != null && webView.getPageView() != null && webView.getPageView().getCurrentWindow() != null) {
					Object[] params = { chatPath, true, false, "", jsonStr };
				}
			}
		} catch (Exception e) {

			Logger.debug(TAG, "onLoginFunction " + e.getMessage());
		}

	}

	/**
	 * Posts the delivery to the CommonUtils handler, so refreshImData's callback runs later. The
	 * Runnable clears it whether or not the call threw.
	 */
	public static void onRefreshResp(final Integer ret) {

		try {
			CommonUtils.getHandler().post(new Runnable() {

				public void run() {
					Object[] params = { ret };
					try {
						if (mRereshFunction != null) {
							mRereshFunction.call(params);
						}
					} catch (Exception e) {
						Logger.debug(TAG, "executeonCallback() " + e.getMessage());
					}
					mRereshFunction = null;
				}
			});
		} catch (Exception e) {

			Logger.debug(TAG, "executeonCallback() " + e.getMessage());
		}

	}

	/**
	 * Reads sys/imsetting.xml into a NativeJson for script code, or returns null when the file is
	 * missing or empty. Keys are renamed on the way: imIconUrl becomes iconUrl and imDataUrl
	 * becomes dataUrl, the names setSettingInfo reads, so the object can be edited and passed
	 * back. appId and the page paths are not included.
	 */
	public static Object getSettingInfo() {
		String ip = "";
		// Values used when an element is absent: port and lvsPort 0, filePort -1. setSettingInfo
		// starts port at 8443 instead.
		int port = 0;
		String lvsIp = "";
		int lvsPort = 0;
		String fileIp = "";
		int fileport = -1;
		String mosUrl = "";
		String imDataUrl = "";
		String imIconUrl = "";
		String fileContent = FileHelper.readFile(CommonUtils.getPath("sys", "imsetting.xml"),	Global.getContext());
		boolean vibrate = false;
		boolean sound = false;
		NativeJson inputjson = null;

		if (fileContent != null && fileContent.length() > 0) {
			XmlElement element = XmlParser.parse(fileContent);
			if (element != null) {
				XmlElement elementIp = element.getChild("ip");
				if (elementIp != null) {
					ip = elementIp.getText();
				}
				XmlElement elementPort = element.getChild("port");
				if (elementPort != null) {
					// The port text goes through CommonUtils.parseInt with 443 as its second
					// argument. loadImSetting instead forwards the raw text.
					port = CommonUtils.parseInt(elementPort.getText(), 443);
				}
				XmlElement elementLvsIp = element.getChild("lvsIp");
				if (elementLvsIp != null) {
					lvsIp = elementLvsIp.getText();
				}
				XmlElement elementLvsPort = element.getChild("lvsPort");
				if (elementLvsPort != null) {
					lvsPort = CommonUtils.parseInt(elementLvsPort.getText(), 443);
				}
				XmlElement elementFileIp = element.getChild("fileIp");
				if (elementFileIp != null) {
					fileIp = elementFileIp.getText();
				}
				XmlElement elementfilePort = element.getChild("filePort");
				if (elementfilePort != null) {
					fileport = CommonUtils.parseInt(elementfilePort.getText(), 443);
				}
				XmlElement elementmosUrl = element.getChild("mosUrl");
				if (elementmosUrl != null) {
					mosUrl = elementmosUrl.getText();
				}
				XmlElement elementimDataUrl = element.getChild("imDataUrl");
				if (elementimDataUrl != null) {
					imDataUrl = elementimDataUrl.getText();
				}

				XmlElement elementimIconUrl = element.getChild("imIconUrl");
				if (elementimIconUrl != null) {
					imIconUrl = elementimIconUrl.getText();
				}
				XmlElement elementvibrate = element.getChild("vibrate");
				if (elementvibrate != null) {
					vibrate = "true".equalsIgnoreCase(elementvibrate.getText());
				}
				XmlElement elementsound = element.getChild("sound");
				if (elementsound != null) {
					sound = "true".equalsIgnoreCase(elementsound.getText());
				}
			}
			// Each put has its own try, so one failed key leaves the others in place.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("ip", ip);
			} catch (JSONException e) {
				Logger.error(e.getMessage());
			}
			try {
				jsonObject.put("port", port);
			} catch (JSONException e) {
				Logger.error(e.getMessage());
			}
			try {
				jsonObject.put("lvsIp", lvsIp);
			} catch (JSONException e) {
				Logger.error(e.getMessage());
			}
			try {
				jsonObject.put("lvsPort", lvsPort);
			} catch (JSONException e) {
				Logger.error(e.getMessage());
			}
			try {
				jsonObject.put("fileIp", fileIp);
			} catch (JSONException e) {
				Logger.error(e.getMessage());
			}
			try {
				jsonObject.put("filePort", fileport);
			} catch (JSONException e) {
				Logger.error(e.getMessage());
			}
			try {
				jsonObject.put("mosUrl", mosUrl);
			} catch (JSONException e) {
				Logger.error(e.getMessage());
			}
			try {
				jsonObject.put("iconUrl", imIconUrl);
			} catch (JSONException e) {
				Logger.error(e.getMessage());
			}
			try {
				jsonObject.put("vibrate", vibrate);
			} catch (JSONException e) {
				Logger.error(e.getMessage());
			}
			try {
				jsonObject.put("sound", sound);
			} catch (JSONException e) {
				Logger.error(e.getMessage());
			}
			try {
				jsonObject.put("dataUrl", imDataUrl);
			} catch (JSONException e) {
				Logger.error(e.getMessage());
			}

			// The serialized JSON text, not the JSONObject, is handed to NativeJson.
			inputjson = new NativeJson(jsonObject.toString());
		}

		return inputjson;
	}

	/**
	 * Writes settings from a JSON string to sys/imsetting.xml, then reloads them into the SDK
	 * through loadImSetting. Keys that are missing, or whose getter throws, keep the values below.
	 * An unparsable string behaves like one with no keys. The appId argument is written as given.
	 */
	public static void setSettingInfo(String setParam, String appId) {

		String ip = "";
		// Values for keys the JSON lacks: port 8443, vibrate and sound true, lvsPort 0, filePort
		// -1, and the strings empty.
		int port = 8443;
		String lvsIp = "";
		int lvsPort = 0;
		String fileIp = "";
		int fileport = -1;
		String mosUrl = "";
		String imDataUrl = "";
		String imIconUrl = "";
		boolean vibrate = true;
		boolean sound = true;
		String notifyPath = "";
		String chatPath = "";
		String groupChatPath = "";

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(setParam);
		} catch (JSONException e1) {
			Logger.error(e1.getMessage());
		}
		if (jsonObject != null) {
			try {
				ip = jsonObject.getString("ip");
			} catch (JSONException e) {
				Logger.debug(TAG, "==== getString('ip') fail===");
			}
			try {
				port = jsonObject.getInt("port");
			} catch (JSONException e) {
				Logger.debug(TAG, "==== getString('port') fail===");
			}

			try {
				lvsIp = jsonObject.getString("lvsIp");
			} catch (JSONException e) {
				Logger.debug(TAG, "==== getString('lvsIp') fail===");
			}

			try {
				lvsPort = jsonObject.getInt("lvsPort");
			} catch (JSONException e) {
				Logger.debug(TAG, "==== getString('lvsPort') fail===");
			}

			try {
				fileIp = jsonObject.getString("fileIp");
			} catch (JSONException e) {
				Logger.debug(TAG, "==== getString('fileIp') fail===");
			}

			try {
				fileport = jsonObject.getInt("filePort");
			} catch (JSONException e) {
				Logger.debug(TAG, "==== getString('filePort') fail===");
			}

			try {
				mosUrl = jsonObject.getString("mosUrl");
			} catch (JSONException e) {
				Logger.debug(TAG, "==== getString('mosUrl') fail===");
			}

			try {
				// The JSON key dataUrl is written to the imDataUrl element, and iconUrl likewise
				// goes to imIconUrl.
				imDataUrl = jsonObject.getString("dataUrl");
			} catch (JSONException e) {
				Logger.debug(TAG, "==== getString('mosUrl') fail===");
			}

			try {
				imIconUrl = jsonObject.getString("iconUrl");
			} catch (JSONException e) {
				Logger.debug(TAG, "==== getString('iconUrl') fail===");
			}

			try {
				vibrate = jsonObject.getBoolean("vibrate");
			} catch (JSONException e) {
				Logger.debug(TAG, "==== getString('vibrate') fail===");
			}

			try {
				sound = jsonObject.getBoolean("sound");
			} catch (JSONException e) {
				Logger.debug(TAG, "==== getString('sound') fail===");
			}

			try {
				notifyPath = jsonObject.getString("notifyPath");
			} catch (JSONException e) {
				Logger.debug(TAG, "==== getString('notifyPath') fail===");
			}

			try {
				chatPath = jsonObject.getString("chatPath");
			} catch (JSONException e) {
				Logger.debug(TAG, "==== getString('chatPath') fail===");
			}

			try {
				groupChatPath = jsonObject.getString("groupChatPath");
			} catch (JSONException e) {
				Logger.debug(TAG, "==== getString('groupChatPath') fail===");
			}

		}
		if (ip != null && ip.length() > 0) {
			StringBuffer xmlStr = new StringBuffer();
			xmlStr.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n");
			xmlStr.append("<setting>\r\n");
			// String values pass through CommonUtils.escapeXml, while numbers and booleans are
			// appended as they are.
			xmlStr.append("<ip>").append(CommonUtils.escapeXml(ip)).append("</ip>\r\n");
			xmlStr.append("<port>").append(port).append("</port>\r\n");
			xmlStr.append("<lvsIp>").append(CommonUtils.escapeXml(lvsIp))
					.append("</lvsIp>\r\n");
			xmlStr.append("<lvsPort>").append(lvsPort)
					.append("</lvsPort>\r\n");
			xmlStr.append("<fileIp>").append(CommonUtils.escapeXml(fileIp))
					.append("</fileIp>\r\n");
			xmlStr.append("<filePort>").append(fileport)
					.append("</filePort>\r\n");
			xmlStr.append("<mosUrl>").append(CommonUtils.escapeXml(mosUrl))
					.append("</mosUrl>\r\n");
			xmlStr.append("<imDataUrl>").append(CommonUtils.escapeXml(imDataUrl))
					.append("</imDataUrl>\r\n");
			xmlStr.append("<imIconUrl>").append(CommonUtils.escapeXml(imIconUrl))
					.append("</imIconUrl>\r\n");
			xmlStr.append("<vibrate>").append(vibrate).append("</vibrate>\r\n");
			xmlStr.append("<sound>").append(sound).append("</sound>\r\n");
			xmlStr.append("<notifyPath>").append(CommonUtils.escapeXml(notifyPath))
					.append("</notifyPath>\r\n");
			xmlStr.append("<chatPath>").append(CommonUtils.escapeXml(chatPath))
					.append("</chatPath>\r\n");
			xmlStr.append("<groupChatPath>").append(CommonUtils.escapeXml(groupChatPath))
					.append("</groupChatPath>\r\n");
			xmlStr.append("<appId>").append(CommonUtils.escapeXml(appId))
					.append("</appId>\r\n");
			xmlStr.append("</setting>");
			FileHelper.writeFile(CommonUtils.getPath("sys",	"imsetting.xml"), xmlStr.toString());
		}

		// Runs even when nothing was written, so the SDK is reloaded from whatever file is on
		// disk.
		loadImSetting();

	}

	/**
	 * Stores the notification extras in mData, loads appId and the three page paths from
	 * imsetting.xml into the static fields, may bring up the home app, then asks the SDK to
	 * auto-login. Only mData is set when the file is missing or empty.
	 */
	public static void openNotifyPage(Bundle data, Context context) {
		mData = data;
		String fileContent = FileHelper
				.readFile(CommonUtils.getPath("sys", "imsetting.xml"), Global.getContext());

		if (fileContent != null && fileContent.length() > 0) {
			XmlElement element = XmlParser.parse(fileContent);
			if (element != null) {

				// Each field is assigned only when its element exists, so an absent element keeps
				// the value from an earlier call.
				XmlElement elementAppId = element.getChild("appId");
				if (elementAppId != null) {
					appId = elementAppId.getText();
				}
				XmlElement elementnotifyPath = element.getChild("notifyPath");
				if (elementnotifyPath != null) {
					notifyPath = elementnotifyPath.getText();
				}
				XmlElement elementchatPath = element.getChild("chatPath");
				if (elementchatPath != null) {
					chatPath = elementchatPath.getText();
				}
				XmlElement elementgroupChatPath = element.getChild("groupChatPath");
				if (elementgroupChatPath != null) {
					groupChatPath = elementgroupChatPath.getText();
				}

			}
			// Switch to the home app when no app is open and the home app is not the IM app
			if (CommonUtils.isAvailable(Global.getCurrentActivity())
					&& AppConfig.getInstance().currentAppId.length() <= 0
					&& AppConfig.getInstance().homeAppId.length() > 0
					&& !appId.equalsIgnoreCase(AppConfig.getInstance().homeAppId)) {

				// An OpenAppEvent for the home app, without animation, is dispatched with code 3,
				// then a LoadPageEvent that reloads mainPu's current page is dispatched with code
				// 0.
				WebViewManager mainPu = (WebViewManager) EventManager.getInstance().getManager(0);
				OpenAppEvent eventmsg = new OpenAppEvent(AppConfig.getInstance().homeAppId);
				eventmsg.animate = false;
				EventManager.getInstance().dispatchEvent(3,
						eventmsg, Global.getContext());

				LoadPageEvent eventloadpu = new LoadPageEvent();
				eventloadpu.page = mainPu.currentPage;
				eventloadpu.reload = true;
				EventManager.getInstance().dispatchEvent(0,
						eventloadpu, Global.getContext());
			}

			// Auto-login runs whenever the file had content, whether or not the home app was
			// opened.
			Class<?> cls = null;
			try {
				cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");

				Method autoLogin = cls.getMethod("autoLogin", Context.class);
				autoLogin.setAccessible(true);
				autoLogin.invoke(cls, Global.getContext());

			} catch (Exception e1) {
				Logger.error(e1.getMessage());
			}

		}

	}

	/**
	 * Stores fn, then calls the SDK's refreshImData with no arguments. The result arrives through
	 * onRefreshResp, which clears fn after one delivery.
	 */
	public static void refreshImData(Function fn) {
		mRereshFunction = fn;
		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method clearNotifyMessage = cls.getMethod("refreshImData");
			clearNotifyMessage.setAccessible(true);
			clearNotifyMessage.invoke(cls);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}

	}

	/**
	 * Both branches pass the context and intent to the SDK's handleReceiver in the same way. The
	 * test only separates the package-scoped .inited and .uninited actions from all others.
	 */
	public static void handleReceiver(Context context, Intent intent) {
		if ((context.getPackageName() + ".inited").equals(intent.getAction())
				|| (context.getPackageName() + ".uninited").equals(intent
						.getAction())) {
			try {
				Class<?> cls = Class
						.forName("com.welmerex.speedtong.im.SdkIMEngine");
				Method methodCreate = cls.getMethod("handleReceiver",
						Context.class, Intent.class);
				methodCreate.setAccessible(true);
				methodCreate.invoke(cls, context, intent);
			} catch (Exception e1) {
				// An exception thrown by the first Logger.error call is caught here and logged
				// once more.
				try {
					Logger.error(e1.getMessage());
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}

			}
		} else {
			try {
				Class<?> cls = Class
						.forName("com.welmerex.speedtong.im.SdkIMEngine");
				Method methodCreate = cls.getMethod("handleReceiver",
						Context.class, Intent.class);
				methodCreate.setAccessible(true);
				methodCreate.invoke(cls, context, intent);
			} catch (Exception e1) {
				try {
					Logger.error(e1.getMessage());
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}

			}
		}
	}

	public static void startService(Context context) {// 启动IM服务
		try {
			Class<?> cls = Class
					.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method methodCreate = cls.getMethod("startService", Context.class);
			methodCreate.setAccessible(true);
			// Uses the caller's context, unlike most methods here, which use Global.getContext().
			methodCreate.invoke(cls, context);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}

	}

	/**
	 * Returns AppConfig.getFileRoot for the given context, unchanged.
	 */
	public static String getFileRoot(Context context) {
		String path = AppConfig
				.getFileRoot(context);
		return path;
	}

	/**
	 * Asks the SDK to open a chat room for id with the global context. No callback is kept.
	 */
	public static void startChatRoom(String id) {

		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method startChatRoom = cls.getMethod("startChatRoom", String.class,
					Context.class);
			startChatRoom.setAccessible(true);
			startChatRoom.invoke(cls, id, Global.getContext());
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Ignores c and passes Global.getContext() to the SDK. Failures go to Logger.debug as a fixed
	 * message without the exception text.
	 */
	public static void autoLogin(Context c) {
		Class<?> cls = null;
		try {
			cls = Class.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method autoLogin = cls.getMethod("autoLogin", Context.class);
			autoLogin.setAccessible(true);
			autoLogin.invoke(cls, Global.getContext());
		} catch (Exception e) {
			Logger.debug(TAG, "===autoLogin fail===");
		}
	}

	/**
	 * Passes the global context to the SDK's changeToBackground; failures are only logged.
	 */
	public static void changeToBackground() {
		try {
			Class<?> cls = Class
					.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method methodCreate = cls.getMethod("changeToBackground",
					Context.class);
			methodCreate.setAccessible(true);
			methodCreate.invoke(cls, Global.getContext());
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}
}

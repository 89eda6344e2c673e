/*
 * Gives script code (Rhino Function callbacks) access to a management component that is loaded by
 * class name through reflection, plus some local cache and view housekeeping. Most request methods
 * store the script callback in a per-operation static field and then call the same-named static
 * method on the class held in packageName. The matching response method later wraps the reply text
 * in a NativeJson and calls the stored callback. The login, logout, unbind and update-info
 * callbacks are cleared after one successful delivery, while the checkAppInfo callback is kept.
 * Reflection failures are logged or swallowed and never reach the caller.
 */
package com.welmerex.gaea.export.mam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.action.ActionManager;
import com.welmerex.gaea.client.core.action.ViewParams;
import com.welmerex.gaea.client.data.CacheManager;
import com.welmerex.gaea.client.core.data.Database;
import com.welmerex.gaea.client.config.PackageUtil;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.HtmlPageWindow;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.core.view.WebViewManager;
import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.FileHelper;
import com.welmerex.gaea.client.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmerex.gaea.export.mam.StringUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

public class ExMobMAMEngine {

	// MAM 实现类，以反射方式调用
	static String packageName = "com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine";
	/**
	 * Only one pending callback is kept per operation, so a second request made before the
	 * response arrives replaces the first callback.
	 */
	static Function monLoginFunction;
	static Function monLogoutFunction;
	static Function monunBindFunction;
	static Function checkAppInfoFunction;
	static Function getAppUpdateInfosFunction;

	/**
	 * Forwards to a different bridge class's static invoke(String, Context, Object) and passes the
	 * script function as a plain Object. It returns the Integer result as a view id, or -1 when
	 * the class is missing, the call throws, or the result is not an Integer.
	 */
	public static int invoke(String params, Function onclickFunction,
			Context context) {
		int viewId = -1;
		try {
			Class<?> c = Class
					.forName("com.welmerex.client.gaea.exmobi.mplusbridge.SdkMplusBridgeEngine");
			Method method = c.getMethod("invoke", String.class, Context.class,
					Object.class);
			method.setAccessible(true);
			Object obj = method.invoke(c, params, context, onclickFunction);
			if(obj != null && obj instanceof Integer){
				viewId = CommonUtils.toInt(obj, -1);
			}
		} catch (Exception exception) {
			Logger.error(exception.getMessage());
		}
		return viewId;
	}

	/**
	 * Calls the function passed in rather than a stored field. An empty params string still makes
	 * one call, with a single null argument. A non-Function obj throws ClassCastException, which
	 * is caught and logged.
	 */
	public static void invokeRsp(Object obj, String params) {
		try {
			NativeJson respJson = null;
			if (!StringUtils.isEmpty(params)) {
				respJson = new NativeJson(params);
			}

			Object[] args = { respJson };

			if (obj != null) {
				Function function = (Function) obj;
				function.call(args);
			}

		} catch (Exception exception) {
			Logger.warn("AppExmobiSdkEngine", "invokeRsp Function "
					+ exception.getMessage());
		}
	}

	public static void login(String btnType, Function onLoginFunction,
			Context context) {
		// The callback stays stored even if the reflective call below fails; onLoginResp is what
		// consumes it.
		monLoginFunction = onLoginFunction;
		try {
			Class<?> c = Class.forName(packageName);
			Method method = c.getMethod("loginMam", String.class, Context.class);
			method.setAccessible(true);
			method.invoke(c, btnType, context);
		} catch (Exception exception) {
			Logger.error(exception.getMessage());
		}
	}

	public static void logout(String btnType, Function onlogoutFunction,
			Context context) {
		monLogoutFunction = onlogoutFunction;
		try {
			Class<?> c = Class.forName(packageName);
			Method method = c.getMethod("logoutMam", String.class,
					Context.class);
			method.setAccessible(true);
			method.invoke(c, btnType, context);
		} catch (Exception exception) {
			Logger.error(exception.getMessage());
		}
	}

	public static void unBind(String btnTitle, Function unBindFunction,
			Context context) {
		monunBindFunction = unBindFunction;
		try {
			Class<?> c = Class.forName(packageName);
			Method method = c.getMethod("unBind", String.class, Context.class);
			method.setAccessible(true);
			method.invoke(c, btnTitle, context);
		} catch (Exception exception) {
			Logger.error(exception.getMessage());
		}
	}

	/**
	 * Unlike the other request and response pairs, checkAppInfoRsp never clears this callback, so
	 * every later response reaches it.
	 */
	public static void checkAppInfo(String btnTitle, Function checkAppInfoF,
			Context context) {
		checkAppInfoFunction = checkAppInfoF;
		try {
			Class<?> c = Class.forName(packageName);
			Method method = c.getMethod("checkAppInfo", String.class,
					Context.class);
			method.setAccessible(true);
			method.invoke(c, btnTitle, context);
		} catch (Exception exception) {
			Logger.error(exception.getMessage());
		}
	}

	public static String getClientId() {
		String clientId = CommonUtils.getClientId();

		return clientId;
	}

	/**
	 * A context that is not an Activity throws ClassCastException, which is caught, so null is
	 * returned; a null context casts to null as well.
	 */
	public static Activity getExmobiActivity() {
		Activity context = null;
		try {
			context = (Activity) AppContext.getContext();
		} catch (Exception exception) {
			Logger.error(exception.getMessage());
		}
		return context;
	}

	/**
	 * Removes every occurrence of the package directory from the root path; for example, root
	 * "/base/pkg/files/" with package dir "/base/pkg" gives "/files/". A null root throws, and
	 * that exception is not caught here.
	 */
	public static String getFileRoot(Context context) {
		String dir = AppConfig.getRootDir();
		dir = dir.replace(PackageUtil.getPackageDir(context), "");
		return dir;
	}

	public static void initMam(Context context) {
		try {
			Class<?> c = Class.forName(packageName);
			Method method = c.getMethod("initMam", Context.class);
			method.setAccessible(true);
			method.invoke(c,context);
		} catch (Exception e) {
			Logger.warn("AppExmobiSdkEngine", "initMam fail...");
		}
	}

	/**
	 * The target method takes (Context, String), the reverse of this method's parameters. The
	 * result is true whether or not the call succeeded.
	 */
	public static boolean setSettingInfo(String setInfo, Context context) {
		try {
			Class<?> c = Class.forName(packageName);
			Method method = c.getMethod("setSettingInfo", Context.class,
					String.class);
			method.setAccessible(true);
			method.invoke(c, context, setInfo);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
		return true;
	}

	/**
	 * Only a non-empty String result is turned into a NativeJson. A null result, a non-String
	 * result, an empty string or a failed call all give null.
	 */
	public static Object getSettingInfo() {

		Object object = null;
		try {
			Class<?> c = Class.forName(packageName);
			Method method = c.getMethod("getSettingInfo");
			method.setAccessible(true);
			object = method.invoke(c);

		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
		String info = "";
		if (object != null && object instanceof String) {
			info = String.valueOf(object);
		}
		NativeJson jsonResInfo = null;
		if (info != null && info.length() > 0) {
			jsonResInfo = new NativeJson(info);
		}
		return jsonResInfo;
	}

	/**
	 * Returns null, without logging, when the call fails, when it returns null, or when the result
	 * is not an ArrayList, because the ClassCastException falls into the empty catch.
	 */
	public static ArrayList getAppInfos(Context context) {
		try {
			Class<?> c = Class.forName(packageName);
			Method method = c.getMethod("getAppInfos",Context.class);
			method.setAccessible(true);
			Object resData = method.invoke(c,context);
			if (resData != null) {
				return (ArrayList) resData;
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static void startMamAppUi(String appInfo, Context context) {
		try {
			Class<?> c = Class.forName(packageName);
			Method method = c.getMethod("startMamAppUi", String.class,
					Context.class);
			method.setAccessible(true);
			method.invoke(c, appInfo, context);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	public static void startMamListUi(Context context) {
		try {
			Class<?> c = Class.forName(packageName);
			Method method = c.getMethod("startMamListUi", Context.class);
			method.setAccessible(true);
			method.invoke(c, context);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	public static void startMamSearchUi(Context context) {
		try {
			Class<?> c = Class.forName(packageName);
			Method method = c.getMethod("startMamSearchUi", Context.class);
			method.setAccessible(true);
			method.invoke(c, context);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Failures are swallowed without a log, and the callback stays stored until
	 * getAppUpDateInfosResponse consumes it.
	 */
	public static void getAppUpdateInfos(Function updateFuction, Context context) {
		getAppUpdateInfosFunction = updateFuction;
		try {
			Class<?> c = Class.forName(packageName);
			Method method = c.getMethod("getAppUpdateInfos", Context.class);
			method.setAccessible(true);
			method.invoke(c, context);
		} catch (Exception e) {
		}
	}

	/**
	 * The field is cleared only after a successful call; if the NativeJson construction or the
	 * callback throws, the catch skips the clearing and the callback stays for the next response.
	 */
	public static void unBindRsp(String retMsg) {
		try {
			NativeJson respJson = null;
			if (!StringUtils.isEmpty(retMsg)) {
				respJson = new NativeJson(retMsg);
			}
			Object[] args = { respJson };
			if (monunBindFunction != null) {
				monunBindFunction.call(args);
			}
			monunBindFunction = null;
		} catch (Exception exception) {
			Logger.warn("AppExmobiSdkEngine", "monunBindFunction "
					+ exception.getMessage());
		}
	}

	public static void onLogoutResp(String retMsg) {
		try {
			NativeJson respJson = null;
			if (!StringUtils.isEmpty(retMsg)) {
				respJson = new NativeJson(retMsg);
			}
			Object[] args = { respJson };
			if (monLogoutFunction != null) {
				monLogoutFunction.call(args);
			}
			monLogoutFunction = null;
		} catch (Exception exception) {
			Logger.warn("AppExmobiSdkEngine", "monLogoutFunction "
					+ exception.getMessage());
		}
	}

	/**
	 * Uses the application-wide context from AppContext instead of taking a parameter, so it can
	 * be called without one.
	 */
	public static void notifyRemind() {
		try {
			Class<?> c = Class.forName(packageName);
			Method method = c.getMethod("notifyRemind", Context.class);
			method.setAccessible(true);
			method.invoke(c, AppContext.getContext());
		} catch (Exception e) {
		}
	}

	public static void onLoginResp(String retMsg) {
		try {
			NativeJson respJson = null;
			if (!StringUtils.isEmpty(retMsg)) {
				respJson = new NativeJson(retMsg);
			}
			Object[] args = { respJson };
			if (monLoginFunction != null) {
				monLoginFunction.call(args);
			}
			monLoginFunction = null;
		} catch (Exception exception) {
			Logger.warn("AppExmobiSdkEngine", "onLoginFunction "
					+ exception.getMessage());
		}
	}

	/**
	 * Does not null the field afterwards, so the same callback keeps receiving later responses.
	 */
	public static void checkAppInfoRsp(String retMsg) {
		try {
			NativeJson respJson = null;
			if (!StringUtils.isEmpty(retMsg)) {
				respJson = new NativeJson(retMsg);
			}
			Object[] args = { respJson };
			if (checkAppInfoFunction != null) {
				checkAppInfoFunction.call(args);
			}
		} catch (Exception exception) {
			Logger.warn("AppExmobiSdkEngine", "checkAppInfoFunction "
					+ exception.getMessage());
		}
	}

	/**
	 * Clears the callback after it has been called, just as the login, logout and unbind responses
	 * do.
	 */
	public static void getAppUpDateInfosResponse(String retMsg) {
		try {
			NativeJson respJson = null;
			if (!StringUtils.isEmpty(retMsg)) {
				respJson = new NativeJson(retMsg);
			}
			Object[] args = { respJson };
			if (getAppUpdateInfosFunction != null) {
				getAppUpdateInfosFunction.call(args);
			}
			getAppUpdateInfosFunction = null;
		} catch (Exception exception) {
			Logger.warn("AppExmobiSdkEngine", "getAppUpDateInfosResponse "
					+ exception.getMessage());
		}
	}

	/**
	 * Forwards the boxed request and result codes together with the application context; all
	 * failures are silent.
	 */
	public static void onActivityResult(Integer requestCode,
			Integer resultCode, Intent data) {
		try {
			Class<?> c = Class.forName(packageName);
			Method method = c.getMethod("onActivityResult", Integer.class,
					Integer.class, Intent.class, Context.class);
			method.setAccessible(true);
			method.invoke(c, requestCode, resultCode, data, AppContext.getContext());
		} catch (Exception e) {
		}
	}

	/**
	 * Argument order is swapped for the target, which takes (Context, String).
	 */
	public static void setMosAdress(String adress, Context context) {
		try {
			Class<?> c = Class.forName(packageName);
			Method method = c.getMethod("setMosAdress", Context.class,
					String.class);
			method.setAccessible(true);
			method.invoke(c, context, adress);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	public static void stopMDM(Context context) {
		try {
			Class<?> c = Class.forName(packageName);
			Method method = c.getMethod("stopMDM", Context.class);
			method.setAccessible(true);
			method.invoke(c, context);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}
	
	public static void closeMamNativeActivity(Context context) {
		try {
			Class<?> c = Class.forName(packageName);
			Method method = c.getMethod("closeMamNativeActivity", Context.class);
			method.setAccessible(true);
			method.invoke(c, context);
		} catch (Exception e) {
		}
	}
	
	public static void exeCommand(String params, Context context) {
		try {
			Class<?> c = Class.forName(packageName);
			Method method = c.getMethod("exeCommand", String.class, Context.class);
			method.setAccessible(true);
			method.invoke(c, params, context);
		} catch (Exception e) {
		}
	}
	
	public static void openApp(String appInfo, Context context) {
		try {
			Class<?> c = Class.forName(packageName);
			Method method = c.getMethod("openApp", String.class, Context.class);
			method.setAccessible(true);
			method.invoke(c, appInfo, context);
		} catch (Exception e) {
		}
	}

	/**
	 * 加载 RemindUndo.uixml，按当前窗口页面的位置和大小显示
	 */
	public static void openRemindUndo() {

		// Requires view 0 to be a WebViewManager that has a page and a window; otherwise the
		// exception propagates to the caller, because this method has no try block.
		WebViewManager wvm = (WebViewManager) ActionManager.getInstance()
				.getView(0);
		HtmlPageWindow win = wvm.getPage().getWindow();

		ViewParams params = new ViewParams();
		String mRemindundoUixmlText = FileHelper.readReourceText(
				"assets:/RemindUndo.uixml", AppContext.getContext());
		// When the asset cannot be read, the method does nothing.
		if (mRemindundoUixmlText != null) {
			HtmlParser parser = new HtmlParser(null);
			parser.parse(mRemindundoUixmlText);

			params.content = mRemindundoUixmlText;
			params.type = 1;
			// Copies the current window's page geometry so the reminder view takes the same
			// position and size.
			params.left = win.pageLeft;
			params.top = win.pageTop;
			params.width = win.pageWidth;
			params.height = win.pageHeight;
			ActionManager.getInstance().setView(0, params,AppContext.getContext());
		}
	}

	/**
	 * 隐藏当前窗口页面
	 */
	public static void closeRemindUndo() {
		// Each level is checked for null, so the method does nothing when there is no view, page
		// or window.
		WebViewManager wvm = (WebViewManager) ActionManager.getInstance()
				.getView(0);
		if (wvm != null && wvm.getPage() != null) {
			HtmlPageWindow win = wvm.getPage().getWindow();
			if (win != null) {
				win.hide(AppContext.getContext(), true);
			}
		}

	}

	/**
	 * Deletes fixed cache and app directories under the root directory, clears the cache manager
	 * and the ImageLoader memory and disk caches, deletes the cache database and finally clears
	 * the app manager. Any exception stops the remaining steps without a log.
	 */
	public static void cleanExmobiData() {
		try {
			FileHelper.deleteDir(AppConfig.getRootDir()
					+ "data/downloadcache/app/");
			FileHelper.deleteDir(AppConfig.getRootDir()
					+ "data/downloadcache/normal/");
			FileHelper.deleteDir(AppConfig.getRootDir()
					+ "data/downloadcache/client/");
			FileHelper.deleteDir(AppConfig.getRootDir()
					+ "data/previewcache/excel/");
			FileHelper.deleteDir(AppConfig.getRootDir()
					+ "data/previewcache/filebox/");
			FileHelper.deleteDir(AppConfig.getRootDir()
					+ "data/previewcache/img/");
			FileHelper.deleteDir(AppConfig.getRootDir()
					+ "data/previewcache/text/");
			FileHelper.deleteDir(AppConfig.getRootDir()
					+ "data/previewcache/zip/");
			FileHelper.deleteDir(AppConfig.getRootDir()
					+ "data/openedcache/");
			FileHelper.deleteDir(AppConfig.getRootDir()
					+ "data/imagecache/");
			FileHelper.deleteDir(AppConfig.getRootDir()
					+ "data/photoupload/");
			FileHelper.deleteDir(AppConfig.getRootDir()
					+ "apps/");
			CacheManager.getInstance((Database) null).clear();

			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();

			// Looks for the database under /data/data/<package>/ first, then in the files
			// directory, then under the root's data/db/, and deletes only the first copy it finds.
			String filePath = "/data/data/" + PackageUtil.packageName + "/"
					+ CACHE_DB_NAME;
			File file = new File(filePath);
			if (!file.exists()) {
				filePath = AppContext.getContext().getFilesDir()
						.getAbsolutePath()
						+ "/" + CACHE_DB_NAME;
				file = new File(filePath);
			}

			if (!file.exists()) {
				filePath = AppConfig.getRootDir() + "data/db/"
						+ CACHE_DB_NAME;
				file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
			} else {
				file.delete();
			}
			
			// The app manager is cleared only when an application context exists; a null context
			// would already have thrown in the files-directory step whenever that step runs.
			if(AppContext.getContext() != null){
				AppContext.getAppManager().clear(AppContext.getContext(), false);
			}
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Declared after its use, but as a static field it is initialized when the class loads, before
	 * any method can read it.
	 */
	private static String CACHE_DB_NAME = "cacheData.db";

}

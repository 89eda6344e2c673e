/*
 * Applies server-sent device rules through the platform DevicePolicyManager. updateConfig fetches
 * the rule file into the mdm folder under the project path after an MD5 comparison, and readConfig
 * reads it back from disk on every use, so each method sees the latest file. After a successful
 * download the app lists, password rule and wipe order are applied at once; updateDevicePolicy and
 * doBombSync apply parts of them again on demand. The app lists are held in memory and are filled
 * only by initWhiteWhite. With a null context, the methods that read the configuration find none.
 */
package com.welmerex.mobileark.export;

import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.welmerex.Logger.ArkSysLogUtil;
import com.welmerex.mobiark.mdm.CallBackListener;
import com.welmerex.mobiark.mdm.MDMAdminReceiver;
import com.welmerex.mobiark.mdm.OutCallbackListener;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The MDM agent. The device is managed while the app's device administrator (MDMAdminReceiver)
 * is active. The server's rules come as a device configuration file (JSON, named by the login
 * policy's mobileconfigurl and checked against mobileconfigmd5), kept in the project folder:
 * {"password":{"quality":n,"minlength":n}, "blackapps":[pkg], "whiteapps":[pkg],
 * "basicapps":[{"package":pkg,"url":apk url}], "wipe":0|1|2} (wipe 1: user data, 2: with settings).
 */
public class MdmAgent {

	/**
	 * Returned by getWhiteAppName instead of an empty string when the white list has no entries.
	 */
	public static final String WHITE_LIST_EMPTY = "application white list is empty";

	private final Context context;
	/**
	 * Set only by doBombSync. Until then wipe orders are ignored, including those that arrive with
	 * a new configuration.
	 */
	private OutCallbackListener bombListener;
	private final List<String> whiteApps = new ArrayList<String>();
	private final List<String> blackApps = new ArrayList<String>();

	MdmAgent(Context context) {
		// Keeps the application context rather than the context passed in; null stays null.
		this.context = context == null ? null : context.getApplicationContext();
	}

	private ComponentName admin(Context c) {
		return new ComponentName(c, MDMAdminReceiver.class);
	}

	private DevicePolicyManager dpm(Context c) {
		return (DevicePolicyManager) c.getSystemService(Context.DEVICE_POLICY_SERVICE);
	}

	public boolean isDeviceManaged() {
		return context != null && isDeviceManaged(context);
	}

	public boolean isDeviceManaged(Context c) {
		DevicePolicyManager dpm = dpm(c);
		// Managed means this app's MDMAdminReceiver is an active device administrator; a missing
		// service counts as not managed.
		return dpm != null && dpm.isAdminActive(admin(c));
	}

	/** Gives up the device administrator, so the device is no longer managed. */
	public void stopMDM() {
		if (isDeviceManaged()) {
			// Skipped when the app is not an active admin; the server flag is set to "0" in either
			// case.
			dpm(context).removeActiveAdmin(admin(context));
		}
		ReportmdmControl(false);
	}

	/** Records whether the device is managed in the server settings ("1" / "0"). */
	public void ReportmdmControl(boolean managed) {
		// Does nothing before Global has a context, so the flag is not saved that early.
		if (Global.getInstance().getContext() == null) {
			return;
		}
		OaSetInfo info = Global.getInstance().getSettinfo();
		info.setMdmstatus(managed ? "1" : "0");
		Global.getInstance().saveSettinfo(info);
	}

	/** Keeps what to do on a wipe order, and carries out one the held configuration gives. */
	public void doBombSync(OutCallbackListener listener) {
		bombListener = listener;
		// Runs the held configuration's wipe order at once; applyWipe's marker keeps it from
		// running again for the same file.
		applyWipe(readConfig());
	}

	/** Whether the agent works on this device: managed, and a configuration is held. */
	public boolean getMobiDMAgent() {
		// Reads and parses the file on every call.
		return isDeviceManaged() && readConfig() != null;
	}

	public String getBlackAppName() {
		// Comma-joined without spaces; for example, entries a and b give "a,b".
		return join(blackApps);
	}

	public String getWhiteAppName() {
		return whiteApps.isEmpty() ? WHITE_LIST_EMPTY : join(whiteApps);
	}

	/** Loads the black and white app lists from the held configuration. */
	public void initWhiteWhite(Context c) {
		JSONObject config = readConfig();
		// Both lists are cleared first, so a missing or unreadable file leaves them empty instead
		// of stale.
		whiteApps.clear();
		blackApps.clear();
		if (config != null) {
			addAll(whiteApps, config.optJSONArray("whiteapps"));
			addAll(blackApps, config.optJSONArray("blackapps"));
		}
	}

	/**
	 * Sets the configuration's screen lock password rule and, when the current password does not
	 * meet it, asks the user for a new one.
	 */
	public void checkAndExecutePasswordPolicy() {
		JSONObject config = readConfig();
		JSONObject pw = config == null ? null : config.optJSONObject("password");
		// Nothing is set without a password section or without admin rights, which the policy
		// calls need.
		if (pw == null || !isDeviceManaged()) {
			return;
		}
		DevicePolicyManager dpm = dpm(context);
		// Missing keys fall back to no quality rule and a minimum length of 0.
		dpm.setPasswordQuality(admin(context), pw.optInt("quality",
				DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED));
		dpm.setPasswordMinimumLength(admin(context), pw.optInt("minlength", 0));
		// Checked after the new rule is set, so a password that met the old rule but not the new
		// one triggers the prompt.
		if (!dpm.isActivePasswordSufficient()) {
			Intent it = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
			// NEW_TASK is needed because the context is the application's, not an Activity.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		}
	}

	/** Downloads each basic app of the configuration that is not installed and offers to install it. */
	public void installMdmBasicApp() {
		JSONObject config = readConfig();
		JSONArray apps = config == null ? null : config.optJSONArray("basicapps");
		if (apps == null) {
			return;
		}
		for (int i = 0; i < apps.length(); i++) {
			JSONObject app = apps.optJSONObject(i);
			// Skips malformed entries, apps already installed and entries without a URL.
			if (app == null || isInstalled(app.optString("package"))
					|| app.optString("url").length() == 0) {
				continue;
			}
			// Each package has one fixed download path in the mdm folder, named after the package.
			File apk = new File(mdmDir(), app.optString("package") + ".apk");
			// Each download runs on its own; on success the system installer opens for the user to
			// confirm.
			FinalHttp.newInstance().download(absoluteUrl(app.optString("url")), apk.getPath(),
					false, new AjaxCallBack<File>() {
						@Override
						public void onSuccess(File file, Header[] headers) {
							Intent it = new Intent(Intent.ACTION_VIEW);
							it.setDataAndType(Uri.fromFile(file),
									"application/vnd.android.package-archive");
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(it);
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							ArkSysLogUtil.getInstance().getLogger().e("MDM basic app: " + strMsg);
						}
					});
		}
	}

	/** Whether the device runs Huawei's EMUI (made by Huawei or Honor). */
	public boolean isEMUI(Context c) {
		// Only the manufacturer string is checked, ignoring case; the context argument is unused.
		return "huawei".equalsIgnoreCase(android.os.Build.MANUFACTURER)
				|| "honor".equalsIgnoreCase(android.os.Build.MANUFACTURER);
	}

	/** Silent removal is possible only when the app is the device owner. */
	public boolean safeCanUsed(Context c) {
		DevicePolicyManager dpm = dpm(c);
		// mdmUnInstallApplication uninstalls without prompting and requires device-owner status.
		return dpm != null && dpm.isDeviceOwnerApp(c.getPackageName());
	}

	/** Removes an app without asking (device owner only); the system reports the end on its own. */
	public void mdmUnInstallApplication(String packageName) {
		if (!safeCanUsed(context) || !isInstalled(packageName)) {
			return;
		}
		// The result broadcast is addressed only to this app's package.
		PendingIntent done = PendingIntent.getBroadcast(context, 0,
				new Intent("com.welmerex.mobileark.mdm.UNINSTALLED").setPackage(context.getPackageName()),
				PendingIntent.FLAG_IMMUTABLE);
		context.getPackageManager().getPackageInstaller().uninstall(packageName,
				done.getIntentSender());
	}

	/** Applies the held configuration again (app lists, password rule); "1" when none is held. */
	public void updateDevicePolicy(CallBackListener listener) {
		// doAction is always called first. resultCode then gets "1" when no configuration is held,
		// or "0" after it is applied.
		listener.doAction();
		if (readConfig() == null) {
			listener.resultCode("1");
			return;
		}
		// The wipe order is not applied here.
		initWhiteWhite(context);
		checkAndExecutePasswordPolicy();
		listener.resultCode("0");
	}

	/** Unbinding the device: gives up management and drops the held configuration. */
	public void unbindDevice(Context c) {
		stopMDM();
		if (context != null) {
			// Clearing the whole preference file also removes the saved ESN and the wipe marker,
			// so a later configuration with a wipe order would be carried out again.
			configFile().delete();
			context.getSharedPreferences("mdm_engine", Context.MODE_PRIVATE).edit().clear().commit();
		}
		// The lists are cleared even when the context is null.
		whiteApps.clear();
		blackApps.clear();
	}

	/** Fetches the configuration named by the login policy when the held one has another MD5. */
	void updateConfig(LoginResultInfo info) {
		// Skips when the URL is empty or when the held file already has the expected MD5. An empty
		// expected MD5 also matches when no file is held, because md5 then returns "".
		if (context == null || info == null || info.getMobileConfigUrl().length() == 0
				|| info.getMobileConfigMd5().equalsIgnoreCase(md5(configFile()))) {
			return;
		}
		final String md5 = info.getMobileConfigMd5();
		// Downloads under a temporary name, so the held file is replaced only after the check
		// passes.
		final File tmp = new File(mdmDir(), "mobileconfig.tmp");
		FinalHttp.newInstance().download(absoluteUrl(info.getMobileConfigUrl()), tmp.getPath(),
				false, new AjaxCallBack<File>() {
					@Override
					public void onSuccess(File file, Header[] headers) {
						// An empty expected MD5 accepts the downloaded file without a check.
						if (md5.length() > 0 && !md5.equalsIgnoreCase(md5(file))) {
							ArkSysLogUtil.getInstance().getLogger().e("MDM config MD5 mismatch");
							file.delete();
							return;
						}
						File target = configFile();
						// The old file is deleted first because renameTo may fail when the target
						// exists.
						target.delete();
						file.renameTo(target);
						// After the swap, the app lists, the password rule and the wipe order all
						// follow the new file.
						initWhiteWhite(context);
						checkAndExecutePasswordPolicy();
						applyWipe(readConfig());
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						ArkSysLogUtil.getInstance().getLogger().e("MDM config: " + strMsg);
					}
				});
	}

	/** A wipe order is carried out once per configuration file. */
	private void applyWipe(JSONObject config) {
		// A missing wipe key means 0, that is, no wipe; without a listener from doBombSync nothing
		// happens.
		int wipe = config == null ? 0 : config.optInt("wipe", 0);
		OutCallbackListener l = bombListener;
		if (wipe == 0 || l == null) {
			return;
		}
		// The marker is the configuration file's MD5. A file already acted on is skipped, while a
		// new file with a wipe order runs it once.
		String md5 = md5(configFile());
		if (md5.equals(context.getSharedPreferences("mdm_engine", Context.MODE_PRIVATE)
				.getString("wiped", ""))) {
			return;
		}
		// The marker is saved before the listener runs, so a crash during the wipe does not repeat
		// it.
		context.getSharedPreferences("mdm_engine", Context.MODE_PRIVATE).edit()
				.putString("wiped", md5).commit();
		if (wipe == 2) {
			// 2 also clears settings; any other non-zero value, such as 1, takes the doSomething
			// path.
			l.doclearIncludeSetting();
		} else {
			l.doSomething();
		}
	}

	private JSONObject readConfig() {
		if (context == null) {
			return null;
		}
		File f = configFile();
		if (!f.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(f);
			try {
				// The buffer is sized from the file length; the loop stops early at end of file,
				// and only the bytes actually read are decoded.
				byte[] data = new byte[(int) f.length()];
				int off = 0;
				int n;
				while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
					off += n;
				}
				return new JSONObject(new String(data, 0, off, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// A missing, unreadable or malformed file all count as no configuration.
			return null;
		}
	}

	private File mdmDir() {
		String root = MAEngineManager.getInstance().getProjectPath();
		// Without a project path the folder is the app's files folder; mkdirs runs on every call
		// so the folder exists.
		File dir = root.length() == 0 ? new File(context.getFilesDir(), "mdm") : new File(root, "mdm");
		dir.mkdirs();
		return dir;
	}

	private File configFile() {
		return new File(mdmDir(), "mobileconfig.json");
	}

	private String absoluteUrl(String url) {
		// Absolute URLs pass through unchanged. Others become https plus the setting's ip and
		// port, with a slash added only when the path lacks a leading one.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		SettingInfo s = MAEngineManager.getInstance().getSettingInfo();
		return "https://" + s.getIp() + ":" + s.getPort() + (url.startsWith("/") ? "" : "/") + url;
	}

	private boolean isInstalled(String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, which means not
			// installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static String md5(File f) {
		// Returns "" for a missing file or a read error, and updateConfig compares that value
		// against the expected MD5.
		if (f == null || !f.exists()) {
			return "";
		}
		try {
			InputStream in = new FileInputStream(f);
			try {
				// DigestUtils gives lower-case hex, and callers compare ignoring case.
				return DigestUtils.md5Hex(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return "";
		}
	}

	private static void addAll(List<String> list, JSONArray array) {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// Each entry is kept in its string form, and entries that are not strings are
				// converted.
				list.add(array.optString(i));
			}
		}
	}

	private static String join(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(s);
		}
		return sb.toString();
	}
}

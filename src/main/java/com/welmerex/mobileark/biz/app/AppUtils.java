/*
 * Builds the list of locally available apps and runs their install, uninstall and module-sync
 * flows. getAllAppDataInfo scans each subfolder of the app directory for a config.xml, parses it
 * through getAppDataInfo into an AppDataInfo, renames old-style folders to the
 * "<appid>_at<apptype>" form, then appends internal HTML5 apps and apps recorded in ExmobiDB.
 * Uninstall and install handling branches on the app type (isExmobi, isHtml5/isSprite, isAndroid),
 * with confirmation dialogs, analytics events and adapter refreshes. Shared state lives in the
 * Global, AppManager, ExmobiDB and AppDownloadManager singletons, and refresh notices are posted
 * over EventBus. Module sync, icon downloads, path building and dotted-version comparison complete
 * the helpers.
 */
package com.welmerex.mobileark.biz.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.exmobi.ExmobiListener;
import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.exmobi.Module;
import com.welmerex.gaea.export.ExMobiAppInfo;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.export.MdmAgent;
import com.welmerex.mobileark.manager.AppDownloadManager;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.AppBroadcastType;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.AppModule;
import com.welmerex.mobileark.pad.fragment.app.AppStoreListPadFragment;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.app.AppStoreActivity;
import com.welmerex.mobileark.ui.adapter.app.AppGridAdapter;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.WaitDialog;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.DomElement;
import com.welmerex.util.DomParser;
import com.welmerex.util.FileUtils;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;

/**
 * Holds only static helpers; its only fields are two static final constants, so it keeps no
 * per-call state of its own.
 */
public class AppUtils {

    /**
     * Read once during class initialization from a boolean resource and never re-read. Global's
     * context must therefore already be set the first time AppUtils is touched.
     */
    public static final boolean APP_ROUTE_MODE = Global.getInstance()
            .getContext().getResources().getBoolean(R.bool.app_route_mode);

    /**
     * Returns a fresh list in a fixed order: the self apps added by AppManager when isadd is true,
     * then apps scanned from Utils.getAppDirectory(), then apps under the package files path, then
     * ExmobiDB apps. The last two helpers append into the same list instance.
     */
    public static ArrayList<AppDataInfo> getAllAppDataInfo(boolean isadd) {
        ArrayList<AppDataInfo> appList = new ArrayList<AppDataInfo>();

        if (isadd) {
            AppManager.getInstance().addSelfApp(appList,
                    Global.getInstance().getContext());
        }

        // listFiles returns null when the directory is missing or is not a directory; the null
        // check below then skips the whole scan rather than failing.
        final String curPath = Utils.getAppDirectory();
        File dir = new File(curPath);
        File[] subdirs = dir.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });

        if (subdirs != null && subdirs.length > 0) {
            final Context context = Global.getInstance().getContext();
            for (File subdir : subdirs) {
                String appFolderName = subdir.getName();
                String appFolderPath = subdir.getAbsolutePath();
                // Only folders holding a config.xml count as apps; any other subfolder is skipped
                // by the existence check that follows.
                String appConfigPath = appFolderPath.concat(separator).concat(
                        "config.xml");
                File f_servicexml = new File(appConfigPath);
                if (!f_servicexml.exists())
                    continue;

                // In route mode the app is copied to the package files directory; on failure it is parsed here
                if (APP_ROUTE_MODE
                        && appFolderName.endsWith("_at4")) {
                    // After a successful copy the loop continues, so this folder is not added
                    // here. The copy lands under getPackageFilePath(null, null), which
                    // getInternalHtml5Apps scans later in this same call, and that is where the
                    // app enters the list.
                    try {
                        FileUtils.copyFolder(subdir.getAbsoluteFile(),
                                new File(getPackageFilePath(appFolderName,
                                        null)), true);
                        continue;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A null result means the XML could not be parsed, and the folder is skipped.
                AppDataInfo app = getAppDataInfo(appConfigPath, context);
                if (app != null) {
                    // Undoes the three XML entities left in the name. "&amp;" is replaced first,
                    // so "&amp;lt;" becomes "<" rather than "&lt;".
                    app.name_ = app.name_.replaceAll("&amp;", "&")
                            .replaceAll("&lt;", "<").replaceAll("&gt;", ">")
                            .trim();

                    // Folders named by the bare appid or "appid@apptype" are treated as the old
                    // layout. For appid "oa" and apptype "4", a folder named "oa" or "oa@4" is
                    // renamed to "oa_at4" by getAppInstalledFolderName.
                    if (appFolderName.equals(app.appid_)
                            || appFolderName.equals(String.format("%s%s%s",
                                    app.appid_, "@", app.apptype))) {
                        appFolderName = getAppInstalledFolderName(
                                app.appid_, app.apptype);

                        File oldAppDirectory = subdir.getAbsoluteFile();
                        File newAppDirectory = new File(subdir.getParent(),
                                appFolderName);

                        oldAppDirectory.renameTo(newAppDirectory);
                        // From here on, every derived path (index page, icon) is built from the
                        // new folder location instead of the scanned one.
                        app.appAbsolutePath = newAppDirectory
                                .getAbsolutePath();

                        // An HTML5 app's indexHtml was built by getAppDataInfo from the config
                        // path, which still points at the old folder. It is rebuilt below from
                        // defaultHtmlName, unless route mode copies the folder and skips it.
                        if (app.isHtml5()) {
                            if (APP_ROUTE_MODE) {
                                try {
                                    FileUtils
                                            .copyFolder(
                                                    newAppDirectory,
                                                    new File(
                                                            getPackageFilePath(
                                                                    appFolderName,
                                                                    null)),
                                                    true);
                                    continue;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Example: appAbsolutePath "/x/apps/oa_at4" and defaultHtmlName
                            // "index.html" give "/x/apps/oa_at4/index.html".
                            app.indexHtml = String.format("%s%s%s",
                                    app.appAbsolutePath, separator,
                                    app.defaultHtmlName);
                        }
                    } else {
                        // A folder already in another name form keeps its scanned path, and the
                        // indexHtml taken from its config path stays valid.
                        app.appAbsolutePath = appFolderPath;
                    }

                    // The icon from config.xml is relative to the app folder. "image/logo.png"
                    // becomes "<appAbsolutePath>/image/logo.png", which is the path
                    // FileUtils.getDrawable later loads during uninstall.
                    app.icon_ = String.format("%s%s%s", app.appAbsolutePath,
                            separator, app.icon_);

                    // HTML5 and Sprite apps are always added. Android apps are added only under
                    // the conditions below, and a config of any other type adds nothing from this
                    // scan.
                    if (app.isHtml5() || app.isSprite()) {
                        appList.add(app);
                    } else if (app.isAndroid()) {
                        String apkFile = String.format("%s%s%s",
                                app.appAbsolutePath, separator,
                                "application.apk");
                        // A staged application.apk marks the app as waiting to install, and it is
                        // listed whether or not the package is already on the device. Without an
                        // apk, it is listed only if the package is installed.
                        if (new File(apkFile).exists()) {
                            app.waitInstall = true;
                            // The lookup uses apppackage as the Android package name, as
                            // uninstallApp does.
                            app.isInstalled = appIsInstalled(app.apppackage,
                                    context);
                            appList.add(app);
                        } else {
                            app.isInstalled = appIsInstalled(app.apppackage,
                                    context);
                            if (app.isInstalled) {
                                appList.add(app);
                            }
                        }
                    }

                }
            }
        }

        // The return value is ignored because the helper appends into appList in place.
        getInternalHtml5Apps(appList);

        // getExmobiAppInfos also appends in place and returns the same list, which becomes this
        // method's result.
        return getExmobiAppInfos(appList);
    }

    /**
     * Scans the per-ecid "apps" folder under the package files directory, the target of the
     * route-mode copies above. No renaming or type filtering is done: every config that parses is
     * added.
     */
    private static ArrayList<AppDataInfo> getInternalHtml5Apps(
            ArrayList<AppDataInfo> appList) {
        File dir = new File(getPackageFilePath(null, null));

        File[] subdirs = dir.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });

        if (subdirs != null && subdirs.length > 0) {
            Log.d("InternalHtml5AppsCount:", "" + subdirs.length);
            final Context context = Global.getInstance().getContext();
            for (File subdir : subdirs) {
                String appFolderPath = subdir.getAbsolutePath();
                // Same config.xml convention as the main scan; folders without it are skipped.
                String appPath = appFolderPath.concat(separator).concat(
                        "config.xml");

                File f_servicexml = new File(appPath);
                if (!f_servicexml.exists())
                    continue;

                AppDataInfo app = AppUtils.getAppDataInfo(appPath, context);
                if (app != null) {
                    app.name_ = app.name_.replaceAll("&amp;", "&")
                            .replaceAll("&lt;", "<").replaceAll("&gt;", ">")
                            .trim();

                    // The folder path is used directly; indexHtml from getAppDataInfo is already
                    // relative to this folder because the config was read from it.
                    app.appAbsolutePath = appFolderPath;
                    app.icon_ = String.format("%s%s%s", app.appAbsolutePath,
                            separator, app.icon_);
                    appList.add(app);
                }
            }
        }

        return appList;
    }

    /**
     * ExmobiDB.queryAll, keyed by the current ecid, yields a map from appId to a string that
     * becomes the size description. Entries for which ExmobiUtil returns no info, or info with an
     * empty appId, are dropped.
     */
    private static ArrayList<AppDataInfo> getExmobiAppInfos(
            ArrayList<AppDataInfo> appList) {
        HashMap<String, String> list = ExmobiDB.getInstance().queryAll(
                Global.getInstance().getSettinfo().getEcid());

        if (list != null && list.size() > 0) {
            Context context = Global.getInstance().getContext();
            // ExmobiUtil is initialized lazily and without server URLs here, whereas uninstallApp
            // initializes it with GlobalSet URLs; whichever path runs first decides the init
            // arguments.
            if (!ExmobiUtil.isInit()) {
                ExmobiUtil.init(context, null, null, ActivityUtil.isPad(context));
            }

            Set<String> keySet = list.keySet();
            Iterator<String> it = keySet.iterator();
            while (it.hasNext()) {
                String appId = it.next();
                ExMobiAppInfo app = ExmobiUtil.getAppInfo(context, appId);
                if (app != null && StringUtils.isNotEmpty(app.appId)) {
                    AppDataInfo mobileAppInfo = doParseMobileAppInfo(app);
                    mobileAppInfo.appSizeDescription_ = list.get(appId);
                    appList.add(mobileAppInfo);
                }
            }
        }

        return appList;
    }

    private static AppDataInfo doParseMobileAppInfo(ExMobiAppInfo exMobiAppInfo) {
        AppDataInfo app = new AppDataInfo();
        app.appid_ = exMobiAppInfo.appId;
        app.apptype = "1";
        app.enginetype = "0";
        app.name_ = exMobiAppInfo.appName;
        File oldPath = new File(Utils.getAppDirectory(app.appid_));
        File oldPath2 = new File(
                Utils.getAppDirectory(String.format("%s%s%s", app.appid_, "@",
                        app.apptype)));
        File newPath = new File(Utils.getAppDirectory(getAppInstalledFolderName(
                app.appid_, app.apptype)));
        if (oldPath.exists()) {
            oldPath.renameTo(newPath);
        } else if (oldPath2.exists()) {
            oldPath2.renameTo(newPath);
        }

        // The icon path is always "<installed folder>image/logo.png", the same location
        // getExmobiAppIcon downloads into.
        app.icon_ = getAppImageAbsolutePath(app);
        app.version_ = exMobiAppInfo.version;
        app.appAbsolutePath = newPath.getAbsolutePath();
        app.waitInstall = false;
        return app;
    }

    /**
     * Returns true only when PackageManager resolves the package. NameNotFoundException is logged
     * and turned into false, so an absent package never throws to the caller.
     */
    public static boolean appIsInstalled(String packageName, Context context) {
        PackageInfo packageInfo;
        try {
            PackageManager pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return (packageInfo != null);
    }

    /**
     * Returns the package's versionName, or "" when the package is not found.
     */
    public static String getAnroidAppVersion(String packageName, Context context) {
        String version = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            version = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Platform file separator, used to join every path in this class; on Android it is "/".
     */
    public static final String separator = File.separator;

    /**
     * Builds "<packageFilesDir>/apps[/ecid][/folder][/filename]", omitting any part that is null
     * or empty. The folder name is lowercased: ecid "e1" and folder "OA_at4" with no filename give
     * ".../apps/e1/oa_at4".
     */
    public static String getPackageFilePath(String appFolderName, String filename) {
        StringBuffer absolutepath = new StringBuffer();
        absolutepath.append(Utils.getPackageFilesDir());
        absolutepath.append(separator);
        absolutepath.append("apps");

        String ecid = Global.getInstance().getSettinfo().getEcid();
        if (StringUtils.isNotEmpty(ecid)) {
            absolutepath.append(separator).append(ecid);
        }

        if (StringUtils.isNotEmpty(appFolderName)) {
            absolutepath.append(separator).append(appFolderName.toLowerCase());
        }

        if (StringUtils.isNotEmpty(filename)) {
            absolutepath.append(separator).append(filename);
        }
        return absolutepath.toString();
    }

    /**
     * Parses the XML at path and returns null when DomParser yields no element; otherwise
     * delegates to the DomElement overload with the same path.
     */
    public static AppDataInfo getAppDataInfo(String path, Context context) {
        DomElement appDomElement = DomParser.parseXmlFile(path, context);
        return appDomElement == null ? null : getAppDataInfo(path,
                appDomElement);
    }

    /**
     * Fields whose element is absent keep their AppDataInfo defaults. A non-numeric <filesize>
     * gives a size of 0.
     */
    public static AppDataInfo getAppDataInfo(String path, DomElement node) {
        AppDataInfo result = new AppDataInfo();

        DomElement DomAppId = node.selectChildNode("appid");
        if (DomAppId != null) {
            result.appid_ = DomAppId.getText();
        }

        // The version is stored as both serversion_ and version_, so a freshly parsed app starts
        // with equal server and local versions.
        DomElement DomVerSion = node.selectChildNode("version");
        if (DomVerSion != null) {
            result.serversion_ = DomVerSion.getText();
            result.version_ = result.serversion_;
        }

        DomElement DomDate = node.selectChildNode("date");
        if (DomDate != null) {
            result.date_ = DomDate.getText();
        }

        DomElement DomDescription = node.selectChildNode("description");
        if (DomDescription != null) {
            result.description_ = DomDescription.getText();
        }

        DomElement DomName = node.selectChildNode("appname");
        if (DomName != null) {
            result.name_ = DomName.getText();
        }

        // The vendor text fills authorText_, and its "email" and "url" attributes fill email_ and
        // href_.
        DomElement DomAuthor = node.selectChildNode("vendor");
        if (DomAuthor != null) {
            result.authorText_ = DomAuthor.getText();
            result.email_ = DomAuthor.getAttribute("email");
            result.href_ = DomAuthor.getAttribute("url");
        }

        // Only the src and defaultsrc attributes of homepage are read; its text is ignored.
        DomElement DomHomePage = node.selectChildNode("homepage");
        if (DomHomePage != null) {
            result.homeurl_ = DomHomePage.getAttribute("src");
            result.defaultSrc_ = DomHomePage.getAttribute("defaultsrc");
        }

        DomElement DomApptype = node.selectChildNode("apptype");
        if (DomApptype != null) {
            result.apptype = DomApptype.getText();
        }

        DomElement DomEnginetype = node.selectChildNode("enginetype");
        if (DomEnginetype != null) {
            result.enginetype = DomEnginetype.getText();
        }

        DomElement DomIcon = node.selectChildNode("icon");
        if (DomIcon != null) {
            // A "res:" prefix is stripped and an empty logo falls back to "image/logo.png"; e.g.
            // "res:image/a.png" becomes "image/a.png". getAllAppDataInfo then prefixes the app
            // folder.
            result.icon_ = DomIcon.getAttribute("logo");

            if (result.icon_.startsWith("res:")) {
                result.icon_ = result.icon_.replace("res:", "");
            } else if (StringUtils.isEmpty(result.icon_)) {
                result.icon_ = "image/logo.png";
            }
        }

        DomElement DomSize = node.selectChildNode("filesize");
        if (DomSize != null) {
            // The same text is parsed twice: as an int for appSize_ (0 on bad text) and as a float
            // for the readable description.
            result.appSize_ = Utils.parseToInt(DomSize.getText(), 0);
            // The float parse defaults to 0 on bad text.
            float appsize = Utils.parseToFloat(DomSize.getText(), 0f);
            result.appSizeDescription_ = Utils
                    .getNetFileSizeDescription(appsize);
        }

        DomElement DomAndroidSize = node.selectChildNode("filesizeAndroid");
        if (DomAndroidSize != null) {
            String appsize = DomAndroidSize.getText();
            // Interpreting the Android-specific size is left to AppDataInfo.parseAppSize.
            result.parseAppSize(appsize);
        }

        DomElement Dompackage = node.selectChildNode("packageAndroid");
        if (Dompackage != null) {
            // Trimmed because this value is passed as a package name to PackageManager lookups and
            // the uninstall URI.
            result.apppackage = Dompackage.getText().trim();
        }

        DomElement Domactivity = node.selectChildNode("activity");
        if (Domactivity != null) {
            result.appactivity = Domactivity.getText();
        }

        DomElement iscomponent = node.selectChildNode("iscomponent");
        if (iscomponent != null) {
            result.iscomponent = iscomponent.getText();
        }

        DomElement browseropentypeDom = node
                .selectChildNode("browseropentype");
        if (browseropentypeDom != null) {
            // The flag is true only when the text is exactly "3", with no trimming; any other
            // text, including " 3", gives false.
            result.openBySafeBrowser = browseropentypeDom.getText()
                    .equals("3");
        }

        DomElement html5ModuleDom = node.selectChildNode("html5module");
        if (html5ModuleDom != null) {
            result.html5Module = html5ModuleDom.getText();
        }

        DomElement indexHtmlDom = node.selectChildNode("indexhtml");
        if (indexHtmlDom != null) {
            // Keeps the config path up to and including its last "/". "/sd/apps/oa_at4/config.xml"
            // with index "index.html" gives "/sd/apps/oa_at4/index.html".
            String s = path.substring(0, path.lastIndexOf("/") + 1);
            result.indexHtml = s + indexHtmlDom.getText();

            // The bare file name is kept so getAllAppDataInfo can rebuild indexHtml after the
            // folder is renamed.
            result.defaultHtmlName = indexHtmlDom.getText();
        }

        DomElement hiddenBackDom = node.selectChildNode("hiddenbackbutton");
        if (hiddenBackDom != null) {
            // The four hidden-button values are stored as raw text, not parsed to booleans.
            result.hiddenBackButton = hiddenBackDom.getText();
        }

        DomElement hiddenCloseDom = node.selectChildNode("hiddenclosebutton");
        if (hiddenCloseDom != null) {
            result.hiddenCloseButton = hiddenCloseDom.getText();
        }
        DomElement hiddenMenuDom = node.selectChildNode("hiddenmenubutton");
        if (hiddenMenuDom != null) {
            result.hiddenMenuButton = hiddenMenuDom.getText();
        }
        DomElement hiddenTitleDom = node.selectChildNode("hiddentitlebutton");
        if (hiddenTitleDom != null) {
            result.hiddenTitleButton = hiddenTitleDom.getText();
        }

        return result;
    }

    /**
     * Builds "/<appid lowercased>/<filename>", or "/<filename>" when appId is null. "OA" and
     * "a.zip" give "/oa/a.zip".
     */
    public static String getAppStoreFilePath(String appId, String filename) {
        StringBuffer path = new StringBuffer();
        if (appId != null) {
            path.append("/").append(appId.toLowerCase());
        }
        path.append('/');
        path.append(filename);
        return path.toString();
    }

    /**
     * Dispatches by app type. Exmobi, HTML5/Sprite and staged Android apps ask for confirmation
     * first; an unstaged Android app is uninstalled through MDM or the system uninstaller at once.
     * In each dialog the negative button, labelled OK, runs the removal and the positive button,
     * labelled cancel, only dismisses.
     */
    public static void uninstallApp(final Context mContext,
            final AppDataInfo appItem, final BaseAdapter adapter,
            final boolean isShowDialog) {
        if (appItem.isExmobi()) {
            Drawable icon = FileUtils.getDrawable(appItem.icon_, mContext);
            String name = appItem.name_;
            CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                    mContext);
            customBuilder
                    .setIcon(icon)
                    .setTitle(name)
                    .setMessage(R.string.app_uninstall_message)
                    .setNegativeButton(
                            R.string.item_ok,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // The wait dialog is owned by the current foreground activity
                                    // from ActivityManager, not by mContext.
                                    Activity currentActivity = ActivityManager
                                            .getScreenManager()
                                            .currentActivity();
                                    final Dialog waitDialog = WaitDialog
                                            .createLoadingDialog(
                                                    currentActivity,
                                                    Utils.getString(R.string.app_uninstalling));
                                    // The wait dialog is always created but shown only when
                                    // isShowDialog is set and the activity is not finishing.
                                    // uninstallExmobiApp dismisses it under the same isShowDialog
                                    // check.
                                    if (isShowDialog
                                            && !currentActivity.isFinishing()) {
                                        waitDialog
                                                .setCanceledOnTouchOutside(false);
                                        waitDialog.show();
                                    }
                                    try {
                                        // Unlike getExmobiAppInfos, this path initializes
                                        // ExmobiUtil with the GlobalSet server URLs before
                                        // removing the app.
                                        if (!ExmobiUtil.isInit()) {
                                            ExmobiUtil
                                                    .init(mContext,
                                                            GlobalSet.BCS_URL,
                                                            GlobalSet.BCSSSL_URL,
                                                            ActivityUtil
                                                                    .isPad(mContext));
                                        }
                                        uninstallExmobiApp(mContext, appItem,
                                                adapter, isShowDialog,
                                                waitDialog);
                                    } catch (Exception e) {
                                    }
                                    // The confirmation dialog closes right after removal is
                                    // requested; the outcome arrives later through the
                                    // ExmobiListener callbacks.
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(
                            R.string.item_cancel,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        } else if (appItem.isHtml5() || appItem.isSprite()) {
            Drawable icon = FileUtils.getDrawable(appItem.icon_, mContext);
            String name = appItem.name_;
            CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                    mContext);
            customBuilder
                    .setIcon(icon)
                    .setTitle(name)
                    .setMessage(R.string.app_uninstall_message)
                    .setNegativeButton(
                            R.string.item_ok,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Each install or uninstall analytics event is tagged with the
                                    // pad fragment's simple name on tablets and the store
                                    // activity's name otherwise.
                                    MobileArkUAAAgent
                                            .getInstance(
                                                    Global.getInstance()
                                                            .getContext())
                                            .onEvent(
                                                    "MP_APP_UNINSTALL",
                                                    UAANickNames.MP_APP_UNINSTALL,
                                                    ActivityUtil
                                                            .isPad(Global
                                                                    .getInstance()
                                                                    .getContext()) ? AppStoreListPadFragment.class
                                                            .getSimpleName()
                                                            : AppStoreActivity.class
                                                                    .getSimpleName());
                                    // For HTML5 and Sprite apps, removal is just the AppManager
                                    // widget removal; the success toast and list refresh follow
                                    // synchronously.
                                    AppManager.getInstance().removeWidget(
                                            appItem, mContext);
                                    Toast.makeText(mContext,
                                            Utils.getString(R.string.app_uninstall_success),
                                            Toast.LENGTH_SHORT).show();
                                    if (adapter != null) {
                                        // The grid adapter's delete-icon state is reset with (-1,
                                        // false) before the redraw.
                                        if (adapter instanceof AppGridAdapter) {
                                            ((AppGridAdapter) adapter)
                                                    .setShowItemDelIcon(-1,
                                                            false);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                    // Publishes the updated installed-widget list so workspace
                                    // views refresh.
                                    refreshWorkSpaceStatus(mContext);
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(
                            R.string.item_cancel,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        } else if (appItem.isAndroid()) {
            // A staged Android app, whose apk is not yet installed, only has its widget entry
            // removed. This path shows no toast, calls no package uninstall and posts no workspace
            // refresh.
            boolean waitInstall = appItem.waitInstall;
            if (waitInstall) {
                Drawable icon = FileUtils.getDrawable(appItem.icon_, mContext);
                String name = appItem.name_;
                CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                        mContext);
                customBuilder
                        .setIcon(icon)
                        .setTitle(name)
                        .setMessage(R.string.app_uninstall_message)
                        .setNegativeButton(
                                R.string.item_ok,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        MobileArkUAAAgent
                                                .getInstance(
                                                        Global.getInstance()
                                                                .getContext())
                                                .onEvent(
                                                        "MP_APP_UNINSTALL",
                                                        UAANickNames.MP_APP_UNINSTALL,
                                                        ActivityUtil
                                                                .isPad(Global
                                                                        .getInstance()
                                                                        .getContext()) ? AppStoreListPadFragment.class
                                                                .getSimpleName()
                                                                : AppStoreActivity.class
                                                                        .getSimpleName());
                                        AppManager.getInstance().removeWidget(
                                                appItem, mContext);
                                        if (adapter != null) {
                                            if (adapter instanceof AppGridAdapter) {
                                                ((AppGridAdapter) adapter)
                                                        .setShowItemDelIcon(-1,
                                                                false);
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(
                                R.string.item_cancel,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
            } else {
                // An unstaged Android app is checked against the device by its package name.
                String apppackage = appItem.apppackage;
                boolean appIsInstalled = appIsInstalled(apppackage, mContext);
                if (appIsInstalled) {
                    MdmAgent mdmAgent = MAEngineManager.getInstance()
                            .getMdmAgent();
                    // On a managed device where MdmAgent is usable, the package is removed
                    // silently and the adapter redraws at once. The widget entry is not removed in
                    // this branch.
                    if (mdmAgent.isDeviceManaged(mContext)
                            && mdmAgent.safeCanUsed(mContext)) {
                        mdmAgent.mdmUnInstallApplication(apppackage);
                        if (adapter instanceof AppGridAdapter) {
                            AppGridAdapter appAdapter = (AppGridAdapter) adapter;
                            appAdapter.setShowItemDelIcon(-1, false);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Otherwise the system uninstaller is started with a "package:<name>" URI,
                        // e.g. "package:com.example.app"; no list refresh is done here.
                        Uri uri = Uri.parse("package:" + apppackage);
                        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
                        mContext.startActivity(intent);
                    }
                } else {
                    // A package already gone from the device only needs its widget entry removed.
                    AppManager.getInstance().removeWidget(appItem, mContext);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Removes an Exmobi app through ExmobiUtil.removeApp and finishes the UI work in the listener.
     * Success dismisses the wait dialog, logs analytics, removes the widget, refreshes the adapter
     * and workspace. Error only dismisses and toasts, keeping the widget.
     */
    private static void uninstallExmobiApp(final Context mContext,
            final AppDataInfo appItem, final BaseAdapter adapter,
            final boolean isShowDialog, final Dialog waitDialog) {
        ExmobiUtil.removeApp(mContext, appItem.appid_, new ExmobiListener() {

            @Override
            public void onSuccess(int operationType) {
                if (isShowDialog && waitDialog != null) {
                    waitDialog.dismiss();
                }

                MobileArkUAAAgent
                        .getInstance(Global.getInstance().getContext())
                        .onEvent(
                                "MP_APP_UNINSTALL",
                                UAANickNames.MP_APP_UNINSTALL,
                                ActivityUtil.isPad(Global.getInstance()
                                        .getContext()) ? AppStoreListPadFragment.class
                                        .getSimpleName()
                                        : AppStoreActivity.class
                                                .getSimpleName());
                Toast.makeText(mContext,
                        Utils.getString(R.string.app_uninstall_success),
                        Toast.LENGTH_SHORT).show();

                AppManager.getInstance().removeWidget(appItem, mContext);
                if (adapter != null) {
                    if (adapter instanceof AppGridAdapter) {
                        ((AppGridAdapter) adapter).setShowItemDelIcon(-1, false);
                        // The module-update event is posted only when the adapter is an
                        // AppGridAdapter; other adapters just redraw.
                        sendUpdateModulesBroadcost(mContext);
                    }
                    adapter.notifyDataSetChanged();
                }
                refreshWorkSpaceStatus(mContext);
            }

            @Override
            public void onError(int operationType, int errorCode) {
                if (isShowDialog && waitDialog != null) {
                    waitDialog.dismiss();
                }

                Toast.makeText(mContext,
                        Utils.getString(R.string.app_uninstall_fail),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Handles apps the server says to install. Exmobi, HTML5 and Sprite apps log an event and are
     * downloaded through AppBiz.doDown. An Android app already on the device but unknown to
     * AppManager gets its icon downloaded, a config.xml written and the widget list rescanned.
     */
    public static void refreshInstallList(
            ArrayList<AppDataInfo> installAppList, final Context context) {
        if (installAppList != null && installAppList.size() > 0) {
            for (final AppDataInfo appDataInfo : installAppList) {
                if (appDataInfo.isExmobi()) {
                    MobileArkUAAAgent
                            .getInstance(Global.getInstance().getContext())
                            .onEvent(
                                    "MP_APP_INSTALL",
                                    UAANickNames.MP_APP_INSTALL,
                                    ActivityUtil.isPad(Global.getInstance()
                                            .getContext()) ? AppStoreListPadFragment.class
                                            .getSimpleName()
                                            : AppStoreActivity.class
                                                    .getSimpleName());
                    AppBiz.doDown(appDataInfo, context, true, false, false,
                            false);
                } else if (appDataInfo.isHtml5() || appDataInfo.isSprite()) {
                    MobileArkUAAAgent
                            .getInstance(Global.getInstance().getContext())
                            .onEvent(
                                    "MP_APP_INSTALL",
                                    UAANickNames.MP_APP_INSTALL,
                                    ActivityUtil.isPad(Global.getInstance()
                                            .getContext()) ? AppStoreListPadFragment.class
                                            .getSimpleName()
                                            : AppStoreActivity.class
                                                    .getSimpleName());
                    AppBiz.doDown(appDataInfo, context, true, false, false,
                            false);
                } else if (appDataInfo.isAndroid()) {
                    // The icon URL comes from the app's artworkurl, and the target is "<installed
                    // folder>image/logo.png".
                    final String url = Global.getInstance().getImageUrl(
                            appDataInfo.artworkurl);
                    final String targetpath = AppUtils
                            .getAppImageAbsolutePath(appDataInfo);

                    // config.xml is written into the app's "<appid>_at<apptype>" folder so a later
                    // scan finds it.
                    final String configxmlpath = Utils
                            .getAppDirectory(getAppInstalledFolderName(
                                    appDataInfo.appid_, appDataInfo.apptype))
                            .concat("config.xml");

                    boolean appIsInstall = appIsInstalled(appDataInfo.apppackage,
                            context);
                    // Android apps not installed on the device, or already known to AppManager,
                    // are left untouched.
                    if(appIsInstall && !AppManager.getInstance().hasApp(appDataInfo.appid_, appDataInfo.apptype)){
                        // The target file is created before the download so the path exists for
                        // the writer.
                        FileUtils.createNewFile(targetpath);
                        final FinalHttp finalHttp = FinalHttp.newInstance();
                        finalHttp.download(url, targetpath, false,
                                new AjaxCallBack<File>() {
                            
                                    @Override
                                    public void onSuccess(File t, Header[] headers) {
                                        // The config is written only after the icon arrives; it
                                        // references "res:image/logo.png", which resolves to the
                                        // file just downloaded. If both attempts fail, neither the
                                        // config nor the rescan happens.
                                        AppUtils.createDesktopUserAppconfigXml(
                                                appDataInfo, context, configxmlpath);
                                        AppManager.getInstance().searchInstalledWidget();
                                    }
                            
                                // A failure retries once with the same callback.
                                private boolean retried = false;

                                @Override
                                public void onFailure(Throwable t, String strMsg) {
                                    if (!retried) {
                                        retried = true;
                                        // Passing this reuses the same callback object, so the
                                        // retried flag is shared and the download is attempted at
                                        // most twice.
                                        finalHttp
                                                .download(
                                                        url,
                                                        targetpath,
                                                        false,
                                                        this);
                                    }
                                }
                            });
                    }
                }
            }
        }
    }

    /**
     * Handles apps the server says to remove. Exmobi, HTML5 and Sprite apps have their widget
     * removed and an event logged directly. Android apps go through uninstallApp with no adapter
     * and isShowDialog true, which may show a dialog or open the system uninstaller.
     */
    public static void refreshUninstallList(
            ArrayList<AppDataInfo> uninstallAppList, Context context) {
        if (uninstallAppList != null && uninstallAppList.size() > 0) {
            boolean isSend = false;
            boolean isSend2 = false;
            for (AppDataInfo appDataInfo : uninstallAppList) {
                if (appDataInfo.isExmobi()) {
                    isSend = true;
                    AppManager.getInstance().removeWidget(appDataInfo, context);
                    MobileArkUAAAgent
                            .getInstance(context)
                            .onEvent(
                                    "MP_APP_UNINSTALL",
                                    UAANickNames.MP_APP_UNINSTALL,
                                    ActivityUtil.isPad(context) ? AppStoreListPadFragment.class
                                            .getSimpleName()
                                            : AppStoreActivity.class
                                                    .getSimpleName());
                } else if (appDataInfo.isHtml5() || appDataInfo.isSprite()) {
                    isSend = true;
                    AppManager.getInstance().removeWidget(appDataInfo, context);
                    MobileArkUAAAgent
                            .getInstance(context)
                            .onEvent(
                                    "MP_APP_UNINSTALL",
                                    UAANickNames.MP_APP_UNINSTALL,
                                    ActivityUtil.isPad(context) ? AppStoreListPadFragment.class
                                            .getSimpleName()
                                            : AppStoreActivity.class
                                                    .getSimpleName());
                } else if (appDataInfo.isAndroid()) {
                    isSend2 = true;
                    uninstallApp(context, appDataInfo, null, true);
                }
            }
            // The workspace refresh runs only when at least one non-Android app was removed and no
            // Android app was in the list. For [HTML5, Android] both flags are true, so nothing is
            // posted here.
            if (isSend && !isSend2) {
                refreshWorkSpaceStatus(context);
            }
        }
    }

    /**
     * The context parameter is unused. The event carries the installed-widget list as AppManager
     * reports it when the post is made.
     */
    public static void refreshWorkSpaceStatus(Context context) {
        EventBus.getDefault().post(new AppBroadcastType("com.fh.refresh.action", AppManager.getInstance().getInstalledWidgets()));
    }

    /**
     * Posts the module-refresh event with a null payload; the context parameter is unused.
     */
    public static void sendUpdateModulesBroadcost(Context context) {
        EventBus.getDefault().post(new AppBroadcastType("com.fh.refresh.exmobimodule.action", null));
    }

    /**
     * Shows msg in a confirmation dialog, and on OK handles each must-install app. If AppManager's
     * waiting list holds the same appid and apptype, the staged version is compared with
     * serversion_. Equal versions install the staged package; any other case is downloaded. For
     * instance, staged "2.1" with server "2.1" installs, staged "2.0" downloads.
     */
    public static void refreshMustInstallList(String msg,
            final ArrayList<AppDataInfo> mustinstallapps, final Context context) {
        if (mustinstallapps != null && mustinstallapps.size() > 0) {
            new CustomDialog.Builder(context)
                    .setIconVisible(false)
                    .setTitle(R.string.app_update_tip)
                    .setMessage(msg)
                    .setNegativeButton(
                            R.string.item_ok,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    ArrayList<AppDataInfo> downloadList = AppManager
                                            .getInstance().getWaitInstallApp();
                                    for (AppDataInfo appDataInfo : mustinstallapps) {
                                        boolean isNeedInstall = true;
                                        // A null waiting list leaves isNeedInstall true, so every
                                        // app is downloaded.
                                        if (downloadList != null) {
                                            for (AppDataInfo appWaitInstall : downloadList) {
                                                if (appWaitInstall.appid_
                                                        .equals(appDataInfo.appid_)
                                                        && appWaitInstall.apptype
                                                                .equals(appDataInfo.apptype)) {
                                                    isNeedInstall = !appWaitInstall.version_
                                                            .equals(appDataInfo.serversion_);
                                                    break;
                                                }
                                            }
                                        }
                                        if (isNeedInstall) {
                                            MobileArkUAAAgent
                                                    .getInstance(
                                                            Global.getInstance()
                                                                    .getContext())
                                                    .onEvent(
                                                            "MP_APP_INSTALL",
                                                            UAANickNames.MP_APP_INSTALL,
                                                            ActivityUtil
                                                                    .isPad(Global
                                                                            .getInstance()
                                                                            .getContext()) ? AppStoreListPadFragment.class
                                                                    .getSimpleName()
                                                                    : AppStoreActivity.class
                                                                            .getSimpleName());
                                            AppBiz.doDown(appDataInfo, context,
                                                    true, false, false, false);
                                        } else {
                                            Utils.installAndroidApp(
                                                    appDataInfo.appid_,
                                                    appDataInfo.apptype, context);
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(
                            R.string.item_cancel,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        }
    }

    /**
     * Syncs server modules with the modules recorded for the current account and ecid. With local
     * records, entries no longer on the server are deleted first. Then each module whose app
     * exists in AppManager is downloaded when new, when its md5 changed, or when its local folder
     * is missing. With no local records, every module is downloaded.
     */
    public static void refreshAppModule(final Context context,
            final ArrayList<AppModule> modules) {
        if (modules != null) {
            PersonInfo personInfo = Global.getInstance().getPersonInfo();
            OaSetInfo settinfo = Global.getInstance().getSettinfo();
            final ArrayList<AppModule> appModuleList = AppModuleBiz
                    .getAppModuleList(personInfo.getAccount(),
                            settinfo.getEcid());
            if (appModuleList != null && appModuleList.size() > 0) {
                checkServerDel(modules, appModuleList);
                for (AppModule appModule : modules) {
                    if (AppManager.getInstance().getApp(
                            appModule.getApplicationid(),
                            appModule.getApptype()) != null) {
                        // isNew stays true unless a local module with the same applicationid and
                        // apptype is found; a new module is downloaded with isUpdate false.
                        boolean isDownload = false;
                        boolean isUpdate = false;
                        boolean isNew = true;
                        for (AppModule appModule2 : appModuleList) {
                            if (appModule.getApplicationid().equals(
                                    appModule2.getApplicationid())
                                    && appModule.getApptype().equals(
                                            appModule2.getApptype())) {
                                isNew = false;
                                if (appModule.getModulemd5().equals(
                                        appModule2.getModulemd5())) {
                                    if (!appModule.isLocalFolderExist()) {
                                        isUpdate = true;
                                        isDownload = true;
                                    } else {
                                        isDownload = false; // 安装后md5相同，不重新下载
                                    }
                                } else {
                                    // A changed md5 always means a download, flagged as an update.
                                    isUpdate = true;
                                    isDownload = true;
                                }
                                break;
                            }
                        }
                        // Server modules whose app is absent from AppManager never reach this
                        // point and are not downloaded in this branch.
                        if (isDownload || isNew) {
                            AppModuleBiz.downloadModuelZip(appModule, context,
                                    isUpdate);
                        }
                    }
                }
            } else {
                // With no local module list, the AppManager check is skipped. The update flag is
                // true only when ExmobiDB already has module rows for that app.
                String account = Global.getInstance().getPersonInfo()
                        .getAccount();
                String ecid = Global.getInstance().getSettinfo().getEcid();
                for (AppModule appModule : modules) {
                    ArrayList<Module> queryModules = ExmobiDB.getInstance()
                            .queryModules(account, ecid,
                                    appModule.getApplicationid(),
                                    appModule.getApptype());
                    if (queryModules != null && queryModules.size() > 0) {
                        AppModuleBiz.downloadModuelZip(appModule, context, true);
                    } else {
                        AppModuleBiz.downloadModuelZip(appModule, context,
                                false);
                    }
                }
            }

        }
    }

    /**
     * Deletes the folder and both ExmobiDB record sets of each local module without a server
     * counterpart with the same applicationid and apptype. Local {A/1, B/1} against server {A/1}
     * deletes only B/1.
     */
    private static void checkServerDel(ArrayList<AppModule> serverModules,
            ArrayList<AppModule> localAppModuleList) {
        if (localAppModuleList != null) {
            for (AppModule lModule : localAppModuleList) {
                boolean isExist = false;
                for (AppModule sModule : serverModules) {
                    if (lModule.getApplicationid().equals(
                            sModule.getApplicationid())
                            && lModule.getApptype().equals(
                                    sModule.getApptype())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    AppManager.delModuleFolder(lModule.getApplicationid(),
                            lModule.getApptype());
                    ExmobiDB.getInstance().deleteAppModlueByAppId(
                            lModule.getApplicationid(), lModule.getApptype());
                    ExmobiDB.getInstance().deleteModluesByAppId(
                            lModule.getApplicationid(), lModule.getApptype());
                }
            }
        }
    }

    /**
     * Up to 8 retries per request. After a failure, the download restarts once if the app is
     * still in AppManager.
     */
    public static void getExmobiAppIcon(final AppDataInfo appItem) {
        // Nothing is fetched when artworkurl is empty. The icon goes to the same "<installed
        // folder>image/logo.png" path that doParseMobileAppInfo assigns to icon_.
        if (!StringUtils.isEmpty(appItem.artworkurl)) {
            final String imageDownUrl = Global.getInstance().getImageUrl(
                    appItem.artworkurl);
            final String imagePath = AppUtils.getAppImageAbsolutePath(appItem);
            FileUtils.createNewFile(imagePath);
            final FinalHttp getIconReq = FinalHttp.newInstance();
            getIconReq.configRequestExecutionRetryCount(8);

            getIconReq.download(imageDownUrl, imagePath, false,
                    new AjaxCallBack<File>() {

                        @Override
                        public void onSuccess(File t, Header[] headers) {
                            super.onSuccess(t, headers);
                            // Observers are notified only if the app is still known to AppManager,
                            // so an icon finishing after removal triggers no refresh.
                            if (AppManager.getInstance().hasApp(appItem.appid_,
                                    appItem.apptype)) {
                                AppManager.getInstance().notifyObservers();
                            }
                        }

                        // The flag lives on the callback instance, which is passed back into the
                        // restarted download, so it limits restarts to one.
                        private boolean restarted = false;

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            super.onFailure(t, strMsg);
                            if (!restarted && AppManager.getInstance().hasApp(appItem.appid_,
                                    appItem.apptype)) {
                                restarted = true;
                                getIconReq.download(imageDownUrl, imagePath,
                                        false, this);
                            }
                        }

                    });
        }
    }

    /**
     * Deletes the app's whole folder at appAbsolutePath, icon included, not only the image file; a
     * null item is ignored.
     */
    public static void deleteExmobiAppIcon(final AppDataInfo appItem) {
        if (appItem != null) {
            FileUtils.deleteFolder(new File(appItem.appAbsolutePath));
        }
    }

    /**
     * Writes a minimal config.xml holding the tags getAppDataInfo reads for an Android app. The
     * version comes from serversion_ and the size from filesize, and the icon is fixed at
     * "res:image/logo.png". Any exception from building or writing is printed and swallowed.
     */
    public static void createDesktopUserAppconfigXml(AppDataInfo appDataInfo,
            Context context, String path) {
        try {
            StringBuffer xml = new StringBuffer();
            xml.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n")
                    .append("<config>\r\n").append("<appid>")
                    .append(appDataInfo.appid_).append("</appid>\r\n")
                    .append("<appname>").append(appDataInfo.name_)
                    .append("</appname>\r\n").append("<version>")
                    .append(appDataInfo.serversion_).append("</version>\r\n")
                    .append("<vendor email=\"support@vendor.example\" url=\"\">auto completion</vendor>\r\n")
                    .append("<date/>\r\n").append("<description>")
                    .append(appDataInfo.description_)
                    .append("</description>\r\n").append("<apptype>")
                    .append(appDataInfo.apptype).append("</apptype>\r\n")
                    .append("<filesizeAndroid>").append(appDataInfo.filesize)
                    .append("</filesizeAndroid>\r\n")
                    .append("<icon logo=\"res:image/logo.png\"/>\r\n")
                    .append("<packageAndroid>").append(appDataInfo.apppackage)
                    .append("</packageAndroid>\r\n").append("<activity>")
                    .append(appDataInfo.appactivity).append("</activity>\r\n")
                    .append("<iscomponent>")
                    .append(appDataInfo.iscomponent).append("</iscomponent>\r\n")
                    .append("<screenshort/>\r\n").append("</config>");

            FileUtils.writeFile(path, xml.toString(), context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Compares dotted versions segment by segment; the sign of the result gives the order. In a
     * segment pair, the longer string wins, so "1.10" beats "1.9"; equal lengths fall back to
     * String.compareTo. If all shared segments match, more segments wins: "1.2" vs "1.2.0" gives
     * -1. Null input throws IllegalArgumentException.
     */
    public static int compareVersion(String version1, String version2) {
        if (version1 == null || version2 == null) {
            throw new IllegalArgumentException(
                    "compareVersion error:illegal params.");
        }
        String[] versionArray1 = version1.split("\\.");
        String[] versionArray2 = version2.split("\\.");
        int idx = 0;
        int minLength = Math.min(versionArray1.length, versionArray2.length);
        int diff = 0;
        // diff is assigned inside the condition, first as the length difference and then as
        // compareTo. When the loop stops early, diff holds the deciding difference for that
        // segment.
        while (idx < minLength
                && (diff = versionArray1[idx].length()
                        - versionArray2[idx].length()) == 0
                && (diff = versionArray1[idx].compareTo(versionArray2[idx])) == 0) {
            ++idx;
        }
        // A zero diff means all shared segments matched, so the segment-count difference decides;
        // equal versions return 0.
        diff = (diff != 0) ? diff : versionArray1.length - versionArray2.length;
        return diff;
    }

    /**
     * Joins Utils.getAppDirectory(installed folder name) with "image/logo.png", appended with no
     * separator in between.
     */
    private static String getAppImageAbsolutePath(AppDataInfo appItem) {
        StringBuffer sb = new StringBuffer();
        sb.append(Utils.getAppDirectory(getAppInstalledFolderName(
                appItem.appid_, appItem.apptype)));
        sb.append("image/logo.png");
        return sb.toString();
    }

    /**
     * Resolves "app_local:<apptype>:<appid>:<path>" against the matching app's folder, dropping
     * one leading separator from the path. "app_local:4:oa:/img/a.png" gives
     * "<appAbsolutePath>/img/a.png". Other prefixes, null input or fewer than three fields yield
     * "", and an app unknown to AppManager also yields "".
     */
    public static String getAppImageAbsolutePath(String imagepath) {
        try {
            if (imagepath.startsWith("app_local:")) {
                StringBuffer sb = new StringBuffer();
                String[] source = imagepath.substring(
                        "app_local:".length()).split(":");
                String appid = source[1];
                String apptype = source[0];
                String filepath = source[2];
                AppDataInfo appDataInfo = AppManager.getInstance().getApp(appid, apptype);
                if (appDataInfo != null) {
                    sb.append(appDataInfo.appAbsolutePath);
                    sb.append(separator);
                    if (filepath.startsWith(separator)) {
                        filepath = filepath.substring(1);
                    }
                    sb.append(filepath);
                }
                return sb.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Gives the installed folder name used throughout this class: appid "oa" with apptype "4"
     * becomes "oa_at4", the suffix form the route-mode check in getAllAppDataInfo matches.
     */
    public static String getAppInstalledFolderName(String appid, String apptype) {
        return appid.concat("_at").concat(apptype);
    }

    public static void updateAppDownloadedList(Context context,
            final AppDataInfo appItem) {
        // Delegates with the item's appid_ and apptype.
        updateAppDownloadedList(context, appItem.appid_, appItem.apptype);
    }

    /**
     * Cancels the first AppDownloadItem in the downloaded list whose appid and apptype both match,
     * then stops; other object types in the list are skipped.
     */
    public static void updateAppDownloadedList(Context context, String appid,
            String apptype) {
        ArrayList<Object> applist = AppDownloadManager.getInstance()
                .getAppDownloadedList();
        for (Object object : applist) {
            if (object instanceof AppDownloadItem) {
                AppDownloadItem other = (AppDownloadItem) object;
                if (appid.equals(other.getAppid_())
                        && apptype.equals(other.getApptype())) {
                    AppDownloadBiz.cancelAppDownload(other, context);
                    break;
                }
            }
        }
    }
}

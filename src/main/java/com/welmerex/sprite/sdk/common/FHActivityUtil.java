/*
 * Static helpers over Android services, keeping no state between calls. savePreference and
 * getPreference write and read one typed value in a private SharedPreferences file named after the
 * app's package. getSoftwareVersion reads the package's versionName. isAppBackground first checks
 * the importance of the app's own process, then falls back to isAppTop, which compares the package
 * name with the top activity of the foremost running task.
 */
package com.welmerex.sprite.sdk.common;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class FHActivityUtil {

    // 保存数据
    public static void savePreference(Context activity, String key, Object value) {
        // All three arguments must be non-null, or nothing happens. A value of any other type,
        // such as Double, is skipped, yet commit still runs on an editor with no changes.
        if (activity != null && key != null && value != null) {
            String packageName = activity.getPackageName();
            SharedPreferences settings = activity.getSharedPreferences(packageName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            try {
                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                }
                // commit writes synchronously on the calling thread and its result is ignored; any
                // exception is swallowed, so a failed save leaves no trace.
                editor.commit();

            } catch (Exception e) {
            }
        }
    }

    // 读取数据
    public static Object getPreference(Context activity, String key, Object value) {
        // Unlike savePreference there is no null guard here, so the context must be non-null. The
        // value argument is both the default and the type selector: passing 0 reads an int.
        String packageName = activity.getPackageName();
        SharedPreferences settings = activity.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        // Returned unchanged when value is null, of another type, or when the stored type differs:
        // a key saved as Integer 5 and read with a String default makes getString throw
        // ClassCastException, which is caught, so the caller gets this.
        Object vo = "";
        try {
            if (value instanceof String) {
                vo = settings.getString(key, (String) value);
            } else if (value instanceof Boolean) {
                vo = settings.getBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                vo = settings.getFloat(key, (Float) value);
            } else if (value instanceof Integer) {
                vo = settings.getInt(key, (Integer) value);
            } else if (value instanceof Long) {
                vo = settings.getLong(key, (Long) value);
            }
        } catch (Exception e) {

        }
        return vo;
    }

    // 获取软件版本号
    public static String getSoftwareVersion(Context context) {
        String packageName = context.getPackageName();
        // Fallback used only when the package lookup throws; a null versionName is returned as
        // null.
        String softWareVer = "1.0.0";
        try {
            PackageInfo pkinfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            softWareVer = pkinfo.versionName;
        } catch (Exception e) {

        }
        return softWareVer;
    }

    /**
     * 判断app是否在后台
     */
    public static boolean isAppBackground(Context context) {
        String packageName = context.getPackageName();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // With no process list the app is reported as not in the background.
        if (appProcesses == null)
            return false;
        for (RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process named exactly like the package is checked, and only
            // IMPORTANCE_BACKGROUND counts; any other importance falls through to the task check.
            if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                return true;
            }
        }

        // Background is the default: true is returned unless the foremost task's top activity
        // belongs to this package.
        if (isAppTop(context, packageName)){
            return false;
        }
        return true;
    }

    /**
     * 判断app是否在界面顶部
     */
    public static boolean isAppTop(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single most recent task is asked for; an empty list gives false.
        List<RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
        if ((taskList.size() > 0) && packageName.equals(taskList.get(0).topActivity.getPackageName())) {
            return true;
        }
        return false;
    }

}

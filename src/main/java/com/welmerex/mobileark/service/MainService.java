/*
 * Runs background refresh work as a started Android service. Each static helper sends an explicit
 * intent carrying a task type, plus an optional code and bundle, and onStartCommand dispatches on
 * that type. After login it runs the high-priority tasks at once, then uses a Handler to schedule
 * a full message refresh after 4 s and the low-priority tasks after 6 s. A later "immediately"
 * request pulls both forward while they are still pending. init() compares the installed version
 * name with one saved in a file, and the resulting firstInit flag is passed by the Handler to
 * MessageRefreshManager.
 */
package com.welmerex.mobileark.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.welmerex.Logger.MainServiceLogUtil;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.push.service.BaseService;
import com.welmerex.util.FileUtils;

import java.io.File;

public class MainService extends BaseService {
    /**
     * Refresh codes read by MessageRefreshManager.doRefresh: "100" selects every source, and each
     * of the others selects one.
     */
    public static final String REFRESH_TASK_ALL_Message = "100";
    public static final String REFRESH_TASK_CHANNEL = "101";
    public static final String REFRESH_TASK_SYSMSG = "102";
    public static final String REFRESH_TASK_REMIND = "103";
    public static final String REFRESH_TASK_NOTICE = "104";
    public static final String REFRESH_TASK_CIRCLE = "105";

    /**
     * The only code doDiyTasks acts on.
     */
    public static final String TASK_SPECIFY_REFRESH = "200";

    /**
     * Handler message ids; the same ids are used both to cancel and to resend the pending
     * messages.
     */
    private final int REFRESH_ALL = 1;
    private final int DO_LOWP_TASKS = 2;
    /**
     * True from a TASK_AFTER_LOGIN until the Handler handles its first message, so
     * TASK_AFTER_LOGIN_IMMEDIATELY acts only while the delayed messages are still queued.
     */
    private boolean waiting = false;

    /**
     * Returning null means the service cannot be bound and is driven only through startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static final String TASK_CODE = "taskCode";
    private static final String TASK_TYPE = "taskType";
    private static final String TASK_PARAM = "taskParam";

    /**
     * Values stored under TASK_TYPE. onStartCommand falls back to -1 when the extra is absent,
     * which matches no case and so does nothing.
     */
    private static final int TASK_AFTER_LOGIN = 1;
    private static final int TASK_AFTER_LOGIN_IMMEDIATELY = 4;
    private static final int TASK_REFRESH_MESSAGE = 2; // just refresh
    private static final int TASK_DIY_TASKS = 3;

    public static void startAfterLogin(Context mContext) {
        Intent intent = new Intent();
        intent.setClass(mContext, MainService.class);
        intent.putExtra(TASK_TYPE, TASK_AFTER_LOGIN);
        mContext.startService(intent);
    }

    public static void doAfterLoginImmediately(Context mContext) {
        Intent intent = new Intent();
        intent.setClass(mContext, MainService.class);
        intent.putExtra(TASK_TYPE, TASK_AFTER_LOGIN_IMMEDIATELY);
        mContext.startService(intent);
    }

    public static void refreshMessages(Context mContext, String taskCode) {
        Intent intent = new Intent();
        intent.setClass(mContext, MainService.class);
        intent.putExtra(TASK_TYPE, TASK_REFRESH_MESSAGE);
        intent.putExtra(TASK_CODE, taskCode);
        mContext.startService(intent);
    }

    /**
     * The bundle travels under TASK_PARAM and is handed on only when code is TASK_SPECIFY_REFRESH.
     */
    public static void doTask(Context mContext, String code, Bundle param) {
        Intent intent = new Intent();
        intent.setClass(mContext, MainService.class);
        intent.putExtra(TASK_TYPE, TASK_DIY_TASKS);
        intent.putExtra(TASK_CODE, code);
        intent.putExtra(TASK_PARAM, param);
        mContext.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * firstInit starts true and is cleared when init finds the saved version equal to the
     * installed one, or after the first REFRESH_ALL runs. versionChecked stops init from repeating
     * the file check after one successful pass.
     */
    private boolean firstInit = true;
    private final String FIRST_INITED_FILE_NAME = "inited.wx";
    private boolean versionChecked = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int res = super.onStartCommand(intent, flags, startId);

        // A null intent, which Android can pass when it restarts a service, gets only the base
        // class handling.
        if (intent != null) {
            int ktype = intent.getIntExtra(TASK_TYPE, -1);
            String code = intent.getStringExtra(TASK_CODE);
            Bundle param = intent.getBundleExtra(TASK_PARAM);

            // Runs before dispatch, so firstInit is settled before any REFRESH_ALL can read it.
            init();

            MainServiceLogUtil.getInstance().getLogger()
                    .d("TASK: key " + ktype + ", code " + code);

            switch (ktype) {
            case TASK_AFTER_LOGIN:
                doHighPriorityAfterLoginTask();
                // Both messages are delayed. Setting waiting marks them as pending, so a following
                // TASK_AFTER_LOGIN_IMMEDIATELY can replace them.
                mHandler.sendEmptyMessageDelayed(REFRESH_ALL, 4000);
                mHandler.sendEmptyMessageDelayed(DO_LOWP_TASKS, 6000);
                waiting = true;
                break;
            case TASK_REFRESH_MESSAGE:
                // Passes false, so a targeted refresh is never treated as a first run.
                doRefresh(false, code);
                break;
            case TASK_AFTER_LOGIN_IMMEDIATELY:
                // Removing the queued messages before resending keeps each task from running
                // twice. Without a pending TASK_AFTER_LOGIN this case does nothing.
                if (waiting) {
                    waiting = false;
                    mHandler.removeMessages(REFRESH_ALL);
                    mHandler.removeMessages(DO_LOWP_TASKS);
                    mHandler.sendEmptyMessage(REFRESH_ALL);
                    mHandler.sendEmptyMessage(DO_LOWP_TASKS);
                }
                break;
            case TASK_DIY_TASKS:
                doDiyTasks(code, param);
                break;
            default:
                break;
            }
        }

        return res;
    }

    /**
     * Writes the current version name to inited.wx when the file is missing or holds another
     * version, and firstInit stays true in both cases. Example: saved "2.1" and installed "2.2"
     * cause a rewrite and keep firstInit true; saved and installed both "2.2" clear firstInit. Any
     * exception leaves versionChecked false, so the check is tried again on the next start
     * command.
     */
    private void init() {
        if (!firstInit || versionChecked) {
            return;
        }

        try {
            String fileInitedPath = AppConstant.getSysDataRootPath(this)
                    + FIRST_INITED_FILE_NAME;
            File fileInited = new File(fileInitedPath);
            if (!fileInited.exists()) {
                FileUtils.writeFile(
                        fileInitedPath,
                        getApplication()
                                .getPackageManager()
                                .getPackageInfo(this.getPackageName(), 0).versionName,
                        MainService.this);
            } else {
                if (getApplication()
                        .getPackageManager()
                        .getPackageInfo(this.getPackageName(), 0).versionName
                        .equals(FileUtils
                                .readFile(fileInitedPath, MainService.this))) {
                    firstInit = false;
                } else {
                    FileUtils.writeFile(
                            fileInitedPath,
                            getApplication()
                                    .getPackageManager()
                                    .getPackageInfo(this.getPackageName(), 0).versionName,
                            MainService.this);
                }
            }
            versionChecked = true;
        } catch (Exception ex) {
        }
    }

    private void doHighPriorityAfterLoginTask() {
        HighPriorityAfterLoginTaskManager.run();
    }

    private void doRefresh(boolean isFirstTimes, String refreshTaskCode) {
        MessageRefreshManager mgr = new MessageRefreshManager();
        mgr.doRefresh(isFirstTimes, refreshTaskCode);
    }

    private void doLowPriorityAfterLoginTask() {
        LowPriorityAfterLoginTaskManager.run();
    }

    private void doDiyTasks(String code, Bundle param) {
        // Only TASK_SPECIFY_REFRESH is handled; any other code is only logged as an error.
        if (code.equals(TASK_SPECIFY_REFRESH)) {
            SpecifyRefreshUtil.SpecifyRefresh(param);
        } else {
            MainServiceLogUtil.getInstance().getLogger()
                    .e("D_TASK: invalid code " + code);
        }
    }

    /**
     * Built with the no-argument Handler constructor while the service object is created, so
     * messages run on that thread's Looper, which is the main thread for an Android service.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Clearing waiting on the first handled message stops a later immediate request from
            // sending either task again.
            waiting = false;

            switch (msg.what) {
            case REFRESH_ALL:
                // Passes the flag settled by init, then clears it, so later full refreshes in this
                // service instance are not first runs.
                doRefresh(firstInit, MainService.REFRESH_TASK_ALL_Message);
                firstInit = false;
                break;
            case DO_LOWP_TASKS:
                doLowPriorityAfterLoginTask();
                break;
            }
        }
    };

}

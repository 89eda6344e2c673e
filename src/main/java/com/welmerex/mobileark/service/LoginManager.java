/*
 * Drives app startup and sign-in for one activity: doInit queues work on a private handler thread,
 * which loads local data, reads saved settings and then picks the settings screen, the login
 * screen or an automatic login. When the Sangfor VPN is enabled, the VPN is set up on the UI
 * thread, its host is resolved on the login thread, and the delegate's callbacks carry the flow on
 * to VPN credential login and then app login. doLogin sends the login request through
 * LightHttpClient and, on success, chains a data-auth request, a client-version check and an
 * update prompt. On failure it routes to the relogin or login screen. Navigation and toasts go
 * through shared helpers that post to the UI thread and finish the current activity.
 */
package com.welmerex.mobileark.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.welmerex.Logger.ArkSysLogUtil;
import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.mobileark.MobileArkApplication;
import com.welmerex.mobileark.menu.MenuParser;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.ApnManager;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.DataAuthEvent;
import com.welmerex.mobileark.net.event.LoginEvent;
import com.welmerex.mobileark.net.event.more.GetLatestClientEvent;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.mobileark.net.rsp.DataAuthRsp;
import com.welmerex.mobileark.net.rsp.LoginRsp;
import com.welmerex.mobileark.net.rsp.more.GetLatestClientRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.ui.activity.ReloginActivity;
import com.welmerex.mobileark.ui.activity.more.SettingActivity;
import com.welmerex.sso_v2.utils.SSOLoginEvents;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.ConfigUtil;
import com.welmerex.util.InitUtil;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;
import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang.StringUtils;

/**
 * All background steps run in order on loginThread through loginHandler, while dialogs, toasts and
 * VPN setup are posted to mContext's UI thread.
 */
public class LoginManager {
    private LightHttpClient httpClient;
    /**
     * Holds the most recently created manager.
     */
    private static LoginManager mInstance;
    /**
     * The activity that is started from and finished on navigation; it also hosts dialogs and
     * toasts and supplies the intent read for the needAutoLogin extra.
     */
    private Activity mContext;
    /**
     * Receives progress text; doInit and the three-argument doLogin set it, and doLogin() calls it
     * without a null check, so one of them must run first.
     */
    private LoginListener mListener;
    /**
     * When true, toLoginActivity waits three seconds before opening the login screen.
     */
    private boolean isHoliday = false;

    public interface LoginListener {
        /**
         * Called from whichever thread reports progress, which is the login thread during doInit,
         * so implementations that touch views must switch to the UI thread.
         */
        public void onProgress(String info);
    }

    /**
     * Each call builds a new manager, with its own login thread, bound to the given activity, and
     * replaces the stored instance.
     */
    public static LoginManager getInstance(Activity context) {
        mInstance = new LoginManager(context);
        return mInstance;
    }

    private LoginManager(Activity context) {
        // Field initializers run before the constructor body, so loginThread already exists here;
        // it must be started before getLooper, which waits for the thread's looper to be ready.
        loginThread.start();
        loginHandler = new Handler(loginThread.getLooper());
        httpClient = new LightHttpClient();
        mContext = context;
    }

    /**
     * The VPN counts as in use only when configuration does not hide it and the saved flag is
     * exactly the string "true".
     */
    public boolean isUseVpn() {
        OaSetInfo oaSet = Global.getInstance().getSettinfo();
        return !ConfigUtil.getInstance().VPN_HIDDEN
                && "true".equals(oaSet.getVpnsangforis());
    }

    /**
     * Returns true when required settings are missing. With the VPN in use, an empty VPN address
     * or port is enough, and VPN username or key are only required when VPN and app accounts
     * differ. Independently, an empty server IP or a port of zero or less also returns true.
     * Example: VPN off, IP set, port 0 gives true.
     */
    public boolean isNeedSettings() {
        OaSetInfo oaSet = Global.getInstance().getSettinfo();
        return (isUseVpn()
                && (StringUtils.isEmpty(oaSet.getVpnsangforIp())
                || StringUtils.isEmpty(oaSet.getVpnsangforPort())
                || (!ConfigUtil.getInstance().ARK_VPN_SAME_ACCOUNT
                && (StringUtils.isEmpty(oaSet.getVpnsangforUsername())
                || StringUtils.isEmpty(oaSet.getVpnsangforKey())))))
                || StringUtils.isEmpty(oaSet.getIp())
                || oaSet.getPort() <= 0;
    }

    /**
     * Returns at once; the initialisation below and the routing decision in checkLoginMode run
     * later on the login thread.
     */
    public void doInit(boolean isHoliday, LoginListener listener) {
        this.isHoliday = isHoliday;
        mListener = listener;

        // Every step in this runnable runs in order on the login thread, so checkLoginMode only
        // sees settings after they are loaded and old data is removed.
        loginHandler.post(new Runnable() {

            @Override
            public void run() {
                MenuParser.getInstance().getLocalMenuList(mContext);

                // 缓存 没发现 客户端安装包 需要检查 是否需要下载 新包
                ActivityUtil.saveClientApkDownloadState(mContext, false);

                // 初始化 设置 信息
                Global.getInstance().getSettinfo();
                mListener.onProgress(Utils
                        .getString(R.string.login_init_exmobi));

                Utils.mobileArkDataRemoval(mContext.getApplicationContext());
                Utils.exmobiAppDataRemoval(mContext.getApplicationContext());

                ExmobiUtil.initExMobiFontSize(mContext.getApplicationContext()); //初始化mext字体大小

                checkLoginMode();
            }
        });
    }

    /**
     * Runs on the login thread and ends by navigating or starting a login, choosing between
     * settings, login screen, VPN setup and auto login.
     */
    private void checkLoginMode() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);

        // The flag is read before it is cleared, so this run still sees the first launch while
        // every later launch sees false, even if this run goes to the settings screen.
        boolean firstTime = prefs.getBoolean("first_time", true);
        if (firstTime) {
            SharedPreferences.Editor pEdit = prefs.edit();
            pEdit.putBoolean("first_time", false);
            pEdit.commit();
        }

        // Missing settings take priority over every other path; tablets are sent to the login
        // screen instead of the settings screen.
        if (isNeedSettings()) {
            if (ActivityUtil.isPad(mContext)) {
                toLoginActivity();
            } else {
                goSetting();
            }
        } else {
            // On a first launch, stored account data and app data files are wiped so an earlier
            // install cannot trigger an automatic login.
            if (firstTime) {
                Global.getInstance().clearAccountInfo();
                Utils.removeAppDataFile();
                Utils.removeExmobiAppDbDataFile();

                ArkSysLogUtil.getInstance().getLogger()
                        .d("LOGIN first time to LoginActivity");
                toLoginActivity();
            } else {
                // The VPN is brought up only when an auto login will follow; otherwise doAutoLogin
                // decides without touching the VPN.
                if (isUseVpn() && isNeedAutoLogin()) {
                    if (ConfigUtil.getInstance().VPN_SMS_ENABLED) {
                        ArkSysLogUtil.getInstance().getLogger()
                                .d("LOGIN sms to LoginActivity");
                        toLoginActivity();
                    } else {
                        // When the VPN status query returns 5, setup is skipped and the app login
                        // proceeds directly.
                        if (SangforAuth.getInstance().vpnQueryStatus() == 5) {
                            doAutoLogin();
                        } else {
                            // The VPN library is set up on the UI thread. initSslVpn then runs on
                            // the login thread, where it waits for DNS resolution.
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    vpnInit();
                                    loginHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            initSslVpn();
                                        }
                                    });
                                }
                            });
                        }
                    }
                } else {
                    doAutoLogin();
                }
            }
        }
    }

    /**
     * Written by the lookup thread in initSslVpn and read after join, which makes the write
     * visible to the login thread.
     */
    private InetAddress m_iAddr = null;

    /**
     * Resolves the VPN host and starts the VPN with it; the outcome arrives later through the
     * delegate's vpnCallback.
     */
    public void initSslVpn() {
        OaSetInfo oaSet = Global.getInstance().getSettinfo();
        final String sangfor_ip = oaSet.getVpnsangforIp();
        final String port = oaSet.getVpnsangforPort();
        SangforAuth sfAuth = SangforAuth.getInstance();
        // 域名解析不能在主线程中进行
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    m_iAddr = InetAddress.getByName(sangfor_ip);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
        try {
            // Joining blocks the login thread until the lookup finishes, so the address check
            // below sees the result and no other queued login work runs meanwhile.
            t.join();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // If the lookup failed, vpnInit is not called and the settings screen is opened instead.
        if (null != m_iAddr && null != m_iAddr.getHostAddress()) {
            // The resolved dotted address is converted to a numeric form for the VPN library;
            // Integer.valueOf throws NumberFormatException if the saved port is not a number,
            // since isNeedSettings only checks that it is non-empty.
            long host = VpnCommon.ipToLong(m_iAddr.getHostAddress());
            boolean res = sfAuth.vpnInit(host, Integer.valueOf(port));
            // A failed init is reported to the delegate (-1), which opens the settings screen.
            if (!res) {
            }
        } else {
            goSetting();
        }
    }

    /**
     * Repeats the isUseVpn test, so it does nothing when the VPN is disabled; it registers the
     * delegate that later drives doVpnLogin and doAutoLogin.
     */
    public void vpnInit() {
        if (!ConfigUtil.getInstance().VPN_HIDDEN
                && "true".equals(Global.getInstance().getSettinfo()
                .getVpnsangforis())) {

            ArkSysLogUtil.getInstance().getLogger().d("Vpn init");

            SangforAuth sfAuth = SangforAuth.getInstance();
            try {
                // The vpn_mode string resource chooses the mode, compared without case; the L3VPN
                // mode is given the activity, the proxy mode the global context.
                if ("l3vpn".equalsIgnoreCase(mContext.getResources().getString(R.string.vpn_mode))) {
                    // 2: L3VPN 模式
                    sfAuth.init(MobileArkApplication.getInstance(), mContext, delegate, 2);
                } else {
                    // 1: 代理模式
                    sfAuth.init(MobileArkApplication.getInstance(), Global.getInstance().getContext(), delegate, 1);
                }
                // The connect timeout is passed to the library as the string "25".
                sfAuth.setLoginParam("Auth.Connect.timeout", String.valueOf(25));
            } catch (SFException e) {
                // An init failure is only printed, so initSslVpn still runs afterwards.
                e.printStackTrace();
            }

        }
    }

    /**
     * Maps VPN results to flow: negative results show an error and open settings, 1 is answered
     * with name and password login, and 2 continues to the app login or reports an error.
     */
    private IVpnDelegate delegate = new IVpnDelegate() {
        @Override
        public void vpnCallback(int vpnResult, int authType) {
            switch (vpnResult) {
                case -3:
                    showToast(R.string.more_server_vpn_l3vpn_error);
                    goSetting();
                    break;
                case -2: {
                    String fail = SangforAuth.getInstance().vpnGeterr();
                    showToast("2131232270:" + fail);
                    goSetting();
                    break;
                }
                case -1: {
                    String failInfo = SangforAuth.getInstance().vpnGeterr();
                    showToast("2131232279:" + failInfo);
                    goSetting();
                    break;
                }
                case 1:
                    // Supplies the name and password for the library's next authentication step.
                    doVpnLogin(1);
                    break;
                case 2:
                    // For auth type 17 the app login only starts when the library reports module 1
                    // in use; otherwise this result does nothing.
                    if (authType == 17) {
                        if (SangforAuth.getInstance().getModuleUsed() == 1) {
                            showToast(R.string.more_server_vpn_success);

                            doAutoLogin();
                        }
                    } else if (authType == 100) {
                        showToast(R.string.more_server_vpn_success);

                        doAutoLogin();
                    } else {
                        String fail = SangforAuth.getInstance().vpnGeterr();
                        showToast("2131232279:" + fail);
                        goSetting();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void reloginCallback(int vpnResult, int authType) {
            ArkSysLogUtil.getInstance().getLogger().d("reloginCallback");
        }

        @Override
        public void vpnRndCodeCallback(byte[] code) {
            ArkSysLogUtil.getInstance().getLogger().d("vpnRndCodeCallback");
        }
    };

    /**
     * Only auth type 1 is handled, and other values are ignored. Credentials come from the app
     * account when the VPN shares it, otherwise from the separate VPN fields in settings.
     */
    private void doVpnLogin(int authType) {
        SangforAuth sfAuth = SangforAuth.getInstance();
        switch (authType) {
            case 1:
                String user;
                String passwd;
                if (ConfigUtil.getInstance().ARK_VPN_SAME_ACCOUNT) {
                    PersonInfo personInfo = Global.getInstance().getPersonInfo();
                    user = personInfo.getAccount();
                    passwd = personInfo.getPassword();
                } else {
                    OaSetInfo oaSet = Global.getInstance().getSettinfo();
                    user = oaSet.getVpnsangforUsername();
                    passwd = oaSet.getVpnsangforKey();
                }

                sfAuth.setLoginParam("NamePasswordAuth.name", user);
                sfAuth.setLoginParam("NamePasswordAuth.password", passwd);
                sfAuth.vpnLogin(1);
                break;
            default:
                break;

        }
    }

    /**
     * Re-checks the auto login conditions, because VPN callbacks can reach this after the earlier
     * check.
     */
    private void doAutoLogin() {
        if (isNeedAutoLogin()) {
            doLogin();
        } else {
            toLoginActivity();
        }
    }

    /**
     * Conditions are checked in order, and the first failure is logged and returns false. Auto
     * login must be requested, either by remembered settings or by the needAutoLogin intent extra,
     * the saved session must be within its validity, and account and password must be non-empty.
     */
    private boolean isNeedAutoLogin() {
        boolean needLogin = false;

        PersonInfo personInfo = Global.getInstance().getPersonInfo();
        if (personInfo == null) {
            ArkSysLogUtil.getInstance().getLogger()
                    .d("LOGIN personInfo null to LoginActivity");
        } else {
            // Integer.parseInt and Long.parseLong throw NumberFormatException if the stored values
            // are not numeric.
            int clientAutologinValidtime = Integer.parseInt(personInfo
                    .getClientAutologinValidtime());
            long lastLoginTime = Long.parseLong(personInfo.getLastLoginTime());
            // Elapsed time in hours; example: a login 10 hours ago gives 10.0, which is within a
            // validity of 24.
            double interval = (System.currentTimeMillis() - lastLoginTime) / (60 * 60 * 1000d);// 小时

            if (!((personInfo.isAutoLogin() && personInfo
                    .isAllowRememberPasswd()) || mContext.getIntent()
                    .getBooleanExtra("needAutoLogin", false))) {
                ArkSysLogUtil.getInstance().getLogger()
                        .d("LOGIN not requested auto login to LoginActivity");
            } else if (!((clientAutologinValidtime == -1)
                    || (lastLoginTime == 0) || (interval < clientAutologinValidtime))) {
                ArkSysLogUtil.getInstance().getLogger()
                        .d("LOGIN time out to LoginActivity");
            } else if (!(StringUtils.isNotEmpty(personInfo.getAccount())
                    && StringUtils.isNotEmpty(personInfo.getPassword()))) {
                ArkSysLogUtil
                        .getInstance()
                        .getLogger()
                        .d("LOGIN person info null to LoginActivity");
            } else {
                needLogin = true;
            }
        }
        return needLogin;
    }

    /**
     * The checks short-circuit left to right, so a rooted device stops the SD card and APN checks
     * and at most one blocking dialog is shown; true means startup may continue.
     */
    public boolean doCheck() {
        return !checkRootPermissions() && checkSDCard() && !checkApn();
    }

    /**
     * Returns true on a WAP network after showing a dialog whose OK button opens APN settings and
     * then ends the process.
     */
    private boolean checkApn() {
        boolean useWap = new ApnManager(mContext).isWapNetwork();
        if (useWap) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.util_sd_title)
                    .setMessage(R.string.network_tip)
                    .setPositiveButton(R.string.item_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    Intent intent = new Intent(
                                            "android.settings.APN_SETTINGS");
                                    mContext.startActivity(intent);
                                    System.exit(0);
                                }
                            }).show();
        }
        return useWap;
    }

    /**
     * The root test runs only when the is_sys_root resource equals "true"; an exception from the
     * test counts as not rooted.
     */
    private boolean checkRootPermissions() {
        boolean isRoot = false;
        String is_sys_root = mContext.getResources()
                .getString(R.string.is_sys_root);
        if (is_sys_root.equals("true")) {
            try {
                isRoot = Utils.isRootSystem();
            } catch (Exception ex) {
                isRoot = false;
                ex.printStackTrace();
            }

        }

        // Confirming the dialog ends the process.
        if (isRoot) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.more_systemroot_tip)
                    .setMessage(R.string.more_systemroot_safemsg)
                    .setPositiveButton(R.string.item_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    System.exit(0);
                                }
                            }).show();
        }

        return isRoot;
    }

    private boolean checkSDCard() {
        boolean hasSdCard = true;
        String mSdCardPath = Utils.getSdCardPath();
        // The card counts as present only when its path is non-empty and readable.
        hasSdCard = !TextUtils.isEmpty(mSdCardPath)
                && new File(mSdCardPath).canRead();

        if (!hasSdCard) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.util_sd_title)
                    .setMessage(R.string.util_sd_message)
                    .setPositiveButton(R.string.item_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    System.exit(0);
                                }
                            }).show();
        }
        return hasSdCard;

    }

    /**
     * Stores the typed credentials in the shared PersonInfo, which doLogin() then reads for the
     * request.
     */
    public void doLogin(String uname, String passwd, LoginListener listener) {
        PersonInfo personInfo = Global.getInstance().getPersonInfo();
        personInfo.setAccount(uname);
        personInfo.setPassword(passwd);

        mListener = listener;
        doLogin();
    }

    /**
     * Sends the login request and handles the result in the response callback, so the outcome
     * routing below runs when the reply arrives.
     */
    public void doLogin() {
        mListener.onProgress(Utils.getString(R.string.login_init));
        PersonInfo personInfo = Global.getInstance().getPersonInfo();
        LoginEvent loginReq = new LoginEvent(mContext);
        loginReq.setLoginName(personInfo.getAccount());
        loginReq.setPassword(personInfo.getPassword());

        final LoginRsp loginRsp = new LoginRsp();
        // The password is copied onto the response object before sending, so response handling has
        // it without reading PersonInfo again.
        loginRsp.passWord = personInfo.getPassword();
        // 发送登录请求
        httpClient.sendHttpMsg(loginReq, loginRsp,
                new LightHttpClient.HttpClientListener() {

                    @Override
                    public void onReceiveRsp(boolean result) {
                        if (loginRsp.isOK()) {
                            // A successful reply that reports a page error is treated as a version
                            // mismatch and returns to the login screen.
                            if (loginRsp.isPageError()) {
                                toLoginActivity();
                                showToast(R.string.login_version_error);
                            } else {
                                // Starts the data-auth request, which saves user info when its
                                // reply arrives; this does not wait for it.
                                LoginManager.this.doLoginSuccess(loginRsp);
                                // When the SSO handler handles the success, the update check below
                                // is skipped.
                                if (!SSOLoginEvents.loginSuccess(mContext)) {
                                    // If the reply already holds what the update check needs, the
                                    // update prompt runs directly; otherwise a separate
                                    // latest-client request is made and wrapped with the login
                                    // reply.
                                    if (loginRsp.isNotUpdate()) {

                                        mContext.runOnUiThread(new Runnable() {
                                            public void run() {
                                                InitUtil.doUpdateClient(loginRsp, mContext, true);
                                            }
                                        });

                                    } else {
                                        GetLatestClientEvent versionCheckReq = new GetLatestClientEvent();
                                        final GetLatestClientRsp versionCheckRsp = new GetLatestClientRsp(
                                                loginRsp);
                                        httpClient
                                                .sendHttpMsg(versionCheckReq,
                                                        versionCheckRsp,
                                                        new LightHttpClient.HttpClientListener() {
                                                            @Override
                                                            public void onReceiveRsp(
                                                                    boolean result) {
                                                                if (versionCheckRsp
                                                                        .isOK()) {
                                                                    mContext.runOnUiThread(new Runnable() {
                                                                        public void run() {
                                                                            InitUtil.doUpdateClient(
                                                                                    versionCheckRsp.getLoginRsp(),
                                                                                    mContext,
                                                                                    true);
                                                                        }
                                                                    });

                                                                } else {
                                                                    LoginManager.this
                                                                            .doLoginFailure(versionCheckRsp);
                                                                }
                                                            }
                                                        });
                                    }
                                }
                            }
                        } else {
                            // SSO is notified of every failed login; bomb-sync and logout replies
                            // clear local state and force the login screen, and other failures go
                            // to doLoginFailure.
                            SSOLoginEvents.loginFailed(mContext, loginRsp.getResultmessage());
                            if (loginRsp.isBombSync()) {
                                Utils.doBombSync(mContext);
                                toLoginActivity(true);
                            } else if (loginRsp.isLogout()) {
                                Utils.doLogout(mContext);
                                toLoginActivity(true);
                            } else {
                                LoginManager.this.doLoginFailure(loginRsp);
                            }
                        }
                    }
                });
    }

    /**
     * The relogin screen is used only when the login screen is not current, the device is not a
     * tablet and the reply has an empty result code. Any other case shows the server message and
     * returns to the login screen.
     */
    private void doLoginFailure(BaseJsonResponseMsg loginRsp) {
        // 开启 重登录界面
        if (!(ActivityManager.getScreenManager().currentActivity() instanceof LoginActivity)
                && !ActivityUtil.isPad(mContext)
                && !StringUtil.isNotEmpty(loginRsp.getResultcode())) {
            jumpToActivity(true, ReloginActivity.class, null);
        } else {
            // 提示错误信息
            showToast(loginRsp.getResultmessage());
            toLoginActivity();
        }
    }

    private void doLoginSuccess(final LoginRsp loginRsp) {
        DataAuthEvent dataAuthReq = new DataAuthEvent();
        DataAuthRsp dataAuthRsp = new DataAuthRsp();
        httpClient.sendHttpMsg(dataAuthReq, dataAuthRsp,
                new LightHttpClient.HttpClientListener() {
                    @Override
                    public void onReceiveRsp(boolean result) {
                        // User info is saved when the data-auth reply arrives, whatever its
                        // result.
                        Utils.saveUserInfo(loginRsp, Global.getInstance()
                                .getPersonInfo().getAccount(), mContext);
                    }
                });
    }

    /**
     * Opens settings marked as coming from the welcome flow, through a plain start and finish.
     */
    private void goSetting() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromWelcomAct", true);
        jumpToActivity(false, SettingActivity.class, bundle);
    }

    private void toLoginActivity() {
        toLoginActivity(false);
    }

    /**
     * If the login screen is already showing, it is told the login failed, with bForceExit passed
     * on, instead of being started again.
     */
    private void toLoginActivity(boolean bForceExit) {
        if (ActivityManager.getScreenManager().currentActivity() instanceof LoginActivity) {
            ((LoginActivity) ActivityManager.getScreenManager().currentActivity()).onLoginFailed(bForceExit);
        } else {
            if (isHoliday) {
                try {
                    // The pause blocks the calling thread, which is the login thread or an HTTP
                    // callback, not necessarily the UI thread.
                    Thread.sleep(3000);
                } catch (Exception e) {
                }
            }
            jumpToActivity(true, LoginActivity.class, null);
        }
    }

    /**
     * With sendParams true, navigation is handed to InitUtil.setIntentExtras. Otherwise the target
     * is started, the current activity finished, and a slide-left animation applied.
     */
    private void jumpToActivity(boolean sendParams, Class clazz, Bundle extras) {
        Intent it = new Intent(mContext, clazz);
        if (extras != null) {
            it.putExtras(extras);
        }
        if (sendParams) {
            // setIntentExtras starts the activity and finishes the current one itself
            InitUtil.setIntentExtras(it, mContext);
            return;
        }
        mContext.startActivity(it);
        mContext.finish();
        // The transition is set after finish so it applies to the switch away from this activity.
        mContext.overridePendingTransition(R.anim.mobark_slide_left_in,
                R.anim.mobark_slide_left_out);
    }

    /**
     * Callable from any thread; mContext must be a BaseActivity or the cast throws
     * ClassCastException on the UI thread.
     */
    private void showToast(final String info) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseActivity) mContext).showToast(info);
            }
        });
    }

    private void showToast(final int resId) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseActivity) mContext).showToast(resId);
            }
        });
    }

    /**
     * One named background thread, shared by all login steps; each manager gets its own because
     * getInstance creates a new one.
     */
    private HandlerThread loginThread = new HandlerThread(
            "LoginThread");
    private Handler loginHandler;
}

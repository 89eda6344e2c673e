/*
 * Runs the login screen: it gathers an account and password, optionally brings up a SangforAuth
 * VPN first, and then hands the credentials to LoginManager. The login button checks the input and
 * then takes one of three paths: a direct login, a VPN status check, or an SMS double-auth VPN
 * check. The status checks run on worker threads and post results to the activity's handler, which
 * dispatches them in initHandler. A second handler, svnHandler, is built in initVpn and given to
 * SangforVpn; it starts a VPN login, a LoginManager login or a 60-second SMS countdown. A custom
 * password keyboard and the system keyboard are switched by touch listeners, while onSizeChange
 * moves the taskbar_text margins around the keyboard.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welmerex.Logger.ArkSysLogUtil;
import com.welmerex.Logger.HttpLogUtil;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.pad.CommonFragmentActivity;
import com.welmerex.mobileark.pad.PhoneBindPadActivity;
import com.welmerex.mobileark.service.LoginManager;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.ui.activity.app.WsActivity;
import com.welmerex.mobileark.ui.activity.more.SettingActivity;
import com.welmerex.mobileark.ui.fragment.workcircle.WorkCircleFragment;
import com.welmerex.mobileark.ui.widget.InputMethodRelativeLayout;
import com.welmerex.mobileark.ui.widget.SimpleGesture;
import com.welmerex.mobileark.vpn.SangforVpn;
import com.welmerex.mobileark.watchdog.service.LockTask;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mos.contact.MAContactManager;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.ConfigUtil;
import com.welmerex.util.KeyboardUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.gzgas.mobileark.R;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang.StringUtils;

/**
 * One onClick switch serves every button registered in findAllButton, and onSizeChange receives
 * show and hide callbacks from the InputMethodRelativeLayout root, which is registered in
 * initButtonCallBack.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        InputMethodRelativeLayout.OnSizeChangedListenner {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Message codes for the activity's own handler (getmHandler), all dispatched in initHandler.
     * The TICK message carries the remaining seconds as text in obj, and FINISH makes the code
     * button usable again.
     */
    private static final int VPN_DOUBLEAUTH_ON_TICK = 8;

    private static final int VPN_DOUBLEAUTH_ON_FINISH = 9;


    /**
     * Posted by queryVpnStatus with the vpnQueryStatus result in arg1. initHandler either logs in
     * or starts SSL VPN initialisation.
     */
    private static final int VPN_STATUS = 4;

    public static boolean vpnHasPhoneMsg = false;

    /**
     * Visible window height recorded by getSaveKeyBoardHight; zero means not yet measured. The
     * fields are static, so the first measurement is kept across new instances of the activity.
     * The pad variant holds the landscape value on HD phones.
     */
    public static int saveKeyBoardScreenHight = 0;
    public static int saveKeyBoardScreenHightpad =0;

    /**
     * Posted by queryVpnStatusGetSms when the user asks for an SMS code.
     */
    private static final int VPN_STATUSGETSMS = 16;// 用于获取手机验证码

    /**
     * Posted by vpnDoubleauthLogin on the login path used when VPN SMS verification is enabled.
     */
    private static final int VPN_STATUS_DOUBLEAUTH_LOGIN = 17;

    // 第一次启动应用
    public static boolean loginStarted = false;

    /**
     * Root layout that reports keyboard-driven size changes. The custom password keyboard is also
     * shown anchored to it.
     */
    private InputMethodRelativeLayout layout;
    private ScrollView scrollContainer;

    private Button mLoginBtn = null;
    private TextView mMessageLogin = null;
    private TextView mForgetPassword = null;

    private ImageView topimg_view;
    private View toset_imgview;
    private InetAddress m_iAddr = null;

    /**
     * Counts taps on the top image; the tenth tap reveals the settings icon and resets the count
     * to zero.
     */
    private int count = 0;

    /**
     * Rebuilt on every initVpn call, so after onNewIntent the VPN helper receives a new handler.
     */
    public Handler svnHandler;

    private EditText password;
    private EditText username;
    private ToggleButton img_pwdsee_btn;

    private Button mOfflineLogin = null;

    /**
     * Trimmed copies of the inputs, filled by isValid at click time and read by doLogin. A login
     * that finishes after an asynchronous VPN check therefore uses the values captured when the
     * button was pressed.
     */
    private String usernameText = "";
    private String passwordText = "";

    private LinearLayout taskbar_text;
    /**
     * Margins of taskbar_text as laid out, captured in onCreate before any keyboard appears.
     * onSizeChange restores them, and the keyboard helpers compare against them to tell whether
     * the layout is currently shifted.
     */
    private int oriMarginTop, oriMarginBottom;

    private RelativeLayout rl_vpn_sms;
    private RelativeLayout rl_login_pwd;

    // 短信验证
    private EditText vpnsms_input_smscode;
    private ImageView img_clearcode_btn;
    private TextView vpnsms_get_PassWord;

    private RelativeLayout scrollInsideRl;

    private View tv_specification;

    private View ll_specification;

    private String inputEcid;
    
    /**
     * Custom password keyboard kept by showSaveKeyboard so that one already showing is reused.
     * hideKeyboard and onDestroy dismiss it.
     */
    private KeyboardUtil mKeyboardUtil;
    
    /**
     * Set when one keyboard is swapped for the other while the layout is shifted. The next
     * "keyboard hidden" size change is then ignored and clears this flag, so the margins are not
     * restored between the two keyboards.
     */
    private boolean isShowKeyboard = false;

    private LoginManager loginManager;

    /**
     * Handles a relaunch of an existing instance. Only the first push flag found, in the order
     * checked, is copied into the current intent. The install-app flag is kept only when a
     * serializable "data" extra is present.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        if (ActivityManager.getScreenManager().currentActivity() != null) {
            ArkSysLogUtil
                    .getInstance()
                    .getLogger()
                    .d("LoginActivity onNewIntent current is "
                            + ActivityManager.getScreenManager()
                                    .currentActivity().getClass()
                                    .getSimpleName());
        }

        super.onNewIntent(intent);
        // After this call getIntent returns the new intent, so later code reads its extras.
        setIntent(intent);
        ArkSysLogUtil.getInstance().getLogger()
                .d("LoginActivity onNewIntent");

        // Any stored password is dropped whenever the screen is re-entered.
        Global.getInstance().getPersonInfo().setPassword("");

        if (intent != null) {
            if (intent
                    .getBooleanExtra("mobileark_pushlist", false)) {
                getIntent().putExtra("mobileark_pushlist", true);
            } else if (intent.getBooleanExtra(
                    "mobileark_pusheventlist", false)) {
                getIntent().putExtra("mobileark_pusheventlist",
                        true);
            } else if (intent.getBooleanExtra(
                    "mobileark_pushnoticelist", false)) {
                getIntent().putExtra("mobileark_pushnoticelist",
                        true);
            } else if (intent.getBooleanExtra(
                    "mobileark_channelnoticelist", false)) {
                getIntent().putExtra("mobileark_channelnoticelist",
                        true);
                getIntent().putExtra("channelcode",
                        getIntent().getStringExtra("channelcode"));
            } else if (intent.getBooleanExtra(
                    "mobileark_pushinstallapp", false)) {
            	Serializable serial = intent.getSerializableExtra("data");
            	if(serial != null){
            		getIntent().putExtra("mobileark_pushinstallapp",true);
            		getIntent().putExtra("data", serial);
            	}
                
            }
        }

        // Caches are cleared again and initVpn builds a fresh svnHandler for the VPN helper.
        cleaninit();
        // 初始化VPN
        initVpn();
        // FLAG_SECURE keeps the window out of screenshots and blanks it in the recent-apps view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * taskbar_text is read right after super.onCreate, so the base class must have inflated the
     * layout and bound the views by then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	if (ActivityManager.getScreenManager().currentActivity() != null) {
            ArkSysLogUtil
                    .getInstance()
                    .getLogger()
                    .d("LoginActivity Create current is "
                            + ActivityManager.getScreenManager()
                                    .currentActivity().getClass()
                                    .getSimpleName());
        }
    	
        super.onCreate(savedInstanceState);
        ArkSysLogUtil.getInstance().getLogger().d("LoginActivity Create");
        
        loginManager = LoginManager.getInstance(this);
        
        Global.getInstance().getPersonInfo().setPassword("");

        hideProgressBar();

        // 屏蔽滑动返回
        setSwipeBackEnable(false);

        // taskbar_text 初始边距
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) taskbar_text
                .getLayoutParams();
        // Captured before any keyboard is shown, so these are the unshifted margins that
        // onSizeChange restores later.
        oriMarginTop = layoutParams.topMargin;
        oriMarginBottom = layoutParams.bottomMargin;

        // Sizes the scrolling background before the visibility settings below are applied.
        inBackground();

        // 清空缓存
        cleaninit();

        // 初始化VPN
        initVpn();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        
      //flag为false,表示未对配置进行修改，登陆页面的的服务器配置图标不显示
		if (!AppConstant.isServerSettingDispaly(getApplicationContext())) {
			// The icon stays hidden until the top image has been tapped ten times.
			toset_imgview.setVisibility(View.GONE);
		}
    }
    /**
     * Runs on every return to the foreground: it clears the HTTP session id and logs out of IM, so
     * each visit to this screen starts unauthenticated.
     */
    @Override
    protected void onStart() {
    	super.onStart();
		GlobalSet.SESSIONID = "";
		HttpLogUtil.getInstance().getLogger().d("LoginActivity set SESSIONID null");
		ImCoreHelperManger.getInstance().imLogout();
    }
    /**
     * refreshView applies the configuration-driven visibility again, and the password field is
     * emptied on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshView();
        Global.getInstance().getPersonInfo().setPassword("");
        password.setText("");
        hideProgressBar();

        loginStarted = true;
    }
    

    /**
     * Binds every view used by the class and attaches its listeners. The pad and phone layouts
     * must both contain these IDs.
     */
    @Override
    public void findAllButton() {
        super.findAllButton();
        layout = (InputMethodRelativeLayout) findViewById(R.id.loginpage);
        scrollContainer = (ScrollView) findViewById(R.id.scrollContainer);
        taskbar_text = (LinearLayout) findViewById(R.id.taskbar_text);

        mLoginBtn = (Button) findViewById(R.id.ex_emp_ok);
        mMessageLogin = (TextView) findViewById(R.id.tv_message_login);
        mForgetPassword = (TextView) findViewById(R.id.tv_forget_pw);
        toset_imgview = findViewById(R.id.toset_imgview);
        topimg_view = (ImageView) findViewById(R.id.topimg_view);

        password = (EditText) findViewById(R.id.PassWord);
        username = (EditText) findViewById(R.id.LoginID);
        img_pwdsee_btn = (ToggleButton) findViewById(R.id.img_pwdsee_btn);

        mOfflineLogin = (Button) findViewById(R.id.tv_message_offlinelogin);
        rl_vpn_sms = (RelativeLayout) findViewById(R.id.rl_vpn_sms);
        rl_login_pwd = (RelativeLayout) findViewById(R.id.rl_login_pwd);
        vpnsms_input_smscode = (EditText) findViewById(R.id.vpnsms_input_smscode);
        img_clearcode_btn = (ImageView) findViewById(R.id.img_clearcode_btn);
        vpnsms_get_PassWord = (TextView) findViewById(R.id.vpnsms_get_PassWord);

        scrollInsideRl = (RelativeLayout) findViewById(R.id.scroll_inside_rl);
        tv_specification = findViewById(R.id.tv_specification);
        ll_specification = findViewById(R.id.ll_specification);


        // HD phones choose the background by orientation; onConfigurationChanged repeats the same
        // choice after a rotation.
        if (ActivityUtil.isPhoneHD(this)) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				scrollInsideRl
						.setBackgroundResource(R.drawable.pad_login_bg);
			} else {
				scrollInsideRl
						.setBackgroundResource(R.drawable.mobark_login_bg);
			}
        }

        mLoginBtn.setOnClickListener(this);
        mMessageLogin.setOnClickListener(this);
        mForgetPassword.setOnClickListener(this);
        toset_imgview.setOnClickListener(this);
        topimg_view.setOnClickListener(this);
        mOfflineLogin.setOnClickListener(this);
        img_clearcode_btn.setOnClickListener(this);
        vpnsms_get_PassWord.setOnClickListener(this);

        initUserName();

        // Returning true consumes every touch, so the field never raises the system input method;
        // the custom keyboard opens when the finger lifts.
        password.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showSaveKeyboard();
                }
                return true;
            }
        });

        // Returning false lets the normal focus and cursor handling continue after the system
        // keyboard is requested.
        username.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	showSystemKeyboard(username);
                    
                }
                return false;
            }
        });
        // The enter key moves input to the password field by opening the custom keyboard.
        username.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == 66) { // 回车键
                    showSaveKeyboard();

                }
                return false;
            }
        });
        vpnsms_input_smscode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	showSystemKeyboard(username);

                }
                return false;
            }
        });

        // Builds a new KeyboardUtil on each click, separate from the one held in mKeyboardUtil,
        // and then applies the input type again from the visibility toggle.
        password.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // 弹出安全键盘逻辑
                ViewUtil.hideKeyboard(password);
                KeyboardUtil keyboard = new KeyboardUtil(LoginActivity.this,
                        password);
                keyboard.showKeyboard(layout, "", "");
                if (img_pwdsee_btn.isChecked()) {
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    // 设置隐藏口令
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        // The clear button is visible only while the SMS code field holds at least one character.
        vpnsms_input_smscode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String ss = vpnsms_input_smscode.getText().toString();
                if (ss.length() > 0) {
                    img_clearcode_btn.setVisibility(View.VISIBLE);
                } else {
                    img_clearcode_btn.setVisibility(View.INVISIBLE);
                }
            }
        });

        // A single tap anywhere in the scroll view hides both keyboards. The scroll listener
        // returns false, so scrolling still works.
        detector = new GestureDetector(new SimpleGesture() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
            	hideKeyboard();
                return super.onSingleTapUp(e);
            }
        });

        scrollContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LoginActivity.this.detector.onTouchEvent(event);
                return false;
            }
        });

        // 查看服务协议
        tv_specification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                OaSetInfo setInfo= Global.getInstance().getSettinfo();
                AppHtmlPreviewActivity.actionStart(LoginActivity.this,
                        "https://" + setInfo.getIp() + ":" + setInfo.getPort() + "/treaty?ecid=" + setInfo.getEcid(), false,
                        true,true,
                        getString(R.string.login_specification_3));
            }
        });

    }
    private GestureDetector detector;
    
    /**
     * 初始化登录名
     */
    private void initUserName() {
        // Prefills the account only. The password field is left empty even when a saved password
        // exists.
        PersonInfo personInfo = Global.getInstance().getPersonInfo();
        if (personInfo != null) {
            String account = personInfo.getAccount();
            if (StringUtils.isNotEmpty(account)) {
                username.setText(account);
            }

            String savedPassword = personInfo.getPassword();
            if (StringUtils.isNotEmpty(savedPassword)) {
                password.setText("");
            }
        }
    }

    /**
     * Runs on the main thread for messages from worker threads, the countdown timer and the VPN
     * query results.
     */
    @Override
    public void initHandler(Message msg) {
        switch (msg.what) {
        case VPN_STATUS:// 初始化SVNVPN时的handler
            // arg1 carries the vpnQueryStatus result posted by queryVpnStatus.
            int svnstatus = msg.arg1;
            if (svnstatus == 5) {// 如果VPN网络已连接
                hideProgressBar();
                doLogin();
            } else {// 如果VPN网络未连接
                // This path starts VPN initialisation instead of logging in; doLogin is not called
                // here.
                initSslVpn();
            }
            break;
        case VPN_DOUBLEAUTH_ON_TICK:
            // 点击信中的获取验证码按钮
            vpnsms_get_PassWord.setEnabled(false);
            // obj is the countdown text built in initVpn, such as "42s".
            vpnsms_get_PassWord.setText(msg.obj.toString());
            break;

        case VPN_DOUBLEAUTH_ON_FINISH:
            // 已经点击信中的获取验证码按钮,重新满足条件后
            vpnsms_get_PassWord.setEnabled(true);
            vpnsms_get_PassWord.setText(R.string.more_phone_bind_time);
            break;

        case VPN_STATUSGETSMS:
            int svnstatusGetSms = msg.arg1;
            if (svnstatusGetSms == 5) {// 如果VPN网络已连接
                // Both the toast and hiding the progress bar depend on the vpnSMSIsEnabled string
                // resource reading "true", compared without case.
                if (("true").equalsIgnoreCase(getResources().getString(
                        R.string.vpnSMSIsEnabled))) {
                    Toast.makeText(this, R.string.im_vpnlog_hasloged,
                            Toast.LENGTH_SHORT).show();
                    hideProgressBar();
                }
            } else {// 如果VPN网络未连接
                initSslVpn();
            }
            break;

        case VPN_STATUS_DOUBLEAUTH_LOGIN:
            int vpnStatusDoubleAuthLogin = msg.arg1;
            if (vpnStatusDoubleAuthLogin == 5) {// 如果VPN网络已连接
                doLogin();
            } else {// 如果VPN网络未连接
            	// When the VPN is not connected, the typed SMS code is submitted; an empty code
            	// only shows a toast.
            	doubleQueryVpnStatus();
            }

            break;
        }

    }

    /**
     * Picks the layout by device type; findAllButton then binds the same IDs in either layout.
     */
    @Override
    public void initLayout() {
        if (ActivityUtil.isPad(this)) {
            setContentView(R.layout.mobark_pad_activity_login);
        } else {
            setContentView(R.layout.mobark_activity_login);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only HD phones react to a change: the background is swapped for the new orientation and
        // both keyboards are hidden.
        if (ActivityUtil.isPhoneHD(this)) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				this.scrollInsideRl.setBackgroundResource(R.drawable.pad_login_bg);
			} else {
				this.scrollInsideRl
						.setBackgroundResource(R.drawable.mobark_login_bg);
			}

			hideKeyboard();
        }
    }

    /**
     * 背景布局高度设为屏幕高度减状态栏高度
     */
    private void inBackground() {
        int statusBarHeight = -1;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        WindowManager wm = this.getWindowManager();
        int height = wm.getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams lp1 = scrollInsideRl
                .getLayoutParams();
        lp1.height = height - statusBarHeight;
        scrollInsideRl.setLayoutParams(lp1);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.ex_emp_ok:

            // When LoginManager reports that settings are needed, the user goes to settings and
            // the input is not checked.
            if (loginManager.isNeedSettings()) {
                toGoSettingActivity();
                overridePendingTransition(R.anim.mobark_slide_left_in,
                        R.anim.mobark_slide_left_out);
            } else {
                if (isValid()) {
                    /**
                     * 如果手势密码没有开启的话,使下次切换到前台的时候不显示手势密码<br>
                     * 并且非第一次启动应用，才允许点击手势密码进出的提示<br>
                     * 手势密码进出的提示的生效判断关键标志,包括初始化时候判断在但不限于此
                     */
                    if (!SharedPreferencesHelper.getInstance(this).getBoolean(
                            "isOpenHandLock", false)
                            && SharedPreferencesHelper.getInstance(this)
                                    .getBoolean("isloginshow", true)) {

                        // This flag is true only when the gesture lock is off and "isloginshow" is
                        // true; that preference defaults to true.
                        LockTask.isFirstLogin = true;
                    } else {

                        LockTask.isFirstLogin = false;
                    }

                    // Three routes: SMS double-auth status check, plain VPN status check, or
                    // direct login when no VPN is used.
                    if (loginManager.isUseVpn()) {
                        // 判断短信验证是否开启
                        if (ConfigUtil.getInstance().VPN_SMS_ENABLED) {
                            vpnDoubleauthLogin();
                        } else {
                            queryVpnStatus();
                        }
                    } else {
                        doLogin();
                    }

                }
            }
            break;
        case R.id.toset_imgview:
            hideKeyboard();
            toGoSettingActivity();
            break;

        case R.id.topimg_view:

            hideKeyboard();

            // Example: the tenth tap makes count 10, which shows the settings icon and sets count
            // back to 0.
            count++;
            if (count >= 10) {
                count = 0;
                toset_imgview.setVisibility(View.VISIBLE);
            }
            break;

        // 获取验证码
        case R.id.vpnsms_get_PassWord:
            // The checks run in order: VPN address and port, then VPN username and key, then
            // server IP. The status query starts only when all of them are present.
            showProgressBar();
            OaSetInfo oaSetInfo = Global.getInstance().getSettinfo();

            if (StringUtils.isEmpty(oaSetInfo.getVpnsangforIp())
                    || StringUtils.isEmpty(oaSetInfo.getVpnsangforPort())) {
                toGoSettingActivity();
            } else {

                if (StringUtils.isEmpty(oaSetInfo.getVpnsangforUsername())
                        || StringUtils.isEmpty(oaSetInfo.getVpnsangforKey())) {
                    toGoSettingActivity();
                    overridePendingTransition(R.anim.mobark_slide_left_in,
                            R.anim.mobark_slide_left_out);
                } else {
                    if (StringUtils.isEmpty(oaSetInfo.getIp())) {
                        Toast.makeText(this, R.string.login_ip_isnull,
                                Toast.LENGTH_SHORT).show();
                        toGoSettingActivity();
                        overridePendingTransition(R.anim.mobark_slide_left_in,
                                R.anim.mobark_slide_left_out);
                    } else {
                        queryVpnStatusGetSms();
                    }
                }
            }
            break;

        case R.id.img_clearcode_btn:
            vpnsms_input_smscode.setText("");
            break;

        case R.id.tv_message_offlinelogin:
            WsActivity.actionStart(this);
            break;
        // Pad and phone screens share the same title and the "msg_login" mode; the forget-password
        // case below uses "forget_pwd".
        case R.id.tv_message_login:
            if (ActivityUtil.isPad(this)) {
                PhoneBindPadActivity.actionStart(this,
                        Utils.getString(R.string.more_phone_login),
                        "msg_login", "");
            } else {
                PhoneBindActivity.actionStart(this,
                        Utils.getString(R.string.more_phone_login),
                        "msg_login", "");
            }
            break;
        case R.id.tv_forget_pw:
            if (ActivityUtil.isPad(this)) {
                PhoneBindPadActivity.actionStart(
                        this,
                        Utils.getString(R.string.more_phone_message_authentic),
                        "forget_pwd", "");
            } else {
                PhoneBindActivity.actionStart(
                        this,
                        Utils.getString(R.string.more_phone_message_authentic),
                        "forget_pwd", "");
            }
            break;
        }
    }

    /**
     * 登陆准备
     */
    private void doLogin() {
        // Passes the credentials captured by isValid. Progress messages from LoginManager are
        // shown on the progress bar.
        loginManager.doLogin(usernameText, passwordText, new LoginManager.LoginListener() {

            @Override
            public void onProgress(String msg) {
                showProgressBar(msg);
            }
        });
    }

    /**
     * 登录失败
     * 
     * @param clearData
     *            如果为true,则清空用户名和密码输入框
     */
    public void onLoginFailed(boolean clearData) {
        // The progress bar is hidden in every case; both fields are cleared only when clearData is
        // true.
        hideProgressBar();
        if (clearData) {
            password.setText("");
            username.setText("");
        }
    }

    /**
     * 到设置页
     */
    private void toGoSettingActivity() {
        // On pads the settings screen opens as a fragment host selected by the ACTIVITY_SETTING
        // ordinal; on phones SettingActivity opens with fromLogin set to true.
        if (ActivityUtil.isPad(this)) {
            Intent it = new Intent(this, CommonFragmentActivity.class);
            it.putExtra("type_fragment",
                    CommonFragmentActivity.TYPE_FRAGMENT_ACTIVITY.ACTIVITY_SETTING.ordinal());
            startActivity(it);
        } else {
            Intent it = new Intent(this, SettingActivity.class);
            it.putExtra("fromLogin", true);
            startActivity(it);
        }
    }

    @Override
    public void initButtonCallBack() {
        // Registers this activity for the keyboard show and hide callbacks handled in
        // onSizeChange.
        layout.setOnSizeChangedListenner(this);

        img_pwdsee_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0,
                    boolean isChecked) {
                if (isChecked) {
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    // 设置隐藏口令
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                }
                // Moves the cursor to the end of the text after the input type changes.
                Editable etext = password.getText();
                Selection.setSelection(etext, etext.length());
            }
        });
    }

    /**
     * 是否为有效输入
     * 
     * @return
     */
    private boolean isValid() {
        boolean z = false;
        passwordText = password.getText().toString().trim();
        usernameText = username.getText().toString().trim();
        if(StringUtils.isEmpty(usernameText)){
       	 Toast.makeText(this, R.string.login_id, Toast.LENGTH_SHORT).show();
       	 showSystemKeyboard(username);
       }else 
        if (StringUtils.isEmpty(passwordText)) {	
            Toast.makeText(this, R.string.login_pwd, Toast.LENGTH_SHORT).show();
            showSaveKeyboard();
        } else {
        	hideKeyboard();
            z = true;
        }
        return z;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // The back key opens the quit dialog instead of leaving the screen.
        case KeyEvent.KEYCODE_BACK: // 返回键
            this.QuitAppDialog();
            return false;
        default:
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onSizeChange(boolean isChanged, int w, int h) {
        if (taskbar_text != null) {
            if (isChanged) { // 软键盘显示
                if (!ActivityUtil.isPad(this)) {
                    ll_specification.setVisibility(View.GONE);
                }

                // 输入法遮挡的高度=mLoginBtn.getBottom()-h

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) taskbar_text
                        .getLayoutParams();
                if (layoutParams == null) {
                    return;
                }

                // The layout is adjusted only when the keyboard reaches above the bottom of the
                // login button.
                if (h < mLoginBtn.getBottom()) {
                    // taskbar_text 调整之后最小边距为5
                    // 输入法的高度小于等于最大可变范围，这个时候增减上边距即可
                    if ((h < mLoginBtn.getBottom())
                            && ((mLoginBtn.getBottom() - h) <= layoutParams.topMargin)) {
                        layoutParams.topMargin = layoutParams.topMargin
                                - (mLoginBtn.getBottom() - h);
                    }
                    // 输入法的高度大于最大可变范围，需要继续调整下边距
                    else if ((h < mLoginBtn.getBottom())
                            && ((mLoginBtn.getBottom() - h) <= (layoutParams.topMargin + layoutParams.bottomMargin))) {
                        layoutParams.bottomMargin = layoutParams.bottomMargin
                                - (mLoginBtn.getBottom() - h - layoutParams.topMargin);
                        layoutParams.topMargin = 0;
                    } else {
                        layoutParams.topMargin = 5;
                        layoutParams.bottomMargin = 0;
                    }
                    taskbar_text.setLayoutParams(layoutParams);
                }

            } else {
            	// This hide event comes from swapping keyboards, so it is skipped once and the
            	// shifted margins are kept.
            	if(isShowKeyboard){
            		isShowKeyboard = false;
            	}else{
            		// The agreement row comes back only when the configuration allows it and the
            		// device is not a pad.
            		if (ConfigUtil.getInstance().SHOW_SPECIFICATION
                            && !ActivityUtil.isPad(this)) {
                        ll_specification.setVisibility(View.VISIBLE);
            		}
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) taskbar_text
                            .getLayoutParams();
                    if (layoutParams == null) {
                        return;
                    }
                    layoutParams.topMargin = oriMarginTop;
                    layoutParams.bottomMargin = oriMarginBottom;
                    taskbar_text.setLayoutParams(layoutParams);
            	}
                
            }
        }
    }

    /**
     * 手机验证码，查询vpn状态
     */
    private void queryVpnStatusGetSms() {
        // No progress bar is shown here; the click handler showed it before calling this method.
        new Thread(new Runnable() {

            @Override
            public void run() {

                // 先查询vpn的状态
                int status = SangforAuth.getInstance().vpnQueryStatus();
                Message msg = getmHandler().obtainMessage();
                msg.arg1 = status;
                msg.what = VPN_STATUSGETSMS;
                getmHandler().sendMessage(msg);
            }
        }).start();// 新线程查询vpn,避免占用UIthread主线程
    }

    /**
     * 查询vpn状态并登陆
     */
    private void queryVpnStatus() {
        // The progress bar is shown before the status query, which runs off the main thread.
        showProgressBar();
        new Thread(new Runnable() {

            @Override
            public void run() {

                // 先查询vpn的状态
                int status = SangforAuth.getInstance().vpnQueryStatus();
                Message msg = getmHandler().obtainMessage();
                msg.arg1 = status;
                msg.what = VPN_STATUS;
                getmHandler().sendMessage(msg);
            }
        }).start();// 新线程查询vpn,避免占用UIthread主线程
    }

    /**
     * 短信登陆
     */
    private void vpnDoubleauthLogin() {
        // Posts the status query result as VPN_STATUS_DOUBLEAUTH_LOGIN; initHandler decides
        // between a login and an SMS-code VPN login.
        new Thread(new Runnable() {

            @Override
            public void run() {
                int status = SangforAuth.getInstance().vpnQueryStatus();
                Message msg = getmHandler().obtainMessage();
                msg.arg1 = status;
                msg.what = VPN_STATUS_DOUBLEAUTH_LOGIN;
                getmHandler().sendMessage(msg);
            }
        }).start();
    }

    // 短信登录的login
    private void doubleQueryVpnStatus() {
        // An empty code shows a toast and moves focus to the code field; any other code starts an
        // SMS-code VPN login.
        String vpnLogindtpw = vpnsms_input_smscode.getText().toString().trim();
        if (StringUtils.isEmpty(vpnLogindtpw)) {
            Toast.makeText(this, R.string.more_phone_bind_code,
                    Toast.LENGTH_SHORT).show();
            vpnsms_input_smscode.requestFocus();
        } else {
            doVpnLogin(2);
        }
    }
    
    /**
     * 清空联系人和工作组缓存
     */
    private void cleaninit() {
        // 清空缓存
        MAContactManager.cleaninit();
        // Clears the shared contact, work-group and work-circle selection data so nothing from the
        // last user remains.
        MAWorkGroupManager.cleaninit();
        WorkCircleFragment.circleSelectList.clear();
    }
    
    /**
     * 初始化VPN
     */
    private void initVpn() {
        // Handles the codes posted by the VPN helper: 129 starts a username/password VPN login,
        // 130 and 132 log in, and 131 starts the SMS countdown.
        svnHandler = new Handler() {

            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                case 129:
                    doVpnLogin(1);// 用户名密码方式登陆VPN
                    break;

                case 130:
                    doLogin();
                    break;

                case 131:
                    // 验证码倒计时60秒
                    CountDownTimer timer = new CountDownTimer(
                            (1 * 60 * 1000), 1 * 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            Message msg = getmHandler().obtainMessage();
                            msg.what = VPN_DOUBLEAUTH_ON_TICK;
                            msg.obj = millisUntilFinished / 1000 + "s";
                            getmHandler().sendMessage(msg);
                        }

                        @Override
                        public void onFinish() {
                            getmHandler().sendEmptyMessage(
                                    VPN_DOUBLEAUTH_ON_FINISH);
                        }
                    };
                    timer.start();
                    break;
                case 132:
                    doLogin();
                    break;
                }
                super.handleMessage(msg);
            };
        };

        // The helper receives this activity and the handler built just above.
        SangforVpn.getInstance(this, svnHandler).initVpn(this);

    }
    
    /**
     * 初始化SSL VPN
     */
    private void initSslVpn() {
        // Resolves the VPN host and calls vpnInit on a worker thread. If no address is obtained,
        // the progress bar is hidden and vpnInit is skipped.
        OaSetInfo oaSetInfo = Global.getInstance().getSettinfo();
        final String sangfor_ip = oaSetInfo.getVpnsangforIp();
        final String port = oaSetInfo.getVpnsangforPort();

        final SangforAuth sfAuth = SangforAuth.getInstance();

        // The host lookup and vpnInit run on a worker thread, so the calling (UI) thread does not
        // wait for the lookup.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    m_iAddr = InetAddress.getByName(sangfor_ip);
                } catch (UnknownHostException e) {

                    e.printStackTrace();
                }

                if (m_iAddr == null || m_iAddr.getHostAddress() == null) {
                    hideProgressBar();
                    return;
                }

                // vpnInit takes the host address as a long, converted from the dotted address
                // string.
                long host = VpnCommon.ipToLong(m_iAddr.getHostAddress());

                // vpn初始化
                sfAuth.vpnInit(host, Integer.valueOf(port));
            }
        });

        t.start();
    }
    
    /**
     * vpn登陆
     * 
     * @param type 1 用户名密码形式登陆， 2 短信验证码形式登陆
     */
    public void doVpnLogin(int type) {
        // 执行登录操作
        SangforAuth sfAuth = SangforAuth.getInstance();

        String vpnLoginname = "";
        String vpnLoginpw = "";
        String vpnLogindtpw = "";
        OaSetInfo oaSetInfo;
        switch (type) {
        // 用户名密码登录
        case 1:
            if (ConfigUtil.getInstance().ARK_VPN_SAME_ACCOUNT) {
                // A failed check stops here, so no VPN login is attempted; isValid has already
                // shown the reason.
                if (!isValid()) {
                    break;
                }
                vpnLoginname = username.getText().toString().trim();
                vpnLoginpw = password.getText().toString().trim();
            } else {
                oaSetInfo = Global.getInstance().getSettinfo();
                vpnLoginname = oaSetInfo.getVpnsangforUsername();
                vpnLoginpw = oaSetInfo.getVpnsangforKey();
            }
            // 用户名密码登录方式的用户名和密码
            String namePasswordAuthName = "NamePasswordAuth.name";
            String namePasswordAuthPassword = "NamePasswordAuth.password";
            sfAuth.setLoginParam(namePasswordAuthName, vpnLoginname);
            sfAuth.setLoginParam(namePasswordAuthPassword, vpnLoginpw);
            sfAuth.vpnLogin(1);
            break;
        
        // 短信验证码登录
        case 2:
            vpnLogindtpw = vpnsms_input_smscode.getText().toString().trim();
            String messageAuthCode = "Message.Auth.Code";
            sfAuth.setLoginParam(messageAuthCode, vpnLogindtpw);
            sfAuth.vpnLogin(2);
            break;

        default:
            break;
        }

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to SangforAuth only when the VPN is not hidden, is enabled in
        // settings and runs in "l3vpn" mode. The base class always receives the result as well.
        if (("false").equalsIgnoreCase(getResources().getString(
                R.string.vpn_ishidden))
                && (("true").equals(Global.getInstance().getSettinfo()
                        .getVpnsangforis()) && "l3vpn"
                        .equalsIgnoreCase(getResources().getString(
                                R.string.vpn_mode)))) {
            SangforAuth.getInstance().onActivityResult(requestCode, resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 显示消息登陆和服务支持
     */
    private void refreshView() {
    	
        // 控制消息登陆是否显示
        if (ConfigUtil.getInstance().ALLOW_MESSAGE_LOGIN) {
            mMessageLogin.setVisibility(View.VISIBLE);
        } else {
            mMessageLogin.setVisibility(View.GONE);
        }

        // 控制忘记密码是否显示
        if (ConfigUtil.getInstance().ALLOW_RETRIEVE_PASSWORD) {
            mForgetPassword.setVisibility(View.VISIBLE);
        } else {
            mForgetPassword.setVisibility(View.GONE);
        }

        
        if (!ActivityUtil.isPad(this)) {

            // 控制服务支持是否显示
            if (ConfigUtil.getInstance().SHOW_SPECIFICATION) {
                ll_specification.setVisibility(View.VISIBLE);
            } else {
                ll_specification.setVisibility(View.GONE);
            }
        }

        // 控制短信验证是否显示
        OaSetInfo oaSetInfo = Global.getInstance().getSettinfo();
        // The SMS row appears only when SMS verification is enabled, the VPN is not hidden and the
        // VPN setting reads "true". The password row background changes to match.
        if (ConfigUtil.getInstance().VPN_SMS_ENABLED
                && !ConfigUtil.getInstance().VPN_HIDDEN
                && (("true").equals(oaSetInfo.getVpnsangforis()))) {
            rl_vpn_sms.setVisibility(View.VISIBLE);
            rl_login_pwd
                    .setBackgroundResource(R.drawable.mobark_bottomcorner_middle_shape);
        } else {
            rl_vpn_sms.setVisibility(View.GONE);
            rl_login_pwd
                    .setBackgroundResource(R.drawable.mobark_bottomcorner_notopline_shape);
        }

        // 控制离线登陆是否显示
        if (allowOfflineLogin()) {
            mOfflineLogin.setVisibility(View.VISIBLE);
        } else {
            mOfflineLogin.setVisibility(View.GONE);
        }
    }

    /**
     * 判断离线登陆是否可用
     * 
     * @return true,用；false不可用
     */
    private boolean allowOfflineLogin() {

        boolean isShow = true;
        PersonInfo personInfo = Global.getInstance().getPersonInfo();
        if (personInfo != null && "1".equals(personInfo.getOfflinelogin())) { //在开启离线登陆的前提下
            // 如果手势密码没开启
            if (!SharedPreferencesHelper.getInstance(this).getBoolean(
                    "isOpenHandLock", false)) {
                isShow = false; //不具备离线登陆
            } else {
                if ("false".equals(ActivityUtil.getPreference(
                        getApplicationContext(), "ark_offlinelogin", "true"))) { //do not use offline
                    isShow = false;
                }
            }
        } else {
            isShow = false;
        }
        return isShow;
    }

    
    /**
     * 记录窗口可见区域高度
     */
    private void getSaveKeyBoardHight() {
    	
    	// HD phones keep separate portrait and landscape heights; other devices always use
    	// saveKeyBoardScreenHight. Each value is measured only while it is still zero.
    	if (ActivityUtil.isPhoneHD(this)) {
    		
    		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
    			if(saveKeyBoardScreenHight == 0){  
    	            Rect outRect = new Rect();
    	            this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
    				 saveKeyBoardScreenHight = outRect.height();
    	        }
			}else{
				if(saveKeyBoardScreenHightpad == 0){  
    	            Rect outRect = new Rect();
    	            this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
    				 saveKeyBoardScreenHightpad = outRect.height();
    	        }
				
			}
    		
    	}else{
    		if(saveKeyBoardScreenHight == 0){  
	            Rect outRect = new Rect();
	            this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
				 saveKeyBoardScreenHight = outRect.height();
	        }
    	}
	       
    }
    
    /**
     * 显示登录键盘
     */
    private void showSaveKeyboard(){
    	// If the margins are currently shifted, the flag is set so the hide event from closing the
    	// system keyboard does not restore them.
    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) taskbar_text.getLayoutParams ();
        if (layoutParams!=null) {
        	if(layoutParams.topMargin != oriMarginTop || layoutParams.bottomMargin != oriMarginBottom){
        		isShowKeyboard = true;
            }
		}
    	try {  			
	    		getSaveKeyBoardHight();
	    		password.requestFocus();
		        //设置光标显示在文本末尾
		        Editable etext = password.getText();
		        Selection.setSelection(etext, etext.length());
		        // The system input method is hidden first, and a new custom keyboard is created
		        // only when none is showing.
		        ViewUtil.hideKeyboard(password);
		        if(mKeyboardUtil == null || (mKeyboardUtil!=null && !mKeyboardUtil.isShowing())){
		        	mKeyboardUtil = new KeyboardUtil(LoginActivity.this,
			                password);
		              
				        //这个是设置操作pop按钮时，不穿透到登录按钮
				        ViewUtil.setPopupWindowTouchModal(mKeyboardUtil, false);
				        mKeyboardUtil.showKeyboard(layout, "", "");  
		        }
		        
		        // The input type follows the visibility toggle each time the keyboard opens. Any
		        // exception in this block is swallowed.
		        if (img_pwdsee_btn.isChecked()) {
		
		            password
		                    .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		        } else {
		            // 设置隐藏口令
		            password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
		                    | InputType.TYPE_CLASS_TEXT);
		        }     	
    	}catch(Exception e){
    	}
    }
    
    /**
     * 隐藏登录键盘
     */
    private void hideKeyboard() {
    	// Clearing the flag means the next hide event restores the original margins.
    	isShowKeyboard = false;
    	ViewUtil.hideKeyboard(username);
    	if(mKeyboardUtil!=null && mKeyboardUtil.isShowing()){
    		mKeyboardUtil.hideKeyboard();
    	}
    }
    
    /**
     * 显示系统键盘
     */
    private void showSystemKeyboard(View v){
    	// When the custom keyboard is open, it is closed and the system keyboard is shown for the
    	// username field, with the flag set so the margins survive the swap. Otherwise the system
    	// keyboard is raised only while the layout is unshifted. In both cases v then takes focus.
    	if(mKeyboardUtil!=null && mKeyboardUtil.isShowing()){
    		isShowKeyboard = true;
    		mKeyboardUtil.hideKeyboard();
            ViewUtil.showKeyboard(username);
        }else{
        	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) taskbar_text.getLayoutParams ();
            if (layoutParams!=null) {
    			if(layoutParams.topMargin == oriMarginTop
            			&& layoutParams.bottomMargin == oriMarginBottom){
                	ViewUtil.showKeyboard(v);
            	}
    		}
        }
    	getSaveKeyBoardHight();
    	v.requestFocus();   
    }

    @Override
    protected void onDestroy() {
    	
    	// Dismisses the custom keyboard popup before the activity is torn down.
    	if(mKeyboardUtil!=null && mKeyboardUtil.isShowing()){
    		mKeyboardUtil.hideKeyboard();
    	}
		super.onDestroy();
	}
}

/*
 * Shows the launch screen and starts the app only when LoginManager.doCheck() passes. If a main
 * activity already exists, it forwards any SSO request as a broadcast and closes. Otherwise it
 * loads the language choice and a splash image from the local loading_img table, then opens the
 * guide or starts LoginManager.doInit. doInit is told whether a custom image was shown, and its
 * progress text goes to the status line. setImage picks the image by date window, time window and
 * screen orientation, and runs again on each configuration change.
 */
package com.welmerex.mobileark.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.Logger.ArkSysLogUtil;
import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.im.imdb.LoadingImageDbHelper;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.ImageInfo;
import com.welmerex.mobileark.service.LoginManager;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.sprite.FHSpriteUtil;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.InitUtil;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;
import com.sangfor.ssl.SangforAuth;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Splash activity. findAllButton must have set rlWelcome and tvTip before setHolidayImgBag or
 * setStatusTxt runs, because both use these views without a null check.
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * Broadcast action for SSO requests whose action_issso extra is 0.
     */
    private final String BROADCASE_SSOCONNECT = "com.welmerex.mobileark.sso.connect";
    /**
     * Broadcast action for SSO requests whose action_issso extra is 1.
     */
    private final String BROADCASE_SSOCONNECT_V2 = "com.welmerex.mobileark.sso_v2.connect";

    private TextView tvTip;
    /**
     * Set true once the normal startup path (no existing main activity) has run in any instance.
     */
    public static boolean start = false;
    LoadingImageDbHelper loadingImageDbHelper = null;
    SQLiteDatabase db = null;
    /**
     * Kept so onDestroy can recycle the decoded splash bitmap.
     */
    private Bitmap bmpout = null;
    /**
     * Set only when a stored image decodes and becomes the background, and then passed to doInit.
     */
    private boolean holidayImg = false;
    /**
     * Rows with imageType 0, which have daily time windows in HH:mm:ss form.
     */
    private List<ImageInfo> defaultImageInfoList;
    /**
     * Scratch list of in-range candidates of any orientation, rebuilt on each setImage call.
     */
    private List<ImageInfo> flatImageList;
    /**
     * Rows with imageType 1, which have date windows in yyyyMMdd form.
     */
    private List<ImageInfo> imageFestivalList;
    private RelativeLayout rlWelcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArkSysLogUtil.getInstance().getLogger().d("Welcome Create");
        // The whole startup sequence runs only when doCheck returns true.
        if (LoginManager.getInstance(this).doCheck()) {
            InitUtil.init();
            FHSpriteUtil.init(this);
            setSwipeBackEnable(false);
            // 主界面已存在时只转发SSO请求并关闭自身
            if (ActivityManager.getScreenManager().getMainActivity() != null) {
                // An action_issso value other than 0 or 1 sends no broadcast, but the activity
                // still finishes.
                if (getIntent() != null && getIntent().hasExtra("action_issso")) {
                    if (getIntent().getIntExtra("action_issso", -1) == 0) {
                        Intent mIntent = new Intent(BROADCASE_SSOCONNECT);
                        // setPackage limits delivery to receivers in this app. The original extras
                        // are copied so the receiver gets the SSO parameters.
                        mIntent.setPackage(getPackageName());
                        mIntent.putExtras(getIntent().getExtras());
                        sendBroadcast(mIntent);
                    } else if (getIntent().getIntExtra("action_issso", -1) == 1) {
                        Intent mIntent = new Intent(BROADCASE_SSOCONNECT_V2);
                        mIntent.setPackage(getPackageName());
                        mIntent.putExtras(getIntent().getExtras());
                        sendBroadcast(mIntent);
                    }
                    ArkSysLogUtil.getInstance().getLogger().d("Welcome is sso kill self");
                }
                finish();
            } else {
                // SQLCipher native libraries must be loaded before setLoadImage opens the
                // encrypted image database.
                SQLiteDatabase.loadLibs(getApplicationContext());
                // 设置加载图片
                setLoadImage();
                languageSet();
                if (Global.getInstance().getSettinfo().isShowGuide()) {
                    GuideActivity.actionStart(this);
                } else {
                    LoginManager.getInstance(this).doInit(holidayImg, new LoginManager.LoginListener() {
                        @Override
                        public void onProgress(final String msg) {
                            // onProgress may be called off the UI thread, so the text update is
                            // posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setStatusTxt(msg);
                                }
                            });

                        }
                    });
                }
                start = true;
            }
        }

    }

    /*********************************************
     *  启动图片优化
     ********************************************/
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setLoadImage() {

            // Opens LoadingImg.db at schema version 3 and reads festival rows (type 1) and default
            // rows (type 0) into separate lists. It then lets setImage choose one. If any step
            // throws, the error is printed and the default background from findAllButton stays.
            loadingImageDbHelper = new LoadingImageDbHelper("LoadingImg.db", null, 3);
            db = loadingImageDbHelper.getReadableDatabase("");
            imageFestivalList = new ArrayList<>();
            defaultImageInfoList = new ArrayList<>();
            flatImageList = new ArrayList<>();
            if (db != null) {
                try {
                    // Festival rows are read first and kept apart, so that setImage can try them
                    // before the daily default images.
                    Cursor cursor = db.query("loading_img", null, " imageType = 1", null, null, null, null);
                    if (cursor.moveToFirst()) {
                        do {
                            int type = cursor.getInt(cursor.getColumnIndex("imageType"));
                            String imageId = cursor.getString(cursor.getColumnIndex("imageId"));
                            String flat = cursor.getString(cursor.getColumnIndex("flat"));
                            String startTime = cursor.getString(cursor.getColumnIndex("startTime"));
                            String endTime = cursor.getString(cursor.getColumnIndex("endTime"));
                            String path = cursor.getString(cursor.getColumnIndex("imagePath"));
                            ImageInfo imageInfo = new ImageInfo();
                            imageInfo.setImageId(imageId);
                            imageInfo.setStartTime(startTime);
                            imageInfo.setEndTime(endTime);
                            imageInfo.setFlat(flat);
                            imageInfo.setPath(path);
                            imageInfo.setType(type);
                            imageFestivalList.add(imageInfo);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    cursor = db.query("loading_img", null, " imageType = 0 ", null, null, null,
                            null);
                    if (cursor.moveToFirst()) {
                        do {
                            int type = cursor.getInt(cursor.getColumnIndex("imageType"));
                            String imageId = cursor.getString(cursor.getColumnIndex("imageId"));
                            String startTime = cursor.getString(cursor.getColumnIndex("startTime"));
                            String endTime = cursor.getString(cursor.getColumnIndex("endTime"));
                            String path = cursor.getString(cursor.getColumnIndex("imagePath"));
                            String flat = cursor.getString(cursor.getColumnIndex("flat"));
                            ImageInfo imageInfo = new ImageInfo();
                            imageInfo.setImageId(imageId);
                            imageInfo.setStartTime(startTime);
                            imageInfo.setEndTime(endTime);
                            imageInfo.setFlat(flat);
                            imageInfo.setPath(path);
                            imageInfo.setType(type);
                            defaultImageInfoList.add(imageInfo);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    setImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The database is closed after loading. Later setImage calls, such as after
                // rotation, work only from the lists kept in memory.
                db.close();
            }
    }

    /**
     * Picks the splash image. An in-range festival image wins over a default one. Within each
     * group, an image matching the current orientation wins; otherwise the first in-range image of
     * either orientation is used.
     */
    private void setImage() {
        String flat = "";
        if (Utils.isScreenOriatationPortrait(this)) {
            flat = "vertical";
        } else {
            flat = "horizontal";
        }
        ImageInfo loadingImageInfo = null;
        Date curDate = new Date(System.currentTimeMillis());
        // Today is formatted as yyyyMMdd and compared as an integer with the stored bounds. With
        // that fixed-width format, numeric order matches calendar order, and both bounds are
        // inclusive.
        SimpleDateFormat simple = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat defaultImageSimple = new SimpleDateFormat("HH:mm:ss");
        String currentTime = simple.format(curDate);
        String defaultCurrentTime = defaultImageSimple.format(curDate);

        final SimpleDateFormat DEFAULT_SDF = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        string2Milliseconds(defaultCurrentTime, DEFAULT_SDF);
        flatImageList.clear();
        for (ImageInfo imageInfo : imageFestivalList) {
            long currentTimeInt = Integer.parseInt(currentTime);
            int startTimeInt = Integer.parseInt(imageInfo.getStartTime());
            int endTimeInt = Integer.parseInt(imageInfo.getEndTime());
            if (currentTimeInt >= startTimeInt && currentTimeInt <= endTimeInt) {
                // Later matches overwrite earlier ones, so the last in-range festival row with the
                // matching orientation is chosen.
                if (flat.equals(imageInfo.getFlat())) {
                    loadingImageInfo = imageInfo;
                }
                flatImageList.add(imageInfo);
            }
        }
        // Falls back to the first in-range festival image of the other orientation.
        if (loadingImageInfo == null && flatImageList.size() > 0) {
            loadingImageInfo = flatImageList.get(0);
        }

        // This loop is reached only when no festival image is in range, so flatImageList is still
        // empty here. Defaults compete only among themselves.
        if (loadingImageInfo == null) {
            for (ImageInfo imageInfo : defaultImageInfoList) {
                // Both bounds and the current time are parsed with the same HH:mm:ss format, so
                // the times compare as times of day. For example, 12:30:00 lies within 08:00:00 to
                // 18:00:00. A bound that fails to parse becomes -1.
                long startTimeInt = string2Milliseconds(imageInfo.getStartTime(), DEFAULT_SDF);
                long endTimeInt = string2Milliseconds(imageInfo.getEndTime(), DEFAULT_SDF);
                long currentTimeInt = string2Milliseconds(defaultCurrentTime, DEFAULT_SDF);
                if (currentTimeInt >= startTimeInt && currentTimeInt <= endTimeInt) {
                    if (flat.equals(imageInfo.getFlat())) {
                        loadingImageInfo = imageInfo;
                    }
                    flatImageList.add(imageInfo);
                }
            }
            if (loadingImageInfo == null && flatImageList.size() > 0) {
                loadingImageInfo = flatImageList.get(0);
            }
        }
        if (null != loadingImageInfo) {
            setHolidayImgBag(loadingImageInfo);
        }
    }

    /********************************************************
     * 设置启动图片
     *
     * @param imageInfo
     *******************************************************/
    @SuppressLint("NewApi")
    private void setHolidayImgBag(ImageInfo imageInfo) {

        // If the file is missing or cannot be decoded, bmpout is null. The existing background
        // stays and holidayImg is not set.
        bmpout = BitmapFactory.decodeFile(imageInfo.getPath());
        if (null != bmpout) {// 如果存在一个可以用的
            BitmapDrawable bd = new BitmapDrawable(this.getResources(), bmpout);
            // This replaces the device-specific background that findAllButton set.
            rlWelcome.setBackground(bd);
            holidayImg = true;
        }
    }

    /**
     * 判断App有没有语言选择。 有：根据选择语言重新设置Configuration
     */
    private void languageSet() {
        // Applies the stored language only when the launching intent has languageSet set to true.
        // "en" switches resources to English and "cn" to simplified Chinese. Any other stored
        // value leaves the configuration unchanged.
        Intent intent = getIntent();
        if (null != intent && intent.getBooleanExtra("languageSet", false)) {
            String language = ActivityUtil.getPreference(getApplicationContext(), "language", "", false);
            Log.e("languagePreference", "" + language);
            if ("en".equals(language)) {
                Resources resources = getResources();
                Configuration confiObj = resources.getConfiguration();
                DisplayMetrics dm = resources.getDisplayMetrics();
                confiObj.locale = Locale.ENGLISH;
                // Updates the shared Resources configuration, so strings loaded later use the
                // chosen locale.
                resources.updateConfiguration(confiObj, dm);
                Log.e("language", "" + confiObj.locale);
            } else if ("cn".equals(language)) {
                Resources resources = getResources();
                Configuration confiObj = resources.getConfiguration();
                DisplayMetrics dm = resources.getDisplayMetrics();
                confiObj.locale = Locale.SIMPLIFIED_CHINESE;
                resources.updateConfiguration(confiObj, dm);
                Log.e("language", "" + confiObj.locale);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key opens the quit dialog instead of leaving the splash screen through
                // the superclass handling.
                QuitAppDialog();
                return false;
            default:
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void initHandler(Message msg) {
    }

    public void setStatusTxt(String msg) {
        tvTip.setText(msg);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_activity_splashlayout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Sangfor authentication gets the result only when the VPN is not hidden by resources, the
        // settings enable Sangfor, and the configured mode is l3vpn. The superclass still receives
        // every result.
        if ("false".equalsIgnoreCase(getResources().getString(R.string.vpn_ishidden))) {

            if ("true".equals(Global.getInstance().getSettinfo().getVpnsangforis())
                    && "l3vpn".equalsIgnoreCase(getResources().getString(R.string.vpn_mode))) {

                SangforAuth.getInstance().onActivityResult(requestCode, resultCode);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled check avoids recycling a bitmap twice. Clearing the field drops the
        // reference to the recycled bitmap.
        if (bmpout != null && !bmpout.isRecycled()) {
            bmpout.recycle();
            bmpout = null;
            System.gc();
        }
    }

    /**
     * Parses a time string with the given format and returns its millisecond value, or -1 when
     * parsing fails.
     */
    public static long string2Milliseconds(String time, SimpleDateFormat format) {
        try {
            long time1 = format.parse(time).getTime();
            return time1;
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public void findAllButton() {
        super.findAllButton();
        tvTip = (TextView) findViewById(R.id.init_status_txt);
        rlWelcome = (RelativeLayout) findViewById(R.id.rl_welcome);
        // Tablets always use the pad background. HD phones use a background chosen by orientation.
        // Other devices keep the layout's own background. A stored splash image set later replaces
        // any of these.
        if (com.welmerex.util.ActivityUtil.isPad(this)) {
            rlWelcome.setBackgroundResource(R.drawable.pad_mplus_welcome_bg);
        } else if (com.welmerex.util.ActivityUtil.isPhoneHD(this)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                rlWelcome.setBackgroundResource(R.drawable.mobark_phonehd_loading_bg);
            } else {
                rlWelcome.setBackgroundResource(R.drawable.pad_mplus_welcome_bg);
            }
        }
        tvTip.setTextColor(AppConstant.getSplashLoginstateTextColor(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (com.welmerex.util.ActivityUtil.isPhoneHD(this)) {
            // Resets the HD-phone background for the new orientation first, so that setImage can
            // then lay a stored image for that orientation over it.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rlWelcome.setBackgroundResource(R.drawable.pad_mplus_welcome_bg);
            } else {
                rlWelcome.setBackgroundResource(R.drawable.mobark_phonehd_loading_bg);
            }
        }
        // Chooses again from the lists already loaded, so a festival or default image whose
        // orientation matches the new one can replace the current one.
        setImage();
    }
}

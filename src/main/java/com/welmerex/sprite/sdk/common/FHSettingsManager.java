/*
 * Loads one process-wide set of app settings from a settings.json file under the app's external
 * files directory, or from the bundled asset of the same name when that file is absent, and
 * exposes each value through a getter. The constructor resolves the root path, reads the text and
 * hands it to parseSettings, which fills the fields. The setters change debug fields in memory,
 * then rebuild the full JSON from every field with createSettingsJson and overwrite the file. On
 * first run the asset text is copied to the external file, so later reads and writes use it.
 */
package com.welmerex.sprite.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.sdk.utils.FHLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * Fields mirror settings.json keys, so parseSettings and createSettingsJson must stay in step. A
 * key handled in only one of them is dropped from the file on the next write.
 */
public class FHSettingsManager {

    /**
     * Created lazily by getInstance and never replaced, so the Context from the first call is the
     * one kept.
     */
    private static FHSettingsManager INSTANCE = null;

    /**
     * Caches "<external files dir>/sprite". It stays null while external storage is unavailable,
     * and getRootPath then tries again on each later call.
     */
    private String mRootPath;
    private Context mContext = null;
    private String mDebugIP;

    private boolean mDebugModeEnabled;

    private boolean mSignCheckEnabled;
    private String mSha1;
    private String mSignCheckMessage;
    private boolean mSSLEnabled;
    private boolean mSupportShortcutEnabled;
    /**
     * Only one of these two ports is read from the file at a time, chosen by mSSLEnabled. The
     * other keeps its field default of 0 and is written back that way.
     */
    private int mDebugHttpPort;
    private int mDebugHttpsPort;

    private String mAliPayAppId;
    private String mAliPayRSAPrivate;

    private String mBDTTSAppKey;
    private String mBDTTSSecretKey;

    private String mQQAppId;

    private String mSangforVPNIP;
    private int mSangforVPNPort;

    private String mSinaWeiboKey;
    private String mSinaWeiboRedirectUrl;

    private String mWeixinAppId;
    private String mWeixinAppSecret;

    private String mRlyImAppId;
    private String mRlyImAppToken;

    private String mMobAppKey;
    private String mMobAppSecret;

    private String mUmengMtjAppKey;
    private String mUmengMtjChannel;

    private String mMeiQiaAppKey;

    /**
     * getRootPath runs before the read so the settings file location is known. The read assigns
     * every config field.
     */
    private FHSettingsManager(Context context) {
        this.mContext = context;
        getRootPath(context);
        readContentFromSettingsFile(mContext);
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static FHSettingsManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new FHSettingsManager(context);
        }
        return INSTANCE;
    }

    /**
     * Saves at once by rewriting the whole file from the current fields, not by editing one key.
     */
    public void setDebugModeEnabled(boolean enabled, Context context) {
        mDebugModeEnabled = enabled;
        writeToSettingsFile(createSettingsJson(), context);
    }

    /**
     * Example: an external files dir of /x/files gives /x/files/sprite. If that dir is unavailable
     * the result is null, and new File(null, name) in the callers then resolves name against the
     * process working directory.
     */
    public String getRootPath(Context context) {
        if (TextUtils.isEmpty(mRootPath)) {
            String filesDirPath = getExternalFilesDirPath(context);
            if (!TextUtils.isEmpty(filesDirPath)) {
                mRootPath = filesDirPath + "/sprite";
            }
        }
        return mRootPath;
    }

    /**
     * Context.getExternalFilesDir(null) can return null when shared storage is not available, and
     * that null is passed through.
     */
    public static String getExternalFilesDirPath(Context context) {
        File root = context.getExternalFilesDir(null);
        return (root != null ? root.getAbsolutePath() : null);
    }

    /**
     * The port goes to the HTTPS field or the HTTP field depending on sslEnabled. Calling with
     * sslEnabled true leaves the stored HTTP port untouched, and the reverse holds too. All
     * changes are then written out together.
     */
    public void setDebugInfo(String ip, int port, boolean sslEnabled, boolean debugModeEnabled, Context context) {
        mDebugIP = ip;
        mSSLEnabled = sslEnabled;
        if (sslEnabled) {
            mDebugHttpsPort = port;
        } else {
            mDebugHttpPort = port;
        }
        mDebugModeEnabled = debugModeEnabled;
        writeToSettingsFile(createSettingsJson(), context);
    }

    public String getDebugIP() {
        return mDebugIP;
    }

    public boolean isSSLEnabled() {
        return mSSLEnabled;
    }

    public int getDebugHttpPort() {
        return mDebugHttpPort;
    }

    public int getDebugHttpsPort() {
        return mDebugHttpsPort;
    }

    public boolean isDebugModeEnabled() {
        return mDebugModeEnabled;
    }

    public boolean isSupportShortcutEnabled() {
        return mSupportShortcutEnabled;
    }

    public boolean isSignCheckEnabled() {
        return mSignCheckEnabled;
    }

    public String getSignCheckMessage() {
        return mSignCheckMessage;
    }

    public String getSha1() {
        return mSha1;
    }

    public String getAlipayAppId() {
        return mAliPayAppId;
    }

    public String getAlipayRsaPrivate() {
        return mAliPayRSAPrivate;
    }

    public String getBDTTSAppKey() {
        return mBDTTSAppKey;
    }

    public String getBDTTSAppSecret() {
        return mBDTTSSecretKey;
    }

    public String getQQAppId() {
        return mQQAppId;
    }

    public String getSangforVPNIP() {
        return mSangforVPNIP;
    }

    public int getSangforVPNPort() {
        return mSangforVPNPort;
    }

    public String getSinaWeiboKey() {
        return mSinaWeiboKey;
    }

    public String getSinaWeiboRedirectUrl() {
        return mSinaWeiboRedirectUrl;
    }

    public String getWeixinAppId() {
        return mWeixinAppId;
    }

    public String getWeixinAppSecret() {
        return mWeixinAppSecret;
    }

    public String getRlyImAppId() {
        return mRlyImAppId;
    }

    public String getRlyImAppToken() {
        return mRlyImAppToken;
    }

    public String getMobAppKey() {
        return mMobAppKey;
    }

    public String getMobAppSecret() {
        return mMobAppSecret;
    }

    public String getUmengMtjAppKey() {
        return mUmengMtjAppKey;
    }

    public String getUmengMtjChannel() {
        return mUmengMtjChannel;
    }

    public String getMeiQiaAppKey() {
        return mMeiQiaAppKey;
    }

    /**
     * Reads the external settings.json if it exists, otherwise the bundled asset. Any IOException,
     * including a missing asset, is only logged, so the fields keep their defaults (null, false,
     * 0) and startup continues.
     */
    private void readContentFromSettingsFile(Context context) {
        StringBuilder builder = new StringBuilder();
        File settingsFile = new File(getRootPath(context), "settings.json");
        BufferedReader br = null;
        try {
            boolean existsSettingsFile = settingsFile.exists();
            if (existsSettingsFile) {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(settingsFile), "UTF-8"));
            } else {
                br =
                        new BufferedReader(new InputStreamReader(context.getAssets()
                                .open("settings.json"), "UTF-8"));
            }
            String temp = null;
            // readLine drops line terminators, so lines are joined with nothing between them. JSON
            // still parses, e.g. a file with "{", "\"ip\":\"a\"" and "}" on separate lines becomes
            // {"ip":"a"}.
            while ((temp = br.readLine()) != null) {
                builder.append(temp);
            }
            parseSettings(builder.toString());
            // First run: copy the bundled asset settings to the external file
            if (!existsSettingsFile && settingsFile.createNewFile()) {
                // Writes the asset text exactly as read, not the output of createSettingsJson, so
                // keys this class does not handle survive the copy. createNewFile returns false if
                // the file already exists by then, which skips the copy.
                writeToSettingsFile(builder.toString(), context);
            }
        } catch (IOException e) {
            FHLog.e(e.getMessage());
        } finally {
            // Closing in finally releases the stream, whichever source was opened, even when
            // parsing or copying threw.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    FHLog.e(e.getMessage());
                }
            }
        }
    }

    /**
     * Reassigns every field, passing FHJsonUtil a fallback for each key. Missing sections such as
     * "components" are not checked here and go through the same helpers.
     */
    private void parseSettings(String content) {
        JSONObject jsonObj = FHJsonUtil.string2JsonObject(content);
        mDebugIP = FHJsonUtil.getString(jsonObj, "ip", "");
        JSONObject portObj = FHJsonUtil.getJSONObject(jsonObj, "port");
        mSSLEnabled = FHJsonUtil.getBoolean(portObj, "enable_ssl", false);
        // Only the port matching enable_ssl is read. For example
        // {"port":{"enable_ssl":true,"https_port":8443,"http_port":8080}} sets mDebugHttpsPort to
        // 8443 and leaves mDebugHttpPort at its previous value.
        if (mSSLEnabled) {
            mDebugHttpsPort = FHJsonUtil.getInt(portObj, "https_port", 0);
        } else {
            mDebugHttpPort = FHJsonUtil.getInt(portObj, "http_port", 0);
        }
        mDebugModeEnabled = FHJsonUtil.getBoolean(jsonObj, "debug_mode", false);
        mSupportShortcutEnabled = FHJsonUtil.getBoolean(jsonObj, "support_shortcut", false);

        mSignCheckEnabled = FHJsonUtil.getBoolean(jsonObj, "signcheck", false);
        // Unlike the other strings, the sign-check message and sha1 have non-empty built-in
        // fallbacks, used when the file lacks these keys.
        mSignCheckMessage =
                FHJsonUtil.getString(jsonObj, "signcheckmessage", "应用疑似为非法应用，请重新安装");
        mSha1 =
                FHJsonUtil.getString(jsonObj, "sha1",
                        "E2:CE:BE:E3:DB:3F:63:9E:33:61:71:97:79:CB:98:0E:03:C8:F1:84");

        JSONObject componentsJson = FHJsonUtil.getJSONObject(jsonObj, "components");
        JSONObject aliPayJson = FHJsonUtil.getJSONObject(componentsJson, "alipay");
        mAliPayAppId = FHJsonUtil.getString(aliPayJson, "app_id", "");
        mAliPayRSAPrivate = FHJsonUtil.getString(aliPayJson, "rsa_private", "");

        JSONObject bdTTSJson = FHJsonUtil.getJSONObject(componentsJson, "baidutts");
        mBDTTSAppKey = FHJsonUtil.getString(bdTTSJson, "app_key", "");
        mBDTTSSecretKey = FHJsonUtil.getString(bdTTSJson, "app_secret", "");

        JSONObject qqJson = FHJsonUtil.getJSONObject(componentsJson, "qq");
        mQQAppId = FHJsonUtil.getString(qqJson, "app_id", "");

        JSONObject sangforVPNJson = FHJsonUtil.getJSONObject(componentsJson, "sangforvpn");
        mSangforVPNIP = FHJsonUtil.getString(sangforVPNJson, "ip", "");
        // The only lookup in this method that passes no explicit fallback argument.
        mSangforVPNPort = FHJsonUtil.getInt(sangforVPNJson, "port");

        JSONObject sinaWeiboJson = FHJsonUtil.getJSONObject(componentsJson, "sinaweibo");
        mSinaWeiboKey = FHJsonUtil.getString(sinaWeiboJson, "app_key", "");
        mSinaWeiboRedirectUrl = FHJsonUtil.getString(sinaWeiboJson, "redirect_url", "");

        JSONObject weixinJson = FHJsonUtil.getJSONObject(componentsJson, "weixin");
        mWeixinAppId = FHJsonUtil.getString(weixinJson, "app_id", "");
        mWeixinAppSecret = FHJsonUtil.getString(weixinJson, "app_secret", "");

        JSONObject rlyImJson = FHJsonUtil.getJSONObject(componentsJson, "rlyim");
        mRlyImAppId = FHJsonUtil.getString(rlyImJson, "app_id", "");
        mRlyImAppToken = FHJsonUtil.getString(rlyImJson, "app_token", "");

        JSONObject mobJson = FHJsonUtil.getJSONObject(componentsJson, "mob");
        mMobAppKey = FHJsonUtil.getString(mobJson, "app_key", "");
        mMobAppSecret = FHJsonUtil.getString(mobJson, "app_secret", "");

        JSONObject umengMtjJson = FHJsonUtil.getJSONObject(componentsJson, "umengmtj");
        mUmengMtjAppKey = FHJsonUtil.getString(umengMtjJson, "app_key", "");
        // The fallback here is null rather than "", so an absent channel can be told apart from an
        // empty one.
        mUmengMtjChannel = FHJsonUtil.getString(umengMtjJson, "channel", null);

        JSONObject meiQiaJson = FHJsonUtil.getJSONObject(componentsJson, "meiqia");
        mMeiQiaAppKey = FHJsonUtil.getString(meiQiaJson, "app_key", "");
    }

    /**
     * Overwrites the file (append false) instead of appending. The remaining arguments are passed
     * straight to FHFileUtil.writeTextFile.
     */
    private void writeToSettingsFile(String settings, Context context) {
        File settingsFile = new File(getRootPath(context), "settings.json");

        FHFileUtil.writeTextFile(settingsFile.getAbsolutePath(), false, settings,
                FHApplicationInfoManager.spriteAppId, context);
    }

    /**
     * Builds the inverse of parseSettings, with the same keys and nesting and values taken from
     * the current fields. Both ports are always written, whatever enable_ssl says.
     */
    private String createSettingsJson() {
        JSONObject jsonObj = new JSONObject();
        FHJsonUtil.putString(jsonObj, "ip", mDebugIP);
        JSONObject portObj = new JSONObject();
        FHJsonUtil.putBoolean(portObj, "enable_ssl", mSSLEnabled);
        FHJsonUtil.putInt(portObj, "http_port", mDebugHttpPort);
        FHJsonUtil.putInt(portObj, "https_port", mDebugHttpsPort);
        FHJsonUtil.putObject(jsonObj, "port", portObj);

        FHJsonUtil.putBoolean(jsonObj, "debug_mode", mDebugModeEnabled);
        FHJsonUtil.putBoolean(jsonObj, "support_shortcut", mSupportShortcutEnabled);
        FHJsonUtil.putBoolean(jsonObj, "signcheck", mSignCheckEnabled);
        FHJsonUtil.putString(jsonObj, "signcheckmessage", mSignCheckMessage);
        FHJsonUtil.putString(jsonObj, "sha1", mSha1);

        JSONObject componentsJson = new JSONObject();
        JSONObject aliPayJson = new JSONObject();
        FHJsonUtil.putString(aliPayJson, "app_id", mAliPayAppId);
        FHJsonUtil.putString(aliPayJson, "rsa_private", mAliPayRSAPrivate);
        FHJsonUtil.putObject(componentsJson, "alipay", aliPayJson);

        JSONObject bdTTSJson = new JSONObject();
        FHJsonUtil.putString(bdTTSJson, "app_key", mBDTTSAppKey);
        FHJsonUtil.putString(bdTTSJson, "app_secret", mBDTTSSecretKey);
        FHJsonUtil.putObject(componentsJson, "baidutts", bdTTSJson);

        JSONObject qqJson = new JSONObject();
        FHJsonUtil.putString(qqJson, "app_id", mQQAppId);
        FHJsonUtil.putObject(componentsJson, "qq", qqJson);

        JSONObject sangforVPNJson = new JSONObject();
        FHJsonUtil.putString(sangforVPNJson, "ip", mSangforVPNIP);
        FHJsonUtil.putInt(sangforVPNJson, "port", mSangforVPNPort);
        FHJsonUtil.putObject(componentsJson, "sangforvpn", sangforVPNJson);

        JSONObject sinaWeiboJson = new JSONObject();
        FHJsonUtil.putString(sinaWeiboJson, "app_key", mSinaWeiboKey);
        FHJsonUtil.putString(sinaWeiboJson, "redirect_url", mSinaWeiboRedirectUrl);
        FHJsonUtil.putObject(componentsJson, "sinaweibo", sinaWeiboJson);

        JSONObject weixinJson = new JSONObject();
        FHJsonUtil.putString(weixinJson, "app_id", mWeixinAppId);
        FHJsonUtil.putString(weixinJson, "app_secret", mWeixinAppSecret);
        FHJsonUtil.putObject(componentsJson, "weixin", weixinJson);

        JSONObject rlyIMJson = new JSONObject();
        FHJsonUtil.putString(rlyIMJson, "app_id", mRlyImAppId);
        FHJsonUtil.putString(rlyIMJson, "app_token", mRlyImAppToken);
        FHJsonUtil.putObject(componentsJson, "rlyim", rlyIMJson);

        JSONObject mobJson = new JSONObject();
        FHJsonUtil.putString(mobJson, "app_key", mMobAppKey);
        FHJsonUtil.putString(mobJson, "app_secret", mMobAppSecret);
        FHJsonUtil.putObject(componentsJson, "mob", mobJson);

        JSONObject umengMtjJson = new JSONObject();
        FHJsonUtil.putString(umengMtjJson, "app_key", mUmengMtjAppKey);
        FHJsonUtil.putString(umengMtjJson, "channel", mUmengMtjChannel);
        FHJsonUtil.putObject(componentsJson, "umengmtj", umengMtjJson);

        JSONObject meiQiaJson = new JSONObject();
        FHJsonUtil.putString(meiQiaJson, "app_key", mMeiQiaAppKey);
        FHJsonUtil.putObject(componentsJson, "meiqia", meiQiaJson);

        FHJsonUtil.putObject(jsonObj, "components", componentsJson);

        // JSONObject.toString emits compact single-line JSON, so the rewritten file has no line
        // breaks.
        return jsonObj.toString();
    }
}

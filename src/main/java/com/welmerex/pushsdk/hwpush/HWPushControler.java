/*
 * Keeps one shared HuaweiApiClient connection to Huawei Mobile Services push and asks for a push
 * token once it connects. creatConnect builds and connects a client bound to an Activity, and
 * onConnected then calls getTokenSync, which waits for the token request on a background thread;
 * the token itself arrives later through the push receiver. The client and the bound Activity are
 * instance state on the singleton, and reConnect, onConnectionSuspended and the failure handler
 * all reuse that stored Activity. When a connection fails with an error the user cannot resolve, a
 * message for the error code is logged and push is handed to PushManager's "TCP" service.
 */
package com.welmerex.pushsdk.hwpush;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.welmerex.pushsdk.PushManager;
import com.welmerex.pushsdk.utils.Log;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.PushException;
import com.huawei.hms.support.api.push.TokenResult;

/**
 * HW推送的长连接控制类
 */

public class HWPushControler implements HuaweiApiClient.ConnectionCallbacks,
        HuaweiApiClient.OnConnectionFailedListener {

    /**
     * 用于获取接入结果详情的Intent中Extra信息的key值
     */
    public static final String EXTRA_RESULT = "intent.extra.RESULT";

    public static final String TAG = "HWPushControler------";
    /**
     * Null until creatConnect or reConnect first runs; it is never reconnected in place but
     * replaced by a newly built client whenever the Activity changes or a reconnect is forced.
     */
    private HuaweiApiClient client;

    /**
     * Created lazily by getPushInstance and then shared by the controller and the message
     * receiver.
     */
    private static HWPushControler sPushControler;

    /**
     * Activity the current client was built with; it is also used to post resolution UI on its
     * main looper and to get the application context for the TCP fallback.
     */
    private Activity mActivity;

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static HWPushControler getPushInstance() {

        if (sPushControler == null)
            sPushControler = new HWPushControler();
        return sPushControler;

    }

    /**
     * 华为推送初始化
     */
    public void creatConnect(Activity activity) {
        // A new client is built when none exists or the current one is neither connected nor
        // connecting. For example, a second call with the same Activity while a connect is still
        // in flight changes nothing.
        if (client == null
                || (!client.isConnected() && !client.isConnecting())) {

            mActivity = activity;
            client = new HuaweiApiClient.Builder(activity).addApi(HuaweiPush.PUSH_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            client.connect();

        } else {
            // A live or pending client bound to a different Activity is disconnected and rebuilt
            // for the new one, so callbacks and resolution dialogs follow the current screen.
            if (!mActivity.equals(activity)) {
                mActivity = activity;
                client.disconnect();
                client = new HuaweiApiClient.Builder(activity).addApi(HuaweiPush.PUSH_API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this).build();
                client.connect();
            }
        }
    }

    /**
     * Drops any current client and builds a fresh one from the stored Activity; this does nothing
     * if creatConnect never supplied an Activity.
     */
    public void reConnect() {
        if (mActivity != null) {

            if (client != null) {
                client.disconnect();
            }
            client = new HuaweiApiClient.Builder(mActivity).addApi(HuaweiPush.PUSH_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            client.connect();
        }
    }

    public void disconnect() {

        if (client != null)
            client.disconnect();
    }

    /**
     * Because the token is requested here, every successful connect, reconnects included, sends a
     * new token request.
     */
    @Override
    public void onConnected() {
        Log.e(TAG + "HuaweiApiClient 连接成功");

        getTokenSync();
    }

    @Override
    public void onConnectionSuspended(int i) {

        Log.e(TAG + "HuaweiApiClient 连接断开");

        // The same client reconnects only while the stored Activity is not finishing, so a closing
        // screen does not keep restarting the connection.
        if (mActivity != null && !mActivity.isFinishing()) {
            client.connect();
        }
    }

    @Override
    public void onConnectionFailed(final ConnectionResult result) {

        Log.e(TAG + "HuaweiApiClient连接失败，错误码：" + result.getErrorCode());
        // Copied into a final local so the posted Runnable can read it.
        final int errorCode = result.getErrorCode();
        // The client is disconnected first, before either the resolution branch or the fallback
        // branch runs.
        HWPushControler.getPushInstance().disconnect();

        // Codes that the availability helper marks as user resolvable get the resolution UI. All
        // other codes go to the message table and then the TCP fallback.
        if (HuaweiApiAvailability.getInstance().isUserResolvableError(
                result.getErrorCode())) {
            Log.e(TAG + "isUserResolvableError");
            if (mActivity != null) {
                // resolveError shows UI, so the call is posted to the Activity's main looper. The
                // Activity is checked again inside the Runnable because it may finish before the
                // post runs.
                new Handler(mActivity.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        if (mActivity != null && !mActivity.isFinishing()) {
                            HuaweiApiAvailability.getInstance().resolveError(
                                    mActivity, errorCode, 1000);
                        }
                    }
                });
            }

        } else {
            Log.e(TAG + "otherError");
            String showmessage = "";
            // Known codes map to a diagnostic text that is only logged; any unlisted code leaves
            // the message empty but still reaches the fallback below.
            switch (errorCode) {
                case 3:
                    showmessage = "华为移动服务被禁用了，请到设备系统设置中启用";
                    break;
                case 8:
                    showmessage = "内部接口出现异常，请联系华为方支持人员";
                    break;
                case 9:
                    showmessage = "设备上安装的华为移动服务应用有伪造嫌疑，请确认华为移动服务应用来源是否正确";
                    break;
                case 10:
                    showmessage = "aidl连接成功但是获取不到aidl句柄，一般是开发配置错误导致";
                    break;
                case 13:
                    showmessage = "华为移动服务版本过低时，弹出升级对话框，此时用户取消了升级";
                    break;
                case 14:
                    showmessage = "华为移动服务版本过低时，弹出升级引导，在下载升级包时超时了";
                    break;
                case 21:
                    showmessage = "设备版本太低，HMS支持的android最低版本为Android4.0.3";
                    break;
                case 6002:
                    showmessage = "应用的鉴权信息不存在";
                    break;
                case 6003:
                    showmessage = "证书指纹校验：证书指纹错误\n"
                            + "1、检查是否在华为开发者联盟上配置了正确的证书指纹。登录开发者联盟，点击“管理中心”，在“我的产品”点"
                            + "击需要检查证书指纹应用的服务，在“产品服务列表”界面检查“SHA256证书指纹”配置的信息是否和获取的指纹证书"
                            + "一致，如果不一致请修改，修改后请等待10分钟后清理华为移动服务缓存。\n2、如果检查都正确，请联系华为方支持人员。";
                    break;
                case 6004:
                    showmessage = "接口鉴权：权限不存在，未在联盟上申请";
                    break;
                case 6005:
                    showmessage = "接口鉴权：未授权";
                    break;
                case 6006:
                    showmessage = "接口鉴权：授权过期";
                    break;
                case 907135000:
                    showmessage = "传入的参数错误";
                    break;
                case 907135001:
                    showmessage = "内部错误，表示内部出现异常且无法恢复，请联系华为方支持人员";
                    break;
                case 907135002:
                    showmessage = "服务不存在，调用的接口不存在,请检查构建HuaweiApiClient时设置的API是否正确";
                    break;
                // The invalid-client and invalid-session codes (907135003, 907135006) rebuild the
                // client through reConnect and return early, so the TCP service is not started for
                // them; with no stored Activity, reConnect does nothing and no push service is
                // started.
                case 907135003:
                    showmessage = "ApiClient对象无效";
                    Log.e(TAG + showmessage);
                    reConnect();
                    return;
                case 907135006:
                    showmessage = "AIDL连接session无效";
                    Log.e(TAG + showmessage);
                    reConnect();
                    return;
                case 907135004:
                    showmessage = "调用AIDL超时,此错误码只出现在开发者直接调用await接口时，请尝试将超时时间参数加大。如果觉得已经影响业务，请联系华为方支持人员";
                    break;
                case 907135005:
                    showmessage = "当前区域不支持此业务";
                    break;
                case 907135700:
                    showmessage = "调用网关查询应用scope失败,请检查当前应用是否在华为开发者联盟创建并申请相关服务。如果检查都正确，请联系华为方支持人员";
                    break;
                case 907135701:
                    showmessage = "OpenGW没有配置scope,请检查当前应用是否在华为开发者联盟创建并申请相关服务。如果检查都正确，请联系华为方支持人员";
                    break;
                case 907135702:
                    showmessage = "OpenGW没有配置指纹证书,\n1、请检查手机网络是否可以正常访问互联网。\n2、检查是否在华为开发者联盟上配置了正确的证书指纹。登录开发者联"
                            + "盟，点击“管理中心”，在“我的产品”点击需要检查证书指纹应用的服务，在“产品服务列表”界面检查“SHA256证书指纹”配置"
                            + "的信息是否和获取的指纹证书一致，如果不一致请修改，修改后请等待10分钟左右生效。\n3、如果检查都正确，请联系华为方支持人员。";
                    break;
                case 907135703:
                    showmessage = "OpenGW没有配置Permission,请检查当前应用是否在华为开发者联盟创建并申请相关服务。如果检查都正确，请联系华为方支持人员";
                    break;
                default:
                    break;
            }
            Log.e(TAG + showmessage);

            // Every other non-resolvable code ends here: the "TCP" push service is started with
            // the application context, or, if no Activity was ever stored, the failure is only
            // logged.
            if(mActivity != null)
            PushManager.getPushInstance().startPushService("TCP",
                    mActivity.getApplicationContext(), null);
            else{
                Log.e(TAG + "启动的页面不存在");
            }
        }
    }

    /**
     * 同步获取token的接口
     */
    public void getTokenSync() {

        // When the client is not connected, the token is not requested directly; connect() is
        // called, and the later onConnected callback runs this method again.
        if (!client.isConnected()) {
            Log.e(TAG + "获取token失败，原因：HuaweiApiClient未连接");
            client.connect();
        } else {
            // await blocks until the result is ready, so the request runs on its own thread
            // instead of the callback thread that called this method.
            new Thread() {
                @Override
                public void run() {
                    Log.e(TAG + "同步接口获取push token");
                    PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi
                            .getToken(client);

                    // 阻塞等待获取token的结果
                    TokenResult result = tokenResult.await();
                    // A return code of 0 is only logged as success; the token value itself is
                    // delivered afterwards to the receiver's onToken.
                    if (result.getTokenRes().getRetCode() == 0) {
                        Log.e(TAG + "获取push token 成功，等待广播");
                    } else {
                        Log.e(TAG + "获取push token 失败，code = "
                                + result.getTokenRes().getRetCode());
                    }
                }
            }.start();
        }
    }

    /**
     * 获取华为推送连接状态
     */
    @SuppressWarnings("unused")
    private void getPushStatus() {

        // Uses the same connect-or-run-on-a-thread pattern as getTokenSync; the value returned by
        // getPushState is not kept here.
        if (!client.isConnected()) {
            Log.e(TAG + "获取PUSH连接状态失败，原因：HuaweiApiClient未连接");
            client.connect();
        } else {
            new Thread() {
                @Override
                public void run() {
                    Log.e(TAG + "开始获取PUSH连接状态");
                    /**
                     * 查询push状态
                     */
                    HuaweiPush.HuaweiPushApi.getPushState(client);
                }
            }.start();
        }
    }

    /**
     * 注销Token的接口
     *
     * @param token
     */
    @SuppressWarnings("unused")
    private void deleteToken(final String token) {
        // When disconnected, this only starts a connection. onConnected requests a token but does
        // not retry the delete, so the caller has to call again once connected.
        if (!client.isConnected()) {
            Log.e(TAG + "注销token失败，原因：HuaweiApiClient未连接");
            client.connect();
        } else {
            new Thread() {
                @Override
                public void run() {
                    Log.i(TAG + "删除Token：" + token);
                    // Null or empty tokens are skipped. A PushException from the delete call is
                    // only logged and is not thrown on to the caller.
                    if (!TextUtils.isEmpty(token)) {
                        try {
                            HuaweiPush.HuaweiPushApi.deleteToken(client,
                                    token);

                        } catch (PushException e) {
                            Log.e(TAG + "删除Token失败:" + e.getMessage());
                        }
                    }
                }
            }.start();
        }
    }

}

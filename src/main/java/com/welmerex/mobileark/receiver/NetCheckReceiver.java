/*
 * Watches connectivity changes and keeps YuntxConstant's IM flags in step with whether the device
 * has a network. On reconnect after a recorded break it clears isnetbroken, sets the reload flags,
 * and broadcasts im_isnetconnect when login status is 2 and the im module is licensed. On loss of
 * Wi-Fi and mobile it shows a toast, sets isnetbroken, and broadcasts im_isnetbroken and, if
 * connecting or loading, im_connectingload. checkNetWork reruns only the reconnect half on demand,
 * sharing the static context.
 */
package com.welmerex.mobileark.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.welmerex.Logger.ImLogUtil;
import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.util.InitUtil;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

/**
 * 网络变换监听
 *
 */
public class NetCheckReceiver extends BroadcastReceiver{
    private static final String TAG = "NetCheck";
    /**
     * Set from both onReceive and checkNetWork to the application context, so it never holds an
     * activity.
     */
    private static Context mContext;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        	ImLogUtil.getInstance().getLogger().d("广播监听手机网络发生变化6");
            Log.d(TAG, "net changed...");
            mContext = context.getApplicationContext();
            NetworkInfo.State wifiState = null;
            NetworkInfo.State mobileState = null;
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // The Wi-Fi info is read without a null check, while the mobile info below is
                // checked because it can be absent.
                wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (network != null) {
                    mobileState = network.getState();
                }
                // No network means both states are null or there is no active network. In any
                // other case the else branch runs, and InitUtil.reloadInitIm is called on every
                // such broadcast, not only after a break.
                if ((wifiState == null && mobileState == null)||getActiveNetwork(mContext) == null ) {
                    // No networking
                } else {
                    // Networking
                    if(YuntxConstant.isnetbroken){
                    	// isnetbroken is cleared first, so later broadcasts while still connected
                    	// skip this block and its im_isnetconnect broadcast.
                    	YuntxConstant.isnetbroken = false;
                    	YuntxConstant.isNeedShowConnect = true;
                    	YuntxConstant.isNeedShowLoadMessage = true;
                    	if(ContactFrameworkManager.getContactInstance().getLoginstatus() == 2 &&
                    			MenuUtil.isLicenseModule(context, "im")) {
							Intent intent1 = new Intent();// 创建Intent对象
		        			intent1.setAction("im_isnetconnect");			        			
		        			mContext.sendBroadcast(intent1);// 发送广播
                    	}
                    }
                    InitUtil.reloadInitIm();
                }
                // This check is independent of the one above. Example: with Wi-Fi DISCONNECTED and
                // mobile info absent (null), this test fails on the null. In the else-if,
                // CONNECTED != null is true, so the device is treated as having no network.
                if ((wifiState != null && mobileState != null) && ((NetworkInfo.State.CONNECTED != wifiState) && (NetworkInfo.State.CONNECTED == mobileState))) {
                    // 手机网络连接
                } else if ((wifiState != null) && ((NetworkInfo.State.CONNECTED != wifiState) && (NetworkInfo.State.CONNECTED != mobileState))) {
                    // 手机没有任何的网络    
                	if(mContext.getPackageName().equals(Utils.getCurrentAppPackage(mContext)))
                		Toast.makeText(mContext, Utils.getString(R.string.util_check_net), Toast.LENGTH_SHORT).show();
                    // This is set on every no-network broadcast, and it is what lets the reconnect
                    // branch above fire once the network returns.
                    YuntxConstant.isnetbroken = true;
                    if(ContactFrameworkManager.getContactInstance().getLoginstatus() == 2 &&
                			MenuUtil.isLicenseModule(context, "im")) {
						Intent intent1 = new Intent();// 创建Intent对象
	        			intent1.setAction("im_isnetbroken");
	        			mContext.sendBroadcast(intent1);// 发送广播
                	}
                	// Both flags are cleared before im_connectingload is sent, so a repeated loss
                	// broadcast does not send it again.
                	if(YuntxConstant.isImConnecting || YuntxConstant.isLoadOffMessage) {
                		YuntxConstant.isImConnecting = false;
                		YuntxConstant.isLoadOffMessage = false;
                		Intent intent1 = new Intent();// 创建Intent对象
	        			intent1.setAction("im_connectingload");
	        			mContext.sendBroadcast(intent1);// 发送广播
                	}
                	ImLogUtil.getInstance().getLogger().d("广播监听手机无网络状态5");
                }
            }
        }
    }
    
    /**
     * 判断当前链接是否有网络存在，无论是WIFI，还是 mobile。
     * @param context
     * @return NetworkInfo 
     * 
     */
	public static NetworkInfo getActiveNetwork(Context context) {
		NetworkInfo info = null;
		// A null context, or no ConnectivityManager, returns null, which onReceive and
		// checkNetWork count as having no network.
		if (context != null) {
			ConnectivityManager mConnMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mConnMgr != null) {
				info = mConnMgr.getActiveNetworkInfo();
			}
		}

		return info;
	}
	
	/**
	 * 刷新当前网络
	 * @param context
	 */
	public static void checkNetWork(Context context){
		// Unlike onReceive, this sets neither isNeedShowConnect nor isNeedShowLoadMessage, does
		// not call reloadInitIm, and does nothing when there is no network.
		Log.d(TAG, "net changed...");
        mContext = context.getApplicationContext();
        NetworkInfo.State wifiState = null;
        NetworkInfo.State mobileState = null;
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (network != null) {
                mobileState = network.getState();
            }
            // Same no-network test as onReceive: both states null or no active network leaves
            // every flag unchanged.
            if ((wifiState == null && mobileState == null)||getActiveNetwork(mContext) == null ) {
                // No networking
            } else {
                
                // Networking
            	if(YuntxConstant.isnetbroken){
                	YuntxConstant.isnetbroken = false;
                	if(ContactFrameworkManager.getContactInstance().getLoginstatus() == 2 &&
                			MenuUtil.isLicenseModule(context, "im")) {
						Intent intent1 = new Intent();// 创建Intent对象
	        			intent1.setAction("im_isnetconnect");			        			
	        			mContext.sendBroadcast(intent1);// 发送广播
                	}
                }
            }
            
        }
	}
}

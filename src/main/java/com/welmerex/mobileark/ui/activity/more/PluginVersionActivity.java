/*
 * Shows the version strings reported by several bundled SDKs on one screen, plus an optional VPN
 * SDK row. findAllButton binds the labels, and onCreate fills them from each SDK's version getter.
 * The VPN row is shown only when the vpn_ishidden string resource reads "false". If the VPN SDK
 * has no version yet, intVpn starts VPN setup and shows a placeholder. A delayed one-shot handler
 * then reads the version again after 3.5 seconds and writes it into the label.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.mobileark.MobileArkAgent;
import com.welmerex.mobileark.common.util.MobileArkSDKAgent;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.vpn.SangforVpn;
import com.welmerex.sprite.FHSpriteUtil;
import com.gzgas.mobileark.R;
import com.sangfor.ssl.SangforAuth;

/**
 * 插件版本号显示界面 
 */
public class PluginVersionActivity extends BaseActivity {

    private String groupId;
    private TextView mobark_exmobi_version;
    private TextView mobark_sprite_version;
    private TextView mdm_version;
    private TextView mobarksdk_version;
    private TextView uaa_version;
    private TextView vpn_version;
    private LinearLayout vpn_versionlayout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.more_about_plug);
        showLeftBtnLayout();
        
        //exmobi版本号
        mobark_exmobi_version.setText(ExmobiUtil.getSdkVersion(this));
        //sprite版本号
        mobark_sprite_version.setText(FHSpriteUtil.getSdkVersion());
        //mobark_sdk版本号
        mdm_version.setText(MobileArkAgent.getVersion());
        //uaa版本号
        uaa_version.setText(MobileArkUAAAgent.getVersion());
        //mobarksdk版本号
        mobarksdk_version.setText(MobileArkSDKAgent.getVersion());
        // The row is hidden with GONE when the resource says so, so its space is removed from the
        // layout.
        if(needShowVpnSdk()){
            vpn_versionlayout.setVisibility(View.VISIBLE);
            // A null version means the SDK cannot report one yet. The "正在获取" placeholder stays
            // until the delayed read in intVpn replaces it.
            if (SangforAuth.getInstance().vpnGetSdkVersion() == null) {

                // vpn 版本号
                intVpn();
                vpn_version.setText("正在获取");
            } else {

                vpn_version.setText(SangforAuth.getInstance().vpnGetSdkVersion());
            }
        }else{
            vpn_versionlayout.setVisibility(View.GONE);
        } 
    }
    
    /**
     * No messages are handled on this screen.
     */
    @Override
    public void initHandler(Message msg) {
        
    };
   
    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_activity_plugin_version);
        
    }
    
    
    @Override
    public void findAllButton(){
        super.findAllButton();
        
        mobark_exmobi_version = (TextView) $(R.id.mobark_exmobi_version);
        mobark_sprite_version = (TextView) $(R.id.mobark_sprite_version);
        mdm_version = (TextView) $(R.id.mobark_version);
        uaa_version = (TextView) $(R.id.uaa_version);
        vpn_version = (TextView) $(R.id.vpn_version);
        mobarksdk_version = (TextView) $(R.id.mobarksdk_version); 
        vpn_versionlayout = (LinearLayout)$(R.id.vpn_versionlayout);
    }
    
    
    //版本号的展示对vpn的影响
    public boolean needShowVpnSdk() {
        // Matched case-insensitively; any value other than "false" hides the VPN row.
        String string = getResources().getString(R.string.vpn_ishidden);
        return "false".equalsIgnoreCase(string);
    }

    //vpn版本号的获取
    public void intVpn() {
   
        // The handler given to SangforVpn only passes messages to the default handleMessage, so
        // initialisation progress does not change this screen.
        SangforVpn.getInstance(this, new Handler() {

            @Override 
            public void handleMessage(Message msg) {
                int what = msg.what;
                super.handleMessage(msg);
            }

        }).initVpn(this);
        
        // Handler created on the calling thread's looper, which is the UI thread when called from
        // onCreate. It fires once after 3500 ms and writes whatever version the SDK reports then;
        // TextView treats a null text as empty.
        new Handler(){
            @Override
            public void handleMessage(Message msg) { 
                super.handleMessage(msg); 
                vpn_version.setText(SangforAuth.getInstance().vpnGetSdkVersion());
                  
            }
       }.sendEmptyMessageDelayed(0, 3500); 
        
    }
}

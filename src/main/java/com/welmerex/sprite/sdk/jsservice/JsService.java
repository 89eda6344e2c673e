/*
 * Hosts JavaScript contexts inside an Android service that other components drive through start
 * intents and broadcasts. onCreate builds the preference store, and then init sets up the V8
 * runtime, the JS manager and a receiver for the send-to-JS action. Each start intent records its
 * numeric id in the preferences as 1 and, if that write succeeds, asks the manager to start a
 * context with the given app id, path and data. A "stop" broadcast marks the id as -1 and destroys
 * that context, while a "fire" broadcast hands its params to the manager; onDestroy removes the
 * receiver.
 */
package com.welmerex.sprite.sdk.jsservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.welmerex.sprite.sdk.FHSDKEngine;
import com.welmerex.sprite.sdk.component.FHComponentManager;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.sprite.v8.V8Context;

import net.grandcentrix.tray.AppPreferences;

public class JsService extends Service {

    /**
     * Assigned in init from FHJsManager.getInstance(this), so it is null until onCreate has run.
     */
    FHJsManager jsManager;

    public JsService() {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before init registers the receiver, because the receiver writes to these
        // preferences as soon as a broadcast arrives.
        mAppPrefs = new AppPreferences(this);
        init();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String path = intent.getStringExtra("path");
        String data = intent.getStringExtra("data");
        String appid = intent.getStringExtra("appid");
        // Written to a shared static field on every non-null start intent, even one whose id is
        // missing, so the last intent's app id wins.
        FHApplicationInfoManager.spriteAppId = appid;
        int id = intent.getIntExtra("id",-1);
        // The default -1 for a missing id skips the start. The key is the id as decimal text: id 7
        // is stored as "7" -> 1, and a later stop for id 7 overwrites it with -1.
        if (id >= 0) {
            boolean b = mAppPrefs.put( "" + id, 1);
            if (b){
                jsManager.startNewJsContext(appid, id, path, data);
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(mReceiver);
        }catch (Exception ex){

        }

    }

    public static final String sendToJsAction = "com.welmerex.sprite.action.send.toJs";
    public static final String sendToUiAction = "com.welmerex.sprite.action.send.toUi";


    private AppPreferences mAppPrefs;
    final String SHARE_TAG = "JsService";

    void init() {
        V8Context.init();
        V8Context.createFreeContext(this);
        FHSDKEngine.registerComponent(this);
        jsManager = FHJsManager.getInstance(this);
        FHComponentManager.getJsInstance();
        IntentFilter filter = new IntentFilter(sendToJsAction);
        try {
            // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED. Any exception
            // during registration is ignored, and the service then gets no broadcasts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mReceiver, filter);
            }
        }catch (Exception ex){

        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(sendToJsAction)) {
                String actionName = intent.getStringExtra("action");
                if (actionName.equalsIgnoreCase("stop")) {
                    int id = intent.getIntExtra("id", -1);
                    if (id >= 0) {
                        boolean b = mAppPrefs.put("" + id, -1);
                        if (b) {
                            Log.e("jsservice","销毁jscontext==id=="+id);
                            FHJsManager.getInstance(null).destoryJsContextById(id);
                        }
                    }

                }

                if(actionName.equalsIgnoreCase("fire")){
                    String[] params = intent.getStringArrayExtra("params");
                    jsManager.fireAppEvent(params);
                }
            }

        }
    };

    private MyBinder mBinder = new MyBinder();
    public class MyBinder extends Binder {
        public void startNewJsContext(int contextId){

        }
    };
}

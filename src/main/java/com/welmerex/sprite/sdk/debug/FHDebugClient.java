/*
 * Runs a WebSocket debug client against a host's /mbuilder5/connect endpoint. When the connection
 * opens, it reports device details, then handles JSON commands sent by the server. Whole text
 * messages and reassembled fragmented ones both go to parseMessage, which reads "cmd" and routes
 * sync_delete, sync_add and config to FHDebugFileHelper with the stored app ID, host and port. On
 * an abnormal close it stops downloads and reconnects on a new thread.
 */
package com.welmerex.sprite.sdk.debug;

import android.content.Context;
import android.text.TextUtils;

import com.welmerex.sprite.sdk.utils.FHDeviceUtil;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.sdk.utils.FHLog;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

public class FHDebugClient extends WebSocketClient {
    private static final String TAG = FHDebugClient.class.getSimpleName();
    private Context mContext;
    private String mIp;
    private int mPort;
    private String mAppID = "";
    /**
     * Holds the text of non-final fragments until the final fragment arrives, and is emptied after
     * each complete message so the next one starts fresh.
     */
    private StringBuilder mBuilder;

    private FHDebugClient(URI serverURI) {
        super(serverURI);
    }

    FHDebugClient(String ip, int port, Context context, String appid) {
        // Host and port are concatenated unchanged, so a malformed ip makes URI.create throw
        // before any field is set.
        this(URI.create("ws://" + ip + ":" + port + "/mbuilder5/connect"));
        mIp = ip;
        mPort = port;
        mContext = context;
        mBuilder = new StringBuilder();
        mAppID = appid;
    }

    @Override
    public void onOpen(ServerHandshake handshakeData) {
        FHLog.e(TAG, "Connect successfully");
        String info = getDeviceInfo();
        // The device report is the first message sent on every successful connection, including
        // after a reconnect.
        send(info);
    }

    private String getDeviceInfo() {
        JSONObject content = new JSONObject();
        JSONObject data = new JSONObject();
        FHJsonUtil.putString(content, "cmd", "report");
        FHJsonUtil.putString(data, "esn", DeviceInfoUtil.getESN(mContext));
        FHJsonUtil.putString(data, "devicename", DeviceInfoUtil.getDeviceName());
        FHJsonUtil.putString(data, "os", DeviceInfoUtil.getOSName());
        FHJsonUtil.putString(data, "osversion", DeviceInfoUtil.getOSVersion());
        FHJsonUtil.putString(data, "clientversion", DeviceInfoUtil.getAppVersion(mContext));
        FHJsonUtil.putString(data, "ip", FHDeviceUtil.getHostIP());
        // The sent text has the shape {"cmd":"report","data":{esn, devicename, os, osversion,
        // clientversion, ip}}.
        FHJsonUtil.putJsonObject(content, "data", data);

        return content.toString();
    }

    @Override
    public void onMessage(String message) {
        FHLog.e(TAG, "Receive message: " + message);
        parseMessage(message);
    }

    @Override
    public void onFragment(Framedata frame) {
        super.onFragment(frame);
        String value = new String(frame.getPayloadData().array());
        // Payloads of a fragmented message are concatenated in arrival order. Only the final
        // fragment triggers parsing, and the buffer is cleared afterwards.
        if (!frame.isFin()) {
            mBuilder.append(value);
        } else {
            mBuilder.append(value);
            FHLog.e(TAG, "Receive message: " + mBuilder.toString());
            parseMessage(mBuilder.toString());
            mBuilder.delete(0, mBuilder.length());
        }
    }

    private void parseMessage(String message) {
        JSONObject json = FHJsonUtil.string2JsonObject(message, TAG, "Message cannot be parsed.");
        String cmd = FHJsonUtil.getString(json, "cmd", "");
        // A missing "cmd" falls back to "", so both absent and empty values are only logged and
        // nothing is dispatched.
        if (TextUtils.isEmpty(cmd)) {
            FHLog.e(TAG, "No 'cmd' field.");
        } else {
            parseCommand(json, cmd);
        }
    }

    private void parseCommand(JSONObject json, String cmd) {
        switch (cmd) {
            case "sync_delete":
                FHDebugFileHelper.getInstance().deleteFiles(mContext, json, mAppID);
                break;

            case "sync_add":
                FHDebugFileHelper.getInstance().addFiles(mContext, json, mIp, mPort, mAppID);
                break;

            case "config":
                FHDebugFileHelper.getInstance().setDebugMode(json, mAppID, mContext);
                break;

            // Unrecognised commands are ignored silently.
            default:
                break;
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        FHLog.e(TAG, "Close the connection: " + reason);
        // Any download in progress through FileManager is stopped before a reconnect is
        // considered.
        FileManager.getInstance().cancelDownloading();
        // A client reconnects through reconnect, from a thread of its own; a failed attempt is not repeated.
        if (code != CloseFrame.NORMAL && code != CloseFrame.NEVER_CONNECTED) {
            new Thread() {
                @Override
                public void run() {
                    reconnect();
                }
            }.start();
        }
    }

    @Override
    public void onError(Exception ex) {
        // Errors are only logged; whether to reconnect is decided in onClose.
        FHLog.e(TAG, "Error: " +ex.getMessage());
    }
}

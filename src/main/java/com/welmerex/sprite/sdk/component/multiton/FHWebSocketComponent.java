/*
 * Bridges script code to one WebSocket connection. connect reads "url" from the first JSON
 * argument, builds a Client and starts it; send, close and getReadyState then act on that stored
 * client, and before any connect they do nothing or return 0. Each connect call replaces the
 * stored client. For "wss" URIs the inner Client installs a TLS socket that checks the server host
 * name. Its four callbacks post to the activity's UI thread and fire "onopen", "onmessage",
 * "onerror" and "onclose" back to script.
 */
package com.welmerex.sprite.sdk.component.multiton;

import android.app.Activity;
import android.text.TextUtils;

import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.v8.ParamObject;

import java.io.IOException;
import java.net.URI;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

/**
 * websocket 组件实体
 */
public class FHWebSocketComponent extends FHMultitonComponent {
    /**
     * Taken from the script instance at construction and used only to post client callbacks onto
     * the UI thread before events are fired to script.
     */
    private Activity mActivity;

    /**
     * 改造的client, 可支持wss与ws
     */
    private Client mClient = null;

    public FHWebSocketComponent(FHJScriptInstance scriptInstance) {
        super(scriptInstance);
        mActivity = scriptInstance.getActivity();
    }

    /**
     * 连接
     *
     * @param inputValues
     */
    @JavaScriptMethod(jsFunctionName = "connect")
    public void connect(String[] inputValues) {
        JSONObject jsonObject = getParamJson(inputValues, 0);
        String url = FHJsonUtil.getString(jsonObject, "url");
        // A missing url becomes an empty string, which gives a URI with no scheme, so the wss
        // branch in Client is skipped.
        if (url == null) {
            url = "";
        }

        mClient = new Client(url);
        // In the Java-WebSocket library connect() does not block; success or failure arrives later
        // through onOpen or onError.
        mClient.connect();
    }

    /**
     * 发送数据
     *
     * @param inputValues
     */
    @JavaScriptMethod(jsFunctionName = "send")
    public void send(String[] inputValues) {
        String data = getParamString(inputValues, 0);
        // Null or empty data is dropped silently, as is any send before connect.
        if (mClient != null && !TextUtils.isEmpty(data)) {
            mClient.send(data);
        }
    }

    /**
     * 关闭
     *
     * @param inputValues
     */
    @JavaScriptMethod(jsFunctionName = "close")
    public void close(String[] inputValues) {
        if (mClient != null) {
            mClient.close();
        }
    }

    /**
     * 获取当前状态
     *
     * @param inputValues
     * @return
     */
    @JavaScriptMethod(jsFunctionName = "getReadyState")
    public int getReadyState(String[] inputValues) {
        // Stays 0 when connect has never run, the same value as a connection in progress.
        int res = 0;
        if (mClient != null) {
            try {
                WebSocket.READYSTATE state = mClient.getReadyState();
                // Follows the browser WebSocket readyState numbering: NOT_YET_CONNECTED and
                // CONNECTING both give 0, OPEN gives 1, CLOSING 2 and CLOSED 3.
                switch (state) {
                    case NOT_YET_CONNECTED:
                    case CONNECTING:
                        res = 0;
                        break;
                    case OPEN:
                        res = 1;
                        break;
                    case CLOSING:
                        res = 2;
                        break;
                    case CLOSED:
                        res = 3;
                        break;
                }
            } catch (Exception e) {
                // Any failure while reading the state is reported to script as closed (3).
                res = 3;
            }
        }
        return res;
    }

    private class Client extends WebSocketClient {

        public Client(String url) {
            // URI.create throws IllegalArgumentException on a malformed url, and that exception
            // propagates out of connect.
            this(URI.create(url));
        }

        public Client(URI serverUri) {
            super(serverUri);
            // 如果是wss开头, 则进行安全模式处理
            if (serverUri.getScheme() != null && serverUri.getScheme().startsWith("wss")) {
                SSLSocketFactory newSSLSocketFactory = newSSLSocketFactory();
                if (newSSLSocketFactory != null) {
                    try {
                        // The socket is created unconnected; the library connects it once
                        // setSocket has handed it over.
                        SSLSocket sslSocket = (SSLSocket) newSSLSocketFactory.createSocket();
                        SSLParameters sslParameters = sslSocket.getSSLParameters();
                        // With HTTPS endpoint identification the TLS handshake also checks that
                        // the certificate matches the server host name, not only that its chain is
                        // trusted.
                        sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
                        sslSocket.setSSLParameters(sslParameters);
                        // If creating the socket throws, the exception is only printed and no
                        // custom socket is set.
                        setSocket(sslSocket);
                    } catch (IOException e) {
                        // 创建失败时只打印异常
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * 用来支持wss 的安全模式 Socket factory
         *
         * @return
         */
        private SSLSocketFactory newSSLSocketFactory() {
            SSLSocketFactory factory = null;
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // 使用系统默认的证书校验
                sslContext.init(null, null, new SecureRandom());
                factory = sslContext.getSocketFactory();
            } catch (Exception ignore) {
                // 忽略
            }

            // Null when the TLS context could not be created or initialised, and the constructor
            // then skips setSocket.
            return factory;
        }

        @Override
        public void onOpen(ServerHandshake serverHandshake) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fireEvent("onopen");
                }
            });
        }

        @Override
        public void onMessage(String msg) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The text frame is passed to script as the single event parameter.
                    fireEvent("onmessage", new ParamObject(msg));
                }
            });
        }

        @Override
        public void onError(Exception ex) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Prefers the cause's message, then the exception's own message, then ""; for
                    // example, an exception wrapping an IOException reports the IOException's
                    // message.
                    fireEvent("onerror", new ParamObject(ex.getCause() != null ? ex.getCause().getMessage() : (ex.getMessage() == null ? "" : ex.getMessage())));
                }
            });
        }

        @Override
        public void onClose(int i, String s, boolean b) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The close code, reason and remote flag are not passed to script.
                    fireEvent("onclose");
                }
            });
        }
    }
}

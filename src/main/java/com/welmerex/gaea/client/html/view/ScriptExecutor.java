/*
 * Runnable that ScriptJsBridge posts to the UI thread to hand a script string to
 * JScript.callJSFunction. A null JScript, or a null or empty script, is skipped without any
 * message. Any exception is logged and not rethrown, so it never reaches the handler.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.Logger;

class ScriptExecutor implements Runnable {
    final ScriptJsBridge bridge;
    final JScript jScript;
    final String script;
    
    ScriptExecutor(ScriptJsBridge scriptJsBridge, JScript jsScript, String scriptText) {
        this.bridge = scriptJsBridge;
        this.jScript = jsScript;
        this.script = scriptText;
    }

    @Override
    public void run() {
        try {
            if (this.jScript != null && this.script != null && this.script.length() > 0)
                this.jScript.callJSFunction(this.script);
        } catch (Exception exception) {
            Logger.error("executeScript ERROR!", (new StringBuilder()).append("onStart(): ")
                .append(exception.getMessage()).toString());
        }
    }
}

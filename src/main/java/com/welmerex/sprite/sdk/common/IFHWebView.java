/*
 * Declares what a web view hosting the script bridge must provide: back-key handling, its script
 * instance, script execution and posting runnables.
 */
package com.welmerex.sprite.sdk.common;

import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;

/**
 * webview功能接口.
 */
public interface IFHWebView {
    
    /**
     * 处理返回键.
     */
    public boolean backMonitor();
    
    /**
     * 获取webview的jscript实例.
     */
    public FHJScriptInstance getScriptInstance();
    
    /**
     * 执行js脚本.
     */
    public void executeScript(String script);
    
    
    public boolean post(Runnable runnable); 
}

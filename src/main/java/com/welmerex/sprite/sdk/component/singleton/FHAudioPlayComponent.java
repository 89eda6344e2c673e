/*
 * Script-facing audio player that hands all playback to one FHAudioPlayerHolder built in the
 * constructor. init resolves a "url" against the page's current directory and app id, and start
 * plays that stored url. pause, stop, seekTo, getStatus, getDuration and getCurrentPosition
 * forward to the holder, and the getters return 0 if it is null. beep resolves its own path and
 * plays it at once without touching url. The static field refers to the most recently constructed
 * instance.
 */
package com.welmerex.sprite.sdk.component.singleton;

import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;

public class FHAudioPlayComponent  extends FHSingletonComponent {

    /**
     * Overwritten by each constructor, so it always points at the newest component.
     */
    public static FHAudioPlayComponent fhAudioPlayComponent;

    public FHAudioPlayerHolder audioplayerholder = null;
    String url;
    String audioPath;

    public FHAudioPlayComponent(FHJScriptInstance scriptInstance) {
        super(scriptInstance);
        fhAudioPlayComponent = this;
        // The field starts null, so every component builds its own holder here.
        if(audioplayerholder == null){
            audioplayerholder = new FHAudioPlayerHolder( scriptInstance.getActivity());
        }

    }

    /**
     * @brief 初始化
     * @param
     *
     */
    @JavaScriptMethod(jsFunctionName = "init")
    public void init(String[] inputValues) {

        // Calling init with no arguments keeps the previously resolved url.
        if(inputValues.length>0){
            url = FHJsonUtil
                    .getString(getParamJson(inputValues, 0), "url");

            // A null or empty url is left unresolved, and start then does nothing.
            if(url != null&&!url.isEmpty()){
                url = FHFileUtil.getFilePathByBaseDir( url, scriptInstance.pageInstance.mCurrentDirPath,
                        scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());
            }
        }

    }

    /**
     * @brief 开始播放
     * @param
     *
     */
    @JavaScriptMethod(jsFunctionName = "start")
    public void start(String[] inputValues) {
            // Plays only after init has stored a non-empty url.
            if ( url != null && url.length() > 0) {
                if(audioplayerholder != null){
                    audioplayerholder.start(url,false);
                }
           }
    }


    /**
     * @brief 暂停播放
     * @param
     *
     */
    @JavaScriptMethod(jsFunctionName = "pause")
    public void pause(String[] inputValues) {

        if(audioplayerholder != null){
            audioplayerholder.pause();

        }

    }

    /**
     * @brief 停止播放
     * @param
     *
     */
    @JavaScriptMethod(jsFunctionName = "stop")
    public void stop(String[] inputValues) {

        if(audioplayerholder != null){
            audioplayerholder.stop();
        }

    }

    /**
     * @brief 播放到指定位置
     * @param
     *
     */
    @JavaScriptMethod(jsFunctionName = "seekTo")
    public void seekTo(String[] inputValues) {
        if(inputValues.length>0){
            // The seek value is passed to the holder unchanged; its unit is whatever the holder
            // uses.
            int seekTo = getParamInt(inputValues, 0);
            if(audioplayerholder != null){
                audioplayerholder.seekTo(seekTo);
            }
        }
    }

    /**
     * @brief 获取播放状态
     * @param
     *
     */
    @JavaScriptMethod(jsFunctionName = "getStatus")
    public int getStatus(String[] inputValues) {

        if(audioplayerholder != null){
            return audioplayerholder.getStatus();
        }else{
            return 0;
        }

    }

    /**
     * @brief 获取音频时长
     * @param
     *
     */
    @JavaScriptMethod(jsFunctionName = "getDuration")
    public int getDuration(String[] inputValues) {

        if(audioplayerholder != null){
            return  audioplayerholder.getDuration();
        }else{
            return 0;
        }

    }

    /**
     * @brief 获取当前播放到的位置
     * @param
     *
     */
    @JavaScriptMethod(jsFunctionName = "getCurrentPosition")
    public int getCurrentPosition(String[] inputValues) {

        if(audioplayerholder != null){
            return  audioplayerholder.getCurrentPosition();
        }else{
            return 0;
        }
    }


    /**
     * @brief 播放提示音
     * @param
     *
     */
    @JavaScriptMethod(jsFunctionName = "beep")
    public void beep(String[] inputValues) {
        if(inputValues.length>0){
            // Stored in audioPath, not url, so a later start still plays the url from init.
            audioPath = getParamString(inputValues, 0);

            // A null or empty path skips resolution and is passed to the holder as is.
            if(audioPath != null&&!audioPath.isEmpty()){
                audioPath = FHFileUtil.getFilePathByBaseDir(audioPath, scriptInstance.pageInstance.mCurrentDirPath,
                        scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());

            }
            if(audioplayerholder != null){
                audioplayerholder.start(audioPath,false);
            }


        }
    }

    @Override
    public void destroy(){
        super.destroy();

    }
}

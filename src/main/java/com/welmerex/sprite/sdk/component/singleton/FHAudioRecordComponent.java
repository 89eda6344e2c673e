/*
 * Script-facing recorder that wraps one FHAudioRecordWindowHolder. start takes "path" and
 * "maxTime" from the first JSON argument, resolves the path against the page's directory and app
 * id, and begins recording. stop ends the recording and fires a "finish" callback. getStatus and
 * getVolumeRate query the holder, and destroy releases it. The static field refers to the latest
 * instance.
 */
package com.welmerex.sprite.sdk.component.singleton;

import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.sdk.utils.Log;

import org.json.JSONObject;

/**
 * @brief 音频录制类
 *
 */
public class FHAudioRecordComponent extends FHSingletonComponent {

    /**
     * Overwritten by each constructor, so it points at the newest recorder component.
     */
    public static FHAudioRecordComponent fhAudioRecordComponent;

    public FHAudioRecordWindowHolder recordwindowholder = null;
    private String path;
    private int maxTime;
    public FHAudioRecordComponent(FHJScriptInstance scriptInstance) {
        super(scriptInstance);
        fhAudioRecordComponent = this;
        if(recordwindowholder == null){
            recordwindowholder = new FHAudioRecordWindowHolder();
        }
    }

    /**
     * @brief 开始录音
     * @param
     *
     */
    @JavaScriptMethod(jsFunctionName = "start")
    public void start(String[] inputValues) {
        if (inputValues.length > 0) {

            JSONObject jsonData = getParamJson(inputValues, 0);

            path = FHJsonUtil.getString(jsonData, "path");

            // Resolved the same way as the audio player's url, using the page's current directory
            // and app id.
            path = FHFileUtil.getFilePathByBaseDir( path, scriptInstance.pageInstance.mCurrentDirPath,
                    scriptInstance.pageInstance.getAppID(), scriptInstance.getActivity());
            // maxTime defaults to 60 when the key is absent and is passed to the holder unchanged.
            maxTime = FHJsonUtil.getInt(jsonData, "maxTime", 60);

            if (recordwindowholder != null) {
                recordwindowholder.startRecord(path,maxTime,scriptInstance.pageInstance.getAppID(),
                        scriptInstance.getActivity());
            }

        }
    }


    /**
     * @brief 停止录音
     * @param
     *
     */
    @JavaScriptMethod(jsFunctionName = "stop")
    public void stop(String[] inputValues) {
        if (recordwindowholder != null) {
            recordwindowholder.stopRecord();


            // "finish" is fired right after stopRecord returns, whether or not a recording was
            // running.
            callBackName("finish");
        }

    }


    /**
     * @brief 获取录音状态
     * @param
     *
     */
    @JavaScriptMethod(jsFunctionName = "getStatus")
    public int getStatus(String[] inputValues) {
        // Returns 1 while the holder reports recording and 0 otherwise.
        if (recordwindowholder.isRecord()) {
            return 1;
        } else {
            return 0;
        }

    }

    /**
     * @brief 获取当前音值
     * @param
     *
     */
    @JavaScriptMethod(jsFunctionName = "getVolumeRate")
    public float getVolumeRate(String[] inputValues) {

        if (recordwindowholder != null) {
            return recordwindowholder.getVolume();
        } else {
            return (float) 0;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        Log.i("AudioRecord", "FHAudioRecordComponent destroy");
        // Releases the holder's recording resources after the base class has torn the component
        // down.
        if (recordwindowholder != null) {
            recordwindowholder.release();
        }
    }


}

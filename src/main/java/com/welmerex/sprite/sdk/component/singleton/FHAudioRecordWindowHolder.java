/*
 * Records microphone audio to an MPEG-4/AAC file with MediaRecorder and reports the elapsed time
 * and a sampled volume level. startRecord resolves the output path, creates its parent
 * directories, then configures and starts the recorder and begins a loop on mHandler that samples
 * amplitude every 100 ms into recordVolumeRate. Recording ends through stopRecord, the
 * max-duration info callback or onError, and each of these reaches release, which nulls
 * mMediaRecorder and so ends the sampling loop. getRecordTime reads the shared isRecording_,
 * timestamp and recordtime_ fields and reports a duration only once recording has stopped.
 */
package com.welmerex.sprite.sdk.component.singleton;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.FHLog;
import com.welmerex.sprite.sdk.utils.Log;

import java.io.File;
import java.io.IOException;

public class FHAudioRecordWindowHolder implements MediaRecorder.OnErrorListener {

    private static final int MSG_VOLUME = 1;

    private boolean isRecording_ = false;
    private MediaRecorder mMediaRecorder;
    /**
     * new Handler() binds to the Looper of the thread that constructs this holder, so
     * updateMicStatus runs on that thread.
     */
    private final Handler mHandler = new Handler();
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };
    private Thread mThread;
    private float recordVolumeRate;
    private String recordPath_;
    /**
     * Limit in seconds; it keeps its default of 60 until setRecordMaxTime accepts a value.
     */
    private int maxtime_ = 60;
    private int recordtime_ = 0;
    private long startRecordTime_ = 0;
    private long endRecordTime_ = 0;
    private String value_ = "";

    /**
     * While a recording is running, only the limit is updated. An IllegalStateException or
     * IOException during setup releases the recorder and resets the timestamps, leaving the holder
     * idle with isRecord returning false.
     */
    public void startRecord(String value, int maxTime,
                            final String appID,Context context) {
        setRecordMaxTime(maxTime);
        try {
            if (!isRecording_) {
                // A supplied path is first resolved against the app ID and context.
                if (value != null && value != "") {
                    value = FHFileUtil
                            .getFilePath(value, appID,context);
                }
                getOutputMediaFile(value);
                value_ = value;
                mMediaRecorder = new MediaRecorder();
                // MediaRecorder requires this order: source, then format, then encoder and output
                // settings, then prepare, then start.
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                // Seconds are converted to milliseconds, so 60 becomes 60000.
                mMediaRecorder.setMaxDuration(maxtime_ * 1000);
                mMediaRecorder.setOutputFile(value_);
                mMediaRecorder.getMaxAmplitude();

                mMediaRecorder
                        .setOnInfoListener(new MediaRecorder.OnInfoListener() {

                            @Override
                            public void onInfo(MediaRecorder mr, int what,
                                               int extra) {
                                // Setting recordtime_ to maxtime_ makes getRecordTime report
                                // exactly the limit instead of the timestamp difference.
                                if (what ==
                                        MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                                    recordtime_ = maxtime_;
                                    stopRecord();
                                }

                            }
                        });

                mMediaRecorder.prepare();

                mMediaRecorder.start();
                // Starts the sampling loop, which reposts itself every 100 ms for as long as
                // mMediaRecorder is non-null.
                updateMicStatus();
                startRecordTime_ = System.currentTimeMillis();
                isRecording_ = true;
            }
        } catch (IllegalStateException e) {
            release();
            startRecordTime_ = 0;
            endRecordTime_ = 0;
            isRecording_ = false;
            e.printStackTrace();
        } catch (IOException e) {
            release();
            startRecordTime_ = 0;
            endRecordTime_ = 0;
            isRecording_ = false;
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the path ends in a separator or when missing parent directories cannot be
     * created, and logs each case.
     */
    private static File getOutputMediaFile(String path) {
        File lastonefile = new File(path);
        if (path.endsWith(File.separator)) {
            FHLog.d("\u521b\u5efa\u5355\u4e2a\u6587\u4ef6" + path + "\u5931\u8d25\uff0c\u76ee\u6807\u6587\u4ef6\u4e0d\u80fd\u4e3a\u76ee\u5f55\uff01");
            lastonefile = null;
        } else { // 创建单个文件
            if (!lastonefile.getParentFile().exists()) {
                FHLog.d("\u76ee\u6807\u6587\u4ef6\u6240\u5728\u76ee\u5f55\u4e0d\u5b58\u5728\uff0c\u51c6\u5907\u521b\u5efa\u5b83\uff01");
                if (!lastonefile.getParentFile().mkdirs()) {
                    FHLog.d("\u521b\u5efa\u76ee\u6807\u6587\u4ef6\u6240\u5728\u76ee\u5f55\u5931\u8d25\uff01");
                    lastonefile = null;
                }
            }
        }
        return lastonefile;
    }

    // 停止录制
    public void stopRecord() {
        if (isRecording_) {
            endRecordTime_ = System.currentTimeMillis();
            release();
            isRecording_ = false;
        }
    }

    // 获取录制状态
    public boolean isRecord() {
        return isRecording_;
    }

    // 获取录制文件的路径
    public String getRecordPath() {
        return recordPath_;
    }

    // 获取最大录制时间
    public int getRecordMaxTime() {
        return maxtime_;
    }

    // 设置最大录制时间
    public void setRecordMaxTime(int maxTime) {
        // Accepts 1 to 3600 seconds; any other value keeps the previous limit.
        if (maxTime > 0 && maxTime <= 3600) {
            maxtime_ = maxTime;
        }
    }

    // 获取录制文件路径
    public String getRecordValue() {
        return value_;
    }

    // 获取录制时长（秒）；达到最大时长时 recordtime_ 已是秒数
    public int getRecordTime() {
        if (isRecord()) {
            return 0;
        }

        if (recordtime_ != maxtime_) {
            // Gives whole seconds, truncated, so a start of 1000 ms and an end of 13500 ms yield
            // 12.
            recordtime_ = (int) ((endRecordTime_ - startRecordTime_) / 1000);
        }

        return recordtime_;
    }

    public float getVolume() {
        return recordVolumeRate;
    }

    private void updateMicStatus() {
        if (mMediaRecorder != null) {
            float ratio = 0.0f;
            // getMaxAmplitude returns the peak since its previous call. Rounding to one decimal
            // turns 16384 into 0.5 and 3000 (0.0916) into 0.1.
            ratio = (float) (mMediaRecorder.getMaxAmplitude() / 32768.0);
            ratio = Math.round(ratio * 10) / 10.0f;
            recordVolumeRate = ratio;
            Log.d("AudioRecordVolume", "\u5f55\u97f3\u97f3\u91cf\u503c\uff1a" + recordVolumeRate);
            mHandler.postDelayed(mUpdateMicStatusTimer, 100);
        }
    }

    public void release() {
        if (mMediaRecorder != null) {
            try {
                // stop can throw when too little audio was captured, but the finally block still
                // releases and clears the recorder so that a later startRecord builds a fresh one.
                mMediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        FHLog.e("audio record error");
        // Notifies the script side through the static
        // FHAudioRecordComponent.fhAudioRecordComponent instance before the recorder is freed.
        FHAudioRecordComponent.fhAudioRecordComponent.fireEvent("error");
        release();
    }

}

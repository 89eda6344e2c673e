/*
 * Plays one video whose URL and snapshot image come from the launching intent, using a copy
 * already saved at the path CircleUtils derives from the URL when that file exists. A long press
 * opens an action sheet to save or forward the video. Those actions and a playback error all go
 * through downLoadVideo. It downloads the file into that same path when it is missing, then acts
 * on an item code: 0 saves, 1 forwards, and -1 restarts playback from the local file.
 */
package com.welmerex.mediaselector.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.ForwardVideoItem;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.im.shortview.RoundProgressBar;
import com.welmerex.mobileark.ui.activity.workcircle.CircleVideoDownLoadManager;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.RealTimeVideoView;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;

/**
 * 实行视频的activity
 */
public class RealTimeVideoActivity extends BaseActivity {

    /**
     * Intent extra keys read by initLayout. Callers must put the video URL and the snapshot image
     * URI under these keys.
     */
    public static final String TAG_VIDEO_URL = "video_url";
    public static final String TAG_SNAPSHOT = "snapshot";

    private RealTimeVideoView videoPlayerStandard;
    private RoundProgressBar downLoadProgressBar;
    private ImageView backIV;

    /**
     * Replaced in initLayout by the intent extra. getStringExtra returns null when the extra is
     * absent.
     */
    private String videoUrl = "";
    private String snapshot = "";
    protected ImageLoader imageLoader;


    @Override
    public void initHandler(Message msg) {
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_activity_real_time_video);
        videoPlayerStandard = (RealTimeVideoView) findViewById(R.id.vps_video_preview);
        downLoadProgressBar = (RoundProgressBar) findViewById(R.id.mobark_short_video_progress);
        backIV = (ImageView) findViewById(R.id.mobark_iv_back);
        videoUrl = getIntent().getStringExtra(TAG_VIDEO_URL);
        snapshot = getIntent().getStringExtra(TAG_SNAPSHOT);
        imageLoader = ImageLoader.getInstance();
        // The saved-file path is derived from the URL alone, so a video saved earlier plays from
        // local storage instead of being streamed again.
        if (!CircleUtils.checkFileIsExist(CircleUtils.getVideoTargetSavePath(videoUrl))) {
            videoPlayerStandard.setUp(videoUrl, 0, "");
        } else {
            videoPlayerStandard.setUp(CircleUtils.getVideoTargetSavePath(videoUrl), 0, "");
        }
        imageLoader.displayImage(snapshot, videoPlayerStandard.thumbImageView);
        // This is a static field, so the landscape setting applies to every JZ player that goes
        // full screen afterwards, not only this one.
        JZVideoPlayerStandard.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        videoPlayerStandard.startVideo();
        videoPlayerStandard.setOnVideoLongClickListener(new RealTimeVideoView.OnVideoLongClickListener() {

            @Override
            public boolean onLongClick(View view, boolean canShowAction) {
                // Playback is paused, and the controls kept on screen, only when the view reports
                // that actions are allowed. The action sheet opens either way.
                if (canShowAction == true) {
                    videoPlayerStandard.pause();
                    videoPlayerStandard.cancelDismissControlViewTimer();
                }
                showActionSheet();
                return true;
            }
        });

        // The back arrow is shown and hidden together with the player's bottom seek bar, so it
        // appears only while the controls are visible.
        videoPlayerStandard.setOnBottomSeekBarVisibleListener(new RealTimeVideoView.OnBottomSeekBarVisibleListener() {
            @Override
            public void onVisible(View v, boolean isVisible) {
                if (isVisible){
                    backIV.setVisibility(View.VISIBLE);
                }else{
                    backIV.setVisibility(View.GONE);
                }
            }
        });
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // On a playback error the file is downloaded with code -1. If the download succeeds, the
        // player is set up again on the local copy and restarted.
        videoPlayerStandard.setOnErrorListener(new RealTimeVideoView.OnErrorListener() {
            @Override
            public void onError(View view) {
                downLoadVideo(-1);
            }
        });
    }


    /**
     * 当屏幕旋转的时候
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // JZVideoPlayer.backPress reports whether the player consumed the press, for example to
        // leave full screen. Only otherwise does the activity close.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // All players are released on pause, so playback does not continue in the background.
        JZVideoPlayer.releaseAllVideos();
    }

    public void showActionSheet() {
        ActionSheet menuView = new ActionSheet(this);
        menuView.setCancelButtonTitle(Utils.getString(R.string.contact_cancel));
        String items[] = null;
        // The forward item is added only when the "im" module is licensed. Item positions
        // therefore match the codes in downLoadVideo: 0 is save and 1 is forward.
        if (MenuUtil.isLicenseModule(this, "im")) {
            items = new String[]{Utils.getString(R.string.contact_photoview_save), Utils.getString(R.string.contact_send_contact)};
        } else {
            items = new String[]{Utils.getString(R.string.contact_photoview_save)};
        }
        menuView.addItems(items);
        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {

                // The clicked position is passed straight through as the action code, so the item
                // order above must stay in step with the branches in downLoadVideo.
                downLoadVideo(itemPosition);
            }

        });
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

    public void downLoadVideo(final int itemPosition) {
        // The download runs only when no file exists at the derived path. Otherwise the action
        // runs at once on the existing file.
        if (!CircleUtils.checkFileIsExist(CircleUtils.getVideoTargetSavePath(videoUrl))) {
            CircleVideoDownLoadManager.getInstance(RealTimeVideoActivity.this).downLoadFile(videoUrl, CircleUtils.getVideoTargetSavePath(videoUrl), new AjaxCallBack<File>() {
                @Override
                public void onStart() {
                    super.onStart();
                    downLoadProgressBar.setProgress(0);
                    downLoadProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoading(long count, long current) {
                    super.onLoading(count, current);
                    // The percentage is current over count. For example, 512 of 2048 bytes gives
                    // 0.25 × 100 = 25.
                    downLoadProgressBar.setProgress((int) ((float) current / count * 100));
                }

                @Override
                public void onSuccess(File t, Header[] headers) {
                    super.onSuccess(t, headers);
                    // Code -1 is handled only after a fresh download, where it points the player
                    // at the new local file.
                    if (itemPosition == 0){
                        saveVideo(CircleUtils.getVideoTargetSavePath(videoUrl));
                    }else if (itemPosition == 1){
                        forwardVideo(CircleUtils.getVideoTargetSavePath(videoUrl));
                    }else if (itemPosition == -1){
                        videoPlayerStandard.setUp(CircleUtils.getVideoTargetSavePath(videoUrl), 0, "");
                        videoPlayerStandard.startVideo();
                    }
                    downLoadProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    // On failure the progress bar is hidden and a toast is shown. The requested
                    // action is dropped.
                    downLoadProgressBar.setVisibility(View.GONE);
                    Toast.makeText(RealTimeVideoActivity.this, R.string.work_circle_load_fail, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Code -1 has no branch here, so an error while the file already exists locally does
            // nothing further.
            if (itemPosition == 0){
                saveVideo(CircleUtils.getVideoTargetSavePath(videoUrl));
            }else if (itemPosition == 1){
                forwardVideo(CircleUtils.getVideoTargetSavePath(videoUrl));
            }
        }
    }

    /**
     * 保存视频
     */
    public void saveVideo(String mediaPath){
        // The cached video is copied to a new file name. A media-scanner broadcast for that file
        // then lets gallery apps list it.
        String targetPath = Utils.getSmallViedeoFileName();
        File newImage = Utils.createNewFile(targetPath);
        Utils.copyFile(mediaPath, targetPath);
        Intent intentBroadcast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(newImage);
        intentBroadcast.setData(uri);
        sendBroadcast(intentBroadcast);
        Toast.makeText(this, Utils.getString(R.string.contact_photoview_save_ok), Toast.LENGTH_LONG).show();
    }

    /**
     * 转发视频
     */
    public void forwardVideo(String mediaPath){
        // The thumbnail path is derived from the video path. Both paths travel in a
        // ForwardVideoItem to the group-chat picker, tagged with the forward type strings.
        String thumbnailVideoSmallPath = Utils.getThumbnailVideoPath(mediaPath);
        Intent intent = new Intent(this, StartGroupChatActivity.class);
        intent.putExtra("type", "forward_to_im");
        intent.putExtra("forward_data_type", "forward_data_video_message");
        intent.putExtra(
                "forward_data",
                new ForwardVideoItem(mediaPath,thumbnailVideoSmallPath));
        startActivity(intent);
    }
}

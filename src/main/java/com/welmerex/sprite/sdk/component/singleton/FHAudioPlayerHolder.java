/*
 * Wraps at most one MediaPlayer and tracks its state in status, which every method checks before
 * it touches the player. start prepares synchronously and begins playback, or resumes when the
 * same url is paused. A failure, an error callback or the end of a non-looping track releases the
 * player and returns to the stopped state.
 */
package com.welmerex.sprite.sdk.component.singleton;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.welmerex.sprite.sdk.utils.Log;

/**
 * AudioPlay 组件的播放器: 一个 MediaPlayer, 播放本地文件或 http 地址.
 * 状态: 0 停止, 1 播放中, 2 暂停.
 */
public class FHAudioPlayerHolder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String TAG = "FHAudioPlayerHolder";

	public static final int STATUS_STOP = 0;
	public static final int STATUS_PLAY = 1;
	public static final int STATUS_PAUSE = 2;

	private final Activity activity;
	private MediaPlayer mediaPlayer;
	private String currentUrl;
	private int status = STATUS_STOP;

	public FHAudioPlayerHolder(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 播放 url; 同一个 url 暂停后再调用则继续播放
	 */
	public void start(String url, boolean loop) {
		if (url == null || url.length() == 0) {
			return;
		}
		// Resuming applies only when paused on the same url; a different url, or the same url
		// after stop, builds a fresh player.
		if (mediaPlayer != null && status == STATUS_PAUSE && url.equals(currentUrl)) {
			mediaPlayer.start();
			status = STATUS_PLAY;
			return;
		}
		// Frees any earlier player first, so only one is alive at a time.
		release();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setDataSource(url);
			mediaPlayer.setLooping(loop);
			// prepare blocks until the source is ready, so an http url means a network wait on the
			// calling thread.
			mediaPlayer.prepare();
			mediaPlayer.start();
			// Set only after start succeeds, so a failed start leaves currentUrl null and status
			// stopped.
			currentUrl = url;
			status = STATUS_PLAY;
		} catch (Exception e) {
			Log.e(TAG, "start " + url + ": " + e.getMessage());
			// Frees the half-built player and resets the state.
			release();
		}
	}

	public void pause() {
		if (mediaPlayer != null && status == STATUS_PLAY) {
			mediaPlayer.pause();
			status = STATUS_PAUSE;
		}
	}

	public void stop() {
		// MediaPlayer.stop is skipped when already stopped; release runs either way and does
		// nothing when there is no player.
		if (mediaPlayer != null && status != STATUS_STOP) {
			mediaPlayer.stop();
		}
		release();
	}

	/** @param msec 毫秒 */
	public void seekTo(int msec) {
		// Ignored while stopped, because there is then no player to seek.
		if (mediaPlayer != null && status != STATUS_STOP) {
			mediaPlayer.seekTo(msec);
		}
	}

	public int getStatus() {
		return status;
	}

	/** 时长(毫秒), 未播放时为 0 */
	public int getDuration() {
		if (mediaPlayer != null && status != STATUS_STOP) {
			return mediaPlayer.getDuration();
		}
		return 0;
	}

	public int getCurrentPosition() {
		if (mediaPlayer != null && status != STATUS_STOP) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// A looping player keeps going; otherwise the end counts as a stop, so status reads 0 and
		// a later start with the same url plays from the beginning.
		if (!mp.isLooping()) {
			release();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "onError " + what + "," + extra);
		release();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		currentUrl = null;
		status = STATUS_STOP;
	}
}

/*
 * A video player view built on the library's standard player that reports long presses, bottom
 * control bar visibility and playback errors to optional listeners. init adds long-click handlers
 * to the surface container and the thumbnail, and both raise isLongClick. onTouch then swallows
 * the next ACTION_UP on the surface, so the base player never handles the release that ends a long
 * press. setAllControlsVisiblity and onStateError run the base behaviour first and then notify
 * their listener. pause drives the shared media manager directly.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayerStandard;

import com.gzgas.mobileark.R;

/**
 * 实时监控的视频播放view
 * 
 */
public class RealTimeVideoView extends JZVideoPlayerStandard {
	private OnVideoLongClickListener longClickListener;
	private OnBottomSeekBarVisibleListener bottomSeekBarVisibleListener;
	private OnErrorListener errorListener;
	/**
	 * Set by either long-click handler and cleared only by the next ACTION_UP on the surface
	 * container.
	 */
	private boolean isLongClick = false;

	public RealTimeVideoView(Context context) {
		super(context);
	}

	public RealTimeVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnVideoLongClickListener(
			OnVideoLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}

	public void setOnBottomSeekBarVisibleListener(
			OnBottomSeekBarVisibleListener bottomSeekBarVisibleListener) {
		this.bottomSeekBarVisibleListener = bottomSeekBarVisibleListener;
	}

	public void setOnErrorListener(OnErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	@Override
	public void init(Context context) {
		super.init(context);
		// A long press on the video surface reports true as the second listener argument.
		View rl_surface_container = findViewById(R.id.surface_container);
		rl_surface_container.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (longClickListener != null) {
					boolean longClick = true;
					RealTimeVideoView.this.isLongClick = longClick;
					return longClickListener.onLongClick(v, longClick);
				}
				// With no listener the long click is not consumed, and isLongClick stays false.
				return false;
			}
		});
		// A long press on the thumbnail passes false to the listener but still raises isLongClick.
		thumbImageView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (longClickListener != null) {
					boolean longClick = false;
					RealTimeVideoView.this.isLongClick = true;
					return longClickListener.onLongClick(v, longClick);
				}
				return false;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.surface_container) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// Returning false here skips super.onTouch, so the base class never sees this
				// release. Other actions and other views fall through to it.
				if (isLongClick == true) {
					isLongClick = false;
					return false;
				}
				break;
			}
		}
		return super.onTouch(v, event);
	}

	@Override
	public void setAllControlsVisiblity(int topCon, int bottomCon,
			int startBtn, int loadingPro, int thumbImg, int coverImg,
			int bottomPro) {
		super.setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingPro,
				thumbImg, coverImg, bottomPro);
		// Any value other than VISIBLE, such as INVISIBLE or GONE, is reported as false. The call
		// comes after super, so the listener sees controls that are already applied.
		if (bottomCon == View.VISIBLE) {
			if (bottomSeekBarVisibleListener != null) {
				bottomSeekBarVisibleListener.onVisible(this, true);
			}
		} else {
			if (bottomSeekBarVisibleListener != null) {
				bottomSeekBarVisibleListener.onVisible(this, false);
			}
		}
	}
	
	@Override
	public void onStateError() {
		// The base error state is set before the listener is told.
		super.onStateError();
		if (errorListener != null) {
			errorListener.onError(this);
		}
	}

	/**
	 * 长按监听监听
	 * 
	 */
	public interface OnVideoLongClickListener {
		/**
		 * isSurface is true for the surface container and false for the thumbnail.
		 */
		boolean onLongClick(View view, boolean isSurface);
	}
	
	/**
	 * 底部控制条是否可见
	 * 
	 */
	public interface OnBottomSeekBarVisibleListener {
		void onVisible(View view, boolean visible);
	}
	
	/**
	 * 播放失败监听
	 * 
	 */
	public interface OnErrorListener {
		void onError(View view);
	}

	public void pause() {
		// Posts event code 3 to the base player, pauses the shared media interface, then switches
		// the UI to its paused state.
		onEvent(3);
		JZMediaManager.instance().jzMediaInterface.pause();
		onStatePause();
	}
}

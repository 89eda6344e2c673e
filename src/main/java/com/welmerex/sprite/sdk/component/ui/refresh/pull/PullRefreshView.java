/*
 * Vertical container: head above, content filling the middle, tail below. The head hides behind a
 * negative top margin and the tail below the bottom edge. A single signed offset describes the
 * pull: positive shows that many pixels of the head, and negative slides the content and tail up.
 * Drags are intercepted only when the content cannot scroll further that way, and each finger
 * pixel moves the offset by half a pixel. On release, a pull that has reached the head's or tail's
 * full height starts a refresh. Otherwise refreshFinish puts everything back and reports the
 * retraction.
 */
package com.welmerex.sprite.sdk.component.ui.refresh.pull;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Pull to refresh around a content view: a head above it (pulled down when the content is at
 * its top) and a tail below it (pulled up when the content is at its end). Dragging reports the
 * head's offset; letting go with the head (or tail) fully out starts a refresh, otherwise it
 * goes back. refreshFinish() puts them back.
 */
public class PullRefreshView extends LinearLayout {

	public interface OnHeadStateListener {
		void onScrollChange(View head, int top, int distance);

		void onRefreshHead(View head);

		void onRetractHead(View head);
	}

	public interface OnTailStateListener {
		void onRefreshTail(View tail);

		void onRetractTail(View tail);

		void onNotMore(View tail);

		void onHasMore(View tail);
	}

	/** ms the head and tail take to go back */
	public int refreshDuration = 300;

	private View content;
	private View head;
	private View tail;
	private OnHeadStateListener headListener;
	private OnTailStateListener tailListener;
	private int headHeight;
	private int tailHeight;
	private float lastY;
	private float downY;
	/**
	 * Signed pull distance in pixels: above 0 the head is out, below 0 the tail and content are
	 * shifted up.
	 */
	private int offset;
	private boolean refreshingHead;
	private boolean refreshingTail;
	/**
	 * Minimum finger travel before a vertical drag is taken from the content.
	 */
	private final int touchSlop;

	public PullRefreshView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 内容视图 (占满)
	 */
	protected void setContentView(View view) {
		content = view;
		// Height 0 with weight 1 makes the content take whatever space the head and tail do not.
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public View getContentView() {
		return content;
	}

	public void setHeadView(View view, int height, OnHeadStateListener listener) {
		// A different earlier head is removed, so there is only ever one.
		if (head != null && head != view) {
			removeView(head);
		}
		head = view;
		headListener = listener;
		setHeadHeight(height);
		if (view.getParent() != this) {
			if (view.getParent() instanceof android.view.ViewGroup) {
				((android.view.ViewGroup) view.getParent()).removeView(view);
			}
			// Index 0 puts the head above the content after taking it from any other parent.
			addView(view, 0);
		}
		// Resets any current pull, so installing a view always starts closed.
		moveHead(0);
	}

	public void setTailView(View view, int height, OnTailStateListener listener) {
		if (tail != null && tail != view) {
			removeView(tail);
		}
		tail = view;
		tailListener = listener;
		tailHeight = height;
		if (view.getParent() != this) {
			if (view.getParent() instanceof android.view.ViewGroup) {
				((android.view.ViewGroup) view.getParent()).removeView(view);
			}
			// Appended last, so the tail sits below the content.
			addView(view);
		}
		moveHead(0);
	}

	public void setHeadHeight(int height) {
		headHeight = height;
		// Reapplies the current offset so the margin follows the new height.
		moveHead(offset);
	}

	/**
	 * offset > 0: 头部拉出的距离; offset < 0: 尾部拉出的距离
	 */
	private void moveHead(int newOffset) {
		offset = newOffset;
		if (head != null) {
			LayoutParams lp = (LayoutParams) head.getLayoutParams();
			// The margin of -headHeight hides the head, and a positive offset uncovers it. With
			// height 100 and offset 60 the margin is -40, so 60 px show.
			lp.topMargin = -headHeight + Math.max(0, offset);
			head.setLayoutParams(lp);
		}
		if (content != null) {
			// Only a negative offset moves the content. Offset -80 lifts both the content and the
			// tail by 80.
			content.setTranslationY(Math.min(0, offset));
		}
		if (tail != null) {
			LayoutParams lp = (LayoutParams) tail.getLayoutParams();
			// A bottom margin of -tailHeight pushes the tail below the container's edge until a
			// translation lifts it.
			lp.bottomMargin = -tailHeight;
			tail.setLayoutParams(lp);
			tail.setTranslationY(Math.min(0, offset));
		}
		// Head progress is reported only at 0 or above, so pulling the tail sends nothing to the
		// head listener.
		if (head != null && headListener != null && offset >= 0) {
			headListener.onScrollChange(head, offset, headHeight);
		}
	}

	protected boolean canContentScrollUp() {
		return content != null && content.canScrollVertically(-1);
	}

	protected boolean canContentScrollDown() {
		return content != null && content.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Both the start point and the last point are reset at each touch down.
			downY = lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// Takes the drag only past the slop, and only when the content is already at its top
			// (for the head) or its end (for the tail).
			if (dy > touchSlop && head != null && !canContentScrollUp()) {
				lastY = ev.getY();
				return true;
			}
			if (dy < -touchSlop && tail != null && !canContentScrollDown()) {
				lastY = ev.getY();
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Half resistance: a finger move of 100 px changes the offset by 50.
			int next = offset + (int) ((ev.getY() - lastY) / 2);
			lastY = ev.getY();
			// With no head the offset may not go positive, and with no tail it may not go
			// negative.
			if (head == null) {
				next = Math.min(0, next);
			}
			if (tail == null) {
				next = Math.max(0, next);
			}
			moveHead(next);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The head or tail refreshes only when pulled out at least its full height. A zero
			// height never triggers a refresh.
			if (offset > 0 && headHeight > 0 && offset >= headHeight) {
				triggerPullDownRefresh(refreshDuration);
			} else if (offset < 0 && tailHeight > 0 && -offset >= tailHeight) {
				triggerPullUpRefresh(refreshDuration);
			} else {
				refreshFinish();
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * 拉出头部并开始刷新
	 */
	public void triggerPullDownRefresh(int time) {
		// Already refreshing, or no head, means the call does nothing, so repeated triggers are
		// ignored.
		if (head == null || refreshingHead) {
			return;
		}
		refreshingHead = true;
		// Snaps fully open before the refresh callback.
		moveHead(headHeight);
		if (headListener != null) {
			headListener.onRefreshHead(head);
		}
	}

	/**
	 * 拉出尾部并开始加载
	 */
	public void triggerPullUpRefresh(int time) {
		if (tail == null || refreshingTail) {
			return;
		}
		refreshingTail = true;
		// Lifts the content and tail by exactly the tail's height.
		moveHead(-tailHeight);
		if (tailListener != null) {
			tailListener.onRefreshTail(tail);
		}
	}

	/**
	 * 刷新结束, 收回头部与尾部
	 */
	public void refreshFinish() {
		// A partial pull that never started a refresh also counts, so a release below the
		// threshold still reports a retraction.
		boolean wasHead = refreshingHead || offset > 0;
		boolean wasTail = refreshingTail || offset < 0;
		refreshingHead = false;
		refreshingTail = false;
		// Returns everything to rest before the callbacks, so listeners see the closed layout.
		moveHead(0);
		if (wasHead && head != null && headListener != null) {
			headListener.onRetractHead(head);
		}
		if (wasTail && tail != null && tailListener != null) {
			tailListener.onRetractTail(tail);
		}
	}
}

/*
 * Horizontal list row that reveals a left or right button area when swiped sideways. A scroll
 * offset equal to mLeftHolderWidth is the resting position, 0 shows the left area, and
 * mHolderWidth plus mLeftHolderWidth shows the right one. onInterceptTouchEvent claims mostly
 * horizontal drags, onTouchEvent drags the row within those bounds and, on release, snaps it with
 * a Scroller that computeScroll advances frame by frame. The static currentScrollLayout records
 * the one open row, so touching another row, or the open row's content, closes it first. list must
 * be assigned before touches arrive, because the intercept check reads it.
 */
package com.welmerex.sprite.sdk.component.ui.list;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class ScrollLayout extends LinearLayout {
	private Context mContext;

	private Scroller mScroller;

	public FrameLayout mRightView;

	public FrameLayout mLeftView;

	private FrameLayout mContentView;

	/**
	 * Shared by every row; it holds at most one open row and is cleared whenever that row closes
	 * or another row is touched.
	 */
	public static ScrollLayout currentScrollLayout = null;
	public int mHolderWidth = 0;//右侧按钮宽度
	public int mLeftHolderWidth = 0;//左侧按钮宽度
	private int mLastX = 0;
	private int mLastY = 0;

	private static final int TAN = 5;// 只有滑动的角度大于tan才允许滑动

    public FHUIList list;

	// 松手时滑出距离超过按钮宽度的该比例才展开
	private final float percent = 0.5f;

    public static interface OnSlideListener {
        public static final int SLIDE_STATUS_OFF = 0;

        public static final int SLIDE_STATUS_START_SCROLL = 1;

        public static final int SLIDE_STATUS_ON = 2;

        /**
         * 
         * @param view
         * @param status
         *            SLIDE_STATUS_OFF, SLIDE_STATUS_START_SCROLL,
         *            SLIDE_STATUS_ON
         */
        public void onSlide(View view, int status);
    }

    private OnSlideListener mOnSlideListener;
    /**
     * Updated only when a slide listener is set, so without one it stays 0.
     */
    private int mSlideState = 0;


	public ScrollLayout(Context context) {
		super(context);
		initView();
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		mContext = getContext();
		mScroller = new Scroller(mContext);
		setOrientation(HORIZONTAL);
		inflate(mContext, com.welmerex.sprite.sdk.R.layout.swiptelayout_main, this);
		mContentView = (FrameLayout) findViewById(com.welmerex.sprite.sdk.R.id.view_content);
		mRightView = (FrameLayout) findViewById(com.welmerex.sprite.sdk.R.id.view_right);
		mLeftView = (FrameLayout)findViewById(com.welmerex.sprite.sdk.R.id.view_left);
	}

	public void setContentView(View view) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		mContentView.addView(view, lp);
	}

	public void setRightView(View v) {
		// The child must already carry layout params; their width becomes both mHolderWidth and
		// the right area's width. A later call updates the width but keeps the first child.
		mHolderWidth = v.getLayoutParams().width;
		ViewGroup.LayoutParams p = mRightView.getLayoutParams();
		p.width = mHolderWidth;
		mRightView.setLayoutParams(p);
		if (mRightView.getChildCount() == 0) {
			mRightView.addView(v);
		}
	}

	public void setLeftView(View v, float width){
		ViewGroup.LayoutParams p1 = mContentView.getLayoutParams();
		// Content is forced to the given width (truncated to int) so it fills the row while both
		// side areas sit off screen.
		p1.width = (int) width;
		mContentView.setLayoutParams(p1);

		mLeftHolderWidth = v.getLayoutParams().width;
		ViewGroup.LayoutParams p = mLeftView.getLayoutParams();
		p.width = mLeftHolderWidth;
		mLeftView.setLayoutParams(p);
		if(mLeftView.getChildCount() == 0){
			mLeftView.addView(v);
		}
		// Scrolls past the left area at once, making mLeftHolderWidth the resting offset.
		scrollTo(mLeftHolderWidth, 0);
	}

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

	public void shrink() {
        // Already at rest means no animation; otherwise the row animates back to the resting
        // offset.
        if (getScrollX() != mLeftHolderWidth) {
            smoothScrollTo(mLeftHolderWidth, 0);
        }
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Rows never take the gesture unless the list has both swipecell and isSlide enabled.
		if(!list.swipecell||!list.isSlide){
			return false;
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		boolean intercepted = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
            canShow = true;
            // hashCode is used to tell whether the open row is another row; that row is closed and
            // this down is consumed, so the press does not reach this row's content.
            if (currentScrollLayout != null && currentScrollLayout.hashCode() != this.hashCode()) {
			    currentScrollLayout.shrink();
                currentScrollLayout = null;
                intercepted = true;
                break;
            }
			if (currentScrollLayout != null&& currentScrollLayout.hashCode() == this.hashCode()) {
				Rect displayRect = new Rect();
				mContentView.getGlobalVisibleRect(displayRect);
				int touchX = (int) ev.getRawX();
				int touchY = (int) ev.getRawY();
				if (displayRect.contains(touchX, touchY)) {
					// 点在已展开项的内容区域上：收起菜单，本次不再展开
					currentScrollLayout.shrink();
					currentScrollLayout = null;
					// canShow false makes the next ACTION_UP snap back to rest instead of opening.
					canShow = false;
					intercepted = true;
                    break;
				}
			}

            // A snap still running is stopped so the drag starts from the current offset.
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }

            if (mOnSlideListener != null) {
                mOnSlideListener.onSlide(this, OnSlideListener.SLIDE_STATUS_START_SCROLL);
                mSlideState = OnSlideListener.SLIDE_STATUS_START_SCROLL;
            }

			intercepted = false;
			mLastX = (int) ev.getX();
			mLastY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:

			int deltaX = x - mLastX;
			int deltaY = y - mLastY;
			// Horizontal movement must be at least TAN times the vertical: 30 across and 5 down
			// gives 30 >= 25 and intercepts, 30 across and 7 down gives 30 < 35 and does not.
			if (deltaX != 0 && Math.abs(deltaX) >= Math.abs(deltaY) * TAN) {
				intercepted = true;
			}

			break;
		default:
			intercepted = super.onInterceptTouchEvent(ev);
			break;
		}
		return intercepted;
	}

	boolean canShow = true;
	/**
	 * Always returns true so the row keeps receiving the rest of the gesture.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		int x = (int) event.getX();
		int y = (int) event.getY();
		int srcollX = getScrollX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - mLastX;
			// Stops the parent list from taking the gesture while the row is being dragged.
			getParent().requestDisallowInterceptTouchEvent(true);
			// The offset is clamped to 0 through mHolderWidth plus mLeftHolderWidth; with widths
			// 100 and 200 at offset 150, a move of -80 gives 230, and a move of +200 gives -50,
			// clamped to 0.
			int newScrollX = srcollX - deltaX;
			if (deltaX != 0) {
				if (newScrollX < 0) {
					newScrollX = 0;
				} else if (newScrollX > mHolderWidth+mLeftHolderWidth) {
					newScrollX = mHolderWidth+mLeftHolderWidth;
				}
				scrollTo(newScrollX, 0);
			}
			break;

		case MotionEvent.ACTION_UP:
            int newScrollX2 = mLeftHolderWidth;
			// The open record is cleared first and set again below only if the row ends up open.
			currentScrollLayout = null;
			if(!canShow){
				smoothScrollTo(newScrollX2, 0);
				canShow = true;
				break;
			}

			// With left 100 and right 200: release at 40 gives 40-50<0 and opens left (0); at 60
			// it rests at 100; at 220 the check 220-100=120>100 opens right (300); at 190 the
			// result 90 leaves it at rest.
			if ((srcollX < mLeftHolderWidth && srcollX - percent * mLeftHolderWidth < 0)){
				newScrollX2 = 0;
			}else if(srcollX - percent * mHolderWidth > mLeftHolderWidth){
				newScrollX2 = mHolderWidth+mLeftHolderWidth;
			}
			smoothScrollTo(newScrollX2, 0);
			if (mOnSlideListener != null) {
                if (newScrollX2 == mLeftHolderWidth) {
                    mOnSlideListener.onSlide(this, OnSlideListener.SLIDE_STATUS_OFF);
                    mSlideState = OnSlideListener.SLIDE_STATUS_OFF;
                } else {
                    mOnSlideListener.onSlide(this, OnSlideListener.SLIDE_STATUS_ON);
                    mSlideState = OnSlideListener.SLIDE_STATUS_ON;
                }
			}
                // Records this row as open only when it settled on a side that exists; reaching 0
                // with no left area is not counted as open.
                if(newScrollX2==0&&mLeftHolderWidth>0||newScrollX2==mHolderWidth+mLeftHolderWidth){
                    currentScrollLayout = this;
                }else{
                    currentScrollLayout = null;
                }
			// Lets the parent intercept again once the drag is over.
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		default:
			break;
		}
		// The last position is kept for the next move's delta.
		mLastX = x;
		mLastY = y;
		return true;
	}

    /**
     * @return the slide status ScrollLayout.SLIDE_STATUS_ON ScrollLayout.
     *         SLIDE_STATUS_OFF
     */
    public int getSideState(){
        // Returns the last state reported to the listener; it stays 0 when no listener is set.
        return mSlideState;
    }

	private void smoothScrollTo(int destX, int destY) {
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		// Animates horizontally over 300 ms from the current offset; the destY argument does not
		// affect the scroll.
		mScroller.startScroll(scrollX, 0, delta, 0, 300);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each frame applies the scroller's current offset and asks for another frame until the
		// animation finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

}

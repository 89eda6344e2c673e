/*
 * Lays out a list row as three horizontal frames (left, content and right) and scrolls itself
 * sideways so that a drag on the content reveals one side. A scroll offset of mLeftHolderWidth is
 * the rest state, with only the content visible; 0 shows the left view, and mHolderWidth plus
 * mLeftHolderWidth shows the right one. onInterceptTouchEvent decides when a horizontal drag
 * belongs to the row. onTouchEvent follows the finger and, on release, snaps to one of the three
 * offsets, animated by smoothScrollTo and computeScroll through a Scroller. The static
 * currentScrollLayout holds the single open row, shared by all instances and by the list
 * component's resetItem.
 */
package com.welmerex.sprite.sdk.component.ui.simplelist;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.welmerex.sprite.sdk.R;

/**
 * 支持content左右滑动的视图,并且只能最多两侧有视图,其中右侧的视图固定为listitem侧滑时的选项对应的view，左侧固定为header。
 */
public class ScrollLayout extends LinearLayout {

    /**
     * Fraction of a side view's width that the row must be dragged past before release snaps that
     * side open.
     */
    private final float percent = 0.5f;
    public interface OnSlideListener{
        /**
         * 开关状态为关闭状态时
         */
        int SLIDE_STATUS_OFF = 0;
        /**
         * 正在滑动时
         */
        int SLIDE_STATUS_START_SCROLL = 1;
        /**
         * 开关状态为打开状态时
         */
        int SLIDE_STATUS_ON = 2;

        /**
         * 当layout滑动时的事件响应
         * @param view 当前界面
         * @param status 当前状态
         *               SLIDE_STATUS_OFF 关闭状态;
         *               SLIDE_STATUS_START_SCROLL 正在滑动;
         *               SLIDE_STATUS_ON 打开状态.
         */
        void onSlide(View view, int status);
    }
    
    /**
     * Horizontal movement must be at least this many times the vertical movement for a drag to be
     * intercepted.
     */
    private static final int TAN = 5;


    /**
     * 内容视图
     */
    private FrameLayout mContentView;
    /**
     * 右侧的视图
     */
    public FrameLayout mRightView;
    /**
     * 左侧的视图
     */
    public FrameLayout mLeftView;
    /**
     * 右侧视图的宽
     */
    public int mHolderWidth = 0;
    /**
     * 左侧视图的宽
     */
    public int mLeftHolderWidth = 0;
    private Scroller mScroller;
    private int mSlideState;
    private int mLastX = 0;
    private int mLastY = 0;
    private Context mContext;
    private OnSlideListener mOnSlideListener;
    /**
     * The row left open by the last release, or null; only one row is tracked at a time across all
     * instances.
     */
    public static ScrollLayout currentScrollLayout = null;
    //listitem的侧滑的
    public FHUISimpleList list;
    /**
     * Cleared when a touch on an open row's content closes it, so the following release snaps back
     * to rest instead of opening again.
     */
    boolean canShow = true;
    
    public ScrollLayout(Context context) {
        super(context);
        initView();
    }
    
    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The inflated layout must contain FrameLayouts with ids view_content, view_right and
     * view_left; horizontal orientation places them side by side.
     */
    private void initView(){
        mContext = getContext();
        mScroller = new Scroller(mContext);
        mSlideState = OnSlideListener.SLIDE_STATUS_OFF;

        setOrientation(HORIZONTAL);

        View.inflate(mContext, R.layout.swiptelayout_main, this);
        mContentView = (FrameLayout)findViewById(R.id.view_content);
        mRightView = (FrameLayout)findViewById(R.id.view_right);
        mLeftView = (FrameLayout)findViewById(R.id.view_left);
    }


    /**
     * 
     *  <pre>setContentView</pre>
     *<p>Description: 设置内容视图</p>
     * @param v
     */
    public void setContentView(View v) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mContentView.addView(v, lp);
    }

    /**
     * 设置列表项的操作视图，固定右侧
     * v 包裹的view
     */
    public void setRightView(View v) {
        // The view must carry layout params with an explicit pixel width, since that width becomes
        // the scroll distance that reveals this side. The child is added only once, so later calls
        // just resize the holder.
        mHolderWidth = v.getLayoutParams().width;
        ViewGroup.LayoutParams lp = mRightView.getLayoutParams();
        lp.width = mHolderWidth;
        mRightView.setLayoutParams(lp);
        if(mRightView.getChildCount() == 0 ){
            mRightView.addView(v);
        }
    }
    /**
     * 设置列表项的操作视图，固定左侧
     * v包裹的view
     * listWidth view所在列表框的宽度
     */
    public void setLeftView(View v, float listWidth) {
    	ViewGroup.LayoutParams contentLp = mContentView.getLayoutParams();
    	// Content is sized to the list width so it fills the row, while a side view sits beside it
    	// off screen.
    	contentLp.width = (int) listWidth;
    	mContentView.setLayoutParams(contentLp);
        mLeftHolderWidth = v.getLayoutParams().width;
        ViewGroup.LayoutParams lp = mLeftView.getLayoutParams();
        lp.width = mLeftHolderWidth;
        mLeftView.setLayoutParams(lp);
        if(mLeftView.getChildCount() == 0 ){
            mLeftView.addView(v);
        }
        // Starting at an offset equal to the left width hides the left view and puts the row at
        // rest.
        this.scrollTo(mLeftHolderWidth, 0);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener){
        mOnSlideListener = onSlideListener;
    }
    
    /**
     * 切换到正常状态
     */
    public void shrink(){
    	// Animates back to rest only when the row is not already there.
    	if(getScrollX()!=mLeftHolderWidth){
    		smoothScrollTo(mLeftHolderWidth,0);
    	}
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
    	// Rows intercept nothing unless the list has swipe cells enabled and sliding allowed; list
    	// must be set before any touch reaches this view.
    	if(!(list.swipecell&&list.isSlide)){
    		return false;
    	}
    	boolean doit = false;
        int x = (int)event.getX();
        int y = (int)event.getY();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	canShow = true;
            // A touch down while another row is open closes that row and claims the gesture, so
            // the touch does not reach this row's children. Rows are told apart by hash code.
            if (currentScrollLayout != null && currentScrollLayout.hashCode() != hashCode()) {
                currentScrollLayout.shrink();
                currentScrollLayout = null;
                doit = true;
                break;
            }
            if (currentScrollLayout != null && currentScrollLayout.hashCode() == hashCode()) {
                 Rect outRect = new Rect();
                 mContentView.getGlobalVisibleRect(outRect);
                 int eventX = (int) event.getRawX();
                 int eventY = (int) event.getRawY();
                // Touching the visible content of this row while it is open closes it; canShow set
                // to false makes the coming release keep it closed.
                if (outRect.contains(eventX, eventY)) {
                    currentScrollLayout.shrink();
                    currentScrollLayout = null;
                    canShow = false;
                    doit = true;
                    break;
                }

            }
            
            // A new drag stops any running snap animation, so dragging starts from where the row
            // is now.
            if(!mScroller.isFinished()){ 
                mScroller.abortAnimation();
            }
            if(null != mOnSlideListener){
                mOnSlideListener.onSlide(this, OnSlideListener.SLIDE_STATUS_START_SCROLL);
                // mSlideState is only updated when a listener is set.
                mSlideState = OnSlideListener.SLIDE_STATUS_START_SCROLL;
            }
            
            mLastX = (int) event.getX();
            mLastY = (int) event.getY();

            break;

        case MotionEvent.ACTION_MOVE:
            int deltaX = x - mLastX;
            int deltaY = y - mLastY;
            // For example, a move of 10 px across and 2 down is intercepted (10 >= 10), while 10
            // across and 3 down is not (10 < 15).
            doit = deltaX != 0 && Math.abs(deltaX) >= Math.abs(deltaY) * TAN;   
            break;
        default:
            doit = super.onInterceptTouchEvent(event);
            break;
        }
        
        return doit;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int scrollX = getScrollX();//scrollX>0,向左滑动;scrollX<0,向右滑动
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = x - mLastX ;
                // Stops the parent list from taking over the drag as a vertical scroll while the
                // row follows the finger.
                getParent().requestDisallowInterceptTouchEvent(true);
                int newScrollX = scrollX - deltaX;
                if(deltaX != 0){
                    // Clamped to the range 0 to mHolderWidth + mLeftHolderWidth: with widths of
                    // 100 left and 200 right, dragging never goes past 0 or 300.
                    if(newScrollX < 0){
                        newScrollX = 0;
                    }else if(newScrollX > mHolderWidth + mLeftHolderWidth){
                        newScrollX = mHolderWidth + mLeftHolderWidth;
                    }
                    this.scrollTo(newScrollX, 0);
                }
                break;

            case MotionEvent.ACTION_UP:
                int newScrollX1 = mLeftHolderWidth;
                currentScrollLayout = null;
                if(!canShow){
                	 this.smoothScrollTo(newScrollX1,0);
                 	canShow = true;
                	break;
                }else
                //当向左滑动时，因为保留左侧视图，所以不能用scrollX>0进行判断
                if(scrollX < mLeftHolderWidth && (scrollX - mLeftHolderWidth * percent) < 0){//向左
                    newScrollX1 = 0;
                }else if((scrollX - mHolderWidth * percent)>mLeftHolderWidth){//向右
                    newScrollX1 = mHolderWidth +  mLeftHolderWidth;
                }else{
                    //停留在左侧
                    newScrollX1 = mLeftHolderWidth;
                }
                
                this.smoothScrollTo(newScrollX1,0);

                if(null != mOnSlideListener){
                    // The listener sees OFF when the row settles at rest and ON for either side.
                    if(newScrollX1 == mLeftHolderWidth){
                        mOnSlideListener.onSlide(this, OnSlideListener.SLIDE_STATUS_OFF);
                        mSlideState = OnSlideListener.SLIDE_STATUS_OFF;
                    }else{
                        mOnSlideListener.onSlide(this, OnSlideListener.SLIDE_STATUS_ON);
                        mSlideState = OnSlideListener.SLIDE_STATUS_ON;
                    }
                }
                	// The row is recorded as open only when it settled on a side that exists.
                	if((newScrollX1 == 0&&mLeftHolderWidth>0)||newScrollX1 == mHolderWidth +  mLeftHolderWidth){
                		currentScrollLayout = this;
                	}else{
                		currentScrollLayout = null;
                	}

                // Hands touch interception back to the parent list once the drag ends.
                getParent().requestDisallowInterceptTouchEvent(false);

                break;
            default:break;
        }
        // The last position is updated after every event, so each move is measured from the
        // previous one.
        mLastX = x;
        mLastY = y;
        
        return true;
    }

    /**
     * Returns the last status reported to the slide listener, or OFF if none has been set.
     */
    public int getSideState(){
        return mSlideState;
    }
    private void smoothScrollTo(int destX, int destY) {
        int scrollX = getScrollX();
        int delta = destX - scrollX;
        // Animates over 300 ms from the current offset; invalidate leads to computeScroll, which
        // applies each step and keeps redrawing until the Scroller reports it is done.
        mScroller.startScroll(scrollX, 0, delta, 0, 300);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

}

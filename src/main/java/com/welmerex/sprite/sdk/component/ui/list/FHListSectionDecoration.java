/*
 * Draws section headers for a RecyclerView from a list of beans indexed by layout position.
 * getItemOffsets leaves a gap the header's height above position 0 and above each item whose
 * section differs from the previous one. onDraw paints the cached header bitmap into that gap.
 * onDrawOver pins the first visible item's header at the top and pushes it up as its section's
 * last item scrolls out. Items whose section is head or foot, or whose text is undefined, get no
 * header. list must be set before drawing, since headers are built through it.
 */
package com.welmerex.sprite.sdk.component.ui.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welmerex.sprite.sdk.dom.FHDomObject;

import java.util.List;

public class FHListSectionDecoration extends RecyclerView.ItemDecoration {

    private Context mContext;
    private Paint mPaint;


    /**
     * Read by layout position, so it needs an entry for every position that is laid out.
     */
    public List<FHListSectionBean> mDatas;


    private FHListSectionStyle fhListSectionStyle;

    /**
     * Used to build each section's header; the constructor does not set it.
     */
    public FHUIList list;

    public FHListSectionDecoration(Context context, List<FHListSectionBean> datas,FHListSectionStyle fhListSectionStyle) {
        mContext = context;
        mDatas = datas;
        this.fhListSectionStyle = fhListSectionStyle;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public int getmSectionHeight() {
        return 0;
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();

        //遍历每个Item，分别获取它们对应的section并画出来
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            // A view without a laid-out position reports -1 and is skipped.
            int position = params.getViewLayoutPosition();
            if (position > -1) {
                //没有section或者无头尾不处理
                if (mDatas.get(position).getSection().equals("head") || mDatas.get(position).getSection().equals("foot") ||
                        mDatas.get(position).getSectionText().equals("undefined")
                ) {
                    continue;
                }

                //只要是第一个Item，必须会有section
                if (position == 0) {
                    drawSectionArea(c, left, right, view, params,position);
                } else {
                    //获取section在相邻情况下是否有不同
                    if (mDatas.get(position).getSection() != null && !mDatas.get(position).getSection().equals(mDatas.get(position - 1).getSection())) {
                        //不相同则需要绘制area
                        drawSectionArea(c, left, right, view, params,position);
                    }
                }

            }

        }

    }

    /**
     * 绘制area
     *
     * @param c
     * @param left
     * @param right
     * @param child
     * @param params
     */
    private void drawSectionArea(Canvas c, int left, int right, View child, RecyclerView.LayoutParams params,int position) {
        FHListSectionBean listSection = mDatas.get(position);
        if (!mDatas.get(position).getSection().equals("head")) {
            FHDomObject sectionDom = listSection.getSectionDom(list);
            if (sectionDom == null) {
                return;
            }
            View sectionView = sectionDom.view.getSysView();
            Bitmap bitmap = sectionView.getDrawingCache();
            // The bitmap's bottom edge sits on the child's top; a child at top 200 with a 48 high
            // header gives a top of 152, and showRect keeps that 152 to 200 band.
            float top = child.getTop() - listSection.getSectionDom(list).getCssNode().getLayoutHeight();
            float bottom = child.getTop();
            int mSectionWidth = (int) listSection.getSectionDom(list).getCssNode().getLayoutWidth();
            c.drawBitmap(bitmap, 0, top, mPaint);
            listSection.showRect.set(0, (int) top, mSectionWidth, (int) bottom);

        }

    }

    /**
     * The cast requires a LinearLayoutManager. findFirstVisibleItemPosition returns -1 when
     * nothing is shown, which skips drawing.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {


        //获取当前显示的第一个Item的position
        int pos = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();

        //没有section或者无头尾不处理
        if (pos > -1
                && !mDatas.get(pos).getSection().equals("head") && !mDatas.get(pos).getSection().equals("foot") &&
                !mDatas.get(pos).getSectionText().equals("undefined")

        ) {
            String tag = mDatas.get(pos).getSection();

            // Nothing is drawn if no view holder is bound at that position.
            RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(pos);
            if (holder == null) {
                return;
            }
            View child = holder.itemView;
            // flag records whether save was called, so restore runs only in that case.
            boolean flag = false;
            FHListSectionBean listSection = mDatas.get(pos);
            FHDomObject sectionDom = listSection.getSectionDom(list);
            if (sectionDom == null) {
                return;
            }
            int mSectionHeight = (int) sectionDom.getCssNode().getLayoutHeight();
            int mSectionWidth = (int) sectionDom.getCssNode().getLayoutWidth();
            if (pos + 1 < mDatas.size()) {
                if (tag != null && !tag.equals(mDatas.get(pos + 1).getSection())) {
                    // When the next item starts another section and the first item's bottom is
                    // above the header height, the canvas moves up by the difference. A bottom at
                    // 30 with a 48 high header translates by -18, so the header slides out ahead
                    // of the next one.
                    if ((child.getHeight() + child.getTop()) < mSectionHeight) {
                        //紧贴在悬浮的Title下上方时候，需要动态移动canvas，且把它canvas和bitmap绘制再最上面
                        c.save();
                        flag = true;
                        c.translate(0, child.getHeight() + child.getTop() - mSectionHeight);
                    }
                }
            }
            View sectionView = listSection.getSectionDom(list).view.getSysView();
            Bitmap bitmap = sectionView.getDrawingCache();
            c.drawBitmap(bitmap, 0, 0, mPaint);
            // showRect takes the pinned area at the top of the list.
            listSection.showRect.set(0, 0, mSectionWidth, mSectionHeight);

            if (flag) {
                //还原成初始的canvas，不影响其它的绘制
                c.restore();
            }


        }
    }

    /**
     * Top offset is the header's layout height where a section starts and 0 inside a section.
     * Position 5 that follows a different section gets 48 when that header is 48 high. A missing
     * header DOM yields 0.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        int pos = params.getViewLayoutPosition();
        if (pos > -1) {
            //没有section或者无头尾不处理
            if (mDatas.get(pos).getSection().equals("head") || mDatas.get(pos).getSection().equals("foot") ||
                    mDatas.get(pos).getSectionText().equals("undefined")
            ) {
                outRect.set(0, 0, 0, 0);
                return;
            }
            int mSectionHeight = 0;
            FHListSectionBean listSection = mDatas.get(pos);
            FHDomObject sectionDom = listSection.getSectionDom(list);
            if (sectionDom != null) {
                mSectionHeight = (int) sectionDom.getCssNode().getLayoutHeight();
            }
            if (pos == 0) {
                //如果是第一个，需要初始一个高度
                outRect.set(0, mSectionHeight, 0, 0);
            } else {
                if (mDatas.get(pos).getSection() != null && !mDatas.get(pos).getSection().equals(mDatas.get(pos - 1).getSection())) {//不同组的话需要留出section高度
                    outRect.set(0, mSectionHeight, 0, 0);
                } else {
                    //同一组的都是0
                    outRect.set(0, 0, 0, 0);
                }
            }
        }
    }
}

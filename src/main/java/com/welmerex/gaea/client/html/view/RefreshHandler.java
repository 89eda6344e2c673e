/*
 * Runs the step animation of a DragRefreshView on the handler's thread. Each message adds one step
 * of dragHeight / maxSteps to the owner's scrollOffset and moves the parent ScrollView2's scrollY
 * by the same amount, up for a top strip and down for a bottom one, then repaints. The message
 * received when stepCount equals maxSteps - 1 instead clears scrolling, zeroes the offset, resets
 * scrollY and sets the state back to State_None.
 */
package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler
{
    final DragRefreshView owner;
    
    RefreshHandler(DragRefreshView owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        // Integer division drops the remainder. Example: dragHeight 204 gives step 40; four
        // messages move 160 and the fifth resets.
        int step = this.owner.dragHeight / this.owner.maxSteps;
        
        if (this.owner.stepCount == this.owner.maxSteps - 1)
        {
            this.owner.scrolling = false;
            this.owner.scrollOffset = 0;
            this.owner.resetScrollOffset();
            this.owner.state = RefreshState.State_None;
            this.owner.repaint();
        }
        else
        {
            this.owner.scrollOffset += step;
            
            // 下拉刷新时需要改变pageview的偏移量,进行定位好pagewview的滚动偏移量
            BaseView pageView = this.owner.getParentView();
            if (pageView != null && pageView instanceof ScrollView2)
            {
                if (this.owner.position.equals("top"))
                {
                    ScrollView2 sv2 = (ScrollView2) pageView;
                    sv2.scrollY -= step;
                }
                else
                {
                    ScrollView2 sv2 = (ScrollView2) pageView;
                    
                    // 将底部刷新下拉一部分距离
                    if (sv2.viewportSize.height >= sv2.contentSize.height)
                        sv2.scrollY += step;
                    else
                        sv2.scrollY += step;
                    
                }
            }
            
            this.owner.repaint();
        }
        
        this.owner.stepCount++;
    }
}

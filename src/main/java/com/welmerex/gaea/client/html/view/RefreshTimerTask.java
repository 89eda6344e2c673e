/*
 * Timeout for DragRefreshView.startRefresh: it runs on the Timer thread and only posts a
 * RefreshTimeoutAction to AndroidUtil.mainHandler.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.util.AndroidUtil;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask
{
    final DragRefreshView owner;
    
    RefreshTimerTask(DragRefreshView owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void run()
    {
        AndroidUtil.mainHandler.post(new RefreshTimeoutAction(this));
    }
}

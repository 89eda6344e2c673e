/*
 * Runs a five-step slide animation of a PageState's nodes, handling one step for each message
 * whose what is 1014. Each step shifts every node's rect by one fifth of its offsetX and offsetY
 * entries, then posts a ViewEvent flagged as an animation frame so the page redraws. After the
 * fifth step, the next message resets the step counter and flags, calls moveTo with
 * targetPosition, toggles expanded and posts a plain ViewEvent. offsetX and offsetY must each hold
 * at least nodeCount entries.
 */
package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.HtmlRect;
import com.welmerex.gaea.client.core.action.ViewEvent;

class SlideAnimationHandler extends Handler {
    final PageState htmlView;
    
    SlideAnimationHandler(PageState htmlview) {
        this.htmlView = htmlview;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
        default:
            break;
            
        case 1014: {
            // When arg1 is 11, the nodes move against their offsets and each fifth is rounded up.
            // Otherwise they move with their offsets and each fifth is rounded to the nearest
            // whole number.
            if(message.arg1 == 11) {
            	if(htmlView.animationStep < 5) {
                    for(int k = 0; k < htmlView.nodeCount; k++) {
                        HtmlNode htmlNode1 = (HtmlNode)htmlView.nodes.get(k);
                        HtmlRect htmlrect = htmlNode1.rect;
                        // For an offsetX of 12, each step moves ceil(2.4) = 3, so five steps move
                        // 15 units, and the closing moveTo then sets the final position.
                        htmlrect.x = (int)((double)htmlrect.x - Math.ceil((double)htmlView.offsetX[k] * 1.0 / 5.0));
                        HtmlRect htmlrect4 = htmlNode1.rect;
                        htmlrect4.y = (int)((double)htmlrect4.y - Math.ceil(1.0 * (double)htmlView.offsetY[k] / 5.0));
                    }
                    ViewEvent viewEvent1 = new ViewEvent();
                    viewEvent1.target = null;
                    viewEvent1.page = htmlView.getAppContext();
                    viewEvent1.animationFrame = true;
                    AppContext.getInstance().postEvent(viewEvent1);
                    htmlView.animationStep += 1;
                } else {
                    // A message that arrives once five steps are done ends the animation instead
                    // of moving the nodes, so one full run takes six messages.
                    htmlView.animationStep = 0;
                    htmlView.animating = false;
                    htmlView.moving = false;
                    htmlView.moveTo(htmlView.targetPosition.x, htmlView.targetPosition.y);
                    htmlView.expanded = (!htmlView.expanded);
                    ViewEvent viewEvent = new ViewEvent();
                    viewEvent.target = null;
                    viewEvent.page = htmlView.getAppContext();
                    AppContext.getInstance().postEvent(viewEvent);
                }
            } else if(htmlView.animationStep < 5) {
                for(int l = 0; l < htmlView.nodeCount; l++) {
                    HtmlNode htmlNode2 = (HtmlNode)htmlView.nodes.get(l);
                    HtmlRect htmlrect2 = htmlNode2.rect;
                    // Here rounding is to the nearest whole number: an offsetX of 12 moves 2 per
                    // step, 10 in total, before the closing moveTo.
                    htmlrect2.x = (int)((double)htmlrect2.x + Math.round(1.0 * (double)htmlView.offsetX[l] / 5.0));
                    HtmlRect htmlrect5 = htmlNode2.rect;
                    htmlrect5.y = (int)((double)htmlrect5.y + Math.round(1.0 * (double)htmlView.offsetY[l] / 5.0));
                }
                ViewEvent viewEvent2 = new ViewEvent();
                viewEvent2.target = null;
                viewEvent2.page = htmlView.getAppContext();
                viewEvent2.animationFrame = true;
                AppContext.getInstance().postEvent(viewEvent2);
                htmlView.animationStep += 1;
            } else {
            	htmlView.animationStep = 0;
            	htmlView.animating = false;
                htmlView.moving = false;
                htmlView.moveTo(htmlView.targetPosition.x, htmlView.targetPosition.y);
                htmlView.expanded = (!htmlView.expanded);
                ViewEvent viewEvent3 = new ViewEvent();
                viewEvent3.target = null;
                viewEvent3.page = htmlView.getAppContext();
                AppContext.getInstance().postEvent(viewEvent3);
            }
            break;
        }
        	
        }
    }
}

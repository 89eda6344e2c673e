/*
 * Tracks the view pager's scroll and selection events and writes the results into shared fields of
 * the owning ViewPagerActivity. Each scroll state change is stored so that onPageScrolled can tell
 * a drag from other motion and report over-scroll at the first or last page. onPageSelected moves
 * currentPage one step up or down, choosing the direction by comparing the new index with
 * lastSelected. It then refreshes the "current/total" indicator and, when needsRequest is set,
 * asks the adapter to load the neighbouring page.
 */
package com.welmerex.photoview.ui;

import com.welmerex.photoview.PhotoView;
import com.welmerex.gaea.client.util.Logger;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final ViewPagerActivity activity;

    PageChangeListener(ViewPagerActivity viewPagerActivity) {
        activity = viewPagerActivity;

    }

    @Override
	public void onPageScrollStateChanged(int state) {
        // Stored so onPageScrolled can check whether the pager is being dragged when it reaches an
        // edge.
        activity.scrollStateValue = state;
    }

    @Override
	public void onPageScrolled(int expectedOffset, float positionOffset,
            int expectedPointPos) {
        // When isOldVesion accepts the offset, it is treated as zero, so the scroll state is also
        // reset to IDLE below.
        if (activity.isOldVesion(positionOffset)) {
            positionOffset = 0;
        }
        if (positionOffset == 0) {
            activity.scrollState = ScrollState.IDLE;
        }
        // Over-scroll is reported only on the first or last index, with zero pixel offset, while
        // dragging; a fling or settle at the edge reports nothing.
        if (expectedOffset == 0) {
            if (expectedPointPos == 0
                    && activity.scrollStateValue == ViewPager.SCROLL_STATE_DRAGGING) {
                activity.onOverScrollStart();
            }
        } else if (expectedOffset == activity.pageCount - 1) {
            if (expectedPointPos == 0
                    && activity.scrollStateValue == ViewPager.SCROLL_STATE_DRAGGING) {
                activity.onOverScrollEnd();
            }
        }

    }

    @Override
	public void onPageSelected(int selectIndex) {
        // One-shot flag: the skipped selection changes neither lastSelected nor currentPage, and
        // the flag is cleared for the next one.
        if (activity.skipNextSelect) {
            activity.skipNextSelect = false;
            return;
        }

        final PhotoView preView = (PhotoView) activity.photoAt(selectIndex);
        if (preView != null) {
        }

        int nextPageNum = 0;
        Logger.log("tracer&&&&&&==selectIndex===" + selectIndex);
        Logger.log("tracer&&&&&&==currentPage_pre===" + activity.currentPage);
        // Programmatic navigation or restoring leaves currentPage as is, and nextPageNum stays 0,
        // so no neighbouring page is requested.
        if (activity.isNavigating || activity.isRestoring) {
        } else {
            // Equal or larger index counts as forward; e.g. lastSelected 2, select 3, currentPage
            // 4 becomes 5 (clamped to pageCount) and nextPageNum becomes 6.
            if (activity.lastSelected == -1 || activity.lastSelected <= selectIndex) {
                activity.currentPage++;
                if (activity.currentPage >= activity.pageCount) {
                    activity.currentPage = activity.pageCount;
                }
                nextPageNum = activity.currentPage + 1;

            } else {
                // Backward step is clamped at page 1, so nextPageNum can become 0 here.
                activity.currentPage--;
                if (activity.currentPage <= 1) {
                    activity.currentPage = 1;
                }
                nextPageNum = activity.currentPage - 1;
            }
        }
        activity.lastSelected = selectIndex;
        Logger.log("tracer&&&&&&==currentPage_end===" + activity.currentPage);
        activity.pageIndicator.setText(activity.currentPage + "/" + activity.pageCount);
        activity.isNavigating = false;
        if (activity.needsRequest) {
            // Out-of-range neighbours are skipped; e.g. with pageCount 5 and currentPage 5,
            // nextPageNum 6 is not requested.
            if (nextPageNum < 1 || nextPageNum > activity.pageCount) {

            } else {
                activity.pagerAdapter.requestPage(nextPageNum, "1");
            }
        }
    }
}

/*
 * Feeds the photo pager with one zoomable PhotoView per path held by the PhotoDataManager
 * singleton, and sends page requests for the activity's paged content. Construction resets the
 * activity's pendingViews, registers a PhotoDataObserver on the manager and takes its path list,
 * whose size is the page count. When a path's file is missing, the empty view is returned and a
 * delayed handler message carries it back to the activity. Otherwise the view gets zoom limits and
 * the image is loaded through ImageLoader. requestPage builds an HttpRequestInfo from the current
 * web window and sends it unless RequestCache reports the same request in progress; goToPage and
 * goToFirstPage check their bounds first and then call it.
 */
package com.welmerex.photoview.ui;

import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.action.ActionManager;
import com.welmerex.gaea.client.core.event.HttpRequestInfo;
import com.welmerex.gaea.client.core.view.WebView;
import com.welmerex.gaea.client.core.view.WebViewManager;
import com.welmerex.gaea.client.data.PhotoDataManager;
import com.welmerex.gaea.client.html.HtmlPageWindow;
import com.welmerex.gaea.client.html.view.BitmapSizeInfo;
import com.welmerex.gaea.client.html.view.ResponseHandler;
import com.welmerex.gaea.client.html.view.cache.RequestCache;
import com.welmerex.gaea.client.util.ImageUtils;
import com.welmerex.photoview.PhotoView;
import com.welmerex.gaea.client.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import android.support.v4.view.PagerAdapter;

class PhotoPagerAdapter extends PagerAdapter {
    final ViewPagerActivity activity; 
    /**
     * Shared singleton; the observer registered in the constructor stays attached to it.
     */
    PhotoDataManager photoManager = PhotoDataManager.getInstance();
    /**
     * Holds file path strings; PreviewPopupClickListener also reads its size to size the preview
     * popup.
     */
    ArrayList paths;
    /**
     * 图片被修改后，需要更新的监听器对象
     */
    private PhotoDataObserver dataObserver;

    PhotoPagerAdapter(ViewPagerActivity viewPagerActivity) {
        activity = viewPagerActivity;
        viewPagerActivity.pendingViews = new ArrayList();
        dataObserver = new PhotoDataObserver(this);
        photoManager.addObserver(dataObserver);
        paths = photoManager.getPaths();
    }

    /**
     * 生成图片控件，加载图片
     */
    public View createPhotoView(ViewGroup parent, int position) {
        Logger.log("instantiateItem====" + position);
        PhotoView view = new PhotoView(parent.getContext());
        // new File never yields null, so the existence check is what picks the branch.
        File file = new File((String) paths.get(position));
        if (file == null || !file.exists()) {
            // The view is still added and returned without an image; the handler gets it with arg1
            // 20001 and the position after 200 ms.
            Message message = new Message();
            message.arg1 = 20001;
            message.arg2 = position;
            message.obj = view;
            activity.handler.sendMessageDelayed(message, 200);
            Logger.log("file=file.exists===" + position);
        } else {

            if (activity.scaleByScreen) {
                // 根据当前屏幕宽高缩放显示图片
                DisplayMetrics dm = parent.getContext().getResources()
                        .getDisplayMetrics();
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;
                BitmapSizeInfo bitmapSizeInfo = ImageUtils
                        .getBitmapSize((String) paths.get(position));
                // Screen width divided by the width the image would take at full screen height;
                // e.g. a 1080x1920 screen and a 1000x1000 image give 1080 / 1920 = 0.5625.
                float screenRatio = (float) screenWidth
                        / ((float) screenHeight * bitmapSizeInfo.width / bitmapSizeInfo.height);
                float scale;
                if (activity.useCustomScale) {
                    scale = screenRatio * activity.scaleFactorA;
                } else {
                    scale = screenRatio * activity.scaleFactorB;
                }
                // Minimum zoom stays 1 while middle and maximum zoom scale with the computed
                // factor.
                view.setMinScale(1);
                view.setMidScale(1.75f * scale);
                view.setMaxScale(2.5f * scale);
                // An IllegalStateException from setScale is ignored so the view is still added and
                // loaded.
                try {
                    view.setScale(scale, 0, 0);
                } catch (IllegalStateException e) {
                }
            } else {
                view.setMinScale(1f);
                view.setMidScale(1.75f);
                view.setMaxScale(2.5f);
                try {
                    view.setScale(1, 0, 0);
                } catch (IllegalStateException e) {
                }
            }

            String filePath = (String) paths.get(position);
            // ImageLoader takes a URI, so the local path gets the file scheme.
            String loadFile = "file://" + filePath;
            ImageLoader.getInstance().displayImage(loadFile, view);

            view.setOnPhotoTapListener(new PhotoTapListener(this));

        }
        // The view is added to the container and recorded in itemViews under its position.
        parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        activity.itemViews.put(position, view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        Object view = activity.itemViews.get(position);
        activity.itemViews.remove(view);
        Logger.log("destroyItem====" + position);
        // Removes exactly the object instantiateItem returned, which is the view itself.
        container.removeView((View) object);
    }

    /**
     * 获取view数量
     */
    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPhotoView(container, position);
    }

    @Override
    public int getItemPosition(Object object) {

        // Default PagerAdapter behaviour reports every page as unchanged, so existing views are
        // not rebuilt on a data set change.
        return super.getItemPosition(object);
    }

    /**
     * 请求指定页的图片数据
     */
    public void requestPage(int pageNumber, String type) {

        // Loading text is hidden up front and shown again only when a request is actually sent.
        activity.loadingText.setVisibility(View.GONE);
        if (activity.pageUrl == null || activity.pageUrl.length() <= 0) {
            return;
        }
        // Manager 0 is taken to be the web view manager; its current view supplies the window and
        // app ids.
        WebViewManager tabManager = (WebViewManager) ActionManager
                .getInstance().getManager(0);
        WebView currentView = tabManager.getCurrentView();
        HtmlPageWindow currentHtmlPageWindow = null;
        if (currentView != null) {
            currentHtmlPageWindow = currentView.getHtmlPageWindow();
        }
        if (currentHtmlPageWindow == null) {
            return;
        }
        HttpRequestInfo httpRequest = new HttpRequestInfo();
        httpRequest.url = activity.pageUrl;
        httpRequest.tag = activity.pageTag;
        // currentHtmlPageWindow stays null when the manager has no current view, and then no
        // request is sent.
        httpRequest.windowId = currentHtmlPageWindow.windowId;
        httpRequest.appId = currentHtmlPageWindow.appId;
        // Page number is sent as a string, with non-positive values turned into "1".
        String pageNum = toPageParam(pageNumber);
        httpRequest.pageParam = pageNum;
        httpRequest.requestType = type;
        httpRequest.showLoading = false;
        // Charset is copied only when the window has a non-empty one.
        if (currentHtmlPageWindow.charset != null
                && currentHtmlPageWindow.charset.length() > 0) {
            httpRequest.charset = currentHtmlPageWindow.charset;
        }
        String key = RequestCache
                .getInstance().buildKey(httpRequest);
        boolean isRequested = RequestCache
                .getInstance().isRequesting(httpRequest, key, AppContext.getContext(),
                        activity.pageTag, "");// 判断是否正在请求，是的话直接返回
        // Only when no identical request is running: shows "loading page N", sends the request
        // through ActionManager and puts a new ResponseHandler on the cache.
        if (!isRequested) {
            activity.loadingText.setVisibility(View.VISIBLE);
            activity.loadingText.setText("正在加载第" + pageNumber + "页");
            ActionManager
                    .getInstance()
                    .sendRequest(1, httpRequest,
                            AppContext.getContext());
            RequestCache
                    .getInstance().responseHandler = new ResponseHandler(null);
            Logger.log("Tracer$$@@@@@ === sendHttpRequest");
        }

    }

    public String toPageParam(int pageNumber) {
        // E.g. 0 or -3 give "1", 7 gives "7".
        if (pageNumber <= 0) {
            pageNumber = 1;
        }
        return Integer.toString(pageNumber);
    }

    public void goToPage(int pageNumber) {
        // Nothing happens with at most one page or before currentPage has been set.
        if (activity.pageCount <= 1 || activity.currentPage <= 0) {
            return;
        }
        // Page 0 maps to 1, while negatives and numbers above pageCount are ignored; e.g. with
        // pageCount 5, 0 requests page 1 and 6 requests nothing.
        if (pageNumber == 0) {
            pageNumber = 1;
        }

        if (pageNumber > 0 && pageNumber <= activity.pageCount) {
            requestPage(pageNumber, "1");
        }
    }

    public void goToFirstPage() {

        if (activity.pageCount <= 1 || activity.currentPage == 1) { // 跳到第一页
            return;
        }

        {
            // Unlike goToPage, currentPage is updated before the request is sent.
            activity.currentPage = 1;
            requestPage(1, "1");
        }

    }
}

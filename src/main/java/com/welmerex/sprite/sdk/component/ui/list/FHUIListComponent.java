/*
 * Bridges a list view to scripts: each annotated method is called by its script name with string
 * parameters and reads an object id, a boolean or a JSON object from index 0. Most methods then
 * fetch the FHUIList behind this component's DOM object and forward the call, returning without
 * effect, or with null or -1, when there is no list view yet. setAdapter links a script adapter
 * and this component in both directions, and the header and footer getters wrap the list's DOM
 * objects in new script components. captureEvent is shared by the capture setter and getter, and
 * resetItem closes the swipe row recorded in ScrollLayout's static field.
 */
package com.welmerex.sprite.sdk.component.ui.list;

import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.common.FHScrollType;
import com.welmerex.sprite.sdk.component.ui.FHUIComponent;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.javascript.JavaScriptObject;
import com.welmerex.sprite.sdk.utils.FHEnumUtil;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.sdk.utils.FHScreenUtil;

import org.json.JSONObject;

public class FHUIListComponent extends FHUIComponent {
    /**
     * Starts true and is written only by setCaptureTouchEvent; it is stored even when no list view
     * exists, so the getter reflects the last request either way.
     */
    boolean captureEvent = true;
    public FHUIListComponent(FHJScriptInstance fhjScriptInstance, FHDomObject domObj) {
        super(fhjScriptInstance, domObj);

    }

    /**
     * Casts the DOM object's view to FHUIList; every caller treats a null view as "nothing to act
     * on".
     */
    public FHUIList getListView() {
        return  (FHUIList)domObject.view;
    }

    @JavaScriptMethod(jsFunctionName = "setAdapter")
    public void setAdapter(String[] paramArray) {
        try {
            // Parameter 0 is parsed as a script object id; a NumberFormatException from parsing is
            // caught below, and then nothing is linked.
            int id = getParamInt(paramArray, 0);
            JavaScriptObject jsobj = scriptInstance.getScriptObj(id);
            // An id that resolves to no object or to a non-adapter object fails this check and is
            // ignored silently.
            if (jsobj instanceof FHAdapterComponent) {
                FHAdapterComponent adapterComponent = (FHAdapterComponent)jsobj;
                FHUIList listView = getListView();
                if (listView == null) {
                    return;
                }
                // Both links are set only after the view check, so the adapter never points at
                // this component while the list lacks the adapter.
                listView.adapterComponent = adapterComponent;
                adapterComponent.listComponent = this;
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @JavaScriptMethod(jsFunctionName = "getAdapter")
    public FHAdapterComponent getAdapter(String[] paramArray) {
        FHUIList listView = getListView();
        if (listView != null) {
          return  listView.adapterComponent;
        }
        return null;
    }

    @JavaScriptMethod(jsFunctionName = "scrollTo")
    public void scrollTo(String[] paramArray) {
        // The JSON object at index 0 supplies x, y and animated, which go to the list unchanged.
        JSONObject jsonParamsObj = getParamJson(paramArray, 0);
        int x = FHJsonUtil.getInt(jsonParamsObj, "x");
        int y = FHJsonUtil.getInt(jsonParamsObj, "y");
        boolean animated = FHJsonUtil.getBoolean(jsonParamsObj, "animated");

        FHUIList listView = getListView();
        if (listView == null) {
            return;
        }
        listView.scrollTo(x, y, animated);
    }

    @JavaScriptMethod(jsFunctionName = "scrollToType")
    public void scrollToType(String[] paramArray) {
        JSONObject jsonParamsObj = getParamJson(paramArray, 0);
        String scrollType = FHJsonUtil.getString(jsonParamsObj, "scrollType");
        boolean animated = FHJsonUtil.getBoolean(jsonParamsObj, "animated");

        FHUIList listView = getListView();
        if (listView == null) {
            return;
        }
        // The scroll type string is converted to FHScrollType only once a list view is known to
        // exist.
        FHScrollType scrollType2 = FHEnumUtil.convertToScrollType(scrollType);
        listView.scrollToType(scrollType2, animated);
    }

    @JavaScriptMethod(jsFunctionName = "scrollBy")
    public void scrollBy(String[] paramArray) {
        JSONObject jsonParamsObj = getParamJson(paramArray, 0);
        int x = FHJsonUtil.getInt(jsonParamsObj, "x");
        int y = FHJsonUtil.getInt(jsonParamsObj, "y");
        boolean animated = FHJsonUtil.getBoolean(jsonParamsObj, "animated");

        FHUIList listView = getListView();
        if (listView == null) {
            return;
        }

        // Only y is converted from dip to pixels with the list view's context before scrolling; x
        // is passed through as given.
        y = FHScreenUtil.dip2px(y, listView.sysView.getContext());
        listView.scrollBy(x, y, animated);
    }

    @JavaScriptMethod(jsFunctionName = "scrollToPosition")
    public void scrollToPosition(String[] paramArray) {
        JSONObject jsonParamsObj = getParamJson(paramArray, 0);
        int sectionIndex = FHJsonUtil.getInt(jsonParamsObj, "sectionIndex");
        int index = FHJsonUtil.getInt(jsonParamsObj, "index");
        String scrollType = FHJsonUtil.getString(jsonParamsObj, "scrollType", "top");
        boolean animated = FHJsonUtil.getBoolean(jsonParamsObj, "animated");

        FHUIList listView = getListView();
        if (listView == null) {
            return;
        }
        listView.scrollToPosition(sectionIndex, index, animated);
    }

    @JavaScriptMethod(jsFunctionName = "getHeader")
    public JavaScriptObject getHeader(String[] paramArray) {
        JavaScriptObject jsobj = null;
        FHUIList listView = getListView();
        if (listView == null) {
            return jsobj;
        }
        FHDomObject header = listView.getHeader();
        if (header != null) {
            // Each call wraps the header DOM object in a fresh script component, so repeated calls
            // return different wrappers; null comes back when the list or the header is missing.
            jsobj = scriptInstance.newUIComponent(header);
        }
        return jsobj;
    }

    @JavaScriptMethod(jsFunctionName = "showHeader")
    public void showHeader(String[] paramArray) {
        FHUIList listView = getListView();
        if (listView == null) {
            return;
        }
        listView.setShowHeader(true);
    }

    @JavaScriptMethod(jsFunctionName = "hideHeader")
    public void hideHeader(String[] paramArray) {
        FHUIList listView = getListView();
        if (listView == null) {
            return;
        }
        listView.setShowHeader(false);
    }

    @JavaScriptMethod(jsFunctionName = "refreshHeader")
    public void refreshHeader(String[] paramArray) {
        FHUIList listView = getListView();
        if (listView == null) {
            return;
        }
        listView.refreshHeader();
    }

    @JavaScriptMethod(jsFunctionName = "getFooter")
    public JavaScriptObject getFooter(String[] paramArray) {
        JavaScriptObject jsobj = null;
        FHUIList listView = getListView();
        if (listView == null) {
            return jsobj;
        }
        FHDomObject footer = listView.getFooter();
        if (footer != null) {
            // Same as getHeader: a new wrapper per call, or null when there is no list or no
            // footer.
            jsobj = scriptInstance.newUIComponent(footer);
        }
        return jsobj;
    }

    @JavaScriptMethod(jsFunctionName = "showFooter")
    public void showFooter(String[] paramArray) {
        FHUIList listView = getListView();
        if (listView == null) {
            return;
        }
        listView.setShowFooter(true);
    }

    @JavaScriptMethod(jsFunctionName = "hideFooter")
    public void hideFooter(String[] paramArray) {
        FHUIList listView = getListView();
        if (listView == null) {
            return;
        }
        listView.setShowFooter(false);
    }

    @JavaScriptMethod(jsFunctionName = "refreshFooter")
    public void refreshFooter(String[] paramArray) {
        FHUIList listView = getListView();
        if (listView == null) {
            return;
        }
        listView.refreshFooter();
    }

    @JavaScriptMethod(jsFunctionName = "getScrollY")
    public int getScrollY(String[] paramArray) {
        FHUIList listView = getListView();
        if (listView == null) {
            return -1;
        }
        // The list's offset is sign-inverted before returning, e.g. a list value of -120 is
        // reported as 120.
        return -listView.getScrollY();
    }

    @JavaScriptMethod(jsFunctionName = "scrollHeaderToType")
    public void scrollHeaderToType(String[] paramArray) {
        JSONObject jsonParamsObj = getParamJson(paramArray, 0);
        String scrollType = FHJsonUtil.getString(jsonParamsObj, "scrollType");
        boolean animated = FHJsonUtil.getBoolean(jsonParamsObj, "animated");

        FHUIList listView = getListView();
        if (listView == null) {
            return;
        }
        FHScrollType scrollType2 = FHEnumUtil.convertToScrollType(scrollType);
        listView.scrollHeaderToType(scrollType2, animated);
    }

    @JavaScriptMethod(jsFunctionName = "scrollFooterToType")
    public void scrollFooterToType(String[] paramArray) {
        JSONObject jsonParamsObj = getParamJson(paramArray, 0);
        String scrollType = FHJsonUtil.getString(jsonParamsObj, "scrollType");
        boolean animated = FHJsonUtil.getBoolean(jsonParamsObj, "animated");

        FHUIList listView = getListView();
        if (listView == null) {
            return;
        }
        FHScrollType scrollType2 = FHEnumUtil.convertToScrollType(scrollType);
        listView.scrollFooterToType(scrollType2, animated);
    }

    @JavaScriptMethod(jsFunctionName = "setCaptureTouchEvent")
    public void setCaptureTouchEvent(String[] paramArray) {
        // Parameter 0 is read as a boolean, defaulting to true when it is absent.
        captureEvent = getParamBoolean(paramArray, 0, true);
        FHUIList listView = getListView();
        if (listView == null) {
            return;
        }
        // When captureEvent is false, the recycler view asks its ancestors not to intercept
        // touches; passing true again lets them intercept.
        listView.getRecyclerView().requestDisallowInterceptTouchEvent(!captureEvent);
    }


    @JavaScriptMethod(jsFunctionName = "getCaptureTouchEvent")
    public boolean getCaptureTouchEvent(String[] paramArray) {
        return captureEvent;
    }
    @JavaScriptMethod(jsFunctionName = "collapseSection")
    public void collapseSection(String[] paramArray) {
        JSONObject jsonParamsObj = getParamJson(paramArray, 0);
        int sectionIndex = FHJsonUtil.getInt(jsonParamsObj, "sectionIndex");
        FHUIList listView = getListView();
        if (listView == null) {
            return;
        }
        // Section hiding is done by the list's adapter, indexed by the sectionIndex from the JSON
        // parameter.
        listView.getAdapter().hideSection(sectionIndex);
    }

    @JavaScriptMethod(jsFunctionName = "expandSection")
    public void expandSection(String[] paramArray) {
        JSONObject jsonParamsObj = getParamJson(paramArray, 0);
        int sectionIndex = FHJsonUtil.getInt(jsonParamsObj, "sectionIndex");

        FHUIList listView = getListView();
        if (listView == null) {
            return;
        }
        listView.getAdapter().showSection(sectionIndex);
    }
    @JavaScriptMethod(jsFunctionName = "showRight")
    public void showRight(String[] paramArray) {
        JSONObject jsonParamsObj = getParamJson(paramArray, 0);
        int position = FHJsonUtil.getInt(jsonParamsObj,"position");
        int sectionIndex = FHJsonUtil.getInt(jsonParamsObj, "sectionIndex");
        FHUIList listView = getListView();
        if (listView == null) {
            return;
        }
        listView.getAdapter().showSection(sectionIndex);
    }
    @JavaScriptMethod(jsFunctionName = "showLeft")
    public void showLeft(String[] paramArray) {
        JSONObject jsonParamsObj = getParamJson(paramArray, 0);
        int position = FHJsonUtil.getInt(jsonParamsObj,"position");
        int sectionIndex = FHJsonUtil.getInt(jsonParamsObj, "sectionIndex");
        FHUIList listView = getListView();
        if (listView == null) {
            return;
        }
        listView.getAdapter().showSection(sectionIndex);
    }
    @JavaScriptMethod(jsFunctionName = "resetItem")
    public void resetItem(String[] paramArray) {

        // Closes whichever swipe row ScrollLayout recorded as open and clears that record, so a
        // second call does nothing.
        if (ScrollLayout.currentScrollLayout != null) {
            ScrollLayout.currentScrollLayout.shrink();
            ScrollLayout.currentScrollLayout = null;
        }
    }

}

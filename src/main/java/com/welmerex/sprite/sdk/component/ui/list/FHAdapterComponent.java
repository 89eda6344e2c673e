/*
 * Bridges JavaScript calls to a list's adapter. Each JavaScriptMethod receives a String array,
 * reads its first entry as a JSON object or array, and turns a section-relative or header-shifted
 * index into an adapter position. It then forwards the range or item change to the adapter of
 * listComponent's list view. Each method reads listComponent before any null check, so it must be
 * set before the script calls in. The insert and remove calls also replace the RecyclerView's item
 * animator, so whether a change animates follows the latest call's animator flag.
 */
package com.welmerex.sprite.sdk.component.ui.list;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

import com.welmerex.sprite.sdk.animation.FHWindowSoftInputMode;
import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.component.multiton.FHMultitonComponent;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class FHAdapterComponent extends FHMultitonComponent {

    /**
     * List whose list view and adapter receive every notification; no method here assigns it.
     */
    public FHUIListComponent listComponent;

    public FHAdapterComponent(FHJScriptInstance scriptInstance) {
        super(scriptInstance);
    }

    @JavaScriptMethod(jsFunctionName = "refresh")
    public void refresh(String[] params) {
        // In adjustResize mode the refresh is posted 10 ms later on the global handler. The null
        // checks are repeated inside the runnable because the field is read again when it runs.
        // Other modes refresh at once.
        if (listComponent.getDomObject().pageInstance.openInfo.softInputMode == FHWindowSoftInputMode.adjustResize) {
            //adjustResize 模式下延迟 10 毫秒再刷新列表
            FHApplicationInfoManager.globalHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listComponent != null && listComponent.getListView() != null) {
                        listComponent.getListView().refreshListView();
                    }
                }
            }, 10);
            // Returning here keeps the list from also being refreshed immediately.
            return;
        }

        if (listComponent != null && listComponent.getListView() != null) {
            listComponent.getListView().refreshListView();
        }
    }

    /**
     * 插入一段数据
     *
     * @param params
     */
    @JavaScriptMethod(jsFunctionName = "notifyItemRangeInserted")
    public void notifyItemRangeInserted(String[] params) {
        JSONObject jsonObject = getParamJson(params, 0);
        // sectionIndex defaults to 0, which means the items are not addressed inside a section.
        int sectionIndex = FHJsonUtil.getInt(jsonObject, "sectionIndex", 0);
        int index = FHJsonUtil.getInt(jsonObject, "index");
        // A section above 0 maps the index through getPositionBySection. Otherwise a header shifts
        // positions by one, so index 3 becomes adapter position 4 when a header exists.
        if (sectionIndex > 0) {
            index = listComponent.getListView().getAdapter().getPositionBySection(sectionIndex, index);
        } else {
            //有头部时索引加1
            if (listComponent.getListView().getHeader() != null) {
                index += 1;
            }

        }
        int count = FHJsonUtil.getInt(jsonObject, "count");
        // Animation is off unless the call sets animator to true.
        boolean hasAnimator = FHJsonUtil.getBoolean(jsonObject, "animator", false);
        // The RecyclerView gets a new DefaultItemAnimator or null before the adapter is notified,
        // so the choice applies to this insertion.
        FHUIList listDom = (FHUIList) listComponent.getListView().domObject.view;
        if (listDom != null) {
            RecyclerView.ItemAnimator itemAnimator = null;
            if (hasAnimator) {
                itemAnimator = new DefaultItemAnimator();
            }
            listDom.getRecyclerView().setItemAnimator(itemAnimator);
        }
        // Both sectionIndex and the converted position are passed on.
        listComponent.getListView().getAdapter().notifyItemRangeInsert(sectionIndex, index, count);
    }

    /**
     * 更新一段数据
     *
     * @param params
     */
    @JavaScriptMethod(jsFunctionName = "notifyItemRangeChanged")
    public void notifyItemRangeChanged(String[] params) {
        // Does nothing while the adapter's domArttrsMap is empty; the remove and multi-item
        // methods open with the same guard.
        if (listComponent.getListView().getAdapter().domArttrsMap.size() == 0) {
            return;
        }
        JSONObject jsonObject = getParamJson(params, 0);
        int sectionIndex = FHJsonUtil.getInt(jsonObject, "sectionIndex", 0);
        int index = FHJsonUtil.getInt(jsonObject, "index");
        if (sectionIndex > 0) {
            index = listComponent.getListView().getAdapter().getPositionBySection(sectionIndex, index);
        } else {
            //有头部时索引加1
            if (listComponent.getListView().getHeader() != null) {
                index += 1;
            }
        }
        // count defaults to 1 here, while the insert path gives no default.
        int count = FHJsonUtil.getInt(jsonObject, "count", 1);
        // Only the converted position and count are forwarded; sectionIndex is not.
        listComponent.getListView().getAdapter().notifyItemRangeChange(index, count);
    }

    /**
     * 删除一段数据
     *
     * @param params
     */
    @JavaScriptMethod(jsFunctionName = "notifyItemRangeRemoved")
    public void notifyItemRangeRemoved(String[] params) {
        if (listComponent.getListView().getAdapter().domArttrsMap.size() == 0) {
            return;
        }
        JSONObject jsonObject = getParamJson(params, 0);
        int sectionIndex = FHJsonUtil.getInt(jsonObject, "sectionIndex", 0);
        int index = FHJsonUtil.getInt(jsonObject, "index");
        if (sectionIndex > 0) {
            index = listComponent.getListView().getAdapter().getPositionBySection(sectionIndex, index);
        } else {
            //有头部时索引加1
            if (listComponent.getListView().getHeader() != null) {
                index += 1;
            }
        }
        int count = FHJsonUtil.getInt(jsonObject, "count", 1);
        // Same animator switch as the insert path, applied before the removal is notified.
        boolean hasAnimator = FHJsonUtil.getBoolean(jsonObject, "animator", false);
        FHUIList listDom = (FHUIList) listComponent.getListView().domObject.view;
        if (listDom != null) {
            RecyclerView.ItemAnimator itemAnimator = null;
            if (hasAnimator) {
                itemAnimator = new DefaultItemAnimator();
            }
            listDom.getRecyclerView().setItemAnimator(itemAnimator);
        }
        listComponent.getListView().getAdapter().notifyItemRangeRemove(index, count);

    }


    /**
     * 更新多条值
     *
     * @param params
     */
    @JavaScriptMethod(jsFunctionName = "notifyItemsChanged")
    public void notifyItemsChanged(String[] params) {
        if (listComponent.getListView().getAdapter().domArttrsMap.size() == 0) {
            return;
        }
        // The first argument goes to the adapter as a JSON array; no header or section conversion
        // happens here.
        JSONArray datas = getParamJsonArray(params, 0);
        listComponent.getListView().getAdapter().notifyItemsChanged(datas);
    }

    /**
     * 删除多条值
     *
     * @param params
     */
    @JavaScriptMethod(jsFunctionName = "notifyItemsRemoved")
    public void notifyItemsRemoved(String[] params) {
        if (listComponent.getListView().getAdapter().domArttrsMap.size() == 0) {
            return;
        }
        JSONArray datas = getParamJsonArray(params, 0);
        listComponent.getListView().getAdapter().notifyItemsRemoved(datas);
    }
}

/*
 * Exposes script-callable methods that drive a simple list. setData stores a JSON array and hands
 * it to the list, and the notify methods turn script indices into adapter positions and pass
 * insert, change and remove requests to the list's adapter. When the list shows a header, indices
 * are shifted by one. Insert and remove calls switch the recycler's item animator on or off just
 * before the change. Every method except getData dereferences listComponent, so it must be set
 * before the script calls in.
 */
package com.welmerex.sprite.sdk.component.ui.simplelist;

import android.support.v7.widget.DefaultItemAnimator;

import com.welmerex.sprite.sdk.animation.FHWindowSoftInputMode;
import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.component.multiton.FHMultitonComponent;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.v8.ParamObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class FHSimpleAdapterComponent extends FHMultitonComponent {

	/**
	 * Assigned from outside this class; each list operation reaches the view and its adapter
	 * through this reference.
	 */
	public FHUISimpleListComponent listComponent;
	
	/**
	 * The last array passed to setData, the same object handed to the list; null until setData
	 * runs, so an earlier getData wraps null.
	 */
	JSONArray currentData = null;
	
	public FHSimpleAdapterComponent(FHJScriptInstance pageInstance) {
		super(pageInstance);
	}

	@JavaScriptMethod(jsFunctionName = "setData")
	public void setData(String[] args){
		currentData = getParamJsonArray(args, 0);
		// setDatas only copies the items into the list's data and does not notify the adapter, so
		// the script calls refresh afterwards to rebuild the rows.
		listComponent.getListView().setDatas(currentData);
	}
	
	@JavaScriptMethod(jsFunctionName = "getData")
	public ParamObject getData(String[] args){
		return new ParamObject(currentData, ParamObject.ParamType.ARRAY);
	}
	
	@JavaScriptMethod(jsFunctionName = "refresh")
	public void refresh(String[] args){
		// In adjustResize mode the rebuild is posted 10 ms later on the global handler. The
		// runnable re-checks listComponent and its view because it runs after this method has
		// returned.
		if (listComponent.getDomObject().pageInstance.openInfo.softInputMode == FHWindowSoftInputMode.adjustResize) { // adjustResize 模式下延迟刷新列表
			FHApplicationInfoManager.globalHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(listComponent != null && listComponent.getListView() != null){
						listComponent.getListView().refreshListView();
					}
				}
			}, 10L);
		} else {
			if(listComponent != null && listComponent.getListView() != null){
				listComponent.getListView().refreshListView();
			}
		}
	}
	@JavaScriptMethod(jsFunctionName = "notifyItemRangeInserted")
	public void notifyItemRangeInserted(String[] args){
		

		JSONObject jsonObject = getParamJson(args, 0);
		int index = FHJsonUtil.getInt(jsonObject, "index");	//从头部插入数据要加index
		// The script index counts data rows, while the adapter also has a row for a visible
		// header; with a header, index 3 becomes position 4.
		if(!(listComponent.getListView().getHeader() == null)){
			index = index+1;
		}
		JSONArray datas = FHJsonUtil.getJSONArray(jsonObject, "datas");
		// Defaults to false when the key is absent, which removes the item animator.
		boolean animator = FHJsonUtil.getBoolean(jsonObject, "animator",false);
		
		FHUISimpleList listView = (FHUISimpleList) listComponent.getListView().domObject.view;
		if(listView != null){
			DefaultItemAnimator itemAnimator;
			if (animator) {
				itemAnimator = new DefaultItemAnimator();
			} else {
				itemAnimator = null;
			}
			// The animator is set before the notify call so it governs this insertion; a null
			// animator makes the change appear without animation.
			listView.getRecyclerView().setItemAnimator(itemAnimator);
		}
		listComponent.getListView().getAdapter().notifyItemRangeInsert(index,datas);
	}
	
	@JavaScriptMethod(jsFunctionName = "notifyItemRangeChanged")
	public void notifyItemRangeChanged(String[] args){
		// Does nothing while the adapter's domArttrsMap is empty; refreshListView clears that map,
		// so a change request arriving right after a rebuild is dropped until the map holds
		// entries again.
		if(listComponent.getListView().getAdapter().domArttrsMap.size() != 0){
			JSONObject jsonObject = getParamJson(args, 0);
			JSONArray datas = FHJsonUtil.getJSONArray(jsonObject, "datas");
			int index = FHJsonUtil.getInt(jsonObject, "index");
			if(!(listComponent.getListView().getHeader() == null)){
				index = index+1;
			}
			listComponent.getListView().getAdapter().notifyItemRangeChange(index,datas);
		}
	}
	
	@JavaScriptMethod(jsFunctionName = "notifyItemsChanged")
	public void notifyItemsChanged(String[] args){
		if(listComponent.getListView().getAdapter().domArttrsMap.size() != 0){
			JSONArray jsonArray = getParamJsonArray(args, 0);
			listComponent.getListView().getAdapter().notifyItemsChanged(jsonArray);
		}
		
	}
	
	@JavaScriptMethod(jsFunctionName = "notifyItemRangeRemoved")
	public void notifyItemRangeRemoved(String[] args){
		if(listComponent.getListView().getAdapter().domArttrsMap.size() != 0){
			JSONObject jsonObject = getParamJson(args, 0);
			int index = FHJsonUtil.getInt(jsonObject, "index");
			if(!(listComponent.getListView().getHeader() == null)){
				index = index+1;
			}
			// When "count" is absent, a single item is removed.
			int count = FHJsonUtil.getInt(jsonObject, "count",1);
			boolean animator = FHJsonUtil.getBoolean(jsonObject, "animator",false);
			
			FHUISimpleList listView = (FHUISimpleList) listComponent.getListView().domObject.view;
			if(listView != null){
				DefaultItemAnimator itemAnimator;
				if (animator) {
					itemAnimator = new DefaultItemAnimator();
				} else {
					itemAnimator = null;
				}
				listView.getRecyclerView().setItemAnimator(itemAnimator);
			}
			
			listComponent.getListView().getAdapter().notifyItemRangeRemove(index,count);
		}
	}
	
	/**
	 * The script name is registered exactly as written.
	 */
	@JavaScriptMethod(jsFunctionName = "notifyItemsRemoved")
	public void notifyItemsRemoved(String[] args){
		JSONArray jsonArray = getParamJsonArray(args, 0);
		// Unlike notifyItemRangeRemoved, the animation flag is the second script argument, and the
		// array goes to the adapter without any header shift.
		boolean animator = getParamBoolean(args, 1);
		FHUISimpleList listView = (FHUISimpleList) listComponent.getListView().domObject.view;
		if(listView != null){
			DefaultItemAnimator itemAnimator;
			if (animator) {
				itemAnimator = new DefaultItemAnimator();
			} else {
				itemAnimator = null;
			}
			listView.getRecyclerView().setItemAnimator(itemAnimator);
		}
		listComponent.getListView().getAdapter().notifyItemsRemoved(jsonArray);
	}
}

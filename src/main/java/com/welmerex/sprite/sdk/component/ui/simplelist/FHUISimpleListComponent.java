/*
 * Exposes a simple list view to scripts: each method tagged with a script function name reads its
 * arguments from the string parameter array, mostly one JSON object, and forwards the call to the
 * FHUISimpleList held as the DOM object's view. Each forwarding method first fetches that view
 * and, when it is absent, does nothing or returns null or -1. setAdapter links a script-side
 * adapter object and this component in both directions, so the adapter can reach the list. The
 * capture flag is kept here so getCaptureTouchEvent can report the last value set. resetItem
 * closes whichever swipe row ScrollLayout records as open.
 */
package com.welmerex.sprite.sdk.component.ui.simplelist;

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

public class FHUISimpleListComponent  extends FHUIComponent {
	/**
	 * Last value passed to setCaptureTouchEvent; it starts true, the same default that method
	 * hands to getParamBoolean.
	 */
	boolean captureEvent = true;


	public FHUISimpleListComponent(	FHJScriptInstance scriptInstance,
			FHDomObject domObject) {
		super(scriptInstance, domObject);
	}
	
	/**
	 * Casts the DOM object's view with no type check, so that view must be an FHUISimpleList or
	 * null.
	 */
	public FHUISimpleList getListView(){
		return (FHUISimpleList)domObject.view;
	}
	@JavaScriptMethod(jsFunctionName = "setAdapter")
	public void setAdapter(String[] params) {
		int objectid;
		try {
			// The first parameter is the script object id; if parsing it throws
			// NumberFormatException, the trace is printed and the adapter is left unchanged.
			objectid = getParamInt(params, 0);
			JavaScriptObject scriptObject = scriptInstance.getScriptObj(objectid);
			// Only an adapter component is accepted; any other object, or a missing list view, is
			// ignored silently. Both references are set so the list and the adapter can each reach
			// the other.
			if(scriptObject instanceof FHSimpleAdapterComponent && getListView() != null){
				FHSimpleAdapterComponent adapterComponent = (FHSimpleAdapterComponent) scriptObject;
				getListView().adapterComponent = adapterComponent;
				adapterComponent.listComponent = this;
			}
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} 
	}

	@JavaScriptMethod(jsFunctionName = "getAdapter")
	public FHSimpleAdapterComponent getAdapter(String[] params) {
		FHUISimpleList list = getListView();
		return list != null ? list.adapterComponent: null;
	}
	
	
	@JavaScriptMethod(jsFunctionName = "scrollTo")
	public void scrollTo(String[] params) {
		JSONObject jsonObject = this.getParamJson(params, 0);
		int x = FHJsonUtil.getInt(jsonObject, "x");
		int y = FHJsonUtil.getInt(jsonObject, "y");
		boolean animated = FHJsonUtil.getBoolean(jsonObject, "animated"); 
		FHUISimpleList list = getListView();
		if (null != list) {
			list.scrollTo(x, y, animated);
		}
	}
	
	
	@JavaScriptMethod(jsFunctionName = "scrollToType")
	public void scrollToType(String[] params) {
		JSONObject jsonObject = this.getParamJson(params, 0);
		String scrollType = FHJsonUtil.getString(jsonObject, "scrollType");
		boolean hasAnimation = FHJsonUtil.getBoolean(jsonObject, "animated");
		
		FHUISimpleList list = getListView();

		if (null != list) {
			// The scrollType string is mapped to an FHScrollType through FHEnumUtil only once the
			// list is known to exist.
			FHScrollType type = FHEnumUtil.convertToScrollType(scrollType);
			list.scrollToType(type, hasAnimation);
		}
	}

	@JavaScriptMethod(jsFunctionName = "scrollBy")
	public void scrollBy(String[] params) {
		JSONObject jsonObject = this.getParamJson(params, 0);
		int x = FHJsonUtil.getInt(jsonObject, "x");
		int y = FHJsonUtil.getInt(jsonObject, "y");
		boolean animated = FHJsonUtil.getBoolean(jsonObject, "animated"); 
		FHUISimpleList list = getListView();
		if(null!=list){
			// The vertical offset is converted with dip2px using the context of the list's Android
			// view, so the conversion has to sit inside the null check.
			y = FHScreenUtil.dip2px(y, list.sysView.getContext());
			list.scrollBy(x, y,animated);
		}
	}
	
	@JavaScriptMethod(jsFunctionName = "scrollToPosition")
	public void scrollToPosition(String[] params) {
		JSONObject jsonObject = this.getParamJson(params, 0);
		int sectionIndex = FHJsonUtil.getInt(jsonObject, "sectionIndex");
		int index = FHJsonUtil.getInt(jsonObject, "index");
		String scrollType = FHJsonUtil.getString(jsonObject, "scrollType", "top");
		boolean animated = FHJsonUtil.getBoolean(jsonObject, "animated"); 
		
		FHUISimpleList list = getListView();
		if(null!=list){
			list.scrollToPosition(sectionIndex,index, animated);
		}
	}

	@JavaScriptMethod(jsFunctionName = "getHeader")
	public JavaScriptObject getHeader(String[] params) {
		JavaScriptObject object = null;
		FHUISimpleList list = getListView();
		if(null!=list){
			FHDomObject dom = list.getHeader();
			if(dom != null){
				// Wraps the header DOM object through scriptInstance.newUIComponent; with no list
				// or no header the script gets null.
				object = scriptInstance.newUIComponent(dom);
			}
		}
		return object;
	}
	
	@JavaScriptMethod(jsFunctionName = "showHeader")
	public void showHeader(String[] params) {
		FHUISimpleList list = getListView();
		if(null!=list){
			list.setShowHeader(true);
		}
	}
	
	@JavaScriptMethod(jsFunctionName = "hideHeader")
	public void hideHeader(String[] params) {
		FHUISimpleList list = getListView();
		if(null!=list){
			list.setShowHeader(false);
		}
	}
	
	@JavaScriptMethod(jsFunctionName = "refreshHeader")
	public void refreshHeader(String[] params) {
		FHUISimpleList list = getListView();
		if(null!=list){
			list.refreshHeader();
		}
	}

	@JavaScriptMethod(jsFunctionName = "getFooter")
	public JavaScriptObject getFooter(String[] params) {
		JavaScriptObject object = null;
		FHUISimpleList list = getListView();
		if(null!=list){
			FHDomObject dom = list.getFooter();
			if(dom != null){
				// Same pattern as getHeader: null when there is no list or no footer.
				object = scriptInstance.newUIComponent(dom);
			}
		}
		return object;
	}
	
	@JavaScriptMethod(jsFunctionName = "showFooter")
	public void showFooter(String[] params) {
		FHUISimpleList list = getListView();
		if(null!=list){
			list.setShowFooter(true);
		}
	}
	
	@JavaScriptMethod(jsFunctionName = "hideFooter")
	public void hideFooter(String[] params) {
		FHUISimpleList list = getListView();
		if(null!=list){
			list.setShowFooter(false);
		}
	}
	
	@JavaScriptMethod(jsFunctionName = "refreshFooter")
	public void refreshFooter(String[] params) {
		FHUISimpleList list = getListView();
		if(null!=list){
			list.refreshFooter();
		}
	}

	@JavaScriptMethod(jsFunctionName = "getScrollY")
	public int getScrollY(String[] params) {
		FHUISimpleList list = getListView();
		// Flips the sign of the list's scroll offset, so a list reporting 120 gives -120; -1 is
		// returned when there is no list.
		return list == null ? -1: -list.getScrollY();
	}
	
	@JavaScriptMethod(jsFunctionName = "scrollHeaderToType")
	public void scrollHeaderToType(String[] params) {
		JSONObject jsonObject = this.getParamJson(params, 0);
		String scrollType = FHJsonUtil.getString(jsonObject, "scrollType");
		boolean animated = FHJsonUtil.getBoolean(jsonObject, "animated");
		
		FHUISimpleList list = getListView();

		if (null != list) {
			FHScrollType type = FHEnumUtil.convertToScrollType(scrollType);
			list.scrollHeaderToType(type,animated);
		}
	}
	
	@JavaScriptMethod(jsFunctionName = "scrollFooterToType")
	public void scrollFooterToType(String[] params) {
		JSONObject jsonObject = this.getParamJson(params, 0);
		String scrollType = FHJsonUtil.getString(jsonObject, "scrollType");
		boolean animated = FHJsonUtil.getBoolean(jsonObject, "animated");
		
		FHUISimpleList list = getListView();

		if (null != list) {
			FHScrollType type = FHEnumUtil.convertToScrollType(scrollType);
			list.scrollFooterToType(type,animated);
		}
	}
	@JavaScriptMethod(jsFunctionName = "setCaptureTouchEvent")
	public void setCaptureTouchEvent(String[] params){
		// A missing first argument counts as true. With capture on, the recycler view lets its
		// parent chain intercept touches again; with capture off, it asks them not to.
		captureEvent = getParamBoolean(params, 0 , true);
		FHUISimpleList list = getListView();
		if(list != null){
			list.getRecyclerView().requestDisallowInterceptTouchEvent(captureEvent? false : true);
		}
	}
	@JavaScriptMethod(jsFunctionName = "getCaptureTouchEvent")
	public boolean getCaptureTouchEvent(String[] params){
		return captureEvent;
	}
	
	@JavaScriptMethod(jsFunctionName = "collapseSection")
	public void collapseSection(String[] params){
		JSONObject jsonObject = this.getParamJson(params, 0);
		int sectionIndex = FHJsonUtil.getInt(jsonObject, "sectionIndex");
		
		FHUISimpleList list = getListView();
		if(list != null){
			
		}
	}
	
	@JavaScriptMethod(jsFunctionName = "expandSection")
	public void expandSection(String[] params){
		JSONObject jsonObject = this.getParamJson(params, 0);
		int sectionIndex = FHJsonUtil.getInt(jsonObject, "sectionIndex");
		
		FHUISimpleList list = getListView();
		if(list != null){
			
		}
	}
	
	@JavaScriptMethod(jsFunctionName = "showRight")
	public void showRight(String[] params){
		JSONObject jsonObject = this.getParamJson(params, 0);
		int position = FHJsonUtil.getInt(jsonObject, "position");
		int sectionIndex = FHJsonUtil.getInt(jsonObject, "sectionIndex");
		
		FHUISimpleList list = getListView();
		if(list != null){
			
		}
	}
	
	
	@JavaScriptMethod(jsFunctionName = "showLeft")
	public void showLeft(String[] params){
		JSONObject jsonObject = this.getParamJson(params, 0);
		int position = FHJsonUtil.getInt(jsonObject, "position");
		int sectionIndex = FHJsonUtil.getInt(jsonObject, "sectionIndex");
		
		FHUISimpleList list = getListView();
		if(list != null){
			
		}
	}
	@JavaScriptMethod(jsFunctionName = "resetItem")
	public void resetItem(String[] params){
		// Closes the one row that ScrollLayout keeps open through its static field, then clears
		// that field so a second call does nothing.
		if(ScrollLayout.currentScrollLayout != null){
			ScrollLayout.currentScrollLayout.shrink();
			ScrollLayout.currentScrollLayout = null;
		}
	}
}

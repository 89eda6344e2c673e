/*
 * Builds a pull-to-refresh recycler list from DOM children and fills its rows from per-item JSON
 * data. createChildView sorts the children into cell templates, sections, header, footer and
 * left/right views, reports scroll and click events to the script, and installs a linear layout
 * manager and the FHSimpleAdapter. Row contents come from listData, filled by setDatas, and
 * parseDomData writes each item's text, attributes and styles into the matching template elements.
 * Per-section item counts are requested from the script through adapterComponent. The scroll
 * helpers turn section and row, header or footer targets into recycler scroll calls, counting a
 * shown header as one extra position.
 */
package com.welmerex.sprite.sdk.component.ui.simplelist;

import android.support.v7.widget.LinearLayoutManager;

import com.welmerex.sprite.sdk.common.FHScrollType;
import com.welmerex.sprite.sdk.common.IFHOnBottomListener;
import com.welmerex.sprite.sdk.common.IFHOnScrollStateListener;
import com.welmerex.sprite.sdk.component.ui.list.FHCellModule;
import com.welmerex.sprite.sdk.component.ui.list.FHSectionModule;
import com.welmerex.sprite.sdk.component.ui.refresh.FHUIRefreshContainer;
import com.welmerex.sprite.sdk.component.ui.refresh.pull.PullRecyclerView;
import com.welmerex.sprite.sdk.component.ui.refresh.pull.PullRefreshRecyclerView;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.javascript.JavaScriptObject;
import com.welmerex.sprite.sdk.utils.FHDeviceUtil;
import com.welmerex.sprite.sdk.utils.FHStringUtil;
import com.welmerex.sprite.v8.ParamObject;
import com.welmerex.sprite.way.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FHUISimpleList extends FHUIRefreshContainer {

	private ArrayList<FHCellModule> cellModules = new ArrayList<>();
	/**
	 * Maps a cell's id to its index in cellModules; that index is the cell type number that
	 * getCellModule resolves.
	 */
	private HashMap<String, Integer> cellTypeMap = new HashMap<>();
	private HashMap<String, FHSectionModule> sectionIdMap = new HashMap<>();

	public FHDomObject leftDomObject;
	public FHDomObject rightDomObject;
	private FHDomObject headerDomObject;
	public FHDomObject footerDomObject;
	private boolean showHeader = true;
	private boolean showFooter = true;
	public boolean swipecell = true;
	
	public boolean isSlide;
	//List要绑定的数据
	public ArrayList<JSONObject> listData = new ArrayList<>();
	private FHSimpleAdapter adapter;
	/**
	 * The pull-to-refresh wrapper; listView is the recycler it contains, and both are created once
	 * in the constructor.
	 */
	private PullRefreshRecyclerView refreshRecyclerView;
	public LinearLayoutManager layoutManager;

	private PullRecyclerView listView;
	public FHSimpleAdapterComponent adapterComponent;

	public FHSimpleAdapter getAdapter() {
		return adapter;
	}

	public PullRefreshRecyclerView getRefreshRecyclerView() {
		return refreshRecyclerView;
	}

	/**
	 * Holds the recycler's total vertical scroll as read at the start of the latest scrollTo call.
	 */
	private int scrolledDistance;
	public FHUISimpleList(FHDomObject domObj) {
		super(domObj);
		refreshRecyclerView = new PullRefreshRecyclerView(domObject.pageInstance.activity);
		// The wrapper serves as both the refresh view and the system view, so the base container
		// lays out and refreshes the whole wrapper.
		refreshView = refreshRecyclerView;
		sysView = refreshView;
		listView = refreshRecyclerView.getRecyclerView();
	}

	@Override
	public void addSubView(FHDomObject child) {
		String tag = child.getTag();
		// Tags are matched case-insensitively. A cell's type is the order in which it was
		// declared, so the first cell is type 0; a repeated id points the map at the later cell,
		// but both stay in the list.
		if ("cell".equalsIgnoreCase(tag)) {
			FHCellModule cell = new FHCellModule(child);
			cellTypeMap.put(child.getId(), cellModules.size());
			cellModules.add(cell);
		} else if ("section".equalsIgnoreCase(tag)) {
			FHSectionModule section = new FHSectionModule(child);
			sectionIdMap.put(child.getId(), section);
		} else if ("header".equalsIgnoreCase(tag)) {
			headerDomObject = child;
		} else if ("footer".equalsIgnoreCase(tag)) {
			footerDomObject = child;
		} else if ("right".equalsIgnoreCase(tag)) {
			rightDomObject = child;
		} else if ("left".equalsIgnoreCase(tag)) {
			leftDomObject = child;
		} else {
			// Any other tag goes to the refresh container, such as pull-to-refresh indicators.
			addRefreshView(child);
		}
		child.parent = domObject;
	}

	@Override
	public void createChildView() { 
		//创建子view时就解析所有节点
		for (FHDomObject dom = domObject.getFirstChild(); dom != null; dom = dom.getNext()) {
			// All children are sorted first so the header, footer and refresh views are known
			// before the creation steps below.
			addSubView(dom);
		}
		if (topRefresh != null) {
			topRefresh.createView(domObject.pageInstance);
		}
		if (bottomRefresh != null) {
			bottomRefresh.createView(domObject.pageInstance);
		}
		if (headerDomObject != null) {
			headerDomObject.createView(domObject.pageInstance);
		}
		if (footerDomObject != null) {
			footerDomObject.createView(domObject.pageInstance);
		}
		
		layoutManager = new LinearLayoutManager(domObject.pageInstance.activity);
		refreshRecyclerView.setLayoutManager(layoutManager);
		// The same layout manager is given to the wrapper by both setters, and it is kept in
		// layoutManager for the scroll helpers.
		refreshRecyclerView.setMlayoutManager(layoutManager);
		// The bottomDistance attribute sets how near the end the scrollToBottom event fires,
		// defaulting to 0.
		int flexSize = domObject.getLengthAttribute("bottomDistance", 0);
		refreshRecyclerView.setOnBottomListener(flexSize, new IFHOnBottomListener() {
			
			@Override
			public void onBottom() {
				if (domObject.component != null) {
					domObject.component.fireEvent("scrollToBottom");
				}
			}
			
		});
		refreshRecyclerView.setIfhOnScrollStateListener(new IFHOnScrollStateListener() {
			
			// Holds the y value sent with the previous scrollChange event; it starts at 0 for the
			// first event.
			int lastY = 0;
			
			@Override
			public void scrollStop() {
				if (domObject.component != null) {
					domObject.component.fireEvent("scrollStop");
				}
			}
			
			@Override
			public void scrollStart() {
				if (domObject.component != null) {
					domObject.component.fireEvent("scrollStart");
				}
			}
			
			@Override
			public void scrollChange(int l, int t, int oldl, int oldt) {
				JSONObject v8Object = new JSONObject();
				try {
					// Reports the absolute total vertical scroll converted from pixels to dp, with
					// the previous report as oldY.
					int contentY = getScrollY();
					contentY = FHDeviceUtil.px2dp(Math.abs(contentY),
							domObject.pageInstance.activity);
					v8Object.put("y", contentY);
					v8Object.put("oldY", lastY);
					lastY = contentY;
				} catch (JSONException e) {
				}

				if (domObject != null) {
					domObject.fire("scrollChange",
							new ParamObject(v8Object));
				}
			}
		});
		
		// The adapter is created only once, so running this again reuses it with its state.
		if (adapter == null) {
			adapter = new FHSimpleAdapter(this);
		}
		
		refreshRecyclerView.setAdapter(adapter);
		adapter.addOnCellClickListener(new FHSimpleAdapter.FHCellClickListener() {
			
			@Override
			public void onCellClick(JavaScriptObject target, int position) {
				if (domObject.component != null) {
					// itemClick is fired with the clicked adapter position, which counts a shown
					// header row.
					domObject.component.fireEventByTarget(target, "itemClick", new ParamObject(Integer.valueOf(position)));
				}
			}
		});
	}
	
	@Override
	public void updateChildView() {
	}

	@Override
	public void updateChildFrame() {
	}

	@Override
	public void updateFrame() {
		super.updateFrame();
		// After the base layout update, setRefresh applies the refresh container's settings to the
		// new frame.
		super.setRefresh();
	}

	@Override
	public void attributeChanged(String name, String value, boolean force) {
		super.attributeChanged(name, value, force);
		if ("bottomDistance".equals(name)) {
			domObject.getLengthAttribute("bottomDistance", 0);
		}else if("type".equals(name)){
			if("slide".equalsIgnoreCase(value)){
				isSlide = true;
			}else{
				isSlide = false;
			}
		}else if("slideState".equals(name)){
			// Only the exact value "0" turns swiping off; any other value, including an empty one,
			// turns it on.
			if("0".equalsIgnoreCase(value)){
				swipecell = false;
			}else{
				swipecell = true;
			}
		}

	}

	public int getCellType(int section, int row) {
		return 0;
	}

	public FHCellModule getCellModule(int type) {
		// Returns null for a type outside the declared cells rather than throwing.
		return type >= 0 && type < cellModules.size() ? cellModules.get(type) : null;
	}

	public FHDomObject getHeader() {
		// While hidden, the header reads as null, so header-based index shifts in this class and
		// in FHSimpleAdapterComponent drop to zero.
		if (showHeader) {
			return headerDomObject;
		} else {
			return null;
		}
	}


	/**
	 * 
	 * 描述：是否显示header void
	 * @param showHeader the showHeader to set
	 */
	public void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
		// The list is rebuilt so the header row is added or removed.
		refreshListView();
	}

	public void refreshHeader(){
		if(headerDomObject != null){
			listView.getAdapter().notifyDataSetChanged();
		}
	}
	
	public FHDomObject getFooter() {
		if (showFooter) {
			return footerDomObject;
		} else {
			return null;
		}
	}

	/**
	 * 
	 * 描述：是否显示底部 void
	 * @param showFooter the showFooter to set
	 */
	public void setShowFooter(boolean showFooter) {
		this.showFooter = showFooter;
		refreshListView();
	}
	
	public void refreshFooter() {
		if (footerDomObject != null) {
			listView.getAdapter().notifyDataSetChanged();
		}
	}

	public LinearLayoutManager getLayoutManager() {
		return layoutManager;
	}

	public void scrollTo(int x, int y, boolean animated) {
		// Both branches scroll by the target minus the current scroll, so the list lands on the
		// target. The horizontal branch scrolls along x.
		scrolledDistance = listView.getTotalDy(); // 锁定移动距离
		if (animated) {
			if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
				listView.smoothScrollBy(0, y - scrolledDistance);
			} else {
				listView.smoothScrollBy(x - listView.computeHorizontalScrollOffset(), 0);
			}
		} else {
			if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
				listView.scrollBy(0, y - scrolledDistance);
			} else {
				listView.scrollBy(x - listView.computeHorizontalScrollOffset(), 0);
			}
		}
	}
	
	public void scrollToType(FHScrollType type, boolean animated) {
		int extent = listView.computeVerticalScrollExtent();
		int offset = listView.computeVerticalScrollOffset();
		int range = listView.computeVerticalScrollRange();
		switch (type) {
		case top:
			if (animated) {
				listView.smoothScrollToPosition(0);
			} else {
				listView.scrollToPosition(0);
			}
			break;
		case middle:
			// Scrolls so the offset lands halfway along the scrollable length. With range 3000,
			// extent 800 and offset 200, the scroll is 1100 − 200 = 900, leaving the offset at
			// 1100.
			int scroll = (range - extent) / 2 - offset;
			if (animated) {
				listView.smoothScrollBy(0, scroll);
			} else {
				listView.scrollBy(0, scroll);
			}
			break;
		case bottom:
			if (animated) {
				// range − offset − extent is the distance left before the last pixel reaches the
				// bottom edge.
				listView.smoothScrollBy(0, range - offset - extent);
			} else {
				listView.scrollBy(0, range - offset - extent);
			}
			break;
		default:
			break;
		}
	}
	
	public void scrollHeaderToType(FHScrollType type, boolean animated) {
		int extent = listView.computeVerticalScrollExtent();
		int offset = listView.computeVerticalScrollOffset();
		listView.computeVerticalScrollRange();
		switch (type) {
		case top:
			if (offset != 0) {
				if (animated) {
					listView.smoothScrollToPosition(0);
				} else {
					listView.scrollToPosition(0);
				}
			}
			break;
		case bottom:
			// Only a header taller than the visible area is moved. Offsetting position 0 by extent
			// − headerHeight lines the header's bottom up with the bottom edge; a 1200 px header
			// in an 800 px view gets offset −400.
			int headerHeight = (int)headerDomObject.getCssNode().getLayoutHeight();
			if (headerHeight > extent) {
				layoutManager.scrollToPositionWithOffset(0, extent-headerHeight);
			}
			break;
		default:
			break;
		}
	}
	
	public void scrollFooterToType(FHScrollType type, boolean animated) {
		int extent = listView.computeVerticalScrollExtent();
		int offset = listView.computeVerticalScrollOffset();
		int range = listView.computeVerticalScrollRange();
		switch (type) {
		case top:
			int footerHeight = (int)footerDomObject.getCssNode().getLayoutHeight();
			// Only a footer taller than the visible area is moved; the sum reduces to range −
			// offset − footerHeight, which puts the footer's top at the top edge. With range 3000,
			// offset 500 and footer 1000, the scroll is 1500, leaving the offset at 2000.
			if (footerHeight > extent) {
				if (animated) {
					listView.smoothScrollBy(0, (range - offset - extent) + (extent-footerHeight));
				} else {
					listView.scrollBy(0, (range - offset - extent) + (extent-footerHeight));
				}
			}
			break;
		case bottom:
			if (animated) {
				listView.smoothScrollBy(0, range - offset - extent);
			} else {
				listView.scrollBy(0, range - offset - extent);
			}
			break;
		default:
			break;
		}
	}

	public void scrollBy(int x, int y, boolean animated) {
		if (animated) {
			listView.smoothScrollBy(x, y);
		} else {
			listView.scrollBy(x, y);
		}
	}
 
	public void scrollToPosition(int section, int row, boolean animated) {
		int position = 0;
		// Adds the script-reported counts of all earlier sections. With counts 5 and 3, section 2
		// row 4 and a shown header, the target is 8 + 4 + 1 = 13.
		for (int i = 0; i < section; i++) {
			position += getCount(i);
		}
		int index = getHeader() != null ? 1 : 0;
		if (animated) {
			smoothMoveToPosition(position + row + index);
		} else {
			moveToPosition(position + row + index);
		}
	}
	
	private void smoothMoveToPosition(int n){
		// 先从RecyclerView的LayoutManager中获取第一项和最后一项的Position  
		int firstItem = layoutManager.findFirstVisibleItemPosition();  
		int lastItem = layoutManager.findLastVisibleItemPosition();
		// With a target before the first visible item, the recycler scrolls itself and the
		// move state is stored on the wrapper.
		if (n < firstItem){
			listView.smoothScrollToPosition(n);
			refreshRecyclerView.setMoveState(PullRefreshRecyclerView.positionBeforeViewWithAnimated);
		}else if (n <= lastItem){
			// The target is on screen, so its child index is n minus the first visible position,
			// and scrolling by its top moves it to the top edge.
			int top = listView.getChildAt(n - firstItem).getTop();
			// smoothScrollBy来滑动至指定位置
			listView.smoothScrollBy(0, top);
		}else {
			listView.smoothScrollToPosition(n);  
			// When the target is below the visible items, its index is also stored on the wrapper
			// along with the move state.
			refreshRecyclerView.setMoveState(PullRefreshRecyclerView.positionAfterViewWithAnimated);
			refreshRecyclerView.setmIndex(n);
		}
	}
	
	private void moveToPosition(int n) {  
		int firstItem = layoutManager.findFirstVisibleItemPosition();  
		int lastItem = layoutManager.findLastVisibleItemPosition();
		// The wrapper's stored section height is reset to 0 before each jump without animation.
		refreshRecyclerView.setmSectionHeight(0);
		if (n < firstItem){  
			listView.scrollToPosition(n);
			refreshRecyclerView.setMoveState(PullRefreshRecyclerView.positionBeforeViewWithoutAnimated);
		}else if (n <= lastItem){  
			// 根据目标child的top来进行scrollBy
			int top = listView.getChildAt(n - firstItem).getTop();  
			listView.scrollBy(0, top);   
		}else{  
			listView.scrollToPosition(n);
			refreshRecyclerView.setMoveState(PullRefreshRecyclerView.positionAfterViewWithoutAnimated);
			refreshRecyclerView.setmIndex(n);
		}
    }
	
	public int getScrollY() {
		// 计算滚动过的距离
		int scrolledDistance = listView.getTotalDy();
		return scrolledDistance;
	}

	public void getCellView(FHDomObject dom, int position) {
		
		// Positions beyond listData are ignored, leaving the template as it is.
		if (position < listData.size()) {
			JSONObject jsonItem = listData.get(position);
			try {
				// Each item keeps its main, left and right content under the keys "cell", "left"
				// and "right"; a missing key is caught and the view stays unchanged.
				JSONObject cellParam = jsonItem.getJSONObject("cell");
				parseDomData(dom, cellParam);
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}
	
	public void getLeftView(FHDomObject dom, int position) {
		if (position < listData.size()) {
			JSONObject jsonItem = listData.get(position);
			try {
				JSONObject leftParam = jsonItem.getJSONObject("left");
				parseDomData(dom, leftParam);
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}
	
	public void getRightView(FHDomObject dom, int position) {
		if (position < listData.size()) {
			JSONObject jsonItem = listData.get(position);
			try {
				JSONObject rightParam = jsonItem.getJSONObject("right");
				parseDomData(dom, rightParam);
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}
	//更新、解析
	void parseDomData(FHDomObject dom, JSONObject param) {
		try {
			// param holds a "data" array of entries, each naming an element of the template by
			// "id" and carrying optional "text", "attrs" and "styles". An entry without "id"
			// throws, and the outer catch ends the loop for the rest.
			JSONArray arry = param.getJSONArray("data");
			for (int i = 0;i<arry.length();i++) {
				JSONObject model = arry.getJSONObject(i);
				String objectId = model.getString("id");
				if (StringUtil.isNotEmpty(objectId)) {
					FHDomObject tempDom = dom.getElement(objectId);
					if (tempDom != null) {
						// Text, attributes and styles each have their own try, so a missing key
						// skips just that part of the entry.
						try {
							String text = model.getString("text");
							tempDom.setText(text);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						HashMap<String, String> tempValues = new HashMap<>(); 
						try {
							JSONObject attrs = model.getJSONObject("attrs");
							Iterator<String> iterator = attrs.keys();
							while (iterator.hasNext()) {
								String key = iterator.next();
								String value = attrs.getString(key);
								tempValues.put(key, value);
								tempDom.setAttribute(key, value);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Cleared so the attribute pairs are not passed on as styles.
						tempValues.clear();
						try {
							JSONObject styles = model.getJSONObject("styles");
							Iterator<String> iterator = styles.keys();
							while (iterator.hasNext()) {
								String key = iterator.next();
								String value = styles.getString(key);
								tempValues.put(key, value); 
							}
							// Styles are collected and applied together, then the view is restyled
							// once.
							tempDom.setStyleValues(tempValues);
							tempDom.view.updateStyle();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			}
		} catch (Exception e) {
			  e.getMessage();
	   }
	}
	
	public void getSectionView(JavaScriptObject js, int section) {
		if (adapterComponent != null) {
			adapterComponent.fireEventByTarget(js, "getSectionView", new ParamObject(Integer.valueOf(section)));
		}
	}
	
	public int getCount(int section) {
		if (adapterComponent != null) {
			// The script's getCount handler is called with the section number; only a String
			// result that parses to a positive number counts, and anything else gives 0.
			Object obj = adapterComponent.fireEventByTarget(adapterComponent, "getCount", new ParamObject(Integer.valueOf(section)));
			int count = 0;
			if (obj instanceof String) {
				count = FHStringUtil.toInt((String) obj);
				if (count > 0) {
					return count;
				}
			}
		}
		return 0;
	}
	
	//设置数据
	public void setDatas(JSONArray datas) {
		// Replaces listData item by item; entries that are not objects are skipped. The adapter is
		// not notified here.
		listData.clear();
		for (int i = 0; i < datas.length(); i++) {
			try {
				listData.add(datas.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	// 重新加载Listview
	public void refreshListView() {
		// The adapter's count and its type and attribute maps are cleared before
		// setupIndices(true) runs, and the adapter is notified last.
		adapter.listDatasCount = 0;
		adapter.listItemTypeMap.clear();
		adapter.domArttrsMap.clear();
		adapter.setupIndices(true);
		adapter.notifyDataSetChanged();

	}
	
	public void orientationChanged(String orientation) {
		// Same order as updateFrame, with the rows rebuilt between the layout update and
		// setRefresh.
		super.updateFrame();
		refreshListView();
		super.setRefresh();
	}
	
	public PullRecyclerView getRecyclerView() {
		return listView;
	}
	
	@Override
	public void scrollBy(int distance) {
		// Vertical only and without animation, unlike the three-argument scrollBy.
		listView.scrollBy(0, distance);
	}
}

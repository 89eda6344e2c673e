/*
 * Implements a sectioned, pull-to-refresh list component on top of a RecyclerView. Child DOM nodes
 * are sorted by tag into cell templates, section templates, header, footer, left/right menus or
 * refresh views. createChildView then wires the layout manager, the bottom and scroll listeners
 * that forward events to the script component, and the adapter. The adapter calls back into
 * getCellType, getCount, getSectionCount and the get*View methods, which ask the script-side
 * adapterComponent and fall back to 0 or null when it is unset or answers with a non-String. The
 * scroll methods turn targets into scrollBy deltas or adapter positions.
 */
package com.welmerex.sprite.sdk.component.ui.list;

import android.support.v7.widget.LinearLayoutManager;

import com.welmerex.sprite.sdk.common.FHScrollType;
import com.welmerex.sprite.sdk.common.IFHOnBottomListener;
import com.welmerex.sprite.sdk.common.IFHOnScrollStateListener;
import com.welmerex.sprite.sdk.component.ui.refresh.FHUIRefreshContainer;
import com.welmerex.sprite.sdk.component.ui.refresh.pull.PullRecyclerView;
import com.welmerex.sprite.sdk.component.ui.refresh.pull.PullRefreshRecyclerView;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.javascript.JavaScriptObject;
import com.welmerex.sprite.sdk.utils.FHDeviceUtil;
import com.welmerex.sprite.sdk.utils.FHStringUtil;
import com.welmerex.sprite.v8.ParamObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FHUIList extends FHUIRefreshContainer {

	//页眉页脚、左右侧拉菜单
	private FHDomObject headerDomObject;
	public FHDomObject footerDomObject;
	public FHDomObject leftDomObject;
	public FHDomObject rightDomObject;
	//cell和section模块
	private ArrayList<FHCellModule> cellModules = new ArrayList<FHCellModule>();//保存所有的cell模块，通过cellType区分
	private HashMap<String, Integer> cellTypeMap = new HashMap<String, Integer>();//根据cell的id存储cellType

	/**
	 * A section with a duplicate id replaces the earlier module under that id.
	 */
	private HashMap<String, FHSectionModule> sectionIdMap = new HashMap<String, FHSectionModule>();
	//是否显示页眉页脚
	private boolean showHeader = true;
	private boolean showFooter = true;

	/**
	 * Set from the "type" attribute: true only for "slide", compared ignoring case.
	 */
	public boolean isSlide;

	/**
	 * Turned off only when the "slideState" attribute is "0"; any other value turns it back on.
	 */
	public boolean swipecell = true;//是否能滑动cell

	//fhuilist内container.
	private PullRefreshRecyclerView refreshRecyclerView;
	private PullRecyclerView listView;
	//设配器
	private FHAdapter adapter;
	public FHAdapter getAdapter() {
		return adapter;
	}

	public FHAdapterComponent adapterComponent;

	public LinearLayoutManager layoutManager;
	/**
	 * Cached by scrollTo from the recycler's tracked total vertical scroll.
	 */
	private int scrolledDistance;
	public PullRefreshRecyclerView getRefreshRecyclerView() {
		return refreshRecyclerView;
	}

	/**
	 * The outer pull-refresh view becomes both refreshView and sysView, so the base container lays
	 * it out as this component's native view. listView is the inner recycler that every scroll
	 * method drives.
	 */
	public FHUIList(FHDomObject domObject) {
		super(domObject);
		refreshRecyclerView = new PullRefreshRecyclerView(this.domObject.pageInstance.activity);
		refreshView = refreshRecyclerView;
		sysView = refreshView;
		listView = refreshRecyclerView.getRecyclerView();
	}

	@Override
	public void addSubView(FHDomObject domObject) {
		String tag = domObject.getTag();

		if ("cell".equalsIgnoreCase(tag)) {
			FHCellModule cellModule = new FHCellModule(domObject);
			// The size is read before add, so the stored index equals the module's position in
			// cellModules.
			cellTypeMap.put(domObject.getId(), cellModules.size());
			cellModules.add(cellModule);
		} else if ("section".equalsIgnoreCase(tag)) {
			FHSectionModule fhSectionModule = new FHSectionModule(domObject);
			sectionIdMap.put(domObject.getId(), fhSectionModule);
		} else if ("header".equalsIgnoreCase(tag)) {
			headerDomObject = domObject;
		} else if ("footer".equalsIgnoreCase(tag)) {
			footerDomObject = domObject;
		} else if ("right".equalsIgnoreCase(tag)) {
			rightDomObject = domObject;
		} else if ("left".equalsIgnoreCase(tag)) {
			leftDomObject = domObject;
		} else {
			// Any unrecognised tag is handed to the refresh container, which may treat it as a top
			// or bottom refresh view.
			addRefreshView(domObject);
		}
		// Every child, whatever its tag, gets this list's DOM object as its parent.
		domObject.parent = this.domObject;

	}


	@Override
	public void createChildView() {
		// Children are walked in document order, so cell type numbers follow the order of the cell
		// tags.
		FHDomObject fhDomObject = domObject.getFirstChild();
		while (fhDomObject != null) {
			addSubView(fhDomObject);
			fhDomObject = fhDomObject.getNext();
		}

		// The refresh, header and footer views are created only after the loop has assigned them.
		// Cells and sections are not created here; the adapter builds them from their modules.
		if(topRefresh != null)
			topRefresh.createView(domObject.pageInstance);
		if(bottomRefresh != null)
			bottomRefresh.createView(domObject.pageInstance);
		if(headerDomObject != null)
			headerDomObject.createView(domObject.pageInstance);
		if(footerDomObject != null)
			footerDomObject.createView(domObject.pageInstance);


		layoutManager = new LinearLayoutManager(domObject.pageInstance.activity);
		refreshRecyclerView.setLayoutManager(layoutManager);
		refreshRecyclerView.setMlayoutManager(layoutManager);
		// bottomDistance is read once at this point and passed to the bottom listener as its
		// trigger distance.
		int bottomDistance = domObject.getLengthAttribute("bottomDistance", 0);
		refreshRecyclerView.setOnBottomListener(bottomDistance, new IFHOnBottomListener() {
			@Override
			public void onBottom() {
				if(domObject.component != null)
					domObject.component.fireEvent("scrollToBottom");
			}
		});
		refreshRecyclerView.setIfhOnScrollStateListener(new IFHOnScrollStateListener() {
			// lastY lives in this listener across callbacks and starts at 0, so the first
			// scrollChange reports oldY 0.
			int lastY = 0;
			@Override
			public void scrollStop() {
				if(domObject.component != null)
					domObject.component.fireEvent("scrollStop");
			}

			@Override
			public void scrollStart() {
				if(domObject.component != null)
					domObject.component.fireEvent("scrollStart");
			}

			@Override
			public void scrollChange(int dx, int dy, int dxOld, int dyOld) {
				JSONObject v8Object = new JSONObject();
				try {
					// The tracked pixel offset is made absolute before conversion to dp, so the
					// script always receives a non-negative y.
					int scrollY = getScrollY();
					scrollY = FHDeviceUtil.px2dp(Math.abs(scrollY), domObject.pageInstance.activity);
					v8Object.put("y", scrollY);
					v8Object.put("oldY", lastY);
					lastY = scrollY;
				} catch (JSONException e) {
					//do nothing
				}
				if(domObject != null)
					domObject.fire("scrollChange", new ParamObject(v8Object));
			}
		});
		// An adapter that already exists is reused rather than replaced.
		if(adapter == null){
			adapter = new FHAdapter(this);
		}
		refreshRecyclerView.setAdapter(adapter);
		adapter.addOnCellClickListener(new FHAdapter.FHCellClickListener() {
			@Override
			public void onCellClick(JavaScriptObject target,int position) {
				if(domObject.component != null)
					domObject.component.fireEventByTarget(target,"itemClick",new ParamObject(adapter.getItemSectionPosition(position)),new ParamObject(adapter.getItemSectionByPosition(position)));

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
		// The frame is laid out first, then the refresh setup is applied to it.
		super.setRefresh();
	}

	@Override
	public void attributeChanged(final String attrName, String attrValue, boolean isInit) {
		super.attributeChanged(attrName, attrValue, isInit);
		if ("bottomDistance".equals(attrName)) {
			domObject.getLengthAttribute("bottomDistance",0);
		} else if ("type".equals(attrName)) {
			// Any value other than "slide" clears the flag, including an empty string.
			if ("slide".equalsIgnoreCase(attrValue)) {
				isSlide = true;
			} else{
				isSlide = false;
			}
		} else if ("slideState".equals(attrName)) {
			if ("0".equalsIgnoreCase(attrValue)) {
				swipecell = false;
			} else
				swipecell = true;
		}
	}

	/**
	 * //获取cell的类型，通过cellid查找，根据cell标签的出现顺序返回int,如果找不到，默认返回0
	 * @param absPosition 在整个列表中的绝对位置
	 * @return cellType
	 */
	public int getCellType(int absPosition,int sectionIndex) {
		int type=0;
		if(adapterComponent!=null)
		{
			// The script returns the id of the cell template to use. A non-String result or an
			// unknown id yields 0, the first declared cell. If no cell tag was declared,
			// getCellModule(0) then returns null.
			Object id=adapterComponent.fireEventByTarget(adapterComponent,"getCellId",new ParamObject(absPosition),new ParamObject(sectionIndex));
			if((id instanceof String)&& cellTypeMap.containsKey((String)id))
			{
				type=cellTypeMap.get((String)id);
			}
		}
		return type;
	}


	/**
	 * //获取cell的模块
	 */
	public FHCellModule getCellModule(int cellType) {
		// Out-of-range types, including negative ones, return null instead of throwing.
		if(cellType>=0 && cellType <cellModules.size())
			return cellModules.get(cellType);
		return null;
	}



	/**
	 * 获取headerDom
	 */
	public FHDomObject getHeader() {
		// When the header is hidden this returns null, so scrollToPosition and any other caller
		// treat it as absent.
		return showHeader ? headerDomObject : null;
	}

	public void setShowHeader(boolean show) {
		this.showHeader = show;
		// Toggling visibility rebuilds all adapter indices, because the header shifts every row by
		// one.
		refreshListView();
	}

	//刷新页眉
	public void refreshHeader() {
		if (headerDomObject != null) {
			// This notifies the whole data set; there is no per-header update.
			listView.getAdapter().notifyDataSetChanged();
		}
	}

	//获取页脚
	public FHDomObject getFooter() {
		return showFooter ? footerDomObject : null;
	}

	public void setShowFooter(boolean show) {
		this.showFooter = show;
		refreshListView();
	}

	//刷新页脚
	public void refreshFooter() {
		if (footerDomObject != null) {
			listView.getAdapter().notifyDataSetChanged();
		}
	}
	public LinearLayoutManager getLayoutManager(){
		return layoutManager;
	}
	////////////////////////action///////////////////////////////
	//list属性及方法
	public void scrollTo(int x, int y, boolean animated) {

        // The scroll amount is the target minus the current scroll; the horizontal branch scrolls
        // along x.
        scrolledDistance = listView.getTotalDy();
		if (animated) {
			// Orientation decides which argument is used: a vertical list ignores x, and a
			// horizontal one ignores y.
			if(layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
				listView.smoothScrollBy(0, y - scrolledDistance);
			}else{
				listView.smoothScrollBy(x - listView.computeHorizontalScrollOffset(), 0);
			}
		} else{
			if(layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
				listView.scrollBy(0, y - scrolledDistance);
			}else{
				listView.scrollBy(x - listView.computeHorizontalScrollOffset(), 0);
			}
		}
	}

	public void scrollToType(FHScrollType scrollType, boolean hasAnimation) {
		// extent is the visible height, offset is the current scroll and range is the total
		// content height. For bottom with range 2000, offset 300 and extent 800, the delta is
		// 2000-300-800 = 900.
		int listHeight = listView.computeVerticalScrollExtent();
		int scrollY = listView.computeVerticalScrollOffset();
		int contentHeight = listView.computeVerticalScrollRange();
        switch (scrollType) {
			case top:
				if (hasAnimation) {
					listView.smoothScrollToPosition(0);
				}else{
					listView.scrollToPosition(0);
				}
				break;
			case bottom:
				if (hasAnimation) {
					listView.smoothScrollBy(0, contentHeight- scrollY-listHeight);
				} else{
					listView.scrollBy(0,contentHeight- scrollY-listHeight);
				}
				break;
			case middle:
				// This centres the scroll offset within the scrollable span. With the same
				// numbers, (2000-800)/2-300 = 300.
				int moveY = (contentHeight - listHeight)/2-scrollY;
				if (hasAnimation) {
					listView.smoothScrollBy(0, moveY);
				}else{
					listView.scrollBy(0,moveY);
				}
				break;
			default:
				break;
		}
	}
	public void scrollHeaderToType(FHScrollType scrollType, boolean hasAnimation) {
		int listHeight = listView.computeVerticalScrollExtent();
		listView.computeVerticalScrollOffset();
		listView.computeVerticalScrollRange();
        switch (scrollType) {
			case top:
				if (hasAnimation) {
					listView.smoothScrollToPosition(0);
				}else{
					listView.scrollToPosition(0);
				}
				break;
			case bottom:
				if (headerDomObject == null)
					break;
				// Aligning the header's bottom edge to the list's bottom only happens when the
				// header is taller than the visible area. A header height of 1200 with extent 800
				// gives offset -400 on position 0; a shorter header makes no move.
				int lastTop =(int) headerDomObject.getCssNode().getLayoutHeight();
				if (lastTop > listHeight) {
					layoutManager.scrollToPositionWithOffset(0, listHeight-lastTop);
				}
				break;
			default:
				break;
		}
	}
	public void scrollFooterToType(FHScrollType scrollType, boolean hasAnimation) {
		int listHeight = listView.computeVerticalScrollExtent();
		int scrollY = listView.computeVerticalScrollOffset();
		int contentHeight = listView.computeVerticalScrollRange();
        switch (scrollType) {
			case top:
				if (footerDomObject == null)
					break;
				int lastTop =(int) footerDomObject.getCssNode().getLayoutHeight();
				if (lastTop > listHeight) {
					if (hasAnimation) {
						// The delta simplifies to range - offset - footerHeight, which brings the
						// footer's top to the top of the view. With 2000, 300 and a footer of 900,
						// it scrolls by 800. This only happens when the footer is taller than the
						// visible area.
						listView.smoothScrollBy(0, contentHeight- scrollY-listHeight+listHeight-lastTop);
					}else{
						listView.scrollBy(0, contentHeight- scrollY-listHeight+listHeight-lastTop);
					}
				}
				break;
			case bottom:
				if (hasAnimation) {
					listView.smoothScrollBy(0, contentHeight- scrollY-listHeight);
				}else{
					listView.scrollBy(0, contentHeight- scrollY-listHeight);
				}
				break;
			default:
				break;
		}
	}
	public void scrollBy(int dx, int dy, boolean animated) {
		if (animated) {
			listView.smoothScrollBy(dx, dy);
		} else{
			listView.scrollBy(dx,dy);
		}
	}

	/**
	 * The flat adapter position is built from the row counts of all earlier sections, plus the
	 * row, plus 1 when a header is shown. For section counts 3 and 5, index 2, position 1 and a
	 * visible header, the target is 3+5+1+1 = 10.
	 */
	public void scrollToPosition(int index, int position, boolean animated) {
		int beforeCount=0;
		for (int forSection = 0; forSection < index; forSection++) {
			int sectionCount=getCount(forSection);
			beforeCount+=sectionCount;
		}
		boolean showHeade=getHeader()==null?false:true;
		int target= showHeade?1:0;
		if (animated) {
			smoothMoveToPosition(beforeCount+position+target);
		}else{
			moveToPosition(beforeCount+position+target);
		}
	}
	private void smoothMoveToPosition(int position) {
		// Three cases apply. A target above the visible range is scrolled to, and a move state is
		// recorded so the pull view can finish the adjustment. A visible target is scrolled by its
		// child's top. A target below the visible range also records its index.
		int firstItem = layoutManager.findFirstVisibleItemPosition();
		int lastItem = layoutManager.findLastVisibleItemPosition();

		if(getAdapter().mDecoration!=null)
		{
			// The section height comes from the adapter's decoration so the pull view can offset
			// sticky section headers.
			refreshRecyclerView.setmSectionHeight(getAdapter().mDecoration.getmSectionHeight());
		}

		if (position < firstItem) {
			listView.smoothScrollToPosition(position);
			refreshRecyclerView.setMoveState(PullRefreshRecyclerView.positionBeforeViewWithAnimated);
		} else if (position <= lastItem) {
			// Visible children are indexed from the first visible position, hence position -
			// firstItem.
			int top = listView.getChildAt(position - firstItem).getTop();
			// The section header height is subtracted so the row lands below a pinned section
			// header instead of under it.
			listView.smoothScrollBy(0, getAdapter().mDecoration == null ? top : top - getAdapter().mDecoration.getmSectionHeight());
		} else {
			listView.smoothScrollToPosition(position);
			refreshRecyclerView.setMoveState(PullRefreshRecyclerView.positionAfterViewWithAnimated);
			refreshRecyclerView.setmIndex(position);
		}
	}

	/**
	 * This is the non-animated twin of smoothMoveToPosition, using the same three cases with the
	 * "without animated" move states.
	 */
	private void moveToPosition(int position) {
		int firstItem = layoutManager.findFirstVisibleItemPosition();
		int lastItem = layoutManager.findLastVisibleItemPosition();
		refreshRecyclerView.setmSectionHeight(getAdapter().mDecoration.getmSectionHeight());
		if (position < firstItem) {
			listView.scrollToPosition(position);
			refreshRecyclerView.setMoveState(PullRefreshRecyclerView.positionBeforeViewWithoutAnimated);
		} else if (position <= lastItem) {
			// 滑动到指定view的位置
			int top = listView.getChildAt(position - firstItem).getTop();
			listView.scrollBy(0, top - getAdapter().mDecoration.getmSectionHeight());
		} else {
			// 滑动到指定view的位置
			listView.scrollToPosition(position);
			refreshRecyclerView.setMoveState(PullRefreshRecyclerView.positionAfterViewWithoutAnimated);
			refreshRecyclerView.setmIndex(position);
		}
	}
	public int getScrollY() {
		// This is the recycler's accumulated vertical scroll in pixels, not a value recomputed
		// from the layout.
		return listView.getTotalDy();
	}

	//获得子视图
	public void getCellView(JavaScriptObject v8Object, int position,int section) {
		// The script fills the given target object; nothing is returned, and the call does nothing
		// without an adapterComponent.
		if (adapterComponent != null)
			adapterComponent.fireEventByTarget(v8Object,"getView", new ParamObject(position),new ParamObject(section));

	}

	/**
	 * 获取左部凹陷显示
	 * @param v8Object 唯一标识
	 * @param position 行
	 * @param section 分组
	 */
	public void getLeftView(JavaScriptObject v8Object, int position,int section) {
		if (adapterComponent != null)
			adapterComponent.fireEventByTarget(v8Object,"getLeftView", new ParamObject(position),new ParamObject(section));
	}

	/**
	 * 获取右部凹陷显示
	 * @param v8Object 唯一标识
	 * @param position 行
	 * @param section 分组
	 */
	public void getRightView(JavaScriptObject v8Object, int position,int section) {
		if (adapterComponent != null)
			adapterComponent.fireEventByTarget(v8Object,"getRightView", new ParamObject(position),new ParamObject(section));
	}
	public void getSectionView(JavaScriptObject v8Object, int section) {
		if (adapterComponent != null)
			adapterComponent.fireEventByTarget(v8Object,"getSectionView", new ParamObject(section));
	}
	//向adapter请求总行数
	public int getCount(int sectionIndex)
	{
		if(adapterComponent!=null)
		{
			// The script must answer with a String. It is parsed, and zero or negative counts are
			// reported as 0.
			Object obj = adapterComponent.fireEventByTarget(adapterComponent,"getCount",new ParamObject(sectionIndex));
			if(obj instanceof String)
			{
				int count = FHStringUtil.toInt((String)obj);
				if(count>0)
				{
					return count;
				}
			}
		}
		return 0;
	}

	public void refreshListView(){
		// The adapter's cached counts and maps are cleared before setupIndices(true), so the
		// indices are rebuilt from fresh script answers before the adapter notifies.
		adapter.listDatasCount=0;
		adapter.listItemTypeMap.clear();
		adapter.domArttrsMap.clear();
		adapter.setupIndices(true);
		adapter.notifyDataSetChanged();
	}

	public void orientationChanged(String attrValue) {
		// This follows the same order as updateFrame, with the list rebuilt between layout and
		// refresh setup so rows are re-measured for the new frame.
		super.updateFrame();
		refreshListView();
		super.setRefresh();
	}

	public PullRecyclerView getRecyclerView() {
		return listView;
	}

	/*section相关方法及实现*/
	public int getSectionCount() {
		if(adapterComponent!=null)
		{
			// This follows the same String-only, positive-only rule as getCount.
			Object obj = adapterComponent.fireEventByTarget(adapterComponent,"getSectionCount");
			if(obj instanceof String)
			{
				int count = FHStringUtil.toInt((String)obj);
				if(count>0)
				{
					return count;
				}
			}
		}
		return 0;
	}
	/**
	 * //根据id获取section的模块
	 */
	public FHSectionModule getSectionDomById( String id) {
		return sectionIdMap.get(id);
	}
	public String getSectionId(int sectionIndex) {

		if(adapterComponent!=null)
		{
			// The result is null when the script has no String id, and getSectionDomById then
			// finds no module.
			Object id=adapterComponent.fireEventByTarget(adapterComponent,"getSectionCellId",new ParamObject(sectionIndex));
			if((id instanceof String))
			{
				return (String)id;
			}
		}

		return null;
	}

	public String getSectionText(int sectionIndex) {
		if(adapterComponent!=null)
		{
			// Any non-String answer, including a number, yields null.
			Object obj = adapterComponent.fireEventByTarget(adapterComponent,"getSectionText",new ParamObject(sectionIndex));
			if(obj instanceof String)
			{
				String text = (String)obj;
				return text;
			}
		}
		return null;
	}


	@Override
	public void scrollBy(int value){
		// This override scrolls only vertically, with no animation.
		listView.scrollBy(0,value);
	}
}

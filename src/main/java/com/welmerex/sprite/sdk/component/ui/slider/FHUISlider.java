/*
 * Shows a paged slider built from child DOM objects. It hosts a ViewPager in a FrameLayout, using
 * the vertical pager class when the "direction" attribute is vertical. addSubView collects the
 * pages, and createChildView copies them into pageViews, attaches an FHPagerAdapter, jumps to the
 * "index" attribute and starts auto-play. A page-change listener turns pager callbacks into
 * pageScroll, pageScrollStateChanged and pageSelected events on the DOM object. A Timer thread
 * posts messages to a Handler, which advances the pager on the handler's thread.
 */
package com.welmerex.sprite.sdk.component.ui.slider;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.welmerex.sprite.sdk.common.FHDirectionType;
import com.welmerex.sprite.sdk.component.ui.FHUIView;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.utils.FHEnumUtil;
import com.welmerex.sprite.sdk.utils.FHLog;
import com.welmerex.sprite.sdk.utils.FHScreenUtil;
import com.welmerex.sprite.v8.ParamObject;
import com.welmerex.sprite.way.util.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FHUISlider extends FHUIView {

	/**
	 * Pages registered through addSubView, without duplicates. This list drives refresh(int),
	 * onResume, onPause and destroy.
	 */
	private ArrayList<FHDomObject> pageDomObjects = new ArrayList<FHDomObject>();
	/**
	 * Copy of pageDomObjects made in createChildren. Its size is the real page count used for loop
	 * modulo, auto-play wrap and page sizing.
	 */
	private ArrayList<FHDomObject> pageViews = new ArrayList<FHDomObject>() ;
	/**
	 * When true, pager positions are folded modulo the page count, and with more than two pages
	 * the start item is shifted by 100 rounds.
	 */
	public boolean mLoop = false;
	private FHDirectionType scrollDirection = FHDirectionType.horizontal;
	private FHPagerAdapter pagerAdapter;
	private FHViewPager viewPager;
	/**
	 * Side margin in px applied to the pager in gallery mode. updateFrame subtracts it twice from
	 * the page width.
	 */
	int layoutMargin=0;
	public FHUISlider(FHDomObject domObj) {
		super(domObj);
		// Must come before the next lines, because it is what creates viewPager.
		initOrUpdateScrollDirection();
		rootLayout = new FrameLayout(this.domObject.pageInstance.activity);
		rootLayout.setClipChildren(false);
		viewPager.setClipChildren(false);
		rootLayout.addView(viewPager);
		this.sysView = rootLayout ;
	}
	private FrameLayout rootLayout;

	@Override
	public void init(){
		super.init();
		// Swaps in a scroller so animated page changes take 600 ms.
		setViewPagerScrollSpeed(viewPager, 600);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Page that scroll offsets are measured from. It is seeded from "index" and updated
			// only when scrolling settles to idle.
			private int currentIndex = domObject.getIntAttribute("index", 0);
			// -1 means no page has been selected since the last drag began.
			private int selectedIndex = -1;
			private int gotoIndex = -1;

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// 处理positionOffset为0，且两次onPageScrolled position相同的情形
				if (mLoop && pageViews.size() != 0) {
					// Folds the virtual loop position back into the real range; e.g. with 3 pages,
					// item 301 becomes 1.
					position = position % pageViews.size();
					// A folded position exactly count-1 ahead is treated as one step back. With 4
					// pages, current 0 and position 3, position becomes -1, so the branch below
					// gives direction 1 and offset 1 - positionOffset.
					if (pageViews.size() > 2 && position - currentIndex == pageViews.size() - 1) {
						position = -1;
					}
				}

				int direction = 0;
				float offset = 0;
				// Resting exactly at index 0, or at pageDomObjects.size(), with zero offset fires
				// no pageScroll event.
				if (position == 0 && currentIndex == 0 && positionOffset == 0) {

				} else if (position == pageDomObjects.size()
						&& currentIndex == pageDomObjects.size()
						&& positionOffset == 0) {

				} else {
					// Offset counts whole pages from currentIndex plus the fraction. Current 1,
					// position 2, positionOffset 0.25 gives direction 0 and offset 1.25; current
					// 2, position 1, positionOffset 0.25 gives direction 1 and offset 0.75.
					if (currentIndex <= position) {
						// 0,left
						direction = 0;
						offset = (position - currentIndex) + positionOffset;
					} else if (currentIndex > position) {

						// 1,right
						direction = 1;
						offset = (currentIndex - position) - positionOffset;
					}
					JSONObject jsonRet = new JSONObject();
					try {
						// Reports the page the scroll started from, not the page under the finger.
						jsonRet.put("position", currentIndex);
						jsonRet.put("direction", direction);
						jsonRet.put("offset", offset);
					} catch (JSONException e) {
						FHLog.e(e.getMessage());
					}
					firePageScrolled(jsonRet);
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Only recorded here; the event is deferred until the scroll state returns to
				// idle.
				selectedIndex = mLoop?position % pageViews.size():position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				firePageScrollStateChanged(state);
				// A drag clears any pending selection. On idle, a selection recorded since then is
				// fired as pageSelected and adopted as currentIndex.
				switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:
					selectedIndex = -1;
					gotoIndex = -1;
					break;
				case ViewPager.SCROLL_STATE_IDLE:
					if (selectedIndex >= 0) {
						firePageSelected(selectedIndex);
					}
					if (selectedIndex >= 0) {
						currentIndex = selectedIndex;
					}
					break;
				}
			}
		});
	}

    /**
     * Fires the initial pageSelected only when a listener is bound and pages exist. It is posted
     * through the handler so it runs after the current layout pass, and the flag stops later
     * layouts from repeating it.
     */
    public void fireFirstSelected(){
    	if (domObject.isOnEvent("pageSelected")&& !hasFireFirstSelected) {
    		//advance by layout fire first event if slider has bound pageSelected
	        if (pageViews.size()>0){
				hasFireFirstSelected= true;
				handler.post(mFirstPageSelectedRunnable);
			}
    	}
    }




	/**
	 * Builds a fresh pager and hooks fireFirstSelected to its global layout. Callers must add the
	 * new pager to rootLayout themselves.
	 */
	private void initOrUpdateScrollDirection() {
		scrollDirection = getDirection();
		if(scrollDirection == FHDirectionType.vertical){
			viewPager = new FHVViewPager(domObject.pageInstance.activity);
		}else{
			viewPager = new FHViewPager(domObject.pageInstance.activity);
		}
		viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				fireFirstSelected();
			}
		});
	}

	public FHDirectionType getDirection() {
		String direction = domObject.getAttribute("direction") ;
		// Horizontal is passed as the default direction.
		return FHEnumUtil.convertToDirectionType(direction, FHDirectionType.horizontal) ;
	}


	protected  void firePageSelected(int position) {
		domObject.fire("pageSelected", new ParamObject(position));

	}

	protected  void firePageScrollStateChanged(int scrollState) {
		domObject.fire("pageScrollStateChanged", new ParamObject(scrollState));
	}

	protected  void firePageScrolled(JSONObject paramObj) {
		domObject.fire("pageScroll", new ParamObject(paramObj));
	}

	public ArrayList<FHDomObject> getPageViews(){
		return pageViews;
	}

	@Override
	public void addSubView(FHDomObject childDomObj) {
		// Only records the child; it becomes a page when createChildren runs.
		if(!this.pageDomObjects.contains(childDomObj)){
			this.pageDomObjects.add(childDomObj);
		}
	}

	@Override
	public void createChildView(){
		super.createChildView();
		createChildren();
	}

	/**
	 * Rebuilds the adapter and the page list. The adapter is attached only when pages exist, so an
	 * empty slider has none.
	 */
	private void createChildren(){
		pagerAdapter = new FHPagerAdapter(FHUISlider.this);
		pageViews.clear();
		for (FHDomObject child : pageDomObjects) {
			pageViews.add(child);
		}
		if (pageViews.size()>0) {
			viewPager.setAdapter(pagerAdapter);
		}

		setPageCurrentItem();
		startAutoPlay();
	}

	public int getRealCount(){
		return pageViews.size();
	}


	/**
	 * Reflectively sets ViewPager's private mFirstLayout flag before the large jump in
	 * setPageCurrentItem. Any reflection failure is only printed.
	 */
	private void setViewPagerFieldFirstLayout() {
		try {
			Field firstLayout = ViewPager.class
					.getDeclaredField("mFirstLayout");
			firstLayout.setAccessible(true);
			firstLayout.set(viewPager, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setPageCurrentItem(){

		int index = domObject.getIntAttribute("index", 0);
		// With loop and more than two pages, the start item is shifted 100 rounds in, leaving room
		// for many backward swipes before item 0; e.g. 3 pages and index 1 give item 301. With two
		// or fewer pages the raw index is used.
		if (mLoop && getRealCount()>2) {
			index = index + (getRealCount() * 100);
			setViewPagerFieldFirstLayout();
		}
		if ( this.getRealCount()>0){
			viewPager.setCurrentItem(index, true);
		}

	}


	/**
	 * Replaces ViewPager's private mScroller with a ViewPagerScroller using an overshoot
	 * interpolator of tension 0.6 and the given duration. Reflection failures are only printed.
	 */
	private void setViewPagerScrollSpeed(ViewPager viewPager,int dur) {
		try {

			Field mScroller = null;

			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext(),
					new OvershootInterpolator(0.6f));
			mScroller.set(viewPager, scroller);

			scroller.setDuration(dur);
		}

		catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Refreshes a single page by its position in pageDomObjects. An empty list or an out-of-range
	 * index does nothing.
	 */
	public  void refresh(int pageIndex){
		if(pageDomObjects != null){
			int size = pageDomObjects.size();
			if(size != 0){
				if(pageIndex >= 0 && pageIndex<size){
					FHDomObject pageDomObj = pageDomObjects.get(pageIndex);
					if(pageDomObj != null){
						pageDomObj.refreshSelf();
					}
				}
			}
		}
	}

	/**
	 * Re-adds pages, attaches the adapter if it is missing, notifies it, then resizes the pages
	 * through updateFrame.
	 */
	public void refresh(){
		this.clearDomViews();
		super.createChildView();
		for (FHDomObject child : pageDomObjects) {
			pageViews.add(child);
			child.refresh();
		}
		if (viewPager.getAdapter() == null) {
			viewPager.setAdapter(pagerAdapter);
		}
		pagerAdapter.notifyDataSetChanged();
		updateFrame();
	}

	public void onResume(){
		super.onResume();
		for (FHDomObject child : pageDomObjects) {
			child.onResume();
	}
	}

	public void onPause(){
		super.onPause();
		for (FHDomObject child : pageDomObjects) {
			child.onPause();
		}
	}

	private void clearDomViews(){
		pageDomObjects.clear();
		pageViews.clear();
	}

	@Override
	public void updateFrame(){
		// Each page is sized to the slider's layout box minus the side margin on both sides; e.g.
		// a 400 px width with layoutMargin 35 gives 330 px pages.
		float itemWidth = domObject.getCssNode().getLayoutWidth();
		itemWidth=itemWidth-layoutMargin*2;
		float itemHeight = domObject.getCssNode().getLayoutHeight();

		for (int i = 0; i < getRealCount(); i++) {
			FHDomObject child = pageViews.get(i);

				child.setStyle("width", itemWidth + "px");
				child.setStyle("height", itemHeight + "px");

				child.refreshSelf();
		}

		super.updateFrame();
	}

	/**
	 * Page sizes are set in updateFrame instead.
	 */
	@Override
	public void updateChildFrame() {
		//不用处理child
	}

	@Override
	public boolean cssChanged(String attrName, String attrValue, boolean isInit) {
		boolean isHandle = super.cssChanged(attrName, attrValue, isInit);

		// Handles the property only when the base class did not and the type is gallery. Defaults
		// of 20 dp and 35 dp are converted to px.
		if (!isHandle) {
			String attr=domObject.getAttribute("type");
			if(!StringUtil.isEmpty(attr)&&attr.equalsIgnoreCase("gallery")){
				int defPageMargin= FHScreenUtil.dip2px(20,domObject.pageInstance.activity);
				int defLayoutMargin= FHScreenUtil.dip2px(35,domObject.pageInstance.activity);
				if ("page-margin".equals(attrName)) {
					if(zoomOutPageTransformer==null){
						zoomOutPageTransformer = new ZoomOutPageTransformer();
					}
					// Only stores the margin on the transformer; installing the transformer
					// happens in the "type" attribute handling.
					int pageMargin=(int)domObject.getStyles().getLength("page-margin", defPageMargin);
					zoomOutPageTransformer.pageMargin=pageMargin;

					return true;
				}else if("page-layout-margin".equals(attrName)){
					// Applies the margin to both sides of the pager and records it for
					// updateFrame.
					int pageMargin=(int)domObject.getStyles().getLength("page-layout-margin", defLayoutMargin);
					FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					param.leftMargin=pageMargin;
					param.rightMargin=pageMargin;
					layoutMargin=pageMargin;
					viewPager.setLayoutParams(param);
					return true;
				}
			}
		return false;
		}else
			return true;
	}

	@Override
	public void attributeChanged(String attrName, String attrValue,
			boolean isInit) {
		super.attributeChanged(attrName, attrValue, isInit);
		if ("index".equals(attrName)) {

			// On init the index is applied later by createChildren. After that, the slider jumps
			// only when the pager is elsewhere and the page has finished creating views.
			if (!isInit) {
				int currIndex = Integer.parseInt(attrValue);
				if (viewPager.getCurrentItem() != currIndex
						&& domObject.pageInstance.createViewFinish) {
					setPageCurrentItem();
				}
			}

		}  else if ("drag".equals(attrName)){
			boolean drag = Boolean.parseBoolean(attrValue);
			viewPager.setDraggable(drag);
		}  else if ("loop".equals(attrName)) {

			// Reads the attribute back from the DOM object rather than parsing attrValue.
			mLoop = domObject.getBoolAttribute("loop", false);
			if (!isInit) {
				setPageCurrentItem();
			}
		} else if ("autoPlay".equals(attrName)) {
			startAutoPlay();
		} else if ("direction".equals(attrName)) {

			FHDirectionType scrollDirectionType = getDirection();

			// A real direction change rebuilds the pager. It detaches the adapter, removes the old
			// pager while keeping its layout params, and creates the new one. It then reapplies
			// the transformer and drag setting, re-adds the pager, and calls init and
			// createChildren to restore the listener, scroller, adapter and position.
			if (!isInit && scrollDirection != scrollDirectionType) {
				viewPager.setAdapter(null);
				pagerAdapter = null;

				ViewGroup.LayoutParams pagerParams = viewPager.getLayoutParams();
				rootLayout.removeView(viewPager);
				initOrUpdateScrollDirection();
				viewPager.setClipChildren(false);
				String type = domObject.getAttribute("type");
				if ("zoom".equalsIgnoreCase(type)) {
					viewPager.setPageTransformer(true, zoomOutPageTransformer);
				} else if ("depth".equalsIgnoreCase(type)) {
					viewPager.setPageTransformer(true, new DepthPageTransformer());
				} else if ("gallery".equalsIgnoreCase(type)) {
					viewPager.setPageTransformer(false, zoomOutPageTransformer);
				}
				String drag = domObject.getAttribute("drag");
				if (!StringUtil.isEmpty(drag)) {
					viewPager.setDraggable(Boolean.parseBoolean(drag));
				}
				rootLayout.addView(viewPager, pagerParams);
				init();
				createChildren();
			}
		} else if ("type".equals(attrName)) {

			// zoom and gallery share one lazily created ZoomOutPageTransformer. Gallery also draws
			// pages in forward order and applies the default page and layout margins.
			if(attrValue.equalsIgnoreCase("zoom")){
				if(zoomOutPageTransformer==null){
					zoomOutPageTransformer = new ZoomOutPageTransformer();
				}
				viewPager.setPageTransformer(true, zoomOutPageTransformer);
			}else if(attrValue.equalsIgnoreCase("depth")){

				viewPager.setPageTransformer(true, new DepthPageTransformer());

			}else if(attrValue.equalsIgnoreCase("gallery")){
				if(zoomOutPageTransformer==null){
					zoomOutPageTransformer = new ZoomOutPageTransformer();
				}
				int defPageMargin= FHScreenUtil.dip2px(20,domObject.pageInstance.activity);
				zoomOutPageTransformer.pageMargin=defPageMargin;

				viewPager.setPageTransformer(false, zoomOutPageTransformer);

				int defLayoutMargin= FHScreenUtil.dip2px(35,domObject.pageInstance.activity);
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				param.leftMargin=defLayoutMargin;
				param.rightMargin=defLayoutMargin;
				layoutMargin=defLayoutMargin;
				viewPager.setLayoutParams(param);
			}
		}
	}

	private Timer timer = null;
	ZoomOutPageTransformer zoomOutPageTransformer ;
	/**
	 * Schedules ticks every "interval" seconds (default 3), after an initial wait of the same
	 * length. When autoPlay is false, any running timer is cancelled. While a timer exists, a new
	 * interval is not picked up.
	 */
	private void startAutoPlay() {
		boolean autoPlay = domObject.getBoolAttribute("autoPlay", false);
		if (!autoPlay) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			return;
		}

		if (timer == null) {
			int interval = domObject.getIntAttribute("interval", 3);
			interval = interval * 1000;
			timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the timer thread, so it only sends an empty message and
					// leaves pager work to the handler.
					Message message = new Message();
					handler.sendMessage(message);
				}
			};
			timer.schedule(task, interval, interval);
		}
	}

	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the slider.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (viewPager != null) {
				int next = viewPager.getCurrentItem() + 1;
				// Without loop, the pager wraps from the last page to the first; with 3 pages,
				// item 2 gives next 3, which becomes 0. In loop mode the item keeps counting up.
				if (!mLoop && next >= getRealCount()) {
					next = 0;
				}
				viewPager.setCurrentItem(next, true);
			}
		}

	};


	/**
	 * Stops the timer, drops a pending first-selected post, and destroys every page.
	 */
	public void destroy() {
		if(timer!=null){
			timer.cancel() ;
		}
		if(handler!=null){
			handler.removeCallbacks(mFirstPageSelectedRunnable);
		}
		for(FHDomObject child : pageDomObjects){
			child.destroy();
		}

	}

	boolean hasFireFirstSelected ;
	private Runnable mFirstPageSelectedRunnable = new Runnable() {
		@Override
		public void run() {
			// Reads "index" when the post runs, not when it was queued.
			int index =domObject.getIntAttribute("index", 0) ;
			firePageSelected(index) ;
		}
	};
}

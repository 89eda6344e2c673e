/*
 * Makes a box component act as the pull-to-refresh head or tail of a refresh container. The "type"
 * attribute sets its direction, and it turns PullRefreshView callbacks into "drag", "refresh" and
 * "reset" events on its DOM object. drag and reset move the pull view only after
 * setRefreshContainer has attached a container; without one, drag does nothing and reset still
 * fires its event. drag starts a pull-down or pull-up refresh. reset finishes it and, for a bottom
 * refresh, scrolls the container back by this element's laid-out height.
 */
package com.welmerex.sprite.sdk.component.ui.refresh;

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import com.welmerex.sprite.sdk.component.ui.box.FHUIBox;
import com.welmerex.sprite.sdk.component.ui.refresh.pull.PullRefreshView;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.unity.Size;
import com.welmerex.sprite.sdk.utils.FHCssUtil;
import com.welmerex.sprite.sdk.utils.FHScreenUtil;
import com.welmerex.sprite.v8.ParamObject;

public class FHUIRefresh extends FHUIBox implements
		PullRefreshView.OnHeadStateListener,
		PullRefreshView.OnTailStateListener {
	public enum FHRefreshType {
		top, bottom
	}

	private FHUIRefreshContainer refreshContainer;

	/**
	 * Set again from the DOM's "type" attribute in the constructor, so this default only holds
	 * until then.
	 */
	private FHRefreshType refreshType = FHRefreshType.top;

	private static final int DEFAULT_DISTANCE = 20;
	/**
	 * Fallback distance for getDistance when the DOM has no usable "distance" attribute;
	 * attributeChanged updates it.
	 */
	private int mDistance;

	public FHUIRefresh(FHDomObject domObject) {
		super(domObject);
		refreshType = convertToRefreshType(domObject);
		mDistance = DEFAULT_DISTANCE;
	}

	public void setRefreshContainer(FHUIRefreshContainer refreshContainer) {
		this.refreshContainer = refreshContainer;
	}

	@Override
	public void setFrame(Size size, Rect rect) {
		// The rect's four sides become LinearLayout margins rather than an absolute position.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				size.getWidth(), size.getHeight());
		params.setMargins(rect.left, rect.top, rect.right, rect.bottom);
		sysView.setLayoutParams(params);
	}

	public FHRefreshType getRefreshType() {
		return refreshType;
	}

	/**
	 * Any value other than "bottom" in any letter case, including a missing attribute, gives top.
	 */
	public static FHRefreshType convertToRefreshType(FHDomObject domObject) {
		String type = domObject.getAttribute("type");
		if ("bottom".equalsIgnoreCase(type)) {
			return FHRefreshType.bottom;
		}
		return FHRefreshType.top;
	}

	public int getDistance() {
		// The attribute is read on every call, so a live "distance" value wins over the cached
		// mDistance.
		return domObject.getLengthAttribute("distance", mDistance);
	}

	@Override
	public void attributeChanged(String attributeName, String oldValue,
			boolean fromRender) {
		super.attributeChanged(attributeName, oldValue, fromRender);
		if ("distance".equals(attributeName)) {
			// Parses the string passed in as oldValue, with DEFAULT_DISTANCE as the fallback
			// length.
			mDistance = (int) FHCssUtil.parseLength(oldValue, DEFAULT_DISTANCE,
					domObject.pageInstance.activity);
		}
	}

	protected void fireDrag(float y) {
		// 滑动监听事件
		y = FHScreenUtil.px2dip(y, domObject.pageInstance.activity);
		domObject.fire("drag",
				new ParamObject(Float.valueOf(y)));
	}

	protected void fireRefresh() {
		// 刷新事件
		domObject.fire("refresh");
	}

	protected void fireReset() {
		// 重置loadview高度事件
		domObject.fire("reset");
	}

	@Override
	public void onScrollChange(View head, int top, int distance) {
		// Only the head's top offset is forwarded; the distance argument is dropped.
		fireDrag(top);
	}

	@Override
	public void onRefreshHead(View head) {
		fireRefresh();
	}

	@Override
	public void onRetractHead(View head) {

	}

	@Override
	public void onRefreshTail(View tail) {
		fireRefresh();

	}

	@Override
	public void onRetractTail(View tail) {
	}

	@Override
	public void onNotMore(View tail) {

	}

	@Override
	public void onHasMore(View tail) {

	}

	/**
	 * time goes to the pull view unchanged; the script side passes 0 when "time" is absent and -1
	 * when there are no parameters.
	 */
	public void drag(int time) {
		if (refreshContainer != null) {
			switch (refreshType) {
			case top:// 下拉刷新
				refreshContainer.getRefreshView().triggerPullDownRefresh(time);
				break;
			case bottom:// 上拉加载
				refreshContainer.getRefreshView().triggerPullUpRefresh(time);
				break;
			default:
				break;
			}
		}
	}

	public void reset(int time) {
		if (refreshContainer != null) {

			// Only a positive time replaces refreshDuration, so 0 or -1 keeps the duration already
			// set.
			if (time > 0) {
				refreshContainer.getRefreshView().refreshDuration = time;
			}
			// 隐藏下拉刷新上拉加载刷新头文件底部或头部
			refreshContainer.getRefreshView().refreshFinish();
			if (refreshType == FHRefreshType.bottom) {
				// After the tail is hidden, a bottom refresh scrolls the container by this
				// element's layout height.
				refreshContainer.scrollBy((int) domObject.getCssNode()
						.getLayoutHeight());
			}
		}
		// Fired even without a container, so scripts always get the reset event.
		fireReset();
	}
}

/*
 * Binds one DOM object to an Android view and keeps the two in step: it turns touch and gesture
 * input into DOM events, replays the DOM's attributes and styles onto the view, draws borders, and
 * turns computed Yoga layout into layout params chosen by the parent's kind. Child views and child
 * CSS nodes are inserted and removed together, each placed right after the previous sibling.
 * Lifecycle calls are walked down the sibling chain, and a child's template root takes the call
 * when it has one. The base class supplies defaults and empty hooks, and as a Yoga measure
 * function it reports a zero size.
 */
package com.welmerex.sprite.sdk.component.ui;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaNodeAPI;
import com.welmerex.sprite.sdk.animation.FHWindowSoftInputMode;
import com.welmerex.sprite.sdk.common.FHBorderStyle;
import com.welmerex.sprite.sdk.common.border.BorderDrawable;
import com.welmerex.sprite.sdk.component.FHComponentManager;
import com.welmerex.sprite.sdk.component.template.FHTemplateModule;
import com.welmerex.sprite.sdk.component.ui.list.FHUIList;
import com.welmerex.sprite.sdk.component.ui.slider.FHUISlider;
import com.welmerex.sprite.sdk.css.FHCSSNode;
import com.welmerex.sprite.sdk.css.FHCssTable;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.unity.Size;
import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.FHImageUtil;
import com.welmerex.sprite.sdk.utils.FHScreenUtil;
import com.welmerex.sprite.v8.ParamObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class FHUIView implements YogaMeasureFunction {
	/**
	 * 组件绑定的系统视图
	 */
	public View sysView;

	/**
	 * 组件绑定的Dom对象
	 */
	public FHDomObject domObject;

	/**
	 * 判断是否圆形
	 */
	public boolean isRound = false;

	public Boolean isInited = false;
	/**
	 * Holds the background image path last applied, so cssChanged skips loading the same image
	 * again when background-image is replayed.
	 */
	public String path = "";

	/**
	 * Created lazily by registerEvent; while it is non-null registerEvent does nothing, so the
	 * touch listener is attached at most once.
	 */
	protected GestureDetector gestureDetector;

	public FHUIView(FHDomObject dom) {
		this.domObject = dom;
	}

	/**
	 * Must run after sysView is assigned, because registerEvent and the id assignment both do
	 * nothing while sysView is null.
	 */
	public void init() {
		if (isOnClickEvent() || isOnTouchEvent()) {
			registerEvent();
		}
		if (this.sysView != null) {
			this.sysView.setId(View.generateViewId());
		}
	}

	/**
	 * True when any of the click, doubleClick or longTouch events has a listener; these are the
	 * events that need the gesture detector.
	 */
	public boolean isOnClickEvent() {
		boolean isOnClick = domObject.isOnEvent("click");
		boolean isOnDoubleClick = domObject.isOnEvent("doubleClick");
		boolean isOnLongClick = domObject.isOnEvent("longTouch");
		return isOnClick || isOnDoubleClick || isOnLongClick;
	}

	/**
	 * Opt-in hook: with this default of false, isOnTouchEvent stays false even when touch
	 * listeners are bound.
	 */
	protected boolean canHasOnTouchEvent() {
		return false;
	}

	/**
	 * Both conditions are needed: at least one of touchDown, touchUp or touchMove is bound, and
	 * the component allows touch events.
	 */
	public boolean isOnTouchEvent() {
		boolean isOnTouchDown = domObject.isOnEvent("touchDown");
		boolean isOnTouchUp = domObject.isOnEvent("touchUp");
		boolean isOnTouchMove = domObject.isOnEvent("touchMove");
		boolean flag = isOnTouchDown || isOnTouchUp || isOnTouchMove;
		if (!canHasOnTouchEvent() || !flag) {
			return false;
		}

		return true;
	}

	public void registerEvent() {
		if (null == gestureDetector && null != sysView) {
			gestureDetector = new GestureDetector(this.domObject.pageInstance.activity, new FHOnGestureListener(this));
			sysView.setOnTouchListener(new View.OnTouchListener() {
				// Raw screen coordinates of the previous down or move, kept so each move reports
				// only the distance since the last event.
				private PointF lastPoint;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Every event goes to the gesture detector first, so gestures are still
					// recognised even though this listener fires raw touch events too.
					gestureDetector.onTouchEvent(event);
					// getAction keeps pointer index bits, so secondary-pointer down and up actions
					// match none of these cases and fire nothing.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Raw coordinates are screen-relative, so the move delta stays correct
						// even if the view itself moves under the finger.
						lastPoint = new PointF(event.getRawX(), event.getRawY());
						JSONObject downParamObject = new JSONObject();
						try {
							downParamObject.put(
									"x",
									FHScreenUtil.px2dip(event.getX(),
											domObject.pageInstance.activity));
							downParamObject.put(
									"y",
									FHScreenUtil.px2dip(event.getY(),
											domObject.pageInstance.activity));
						} catch (JSONException e) {
						}
						domObject.fire("touchDown", new ParamObject(downParamObject));
						break;
					case MotionEvent.ACTION_UP:
						JSONObject upParamObject = new JSONObject();
						try {
							upParamObject.put(
									"x",
									FHScreenUtil.px2dip(event.getX(),
											domObject.pageInstance.activity));
							upParamObject.put(
									"y",
									FHScreenUtil.px2dip(event.getY(),
											domObject.pageInstance.activity));
						} catch (JSONException e) {
						}
						domObject.fire("touchUp", new ParamObject(upParamObject));
						break;
					case MotionEvent.ACTION_MOVE:
						// A move with no earlier point (no down seen) only records the point and
						// reports distances of zero.
						float disX = 0;
						float disY = 0;
						if (lastPoint == null) {
							lastPoint = new PointF(event.getRawX(),
									event.getRawY());
						} else {
							// The delta is signed: moving from raw x 300 to 320 gives 20 px,
							// moving back to 300 gives -20, before the px-to-dip conversion below.
							disX = Math.abs(event.getRawX())
									- Math.abs(lastPoint.x);
							disY = Math.abs(event.getRawY())
									- Math.abs(lastPoint.y);
							// Updating the point here makes the next move measure from this event
							// rather than from the original down.
							lastPoint.set(event.getRawX(), event.getRawY());
						}
						disX= FHScreenUtil.px2dipNoUpAccurate(disX, domObject.pageInstance.activity);
						disY = FHScreenUtil.px2dipNoUpAccurate(disY, domObject.pageInstance.activity);
						JSONObject moveParamObject = new JSONObject();
						try {
							moveParamObject.put(
									"x",
									FHScreenUtil.px2dipNoUpAccurate(event
											.getX(), domObject.pageInstance.activity));
							moveParamObject.put(
									"y",
									FHScreenUtil.px2dipNoUpAccurate(event
											.getY(), domObject.pageInstance.activity));
							moveParamObject.put("distanceX", disX);
							moveParamObject.put("distanceY", disY);
						} catch (JSONException e) {

						}
						domObject.fire("touchMove", new ParamObject(moveParamObject));
						break;
					case MotionEvent.ACTION_CANCEL:
						// Cancel carries no coordinates, unlike the other three touch events.
						domObject.fire("touchCancel");
						break;
					}
					// Returning true consumes every touch event, so the view's own click handling
					// and any parent handling never see them.
					return true;
				}
			});
		}
	}

	/**
	 * 方法名称:getSysView <br>
	 * 功能描述:返回组件绑定的系统视图 <br>
	 * 输入参数:@return <br>
	 * 返回类型:View<br>
	 */
	public View getSysView() {
		return sysView;
	}

	/**
	 * 方法名称:getRealView <br>
	 * 功能描述:返回组件绑定的真实view 输入参数:@return <br>
	 * 返回类型:View<br>
	 */
	public View getRealView() {
		// addSubView and removeChild attach children to the view returned here, so overriding it
		// changes where children go without changing sysView.
		return sysView;
	}

	/**
	 * Puts the child's CSS node right after its previous sibling's node, e.g. a sibling at index 2
	 * puts the child at 3; if there is no sibling, or the sibling's node sits under another
	 * parent, it goes to index 0.
	 */
	protected void insertCssNode(FHDomObject child) {
		FHCSSNode cssNode = this.domObject.getCssNode();
		int index = 0;
		FHDomObject preSibling = child.getPrevious();
		if (null != preSibling) {
			FHCSSNode preCssNode = preSibling.getCssNode();
			if (preCssNode.getParent() == cssNode) {
				index = cssNode.indexOf(preCssNode) + 1;
			}
		}

		cssNode.addChildAt(child.getCssNode(), index);
	}

	/**
	 * Removing first makes re-adding a child move it rather than duplicate it; the CSS node is
	 * always inserted, but the view only when the real view is a ViewGroup and the child has a
	 * sysView.
	 */
	public void addSubView(FHDomObject child) {
		// 1.先将子节点删除
		this.removeChild(child);
		// 2.将新子款式节点插入
		insertCssNode(child);
		// 3.添加到父视图
		View view = this.getRealView();
		if (null != view && child.view != null && child.view.sysView != null) {
			if (view instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) view;
				int index = 0;
				FHDomObject preSibling = child.getPrevious();
				if (null != preSibling && preSibling.view != null) {
					View preSiblingView = preSibling.view.getSysView();
					if (preSiblingView != null && preSiblingView.getParent() == viewGroup) {
						// Same placement rule as insertCssNode, using the view tree, so view order
						// and layout-node order stay in step.
						index = viewGroup.indexOfChild(preSiblingView) + 1;
					}
				}

				// 添加到父视图
				viewGroup.addView(child.view.sysView, index);
			}
		}
		return;
	}

	public void removeChild(FHDomObject child) {
		// The CSS node is detached unconditionally, even when the child has no view to remove.
		child.getCssNode().remove();

		View view = this.getRealView();
		if (null != view && child.view != null && child.view.sysView != null) {
			if (view instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) view;
				viewGroup.removeView(child.view.sysView);
			}
		}
	}

	/**
	 * 方法名称:updateAttribute <br>
	 * 功能描述:更新初始化属性列表 <br>
	 * 返回类型:void<br>
	 */
	public void updateAttribute() {
		// Replays every attribute with init set to true, so subclasses apply the initial value
		// without the relayout a later change triggers; HashMap iteration order is unspecified.
		HashMap<String, String> attribute = domObject.getAttributes();
		Iterator<Entry<String, String>> iterator = attribute.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Entry<String, String> entry = iterator.next();
			String key = entry.getKey();
			String value = entry.getValue();
			this.attributeChanged(key, value, true);
		}
	}

	public void updateStyle() {

		// 1 更新边框
		updateBorder();
		// 2 更新样式
		HashMap<String, String> allStyle = domObject.getAllStyle();
		Iterator<Entry<String, String>> iterator = allStyle.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Entry<String, String> entry = iterator.next();
			String key = entry.getKey();
			String value = entry.getValue();
			cssChanged(key, value, true);
		}
	}

	public void textChanged(boolean init) {

	}

	/**
	 * 方法名称:attributeChanged <br>
	 * 功能描述:处理组件属性改变 <br>
	 * 输入参数:@param attrName
	 * 输入参数:@param newValue
	 * 输入参数:@param init <br>
	 * 返回类型:void<br>
	 */
	public void attributeChanged(String attrName, String newValue, boolean init) {

	}

	/**
	 * Marks the node dirty before recomputing, so updateLayoutNode sees that layout must be
	 * redone.
	 */
	public void preferenceChanged() {
		this.domObject.setNeedLayout();
		this.domObject.updateLayoutNode();
	}

	/**
	 * 方法名称:cssChanged <br>
	 * 功能描述:处理组件CSS改变 <br>
	 * 输入参数:@param cssName
	 * 输入参数:@param newValue
	 * 输入参数:@param init <br>
	 * 返回类型:boolean<br>
	 */
	public boolean cssChanged(String cssName, String newValue, boolean init) {
		// Without a view nothing is applied and false is returned, so callers see the key as
		// unhandled.
		if (sysView == null) {
			return false;
		}
		
		// A url(...) value is resolved to a file path before any key is matched.
		if ( !TextUtils.isEmpty(newValue) 
				&& newValue.trim().startsWith("url(")  ) { // 对图片style进行绝对路径处理
			newValue = parseStylePath(newValue);
		}
		FHCssTable styles = this.domObject.getStyles();
		boolean rsult = true;
		if ("width".equals(cssName)) {
			// Size and position keys only trigger a relayout on later changes; during init nothing
			// is done here.
			if (!init) {
				preferenceChanged();
			}
		} else if ("height".equals(cssName)) {
			if (!init) {
				preferenceChanged();
			}
		} else if ("flex-direction".equals(cssName)) {
			if (!init) {
				preferenceChanged();
			}
		} else if ("left".equals(cssName)) {
			if (!init) {
				preferenceChanged();
			}
		} else if ("right".equals(cssName)) {
			if (!init) {
				preferenceChanged();
			}
		} else if ("top".equals(cssName)) {
			if (!init) {
				preferenceChanged();
			}
		}else if ("bottom".equals(cssName)) {
			if (!init) {
				preferenceChanged();
			}
		}
		// 边框颜色
		else if ("border-color".equals(cssName)) {
			// Border colour, width and radius keys rebuild the whole border from the style table,
			// not from newValue, and only after init.
			if (!init) {
				this.updateBorder();
			}
		} else if ("border-top-color".equals(cssName)) {
			if (!init) {
				this.updateBorder();
			}
		} else if ("border-right-color".equals(cssName)) {
			if (!init) {
				this.updateBorder();
			}
		} else if ("border-bottom-color".equals(cssName)) {
			if (!init) {
				this.updateBorder();
			}
		} else if ("border-left-color".equals(cssName)) {
			if (!init) {
				this.updateBorder();
			}
		}
		// 边框宽度
		else if ("border-width".equals(cssName)) {
			if (!init) {
				this.updateBorder();
			}
		} else if ("border-top-width".equals(cssName)) {
			if (!init) {
				this.updateBorder();
			}
		} else if ("border-right-width".equals(cssName)) {
			if (!init) {
				this.updateBorder();
			}
		} else if ("border-bottom-width".equals(cssName)) {
			if (!init) {
				this.updateBorder();
			}
		} else if ("border-left-width".equals(cssName)) {
			if (!init) {
				this.updateBorder();
			}
		}
		// 边框半径
		else if ("border-radius".equals(cssName)) {
			if (!init) {
				this.updateBorder();
			}
		} else if ("border-top-left-radius".equals(cssName)) {
			if (!init) {
				this.updateBorder();
			}
		} else if ("border-top-right-radius".equals(cssName)) {
			if (!init) {
				this.updateBorder();
			}
		} else if ("border-bottom-right-radius".equals(cssName)) {
			if (!init) {
				this.updateBorder();
			}
		} else if ("border-bottom-left-radius".equals(cssName)) {
			if (!init) {
				this.updateBorder();
			}
		} else if ("background-image".equals(cssName)) {
			// The image and colour are read from the style table; an empty image returns false,
			// and an unchanged path skips the reload.
			String value = styles.getBackgroundImage();
			int color = styles.getBackgroundColor(0);
			if (TextUtils.isEmpty(value)) {
				return false;
			}
			if (!value.equals(path)) {
				FHImageUtil.setBackgroundImage(sysView, value, "none",
						"stretch", false, color, domObject.pageInstance.getAppID());
				path = value;
			}
		} else if ("background-color".equals(cssName)) {
			int color = styles.getBackgroundColor(0);
			// setBackgroundColor keeps an existing border or gradient drawable rather than
			// replacing it.
			setBackgroundColor(color);

		} else if ("opacity".equals(cssName)) {
			float value = styles.getOpacity();
			sysView.setAlpha(value);
		} else if ("display".equals(cssName)) {

			// Only "none", in any letter case, hides the view with GONE; any other value, null
			// included, shows it, and later changes also redo display and frame.
			if (newValue != null && newValue.equalsIgnoreCase("none")) {
				sysView.setVisibility(View.GONE);
			} else {
				sysView.setVisibility(View.VISIBLE);
			}

			if (!init) {
				this.domObject.resetDisplay();
				this.domObject.updateFrame();
			}
		} else if ("visibility".equals(cssName)) {

			// Hidden uses INVISIBLE so the view keeps its space; any other value shows it and
			// refreshes the frame, even during init.
			if (newValue != null && newValue.equalsIgnoreCase("hidden")) {
				sysView.setVisibility(View.INVISIBLE);
			} else {
				sysView.setVisibility(View.VISIBLE);
				this.domObject.updateFrame();
			}

		} else {
			rsult = false;
		}

		// False means the base class did not recognise the key; layout and border keys count as
		// handled even when init skipped the work.
		return rsult;
	}

	/**
	 * Tinting an existing GradientDrawable or BorderDrawable keeps its shape and border; setting
	 * the plain colour would replace the drawable and lose them.
	 */
	public void setBackgroundColor(int value) {
		Drawable background = sysView.getBackground();
		if (background != null && background instanceof GradientDrawable) {
			GradientDrawable gradientDrawable = (GradientDrawable) background;
			gradientDrawable.setColor(value);
		} else if (background != null && background instanceof BorderDrawable) {
			BorderDrawable gradientDrawable = (BorderDrawable) background;
			gradientDrawable.setColor(value);
		} else {
			sysView.setBackgroundColor(value);
		}
	}

	/**
	 * Returns true only when some radius or width exceeds 0.01; otherwise the background is left
	 * as it is, and any BorderDrawable already there is kept.
	 */
	public boolean updateBorder() {
		boolean bResult = false;
		FHCssTable styles = this.domObject.getStyles();
		float borderRadiusTopLeft, borderRadiusTopRight, borderRadiusBottomLeft, borderRadiusBottomRight, borderWidthTop, borderWidthRight, borderWidthBottom, borderWidthLeft;
		int borderColorTop, borderColorRight, borderColorBottom, borderColorLeft;
		FHBorderStyle borderStyle;

		// 样式获取
		borderRadiusTopLeft = styles.getBorderTopLeftRadius();
		borderRadiusTopRight = styles.getBorderTopRightRadius();
		borderRadiusBottomLeft = styles.getBorderBottomLeftRadius();
		borderRadiusBottomRight = styles.getBorderBottomRightRadius();

		borderWidthTop = styles.getBorderTopWidth();
		borderWidthRight = styles.getBorderRightWidth();
		borderWidthBottom = styles.getBorderBottomWidth();
		borderWidthLeft = styles.getBorderLeftWidth();

		borderColorTop = styles.getBorderTopColor(0);
		borderColorRight = styles.getBorderRightColor(0);
		borderColorBottom = styles.getBorderBottomColor(0);
		borderColorLeft = styles.getBorderLeftColor(0);

		borderStyle = styles.getBorderStyle();

		// 是否需要更新border
		if (borderRadiusTopLeft > 0.01 || borderRadiusTopRight > 0.01
				|| borderRadiusBottomLeft > 0.01
				|| borderRadiusBottomRight > 0.01 || borderWidthTop > 0.01
				|| borderWidthRight > 0.01 || borderWidthBottom > 0.01
				|| borderWidthLeft > 0.01) {
			bResult = true;
			// An existing BorderDrawable is reused, so a colour already given to it through
			// setBackgroundColor survives a border update.
			Drawable drawable = this.sysView.getBackground();
			BorderDrawable borderDrawable;
			if (drawable != null && drawable instanceof BorderDrawable) {
				borderDrawable = (BorderDrawable) drawable;
			} else {
				borderDrawable = new BorderDrawable();
				this.sysView.setBackground(borderDrawable);
			}
			// 设置值 (0:左 1:上 2:右 3:下)
			borderDrawable.setBorderWidth(1, borderWidthTop);
			borderDrawable.setBorderWidth(2, borderWidthRight);
			borderDrawable.setBorderWidth(3, borderWidthBottom);
			borderDrawable.setBorderWidth(0, borderWidthLeft);

			borderDrawable.setBorderColor(1, borderColorTop);
			borderDrawable.setBorderColor(2, borderColorRight);
			borderDrawable.setBorderColor(3, borderColorBottom);
			borderDrawable.setBorderColor(0, borderColorLeft);

			// 圆角 (0:左上 1:右上 2:右下 3:左下)
			borderDrawable.setBorderRadius(0, borderRadiusTopLeft);
			borderDrawable.setBorderRadius(1, borderRadiusTopRight);
			borderDrawable.setBorderRadius(2, borderRadiusBottomRight);
			borderDrawable.setBorderRadius(3, borderRadiusBottomLeft);

			// 边框样式
			borderDrawable.setBorderStyle(8, borderStyle.toString());

		}
		return bResult;
	}

	public void createChildView() {
		// Children form a linked list from getFirstChild via getNext; the same walk is used by
		// every method below that visits children.
		FHDomObject child = this.domObject.getFirstChild();
		while (child != null) {
			child.createView(domObject.pageInstance);
			child = child.getNext();
		}
	}

	public void updateChildView() {
		FHDomObject child = this.domObject.getFirstChild();
		while (child != null) {
			child.updateView();
			child = child.getNext();
		}
	}

	public void updateChildFrame() {
		FHDomObject child = this.domObject.getFirstChild();
		while (child != null) {
			child.updateFrame();
			child = child.getNext();
		}
	}
	
	/**
	 * 更新组件所有属性和样式
	 * 执行顺序: updateAttribute()--> textChanged(true)--> updateStyle()--> updateFinish()
	 */
	public void update() {
		this.updateAttribute();
		this.textChanged(true);
		this.updateStyle();
		this.updateFinish();
	}
	
	/**
	 * 在组件属性和样式设置后，再次更新和重新布局组件UI的方法
	 */
	public void updateFinish() {
		
	}

	/**
	 * 更新组件接口调用和其他组件的 请求 更新当前组件view的位置和大小
	 */
	public void updateFrame() {
		// Values are truncated by the int casts, e.g. a computed width of 99.7 becomes 99.
		FHCSSNode cssNode = this.domObject.getCssNode();
		if (null != this.sysView) {
			int width = (int) cssNode.getLayoutWidth();
			int height = (int) cssNode.getLayoutHeight();
			int x = (int) cssNode.getLayoutX();
			int y = (int) cssNode.getLayoutY();
			int rightMargin = (int) cssNode.getLayoutMargin(YogaEdge.RIGHT);
			int bottomMargin = (int) cssNode.getLayoutMargin(YogaEdge.BOTTOM);

			Size size = new Size(width, height);
			// The Rect only carries margins, not corners: left = layout x, top = layout y, right
			// and bottom = the computed right and bottom margins.
			Rect rect = new Rect(x, y, rightMargin, bottomMargin);

			// Nothing is set when sysView is null, because setFrame writes to it directly.
			setFrame(size, rect);
		}
	}

	public void postInvalidate() {

	}

	/**
	 * 方法名称:setFrame <br>
	 * 功能描述:按父组件类型设置视图的布局参数 <br>
	 * 输入参数:@param size 输入参数:@param rect <br>
	 * 返回类型:void<br>
	 */
	public void setFrame(Size size, Rect rect) {
		// Checks run in order: a slider page gets ViewPager params with size ignored; a "cell" tag
		// or a list parent gets size only, with no margins; otherwise size and margins go into
		// FrameLayout params, or RelativeLayout params under adjustResize when the parent is not a
		// FrameLayout.
		FHDomObject relParent = this.domObject.getRelParent();
		if (relParent == null && this.domObject.sliderRoot != null
				|| (relParent != null && relParent.view != null && relParent.view instanceof FHUISlider)) {
			ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
			sysView.setLayoutParams(layoutParams);
		} else if (this.domObject.getTag().equalsIgnoreCase("cell")) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					size.getWidth(), size.getHeight());
			sysView.setLayoutParams(layoutParams);
		} else if (relParent != null && relParent.view != null
				&& relParent.view instanceof FHUIList) {
			RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
					size.getWidth(), size.getHeight());
			sysView.setLayoutParams(layoutParams);
		} else if (sysView.getParent() instanceof FrameLayout) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					size.getWidth(), size.getHeight());
			layoutParams.setMargins(rect.left, rect.top, rect.right,
					rect.bottom);
			sysView.setLayoutParams(layoutParams);
		} else if (domObject.pageInstance.openInfo.softInputMode == FHWindowSoftInputMode.adjustResize) {

			RelativeLayout.LayoutParams layoutParams;
			layoutParams = new RelativeLayout.LayoutParams(size.getWidth(),
					size.getHeight());
			layoutParams.setMargins(rect.left, rect.top, rect.right,
					rect.bottom);
			sysView.setLayoutParams(layoutParams);
		} else {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					size.getWidth(), size.getHeight());
			layoutParams.setMargins(rect.left, rect.top, rect.right,
					rect.bottom);
			sysView.setLayoutParams(layoutParams);
		}
	}
	
	public void destroy() {
		
	}
	
	/**
	 * 无论是css样式还是属性中的路径均要进行修改
	 * @param oldpath
	 * @return
	 */
	protected String parseStylePath(String oldpath) {
		// Takes the text between the first "(" and the last ")", so "url(img/a.png)" yields
		// "img/a.png", then resolves it against the current directory and app ID.
		int leftparenthesis = oldpath.indexOf("(");
		int rightparenthesis = oldpath.lastIndexOf(")");
		String subpath = oldpath.substring(leftparenthesis + 1, rightparenthesis);
		String rightpath = FHFileUtil.getFilePathByBaseDir(subpath, getCurrentDirPath(), 
				domObject.pageInstance.getAppID(), domObject.pageInstance.activity);
		
		return rightpath;
	}
	
	/**
	 * Same resolution as parseStylePath but for a bare path with no url() wrapper.
	 */
	public String parseAttrPath(String oldpath) {
		String rightpath = FHFileUtil.getFilePathByBaseDir(oldpath, 
				getCurrentDirPath(), domObject.pageInstance.getAppID(), domObject.pageInstance.activity);
		
		return rightpath;
	}
	
	private String getCurrentDirPath() {
		String mCurrentDirPath = "";
		// Components inside a template resolve paths against the template module's directory,
		// looked up by template tag; all others use the page's directory.
		if (domObject.isInTemplate()) {
			FHTemplateModule template = FHComponentManager.getInstance()
					.getTemplateInfo(domObject.getTemplateTag());
			mCurrentDirPath = template.mCurrentDirPath;
		} else {
			mCurrentDirPath = domObject.pageInstance.mCurrentDirPath;
		}
		
		return mCurrentDirPath;
	}
	
	@Override
	public long measure(YogaNodeAPI yogaNodeAPI, float v, YogaMeasureMode yogaMeasureMode, float v1, YogaMeasureMode yogaMeasureMode1) {
		// Yoga packs a measured width and height into one long, so returning 0 reports zero width
		// and zero height.
		return 0;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		
	}
	
	/**
	 * Each child gets the call, but a child with a template root has it routed to that root
	 * instead of to the child.
	 */
	public void onChildCreate(Bundle savedInstanceState) {
		FHDomObject child = this.domObject.getFirstChild();
		while (child != null) {
			if (child.templateRoot != null) {
				child.templateRoot.onCreate(savedInstanceState);
			} else {
				child.onCreate(savedInstanceState);	
			}			
			
			child = child.getNext();
		}
	}
	
	public void onResume() {
		
	}
	
	public void onChildResume() {
		// Same routing as onChildCreate: a template root receives resume in place of its child.
		FHDomObject child = this.domObject.getFirstChild();
		while (child != null) {
			if (child.templateRoot != null) {
				child.templateRoot.onResume();				
			} else {
				child.onResume();
			}
			
			child = child.getNext();
		}
	}
	
	public void onPause() {
		
	}
	
	public void onChildPause() {
		// Same routing as onChildCreate, for pause.
		FHDomObject child = this.domObject.getFirstChild();
		while (child != null) {
			if (child.templateRoot != null) {
				child.templateRoot.onPause();
			} else {
				child.onPause();
			}
			
			child = child.getNext();
		}
	}
	
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
	}
	
	public void onChildSaveInstanceState(Bundle savedInstanceState) {
		// The one bundle is passed to every child in turn, so all children write their state into
		// the same Bundle.
		FHDomObject child = this.domObject.getFirstChild();
		while (child != null) {
			if (child.templateRoot != null) {
				child.templateRoot.onSaveInstanceState(savedInstanceState);
			} else {
				child.onSaveInstanceState(savedInstanceState);
			}
			
			child = child.getNext();
		}
	}
	

}

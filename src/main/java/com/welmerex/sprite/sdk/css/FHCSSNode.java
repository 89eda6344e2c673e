/*
 * Translates one node's layered CSS into Yoga layout properties; FHDomObject calls setStyles on
 * each node before calculateLayout runs on the root, and remove detaches the node from its Yoga
 * parent.
 */
package com.welmerex.sprite.sdk.css;

import com.facebook.yoga.YogaConstants;
import com.facebook.yoga.YogaDisplay;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaNode;
import com.facebook.yoga.YogaPositionType;

/**
 * Layout node of one DOM node. setStyles copies the node's CSS (px lengths) into the layout
 * node; calculateLayout on the root lays out the tree.
 */
public class FHCSSNode extends YogaNode {

	@Override
	public FHCSSNode getParent() {
		// Assumes every node in the tree is an FHCSSNode; a plain YogaNode parent would make this
		// cast throw.
		return (FHCSSNode) super.getParent();
	}

	/**
	 * 从父节点移除
	 */
	public void remove() {
		FHCSSNode parent = getParent();
		if (parent != null) {
			// indexOf finds this node among the parent's children so that removeChildAt can take
			// it out.
			parent.removeChildAt(parent.indexOf(this));
		}
	}

	/**
	 * 把样式表中与布局有关的样式写入布局节点
	 */
	public void setStyles(FHCssTable styles) {
		// Sizes that do not parse become UNDEFINED rather than 0, so Yoga sizes the node from flex
		// and content.
		setWidth(length(styles, "width"));
		setHeight(length(styles, "height"));
		setFlex(styles.getFlex());
		String direction = styles.getCssValue("flex-direction");
		// Any value starting with "row", row-reverse included, gives ROW; a missing or other value
		// gives COLUMN.
		setFlexDirection(direction != null && direction.trim().startsWith("row") ? YogaFlexDirection.ROW
				: YogaFlexDirection.COLUMN);
		String position = styles.getCssValue("position");
		// Only "absolute" here and "none" below, case-insensitive, switch off the defaults
		// RELATIVE and FLEX.
		setPositionType(position != null && "absolute".equalsIgnoreCase(position.trim()) ? YogaPositionType.ABSOLUTE
				: YogaPositionType.RELATIVE);
		String display = styles.getCssValue("display");
		setDisplay(display != null && "none".equalsIgnoreCase(display.trim()) ? YogaDisplay.NONE : YogaDisplay.FLEX);

		// Offsets go through length(), so an unset edge stays UNDEFINED and does not pin the node;
		// margins and padding instead default to 0.
		setPosition(YogaEdge.LEFT, length(styles, "left"));
		setPosition(YogaEdge.TOP, length(styles, "top"));
		setPosition(YogaEdge.RIGHT, length(styles, "right"));
		setPosition(YogaEdge.BOTTOM, length(styles, "bottom"));

		setMargin(YogaEdge.LEFT, styles.getLength("margin-left", 0));
		setMargin(YogaEdge.TOP, styles.getLength("margin-top", 0));
		setMargin(YogaEdge.RIGHT, styles.getLength("margin-right", 0));
		setMargin(YogaEdge.BOTTOM, styles.getLength("margin-bottom", 0));

		setPadding(YogaEdge.LEFT, styles.getPaddingLeft(0));
		setPadding(YogaEdge.TOP, styles.getPaddingTop(0));
		setPadding(YogaEdge.RIGHT, styles.getPaddingRight(0));
		setPadding(YogaEdge.BOTTOM, styles.getPaddingBottom(0));

		setBorder(YogaEdge.LEFT, styles.getBorderLeftWidth());
		setBorder(YogaEdge.TOP, styles.getBorderTopWidth());
		setBorder(YogaEdge.RIGHT, styles.getBorderRightWidth());
		setBorder(YogaEdge.BOTTOM, styles.getBorderBottomWidth());
	}

	private static float length(FHCssTable styles, String name) {
		// auto, percentages and other non-numbers leave the size to the layout
		String value = styles.getCssValue(name);
		// For example, "12", "-3.5px" and "10dp" pass, while "50%", "auto" and "1e3" give
		// UNDEFINED.
		if (value == null || !value.trim().matches("-?[0-9]*\\.?[0-9]+(dp|px)?")) {
			return YogaConstants.UNDEFINED;
		}
		return styles.getLength(name, YogaConstants.UNDEFINED);
	}
}

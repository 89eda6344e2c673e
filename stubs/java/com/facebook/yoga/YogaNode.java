// Stand-in for Facebook Yoga's YogaNode (old YogaNodeAPI-era API). Not a flexbox engine: a plain
// layout that stacks the children along the flex direction by their sizes (set, measured, or
// from their own children), shares the space left among children with flex > 0, stretches
// children across the cross axis and places absolute children by their position edges.
// Sizes are in px; an unset size is YogaConstants.UNDEFINED.
package com.facebook.yoga;

import java.util.ArrayList;
import java.util.List;

public class YogaNode implements YogaNodeAPI {
	private static final int L = 0, T = 1, R = 2, B = 3;

	private YogaNode parent;
	private final List<YogaNode> children = new ArrayList<YogaNode>();
	private YogaMeasureFunction measureFunction;

	private float width = YogaConstants.UNDEFINED;
	private float height = YogaConstants.UNDEFINED;
	private float flex;
	private YogaFlexDirection flexDirection = YogaFlexDirection.COLUMN;
	private YogaPositionType positionType = YogaPositionType.RELATIVE;
	private YogaDisplay display = YogaDisplay.FLEX;
	private final float[] margin = new float[4];
	private final float[] padding = new float[4];
	private final float[] border = new float[4];
	private final float[] position = { YogaConstants.UNDEFINED, YogaConstants.UNDEFINED,
			YogaConstants.UNDEFINED, YogaConstants.UNDEFINED };

	private float layoutX, layoutY, layoutWidth, layoutHeight;

	public void addChildAt(YogaNode child, int index) {
		// A child that already has a parent is moved here, while real Yoga throws
		// IllegalStateException, so code that runs on both must remove the child first.
		if (child.parent != null) {
			child.parent.children.remove(child);
		}
		// An out-of-range index is clamped here, where real Yoga fails on it.
		index = Math.max(0, Math.min(index, children.size()));
		children.add(index, child);
		child.parent = this;
	}

	public YogaNode removeChildAt(int index) {
		YogaNode child = children.remove(index);
		child.parent = null;
		return child;
	}

	public int indexOf(YogaNode child) {
		return children.indexOf(child);
	}

	public int getChildCount() {
		return children.size();
	}

	public YogaNode getChildAt(int index) {
		return children.get(index);
	}

	public YogaNode getParent() {
		return parent;
	}

	public void setMeasureFunction(YogaMeasureFunction measureFunction) {
		this.measureFunction = measureFunction;
	}

	public boolean isMeasureDefined() {
		return measureFunction != null;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setFlex(float flex) {
		this.flex = flex;
	}

	public void setFlexDirection(YogaFlexDirection flexDirection) {
		this.flexDirection = flexDirection;
	}

	public void setPositionType(YogaPositionType positionType) {
		this.positionType = positionType;
	}

	public void setDisplay(YogaDisplay display) {
		this.display = display;
	}

	public void setMargin(YogaEdge edge, float value) {
		set(margin, edge, value);
	}

	public void setPadding(YogaEdge edge, float value) {
		set(padding, edge, value);
	}

	public void setBorder(YogaEdge edge, float value) {
		set(border, edge, value);
	}

	public void setPosition(YogaEdge edge, float value) {
		set(position, edge, value);
	}

	public float getLayoutMargin(YogaEdge edge) {
		return margin[index(edge)];
	}

	@Override
	public float getLayoutX() {
		return layoutX;
	}

	@Override
	public float getLayoutY() {
		return layoutY;
	}

	@Override
	public float getLayoutWidth() {
		return layoutWidth;
	}

	@Override
	public float getLayoutHeight() {
		return layoutHeight;
	}

	/**
	 * Lays out this node as a root in a space of width x height px (height may be undefined).
	 */
	public void calculateLayout(float width, float height) {
		layoutX = margin[L];
		layoutY = margin[T];
		float w = defined(this.width) ? this.width : width - margin[L] - margin[R];
		float h = defined(this.height) ? this.height
				: (defined(height) ? height - margin[T] - margin[B] : YogaConstants.UNDEFINED);
		if (measureFunction != null && children.isEmpty() && !defined(h)) {
			h = YogaMeasureOutput.getHeight(measureFunction.measure(this, w, YogaMeasureMode.EXACTLY,
					YogaConstants.UNDEFINED, YogaMeasureMode.UNDEFINED));
		}
		layout(w, h);
	}

	private void layout(float w, float h) {
		layoutWidth = Math.max(0, w);
		boolean row = flexDirection == YogaFlexDirection.ROW || flexDirection == YogaFlexDirection.ROW_REVERSE;
		float innerW = layoutWidth - padding[L] - padding[R] - border[L] - border[R];
		float innerH = defined(h) ? h - padding[T] - padding[B] - border[T] - border[B] : YogaConstants.UNDEFINED;
		float innerMain = row ? innerW : innerH;

		// 1. children with their own size
		float used = 0;
		float flexSum = 0;
		for (YogaNode c : children) {
			if (c.display == YogaDisplay.NONE) {
				c.layoutX = c.layoutY = c.layoutWidth = c.layoutHeight = 0;
				continue;
			}
			if (c.positionType == YogaPositionType.ABSOLUTE) {
				continue;
			}
			float m = row ? c.margin[L] + c.margin[R] : c.margin[T] + c.margin[B];
			if (c.flex > 0 && defined(innerMain)) {
				flexSum += c.flex;
				used += m;
				continue;
			}
			layoutChild(c, row, innerW, innerH, YogaConstants.UNDEFINED);
			used += m + (row ? c.layoutWidth : c.layoutHeight);
		}
		// 2. flex children share what is left along the main axis
		if (flexSum > 0) {
			float left = Math.max(0, innerMain - used);
			for (YogaNode c : children) {
				if (c.display != YogaDisplay.NONE && c.positionType != YogaPositionType.ABSOLUTE && c.flex > 0) {
					layoutChild(c, row, innerW, innerH, left * c.flex / flexSum);
				}
			}
		}
		// 3. stack them
		float pos = row ? padding[L] + border[L] : padding[T] + border[T];
		float cross = 0;
		for (YogaNode c : children) {
			if (c.display == YogaDisplay.NONE || c.positionType == YogaPositionType.ABSOLUTE) {
				continue;
			}
			// The position edges of in-flow children are ignored here, while real Yoga shifts a
			// relative child by them.
			if (row) {
				c.layoutX = pos + c.margin[L];
				c.layoutY = padding[T] + border[T] + c.margin[T];
				pos = c.layoutX + c.layoutWidth + c.margin[R];
				cross = Math.max(cross, c.layoutHeight + c.margin[T] + c.margin[B]);
			} else {
				c.layoutY = pos + c.margin[T];
				c.layoutX = padding[L] + border[L] + c.margin[L];
				pos = c.layoutY + c.layoutHeight + c.margin[B];
				cross = Math.max(cross, c.layoutWidth + c.margin[L] + c.margin[R]);
			}
		}
		if (!defined(h)) {
			float content = row ? cross : pos - padding[T] - border[T];
			h = content + padding[T] + padding[B] + border[T] + border[B];
			innerH = content;
		}
		layoutHeight = Math.max(0, h);
		// 4. absolute children, placed by their position edges
		for (YogaNode c : children) {
			if (c.display == YogaDisplay.NONE || c.positionType != YogaPositionType.ABSOLUTE) {
				continue;
			}
			// Passing row=false gives an absolute child with no width the full inner width, where
			// real Yoga sizes it to its content.
			layoutChild(c, false, innerW, innerH, YogaConstants.UNDEFINED);
			// Only left is used when both left and right are set, and top when top and bottom are,
			// so an absolute child is never stretched between two edges as in real Yoga.
			if (defined(c.position[L])) {
				c.layoutX = border[L] + c.position[L] + c.margin[L];
			} else if (defined(c.position[R])) {
				c.layoutX = layoutWidth - border[R] - c.position[R] - c.margin[R] - c.layoutWidth;
			} else {
				c.layoutX = padding[L] + border[L] + c.margin[L];
			}
			if (defined(c.position[T])) {
				c.layoutY = border[T] + c.position[T] + c.margin[T];
			} else if (defined(c.position[B])) {
				c.layoutY = layoutHeight - border[B] - c.position[B] - c.margin[B] - c.layoutHeight;
			} else {
				c.layoutY = padding[T] + border[T] + c.margin[T];
			}
		}
	}

	/**
	 * Sizes and lays out one child. main is the size along the parent's axis handed out by flex,
	 * or undefined.
	 */
	private static void layoutChild(YogaNode c, boolean row, float innerW, float innerH, float main) {
		float availW = innerW - c.margin[L] - c.margin[R];
		float availH = defined(innerH) ? innerH - c.margin[T] - c.margin[B] : YogaConstants.UNDEFINED;
		float cw = defined(c.width) ? c.width : YogaConstants.UNDEFINED;
		float ch = defined(c.height) ? c.height : YogaConstants.UNDEFINED;
		if (defined(main)) {
			if (row) {
				cw = main;
			} else {
				ch = main;
			}
		}
		if (!defined(cw) && !row) {
			cw = availW;
		}
		if (!defined(ch) && row && c.positionType != YogaPositionType.ABSOLUTE) {
			ch = availH;
		}
		if (c.measureFunction != null && c.children.isEmpty() && (!defined(cw) || !defined(ch))) {
			long m = c.measureFunction.measure(c, defined(cw) ? cw : availW,
					defined(cw) ? YogaMeasureMode.EXACTLY : YogaMeasureMode.AT_MOST,
					defined(ch) ? ch : YogaConstants.UNDEFINED,
					defined(ch) ? YogaMeasureMode.EXACTLY : YogaMeasureMode.UNDEFINED);
			if (!defined(cw)) {
				cw = YogaMeasureOutput.getWidth(m);
			}
			if (!defined(ch)) {
				ch = YogaMeasureOutput.getHeight(m);
			}
		}
		if (defined(cw)) {
			c.layout(cw, ch);
		} else {
			// no width in a row: lay out in the space there is, then shrink to the content
			c.layout(availW, ch);
			float right = c.padding[L] + c.border[L];
			for (YogaNode g : c.children) {
				if (g.display != YogaDisplay.NONE) {
					right = Math.max(right, g.layoutX + g.layoutWidth + g.margin[R]);
				}
			}
			c.layoutWidth = right + c.padding[R] + c.border[R];
		}
	}

	private static boolean defined(float v) {
		return !Float.isNaN(v);
	}

	private static int index(YogaEdge edge) {
		switch (edge) {
		// START and END always map to left and right here, while real Yoga resolves them by layout
		// direction, so right-to-left layouts differ.
		case LEFT:
		case START:
			return L;
		case TOP:
			return T;
		case RIGHT:
		case END:
			return R;
		default:
			return B;
		}
	}

	/**
	 * Edges overwrite in call order, so ALL set after LEFT replaces LEFT, while real Yoga keeps a
	 * specific edge over HORIZONTAL or VERTICAL, and these over ALL, whatever the order.
	 */
	private static void set(float[] values, YogaEdge edge, float value) {
		switch (edge) {
		case ALL:
			values[L] = values[T] = values[R] = values[B] = value;
			break;
		case HORIZONTAL:
			values[L] = values[R] = value;
			break;
		case VERTICAL:
			values[T] = values[B] = value;
			break;
		default:
			values[index(edge)] = value;
		}
	}
}

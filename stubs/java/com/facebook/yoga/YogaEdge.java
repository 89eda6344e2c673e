// Stand-in for Facebook Yoga's YogaEdge (old YogaNodeAPI-era API): the edges a margin, padding or
// position value applies to.
package com.facebook.yoga;

public enum YogaEdge {
	LEFT, TOP, RIGHT, BOTTOM, START, END, HORIZONTAL, VERTICAL, ALL
}

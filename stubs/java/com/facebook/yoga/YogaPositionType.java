// Stand-in for Facebook Yoga's YogaPositionType: in the flow, or placed by its position edges.
package com.facebook.yoga;

public enum YogaPositionType {
	RELATIVE, ABSOLUTE
}

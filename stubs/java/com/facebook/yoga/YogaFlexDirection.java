// Stand-in for Facebook Yoga's YogaFlexDirection: the axis children are stacked along.
package com.facebook.yoga;

public enum YogaFlexDirection {
	COLUMN, COLUMN_REVERSE, ROW, ROW_REVERSE
}

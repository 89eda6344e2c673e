// Stand-in for Facebook Yoga's YogaMeasureMode: how a measure function must treat the size it is given.
package com.facebook.yoga;

public enum YogaMeasureMode {
	UNDEFINED, EXACTLY, AT_MOST
}

// Stand-in for Facebook Yoga's YogaDisplay: a NONE node takes no space.
package com.facebook.yoga;

public enum YogaDisplay {
	FLEX, NONE
}

// Stand-in for Facebook Yoga's YogaNodeAPI (the interface of a layout node in old Yoga): the layout
// results a node gives after YogaNode.calculateLayout.
package com.facebook.yoga;

public interface YogaNodeAPI {
	float getLayoutX();

	float getLayoutY();

	float getLayoutWidth();

	float getLayoutHeight();
}

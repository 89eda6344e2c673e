// Stand-in for Facebook Yoga's YogaMeasureFunction (old API taking YogaNodeAPI): sizes a leaf node
// from its content; the result is packed with YogaMeasureOutput.make.
package com.facebook.yoga;

public interface YogaMeasureFunction {
	long measure(YogaNodeAPI node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode);
}

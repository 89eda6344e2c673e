package com.welmerex.mobileark.ui.widget;

import android.view.GestureDetector;

/**
 * Gesture listener that handles nothing by default; callers override the gestures they want.
 */
public class SimpleGesture extends GestureDetector.SimpleOnGestureListener {
}

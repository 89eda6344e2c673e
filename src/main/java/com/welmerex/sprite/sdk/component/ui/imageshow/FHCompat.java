/*
 * Posts a runnable to a view after a fixed 16 ms delay, approximating the next frame at 60 fps.
 */
package com.welmerex.sprite.sdk.component.ui.imageshow;

import android.view.View;

public class FHCompat {
	// 60 fps interval approx. 16.6 ms
	private static final int SIXTY_FPS_INTERVAL = 16;

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
    }
}

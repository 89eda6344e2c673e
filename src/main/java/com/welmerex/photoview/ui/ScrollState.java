package com.welmerex.photoview.ui;

/**
 * Scroll state of the photo pager as the page listener records it.
 */
enum ScrollState {
	/** settled on a page */
	IDLE
}

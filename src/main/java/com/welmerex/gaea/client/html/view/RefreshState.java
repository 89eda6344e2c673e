/*
 * The states a drag-refresh header moves between; the enum holds no data or behavior of its own.
 */
package com.welmerex.gaea.client.html.view;

/**
 * States of a drag-refresh header: hidden, being dragged, far enough to refresh on release, and
 * refreshing.
 */
public enum RefreshState {
	State_None, State_Drag, State_Release, State_Refresh
}

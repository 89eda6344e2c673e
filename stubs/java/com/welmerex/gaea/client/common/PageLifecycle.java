// Stand-in for the gaea engine's page life-cycle callbacks of a view.
package com.welmerex.gaea.client.common;

public interface PageLifecycle {

	void onDestroyPage();

	void dispatchOnStart();

	void dispatchOnStop();
}

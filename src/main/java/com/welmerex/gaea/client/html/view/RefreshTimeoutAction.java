/*
 * Runnable that ends a refresh still running when its timer fires, by calling finishRefresh on the
 * timer task's owner.
 */
package com.welmerex.gaea.client.html.view;

/**
 * A refresh that was not finished within its timeout is finished here, on the main thread.
 */
class RefreshTimeoutAction implements Runnable {
	final RefreshTimerTask task;

	RefreshTimeoutAction(RefreshTimerTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.owner.finishRefresh();
	}
}

/*
 * Keeps one process-wide stack of live screens: screens join with pushActivity and leave with
 * popActivityOut, and the pop methods also finish them. Every method is synchronized on the single
 * instance, so stack edits from different threads do not interleave.
 */
package com.welmerex.util;

import android.app.Activity;

import com.welmerex.mobileark.ui.activity.BaseMainActivity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 客户端界面栈：界面创建时压入，销毁时移出。
 */
public class ActivityManager {

	private static ActivityManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityManager() {
	}

	public static synchronized ActivityManager getScreenManager() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public synchronized void pushActivity(Activity activity) {
		// Removing first keeps each screen in the stack once and moves a re-pushed screen to the
		// top.
		activityStack.remove(activity);
		activityStack.add(activity);
	}

	/**
	 * 移出(不结束)界面
	 */
	public synchronized void popActivityOut(Activity activity) {
		activityStack.remove(activity);
	}

	/** 栈顶界面，没有时为空 */
	public synchronized Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/** 栈中的主界面，没有时为空 */
	public synchronized Activity getMainActivity() {
		// Searching from the top returns the most recently pushed BaseMainActivity.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			if (activityStack.get(i) instanceof BaseMainActivity) {
				return activityStack.get(i);
			}
		}
		return null;
	}

	/** 结束并移出所有界面 */
	public synchronized void popAllActivity() {
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 结束并移出 cls 以外的所有界面 */
	public synchronized void popAllActivityExceptOne(Class<?> cls) {
		// A copy is iterated because the loop removes from activityStack; matching is by exact
		// class, so a subclass of cls is still finished.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.getClass().equals(cls)) {
				activityStack.remove(activity);
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		}
	}
}

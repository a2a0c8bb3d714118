/*
 * Tracks open activities in one static stack so that all of them can be finished at once.
 */
package com.branetra.schoolyard.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity 容器
 */
public class ActStackManager {

	private static final Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * 添加Activity（同一个只添加一次）
	 */
	public static void addAcrivity(Activity activity) {
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * 结束所有Activity
	 */
	public static void killAllActivity() {
		for (Activity activity : activityStack) {
			// Activities that are already finishing are skipped, and the stack is then emptied so
			// that none is held afterwards.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}

	/**
	 * 结束容器中的Activity（修改密码后回到登录界面）
	 */
	public static void finishActivity() {
		killAllActivity();
	}
}
